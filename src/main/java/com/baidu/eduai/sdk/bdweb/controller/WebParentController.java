/*
 * Adds a BDWebView to the parent ViewGroup given at construction, and throws a checked Exception
 * when that parent is null.
 */
package com.baidu.eduai.sdk.bdweb.controller;

import android.view.ViewGroup;

import com.baidu.eduai.sdk.bdweb.ui.BDWebView;

/**
 * Web 父控件控制器
 */
public class WebParentController {
    private ViewGroup mParent;

    public WebParentController(ViewGroup parent) {
        this.mParent = parent;
    }

    /**
     * 添加Webview
     *
     * @param bdWebView
     */
    public void addWeb(BDWebView bdWebView) throws Exception {
        // BDWeb.create catches this exception and only logs it, so the view stays detached.
        if (null == mParent) {
            throw new Exception("Web parent viewgroup can not be null");
        }
        mParent.addView(bdWebView);
    }
}
