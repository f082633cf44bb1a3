/*
 * Measures and empties the app's cache directories. The external one is included only while
 * storage is mounted. Sizes are summed recursively and formatted as KB, MB or GB. Clearing deletes
 * the contents but keeps the cache directories themselves.
 */
package com.lorletro.steel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache dirs (internal, and external when mounted).
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, and getFolderSize treats null as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static void deleteChildren(File dir) {
        // listFiles returns null for regular files and unreadable paths, which ends the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Contents go first, because File.delete fails on a directory that isn't empty.
            deleteChildren(f);
            f.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // A regular file counts its own length. A directory, which has a non-null list, counts
            // only its children.
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * 格式化大小: 0KB, 12.5KB, 1.2MB, 1.1GB
     */
    private static String getFormatSize(long size) {
        // Example: 1536 bytes gives kb 1.5, which prints as "1.5KB". 1,048,576 bytes gives kb
        // 1024, which fails the KB test, so it prints as "1MB".
        DecimalFormat f = new DecimalFormat("0.#");
        double kb = size / 1024.0;
        if (kb < 1024) {
            return f.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return f.format(mb) + "MB";
        }
        return f.format(mb / 1024) + "GB";
    }
}
