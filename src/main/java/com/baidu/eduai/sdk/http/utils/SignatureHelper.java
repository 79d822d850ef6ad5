package com.baidu.eduai.sdk.http.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of a request: lower-case hex MD5 of the sorted "k=v" pairs joined by '&',
 * followed by the client key. Null values and api_sign itself are left out.
 */
public class SignatureHelper {
    private static final String SIGN_KEY = "eduai_faststore";

    public static String eduaiSign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || "api_sign".equals(entry.getKey())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        builder.append(SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
