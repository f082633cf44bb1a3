/*
 * Checks whether a package name is known to the package manager.
 */
package com.lorletro.steel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class isInstallTheAppUtils {


    /**
     * Null or empty names return false at once; otherwise a successful lookup means true and
     * NameNotFoundException means false, and the GET_UNINSTALLED_PACKAGES flag also matches
     * packages removed with their data kept.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    
}
