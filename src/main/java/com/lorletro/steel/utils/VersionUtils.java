/*
 * Reads this app's own versionCode and versionName from the package manager. Both getters share
 * getInfo, and when the lookup fails they return 0 and an empty string instead of throwing.
 */
package com.lorletro.steel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * 当前版本号 (versionCode)
     */
    public static int getCurrVersion(Context context) {
        PackageInfo info = getInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前版本名 (versionName)
     */
    public static String getCurrVersion_name(Context context) {
        PackageInfo info = getInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Flags 0 ask for no extra package data; a NameNotFoundException is printed and turned into
     * null for the callers to map.
     */
    private static PackageInfo getInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
