/*
 * Static entry points that open screens from any Context: two delegate to the target activities'
 * own startSelf helpers, and the third starts whatever intent UfoSDK returns from
 * getStartFaqIntent.
 */
package com.baidu.eduai.faststore.utils;

import android.content.Context;
import android.content.Intent;

import com.baidu.eduai.faststore.user.UserProtocolActivity;
import com.baidu.eduai.faststore.user.UserYinsiActivity;
import com.baidu.ufosdk.UfoSDK;

/**
 * 跳转工具类
 */

public class JumpUtil {

    public static void startUserProtocolView(Context context) {
        UserProtocolActivity.startSelf(context);
    }

    public static void startUserYinsiPage(Context context){
        UserYinsiActivity.startSelf(context);
    }

    public static void startUserFView(Context context) {
        Intent faqIntent = UfoSDK.getStartFaqIntent(context);
        context.startActivity(faqIntent);
    }
}
