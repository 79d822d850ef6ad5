/*
 * Builds the header and body maps shared by requests. Headers carry the current user's tokens plus
 * fixed product and business values, and the body holds common parameters built from the device
 * CUID.
 */
package com.baidu.eduai.faststore.net;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.sdk.http.utils.ParamsUtils;

import java.util.HashMap;

public class CommonRequestHelper {

    public static HashMap<String, String> commonRequestHeader() {
        HashMap<String, String> headerParams = new HashMap<>(2);
        headerParams.put("User-Token", UserContext.getUserToken());
        headerParams.put("User-Baidu", UserContext.getBDUSS());
        headerParams.put("product", "1");
        headerParams.put("business", "1");
        return headerParams;
    }

    /**
     * Needs the application instance to exist. A null or empty CUID is passed on as an empty
     * string.
     */
    public static HashMap<String, String> commonRequestBody() {
        Context context = FastStoreApplication.getApplication().getApplicationContext();

        HashMap<String, String> params = new HashMap<>(2);
        String cuid = CommonParam.getCUID(context);
        if (TextUtils.isEmpty(cuid)) {
            cuid = "";
        }
        params.putAll(ParamsUtils.getEduAiV2CommonParams(context, cuid));
        return params;
    }
}
