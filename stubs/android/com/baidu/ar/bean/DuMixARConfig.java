// Stand-in for the Baidu AR SDK's DuMixARConfig (outside SDK): keeps the app's AR keys.
package com.baidu.ar.bean;

public class DuMixARConfig {
    private static String sAppId;
    private static String sAPIKey;
    private static String sSecretKey;

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static void setAPIKey(String apiKey) {
        sAPIKey = apiKey;
    }

    public static void setSecretKey(String secretKey) {
        sSecretKey = secretKey;
    }
}
