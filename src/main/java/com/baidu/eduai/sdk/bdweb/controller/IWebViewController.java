package com.baidu.eduai.sdk.bdweb.controller;

/**
 * WebView控制器接口
 */
public interface IWebViewController {
    /**
     * goBack
     */
    void goBack();

    /**
     * goForward
     */
    void goForward();

    /**
     * reload
     */
    void reload();

    /**
     * stop loading
     */
    void stopLoading();

    /**
     * clear cache
     */
    void clearCache();

    /**
     * loadDataWithBaseURL
     *
     * @param baseUrl
     * @param data
     * @param mimeType
     * @param encoding
     * @param historyUrl
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /**
     * loadData
     *
     * @param data
     * @param mimeType
     * @param encoding
     */
    void loadData(String data, String mimeType, String encoding);

    /**
     * postUrl
     *
     * @param url
     * @param postData
     */
    void postUrl(String url, byte[] postData);
}
