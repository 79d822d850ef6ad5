/*
 * Holds the Activity and WebView that a JS-to-native handler model needs, set once by the
 * constructor and kept in public fields.
 */
package com.baidu.eduai.sdk.bdweb.bridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Model基类
 * 建议所有的JSCALLNATIVE的Model都继承此类
 */
@SuppressWarnings({"unused"})
public class BaseJsCallNativeModel {

    public Activity mActivity;

    public WebView mWebView;

    public BaseJsCallNativeModel(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

}
