/*
 * Starts the system camera so it writes the photo into the given file, creating the file's parent
 * folder first. From Android 7.0 (N) the file is passed as a FileProvider content URI with read
 * and write grants, and earlier versions get a plain file URI. The result comes back to the
 * activity's onActivityResult under requestCode.
 */
package com.lorletro.steel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FilePictrueUtils {

    /**
     * 调用系统相机拍照，照片存到 file
     */
    public static void startActionCapture(Activity activity, File file, int requestCode) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, "com.yyhl1.yxhlwhw.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
