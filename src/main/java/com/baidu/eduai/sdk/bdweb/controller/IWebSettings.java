package com.baidu.eduai.sdk.bdweb.controller;

import com.baidu.eduai.sdk.bdweb.BDWeb;

/**
 * 网络预处理设置
 * {@link IWebSettings#configSettings(BDWeb)}用来设置WebView的Settings
 */
public interface IWebSettings {
    /**
     * 设置使用的WebView WebSettings配置项
     *
     * @param bdWeb
     */
    void configSettings(BDWeb bdWeb);

}
