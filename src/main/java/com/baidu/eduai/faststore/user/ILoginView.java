package com.baidu.eduai.faststore.user;

import android.view.View;

import com.baidu.eduai.faststore.user.presenter.ILoginPresenter;

/**
 * View half of a login page, bound to a presenter of type P.
 */
public interface ILoginView<P extends ILoginPresenter> {

    /**
     * 设置Presenter
     */
    void setPresenter(P presenter);


    /**
     * Returns the complete layout of the current View
     */
    View getView();

}
