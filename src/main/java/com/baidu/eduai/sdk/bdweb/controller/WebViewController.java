/*
 * Wraps one WebView and forwards navigation, content loading and lifecycle calls to it one for
 * one. After destory the WebView is destroyed and must not be used again.
 */
package com.baidu.eduai.sdk.bdweb.controller;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView控制器，导航和生命周期都交给所包装的WebView
 */
public class WebViewController implements IWebViewController, IWebViewLifeCycle {

    private WebView mWebView;

    public WebViewController(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * Not part of the interfaces; callers can check for back history before calling goBack.
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    @Override
    public void clearCache() {
        // true also deletes the disk cache files, not only the in-memory cache.
        mWebView.clearCache(true);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        mWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        mWebView.postUrl(url, postData);
    }

    @Override
    public void resume() {
        // Maps the controller's resume/pause to the WebView's own onResume/onPause.
        mWebView.onResume();
    }

    @Override
    public void pause() {
        mWebView.onPause();
    }

    /**
     * 从父控件移除后停止加载并销毁
     */
    @Override
    public void destory() {
        // The WebView is detached from its parent before destroy, so the view tree does not keep a
        // destroyed view. Stopping first ends any load still in flight.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.stopLoading();
        mWebView.destroy();
    }
}
