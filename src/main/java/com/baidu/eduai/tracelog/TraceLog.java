/*
 * Sends analytics events as GET requests. A lazily created singleton holds a Retrofit service, and
 * init fills a static map of device fields. Each trace call merges those fields, values from
 * optional providers and the caller's map, then enqueues the request. init must run before trace,
 * or os, ver, phone_model and cuid are sent as empty strings. Providers can be set at any time and
 * are read at send time, so a change shows up in the next trace.
 */
package com.baidu.eduai.tracelog;

import android.content.Context;

import com.baidu.eduai.cuid.GlobalCuid;
import com.baidu.eduai.sdk.http.EduAiRetrofitHelper;
import com.baidu.eduai.sdk.http.model.ResponseInfo;
import com.baidu.eduai.sdk.http.net.DefaultResponseCallback;
import com.baidu.eduai.sdk.http.utils.PackageUtil;
import com.baidu.eduai.sdk.http.utils.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class TraceLog {

    public static final String TRACE_URL = "https://eduaiuba.baidu.com/";
    public static final String TRACE_CTJ_URL = "https://wkctj.baidu.com/";
    private static volatile TraceLog sInstance = null;

    private static String sSystemOsVersion = ""; //操作系统版本号，Android：4.3
    private static String sAppVersion = ""; //应用程序版本，例如：3.0.1
    private static String sPhoneMode = ""; //手机型号，例如：m571
    private static String sCuid = ""; //cuid
    /**
     * Shared by all calls and filled by init. Calling init again overwrites the same four keys.
     */
    private static Map<String, String> sCommonTraceMap = new HashMap<>(4);



    private TraceApiService mApiService;
    private TraceConfig.IGetUid mGetUid;
    private TraceConfig.IGetOrgId mGetOrgId;
    private TraceConfig.IGetUserPhase mGetUserPhase;
    private TraceConfig.IGetUserCategory mGetUserCatagory;

    private TraceLog() {
        // Built once, in the constructor, against TRACE_CTJ_URL.
        mApiService = EduAiRetrofitHelper.newRetrofitService(
                TRACE_CTJ_URL, TraceApiService.class);

    }

    public static TraceLog getInstance() {
        // Double-checked locking. The volatile field makes the instance built under the lock
        // visible to threads that skip the lock.
        if (sInstance == null) {
            synchronized (TraceLog.class) {
                if (sInstance == null) {
                    sInstance = new TraceLog();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        sSystemOsVersion = PhoneUtil.getBuildVersion();
        sAppVersion = PackageUtil.getVersionName(context);
        sPhoneMode = PhoneUtil.getPhoneModel();
        sCuid = GlobalCuid.getCuid(context);
        sCommonTraceMap.put("os", sSystemOsVersion);
        sCommonTraceMap.put("ver", sAppVersion);
        sCommonTraceMap.put("phone_model", sPhoneMode);
        sCommonTraceMap.put("cuid", sCuid);
    }


    public void setGetUid(TraceConfig.IGetUid getUid) {
        mGetUid = getUid;
    }

    public void setGetOrgId(TraceConfig.IGetOrgId getOrgId) {
        mGetOrgId = getOrgId;
    }

    public void setGetUserPhase(TraceConfig.IGetUserPhase getUserPhase) {
        mGetUserPhase = getUserPhase;
    }

    public void setGetUserCategory(TraceConfig.IGetUserCategory getUserCategory) {
        mGetUserCatagory = getUserCategory;
    }

    /**
     * Each later putAll overwrites earlier keys. Caller values therefore beat provider values,
     * which beat device fields: a traceMap with ts=5 replaces the current time. A null traceMap
     * sends only the common and provider fields.
     */
    public void trace(Map<String, String> traceMap) {

        Map<String, String> params = new HashMap<>();
        params.putAll(sCommonTraceMap);

        Map<String, String> featureMap = featureMap();
        if (featureMap != null) {
            params.putAll(featureMap);
        }
        if (traceMap != null) {
            params.putAll(traceMap);
        }

        traceService(params);
    }

    private Map<String, String> featureMap() {
        Map<String, String> params = new HashMap<>(5);
        params.put("url", "");
        // ts is in milliseconds here, unlike the seconds used by ParamsUtils.
        params.put("ts", System.currentTimeMillis() + "");
        // A missing provider or a null result becomes an empty string. The provider is called a
        // second time when its first result is non-null.
        params.put("orgId", mGetOrgId == null ? "" : mGetOrgId.getOrgId() == null ? "" : mGetOrgId.getOrgId());
        // Without a category provider the value sent is "0".
        params.put("user_category", String.valueOf(mGetUserCatagory == null ? 0 : mGetUserCatagory.getUserCategory()));
        params.put("pmask", mGetUid == null ? "" : mGetUid.getUid() == null ? "" : mGetUid.getUid());

        return params;
    }

    private void traceService(Map<String, String> traceMap) {
        Call<ResponseInfo> uploadLogCall = mApiService.trace(traceMap);

        // enqueue runs the request asynchronously, and nothing from the response is returned to
        // the caller of trace.
        uploadLogCall.enqueue(new DefaultResponseCallback());
    }


}
