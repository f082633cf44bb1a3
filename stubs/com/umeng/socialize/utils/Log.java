// Stand-in for Umeng share's utils.Log; the registry does not serve it. It writes to the framework log.
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
