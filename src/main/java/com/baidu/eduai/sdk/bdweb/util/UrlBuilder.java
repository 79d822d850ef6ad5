/*
 * Appends URL-encoded query parameters to a URL, choosing the separator from what the URL already
 * holds.
 */
package com.baidu.eduai.sdk.bdweb.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 拼接GET参数到url（#后的片段保持在最后）
 */
public class UrlBuilder {

    public static String buildUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        // The fragment is split off first and added back at the end, so "a#b" with {k: v} gives
        // "a?k=v#b".
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder builder = new StringBuilder(url);
        // With no '?', a '?' is added. A URL ending in '?' or '&' gets nothing. Otherwise '&' is
        // added, so "x?a=1" with {b: 2} becomes "x?a=1&b=2".
        if (url.indexOf('?') < 0) {
            builder.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            builder.append('&');
        }
        boolean first = true;
        // Parameters follow the map's iteration order, and a null value is written as "k=".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(Uri.encode(entry.getKey())).append('=')
                    .append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return builder.append(fragment).toString();
    }

    public static String buildUrl(String url, String key, String value) {
        // An empty or null key returns the URL unchanged. The value goes through the map overload,
        // so null becomes "k=".
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return buildUrl(url, params);
    }
}
