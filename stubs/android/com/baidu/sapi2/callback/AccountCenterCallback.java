/*
 * Stand-in for the passport SDK's account centre callback.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountCenterResult;

public interface AccountCenterCallback {
    void onSocialBind(String gotoUrl);

    void onFinish(AccountCenterResult result);
}
