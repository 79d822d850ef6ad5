/*
 * Maps a user phase code to the value sent in traces.
 */
package com.baidu.eduai.tracelog;

import android.text.TextUtils;

public final class TraceUtil {


    /**
     * 将用户学段转换为打点上报的值
     */
    public static String getTraceUserPhase(String phase) {
        // Traced: "99" gives "2"; "8", "9" or "31" give "1"; "100" gives "3"; null, empty or any
        // other code gives "0".
        String userPhase = "0";
        if (TextUtils.isEmpty(phase)) {
            userPhase = "0";
        } else if ("99".equals(phase)) {
            userPhase = "2";
        } else if ("8".equals(phase) || "9".equals(phase) || "31".equals(phase)) {
            userPhase = "1";
        } else if ("100".equals(phase)) {
            userPhase = "3";
        } else {
            userPhase = "0";
        }
        return userPhase;
    }
}
