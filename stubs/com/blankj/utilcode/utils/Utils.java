// Stand-in for AndroidUtilCode 1.x's Utils (com.blankj.utilcode.utils); the registry does not serve it.
// The app never calls init, so the application context is taken from ActivityThread.currentApplication().
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
