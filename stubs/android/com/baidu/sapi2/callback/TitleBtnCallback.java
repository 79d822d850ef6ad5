/*
 * Stand-in for the passport SDK's title button callback: true means the click is handled.
 */
package com.baidu.sapi2.callback;

public interface TitleBtnCallback {
    boolean onLeftBtnClick();

    boolean onRightClick();
}
