package com.baidu.eduai.sdk.bdweb.callback;

import com.baidu.eduai.sdk.bdweb.ui.webviewclient.IWebViewClientCallback;

/**
 * BDWeb页面回调：WebViewClient的回调，以及loadUrl已执行的通知
 */
public interface BdWebCallback extends IWebViewClientCallback {

    /**
     * loadUrl已发起（不是页面加载完成）
     */
    void onLoadUrlExecuted();
}
