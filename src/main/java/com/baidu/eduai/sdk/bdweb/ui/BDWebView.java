/*
 * Custom FrameLayout that inflates the bdwebview layout into itself and exposes the WebView and
 * ProgressBar found in it. Scrollbars are turned off on the WebView, and the progress bar can be
 * shown or hidden from outside. In a debuggable app on KitKat or later, it turns on remote
 * debugging of web contents.
 */
package com.baidu.eduai.sdk.bdweb.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.eduai.lib.web.R;

/**
 * bdwebview中执行的view的封装
 */

public class BDWebView extends FrameLayout {

    private View inflate;
    private WebView webView;
    private ProgressBar progressBar;

    public BDWebView(Context context) {
        this(context, null);
    }

    public BDWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing attachToRoot true adds the layout as children of this view, so the lookups in
        // initView search those children.
        inflate = LayoutInflater.from(context).inflate(R.layout.bdwebview, this, true);
        initView();
    }

    private void initView() {
        webView = (WebView) inflate.findViewById(R.id.webview);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process;
        // the flag check limits it to debuggable builds on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
    }

    public WebView getWebView(){
        return webView;
    }

    public ProgressBar getProgressBar(){
        return progressBar;
    }
    
    public void hideProgress(){
        progressBar.setVisibility(GONE);
    }
    
    public void showProgress(){
        progressBar.setVisibility(VISIBLE);
    }
}
