/*
 * Stand-in for the passport (sapi2) sign-in SDK. No sign-in service can be had here: startLogin
 * opens a plain page where the user types a name, and the account's BDUSS is made from that name;
 * loadAccountCenter opens a plain account page. init(Context) must run first (the Application).
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;

import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();
    private static Context sContext;

    WebAuthListener loginListener;
    WebLoginDTO loginDTO;
    AccountCenterCallback accountCenterCallback;
    AccountCenterDTO accountCenterDTO;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void startLogin(WebAuthListener listener, WebLoginDTO dto) {
        loginListener = listener;
        loginDTO = dto;
        start(SapiLoginActivity.class);
    }

    public void loadAccountCenter(AccountCenterCallback callback, AccountCenterDTO dto) {
        accountCenterCallback = callback;
        accountCenterDTO = dto;
        start(SapiAccountCenterActivity.class);
    }

    private void start(Class<?> page) {
        if (sContext == null) {
            throw new IllegalStateException("PassportSDK.init(Context) has not been called");
        }
        sContext.startActivity(new Intent(sContext, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
