/*
 * Reads the channel from the application's manifest meta-data. Any value type is turned into text,
 * and an empty string comes back when the meta-data, the key or the package lookup is missing.
 */
package com.baidu.eduai.faststore.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, from the manifest's meta-data "BaiduChannel"; "" when none.
 */
public class BaiduChannel {
    private static final String META_CHANNEL = "BaiduChannel";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get(META_CHANNEL);
            // String.valueOf also covers a non-text value, so a numeric entry of 101 returns
            // "101".
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
