package com.baidu.eduai.cuid;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

/**
 * The device id that traces carry: the same one that requests carry.
 */
public class GlobalCuid {

    public static String getCuid(Context context) {
        return CommonParam.getCUID(context);
    }
}
