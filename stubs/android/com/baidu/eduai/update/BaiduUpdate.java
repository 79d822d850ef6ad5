/*
 * Stand-in for the app-update SDK. There is no update server here, so every check finds no newer
 * version; the manual check tells the user so.
 */
package com.baidu.eduai.update;

import android.content.Context;
import android.widget.Toast;

public class BaiduUpdate {
    private static BaiduUpdate sInstance;

    public String UPDATE_CHANNEL_CODE = "";
    public String CURRENT_VERSION_NAME = "";

    private final Context mContext;
    private boolean mNewVersion;
    private int mCheckCount;

    private BaiduUpdate(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BaiduUpdate getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaiduUpdate(context);
        }
        return sInstance;
    }

    public void manualSilentCheckUpdate() {
        mCheckCount++;
        mNewVersion = false;
    }

    public void manualCheckUpdate() {
        mCheckCount++;
        mNewVersion = false;
        Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }

    public boolean isNewVersion() {
        return mNewVersion;
    }

    /**
     * How many checks have run.
     */
    public int getCheckCount() {
        return mCheckCount;
    }
}
