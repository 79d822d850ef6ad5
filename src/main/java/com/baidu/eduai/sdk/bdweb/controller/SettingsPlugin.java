/*
 * Names three built-in settings presets, Basic, Cache and Offline, each with an int code; BDWeb
 * starts with Basic.
 */
package com.baidu.eduai.sdk.bdweb.controller;

/**
 * 内置方案枚举
 */
public enum SettingsPlugin {
    /**
     * 基本配置
     */
    Basic(1),
    /**
     * 缓存模式
     */
    Cache(2),
    /**
     * 离线模式
     */
    Offline(3);

    Integer value;

    SettingsPlugin(int value) {
        this.value = value;
    }
}
