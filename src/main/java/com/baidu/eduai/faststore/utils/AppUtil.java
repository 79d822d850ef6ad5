package com.baidu.eduai.faststore.utils;

import android.content.Context;

import com.baidu.eduai.sdk.http.utils.PackageUtil;

public class AppUtil {

    /**
     * The app's version name.
     */
    public static String version(Context context) {
        return PackageUtil.getVersionName(context);
    }
}
