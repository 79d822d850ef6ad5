/*
 * Reads the app's own version name from the PackageManager.
 */
package com.baidu.eduai.sdk.http.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * The app's versionName, "" when it has none.
     */
    public static String getVersionName(Context context) {
        // Both a missing package entry and a null versionName give "", so callers never receive
        // null.
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
