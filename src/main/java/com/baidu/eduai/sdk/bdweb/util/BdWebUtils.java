/*
 * Reports whether the device has an active network that is connected.
 */
package com.baidu.eduai.sdk.bdweb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * bdweb工具类
 */
public class BdWebUtils {

    /**
     * 是否有已连接的网络
     */
    public static boolean checkNetwork(Context context) {
        // A missing ConnectivityManager and no active network both count as offline, so the method
        // returns false instead of throwing.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
