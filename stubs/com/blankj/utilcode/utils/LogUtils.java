// Stand-in for AndroidUtilCode 1.x's LogUtils (com.blankj.utilcode.utils); the registry does not serve it.
// Writes to android.util.Log at error level.
package com.blankj.utilcode.utils;

import android.util.Log;

public class LogUtils {

    public static void e(Object msg) {
        e("LogUtils", msg);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
