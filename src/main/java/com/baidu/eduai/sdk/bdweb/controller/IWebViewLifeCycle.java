/*
 * Declares the resume, pause and destory hooks an implementer provides for a web view's lifecycle.
 */
package com.baidu.eduai.sdk.bdweb.controller;

/**
 * 生命周期管理接口
 */
public interface IWebViewLifeCycle {
    void resume();

    void pause();

    void destory();
}
