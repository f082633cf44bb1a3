/*
 * Stores and loads JSON objects as UTF-8 text files, one per key, named after the key. get builds
 * a new instance for each call, but the lock is static, so reads and writes from every instance in
 * the process run one at a time. Failures are only printed: a failed write leaves no exception for
 * the caller, and a failed read returns null.
 */
package com.lorletro.steel.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file cache: each key is one file under the app's cache dir ("ACache/"), holding the
 * JSON text that was put there.
 */
public class ACache {
    /**
     * Shared by all instances, because get never reuses one.
     */
    private static final Object LOCK = new Object();
    private File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    public void put(String key, JSONObject value) {
        synchronized (LOCK) {
            // The key is used as the file name without change, so two keys that are equal as
            // strings share one file.
            write(new File(dir, key), value.toString());
        }
    }

    private static void write(File file, String text) {
        FileOutputStream out = null;
        try {
            // Creates the cache directory on the first write. Without it, FileOutputStream would
            // fail because the directory doesn't exist.
            file.getParentFile().mkdirs();
            // Opening the stream truncates the file, so a put replaces any earlier value for the
            // key.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the stored object, or null when nothing is stored under key or it cannot be read
     */
    public JSONObject getAsJSONObject(String key) {
        synchronized (LOCK) {
            return read(new File(dir, key));
        }
    }

    private static JSONObject read(File file) {
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the current file length. A file of 2 GB or more would
            // overflow the int cast.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop continues until the
            // buffer is full or end of file is reached.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank during the read
            // still yields valid text. A file with invalid JSON returns null.
            return new JSONObject(new String(data, 0, read, "UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
