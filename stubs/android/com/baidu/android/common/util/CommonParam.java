/*
 * Stand-in for the device-id SDK's CommonParam: a random id made once and kept in the app's
 * preferences.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonParam {
    private static final String PREFS = "common_param";
    private static final String KEY_CUID = "cuid";

    public static synchronized String getCUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cuid = prefs.getString(KEY_CUID, null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString(KEY_CUID, cuid).apply();
        }
        return cuid;
    }
}
