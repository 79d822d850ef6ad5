/*
 * Applies fixed WebSettings to a BDWeb's WebView, then adds cache choices picked by a
 * SettingsPlugin value. Finally, a cache mode set on the BDWeb itself overrides both.
 */
package com.baidu.eduai.sdk.bdweb.controller;

import android.webkit.WebSettings;

import com.baidu.eduai.sdk.bdweb.BDWeb;

/**
 * 内置方案的WebSettings配置
 */
public class DefaulgSettingController implements IWebSettings {

    private SettingsPlugin mSettingsPlugin;

    public DefaulgSettingController(SettingsPlugin settingsPlugin) {
        // A null plugin falls back to Basic, which leaves the cache mode and the database flag at
        // the WebView defaults.
        this.mSettingsPlugin = settingsPlugin == null ? SettingsPlugin.Basic : settingsPlugin;
    }

    @Override
    public void configSettings(BDWeb bdWeb) {
        WebSettings settings = bdWeb.getWebView().getSettings();
        // 基本配置：js桥需要JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Cache keeps the normal network-first mode. Offline uses cached copies even when they
        // have expired, and goes to the network only when none exist.
        if (mSettingsPlugin == SettingsPlugin.Cache) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
        } else if (mSettingsPlugin == SettingsPlugin.Offline) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setDatabaseEnabled(true);
        }
        // -1 means no cache mode was set on the BDWeb. Any other value is applied last and wins:
        // Offline plus LOAD_NO_CACHE ends as LOAD_NO_CACHE.
        if (bdWeb.getCacheMode() != -1) {
            settings.setCacheMode(bdWeb.getCacheMode());
        }
    }
}
