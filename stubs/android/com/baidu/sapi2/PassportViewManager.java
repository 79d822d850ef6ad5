/*
 * Stand-in for the passport SDK's view manager: keeps the title settings and the title button
 * callback that the stand-in sign-in page uses.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.callback.TitleBtnCallback;

public class PassportViewManager {
    private static final PassportViewManager INSTANCE = new PassportViewManager();

    private TitleViewModule mTitleViewModule;
    private TitleBtnCallback mTitleBtnCallback;

    public static PassportViewManager getInstance() {
        return INSTANCE;
    }

    public void configTitle(TitleViewModule titleViewModule) {
        mTitleViewModule = titleViewModule;
    }

    public void setTitleBtnCallback(TitleBtnCallback callback) {
        mTitleBtnCallback = callback;
    }

    public TitleBtnCallback getTitleBtnCallback() {
        return mTitleBtnCallback;
    }

    public static class TitleViewModule {
    }
}
