package com.baidu.eduai.faststore;

import android.view.View;

/**
 * A view bound to a presenter of type P through setPresenter.
 */
public interface IView<P extends IPresenter> {

    void setPresenter(P presenter);

    /**
     * 获取当前View对象
     *
     * @return View对象
     */
    View getView();

}
