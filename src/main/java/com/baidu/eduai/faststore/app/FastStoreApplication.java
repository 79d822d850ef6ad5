/*
 * Keeps a static reference to itself and, in onCreate, starts the app-wide services in order: the
 * passport SDK, activity lifecycle tracking, trace logging and the AR resources. Trace logging
 * gets getters that read the current user each time a trace needs the user id, organisation id,
 * phase or category. Because of that, they follow logins and logouts without being set again.
 */
package com.baidu.eduai.faststore.app;

import android.app.Application;

import com.baidu.eduai.faststore.preview.ar.ArResourceInit;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.tracelog.TraceConfig;
import com.baidu.eduai.tracelog.TraceLog;
import com.baidu.eduai.tracelog.TraceUtil;
import com.baidu.sapi2.PassportSDK;

/**
 * The application: the context every preference and request reads, and the one place that
 * registers the app-wide services.
 */
public class FastStoreApplication extends Application {
    private static FastStoreApplication sApplication;

    public static FastStoreApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the services below start, so getApplication returns this instance from here
        // on. Before onCreate it returns null.
        sApplication = this;
        PassportSDK.init(this);
        // Has to run before the first activity starts, so the started-activity count begins in
        // step with the real activities.
        ActivityLifecycleManager.getInstance().register(this);
        initTrace();
        ArResourceInit.getInstance().arInit(this);
    }

    private void initTrace() {
        TraceLog traceLog = TraceLog.getInstance();
        traceLog.init(this);
        traceLog.setGetUid(new TraceConfig.IGetUid() {
            @Override
            public String getUid() {
                UserInfo userInfo = UserContext.getUserInfo();
                // With no logged-in user, each getter falls back: empty text for the ids, a null
                // phase handed to TraceUtil, and category 0.
                return userInfo == null ? "" : userInfo.userId;
            }
        });
        traceLog.setGetOrgId(new TraceConfig.IGetOrgId() {
            @Override
            public String getOrgId() {
                UserInfo userInfo = UserContext.getUserInfo();
                return userInfo == null ? "" : String.valueOf(userInfo.orgID);
            }
        });
        traceLog.setGetUserPhase(new TraceConfig.IGetUserPhase() {
            @Override
            public String getUserPhase() {
                UserInfo userInfo = UserContext.getUserInfo();
                return TraceUtil.getTraceUserPhase(userInfo == null ? null : userInfo.phase);
            }
        });
        traceLog.setGetUserCategory(new TraceConfig.IGetUserCategory() {
            @Override
            public int getUserCategory() {
                UserInfo userInfo = UserContext.getUserInfo();
                return userInfo == null ? 0 : userInfo.orgClassification;
            }
        });
    }
}
