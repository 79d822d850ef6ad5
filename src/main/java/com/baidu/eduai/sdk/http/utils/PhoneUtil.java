/*
 * Reads device facts. Build values come from android.os.Build, and a device id comes from
 * TelephonyManager and is kept in a static field once found.
 */
package com.baidu.eduai.sdk.http.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtil {

    private static String sImei = "";

    public static String getImei(Context context) {
        // Only a non-empty id is cached. A null result makes every later call query
        // TelephonyManager again.
        if (!TextUtils.isEmpty(sImei)) {
            return sImei;
        } else {
            // getDeviceId needs the phone-state permission and throws SecurityException without
            // it.
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr.getDeviceId() == null) {
                return "";
            } else {
                sImei = mTelephonyMgr.getDeviceId();
                return sImei;
            }
        }
    }

    public static String getPhoneBrand() {
        return android.os.Build.BRAND;
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }
}
