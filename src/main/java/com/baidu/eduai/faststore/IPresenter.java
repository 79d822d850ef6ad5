package com.baidu.eduai.faststore;

/**
 * Lifecycle pair for presenters: start() begins work, destroy() ends it.
 */
public interface IPresenter {

    /**
     * 启动方法
     */
    void start();

    /**
     * 销毁
     */
    void destroy();

}
