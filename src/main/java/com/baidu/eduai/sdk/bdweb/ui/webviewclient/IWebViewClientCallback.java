package com.baidu.eduai.sdk.bdweb.ui.webviewclient;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * 实现WebViewClient里回调的接口
 */
public interface IWebViewClientCallback {
    /**
     * 重写拦截链接回调
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    /**
     * 重写开始加载回调
     */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * 重写加载完成回调
     */
    void onPageFinished(WebView view, String url);

    /**
     * 加载失败调用
     */
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
}
