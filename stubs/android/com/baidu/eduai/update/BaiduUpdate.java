/*
 * Stand-in for the app-update SDK. There is no update server here: the latest version is the one
 * that the setting eduai.update.version names (a Java system property; unset, nothing is newer).
 * A check compares it with CURRENT_VERSION_NAME; the manual check tells the user the result.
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
    private String mLatestVersion = "";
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
        mLatestVersion = System.getProperty("eduai.update.version", "");
        mNewVersion = isNewer(mLatestVersion, CURRENT_VERSION_NAME);
    }

    public void manualCheckUpdate() {
        manualSilentCheckUpdate();
        Toast.makeText(mContext, mNewVersion ? "新版本 " + mLatestVersion + " 已发布"
                : "当前已是最新版本", Toast.LENGTH_SHORT).show();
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

    /** Compares dotted versions number by number; a missing or non-numeric part counts as 0. */
    private static boolean isNewer(String latest, String current) {
        String[] a = latest.trim().split("\\."), b = current == null ? new String[0] : current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(number(a, i), number(b, i));
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
