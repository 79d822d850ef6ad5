/*
 * Declares a start and end pair for a login presenter, with no arguments or results.
 */
package com.baidu.eduai.faststore.user.presenter;

public interface ILoginPresenter {
    void start();

    void end();

}
