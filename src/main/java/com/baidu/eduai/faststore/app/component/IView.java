package com.baidu.eduai.faststore.app.component;

import android.view.View;

/**
 * [View组件]
 * 需要具备如下的能力：
 * 1. 提供view能力，给class利用
 * 2. 持有IPresenter属性
 *
 */

public interface IView<P extends IPresenter> {
    /**
     * 获取View视图
     *
     * @return
     */
    public View getView();

    /**
     * 设置View对应的Presenter
     *
     * @param presenter
     */
    public void setPresenter(P presenter);
}
