package com.baidu.eduai.faststore.utils;

import android.os.Build;

public class SystemInfoUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
