/*
 * Stand-in for the passport SDK's sign-in listener: beforeSuccess runs before onSuccess.
 */
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class WebAuthListener {
    public abstract void onSuccess(WebAuthResult result);

    public abstract void onFailure(WebAuthResult result);

    public void beforeSuccess(SapiAccount account) {
    }
}
