package com.baidu.eduai.faststore.app.component;

/**
 * Presenter
 */

public interface IPresenter {
    /**
     * Presenter初始化
     */
    public void start();

    /**
     * Presenter开始销毁
     */
    public void destroy();

}
