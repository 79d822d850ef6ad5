/*
 * Stand-in for the passport SDK's sign-in result: code (0 ok, -301 cancelled), message, and the
 * page it came from, which finishActivity() closes.
 */
package com.baidu.sapi2.shell.result;

import android.app.Activity;

public class WebAuthResult {
    public String accountType = "username";

    private final int mResultCode;
    private final String mResultMsg;
    private final Activity mPage;

    public WebAuthResult(int resultCode, String resultMsg, Activity page) {
        mResultCode = resultCode;
        mResultMsg = resultMsg;
        mPage = page;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void finishActivity() {
        if (mPage != null && !mPage.isFinishing()) {
            mPage.finish();
        }
    }
}
