/*
 * Forwards URL overrides, page start, page finish and resource errors from the WebView to a
 * BdWebCallback. With no callback it falls back to the plain WebViewClient behavior.
 */
package com.baidu.eduai.sdk.bdweb.ui.webviewclient;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.eduai.sdk.bdweb.callback.BdWebCallback;

/**
 * 默认WebViewClient，回调转给BdWebCallback（可为null）
 */
public class DefaultWebViewClient extends WebViewClient {

    private BdWebCallback mCallback;

    public DefaultWebViewClient(BdWebCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With a callback, its answer alone decides the outcome: true means the app handles the
        // URL, and false lets the WebView load it. Without one, the super default also lets the
        // WebView load it.
        return mCallback != null ? mCallback.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // super runs first, so the default handling is done before the callback sees the event.
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) {
            mCallback.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (mCallback != null) {
            mCallback.onReceivedError(view, request, error);
        }
    }
}
