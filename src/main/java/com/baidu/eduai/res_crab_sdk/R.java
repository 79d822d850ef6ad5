package com.baidu.eduai.res_crab_sdk;

/**
 * 资源图片、文字号占位类
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f080022;
    }
}
