/*
 * Reports whether the device has a usable network by checking the active network that
 * ConnectivityManager returns.
 */
package com.baidu.eduai.faststore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return isNetworkActive(info);
    }

    private static boolean isNetworkActive(NetworkInfo info) {
        // No active network gives null, which counts as offline; otherwise the network must be
        // both connected and available.
        return info != null && info.isConnected() && info.isAvailable();
    }
}
