/*
 * Collects the server addresses the app requests and opens; the topic page and answer-report page
 * addresses are built at class load by appending their paths to BASE_SERVER_URL.
 */
package com.baidu.eduai.faststore.common;

/**
 * TEST_EXAM_URL is the only field that is not final: it starts equal to BASE_SERVER_URL and can be
 * reassigned at runtime, while the derived page addresses keep the base they were built from.
 */
public class UrlConstant {

    //----------------------------------------请求服务器地址----------------------------
    //官网地址
    public static final String BASE_SERVER_URL = "https://app-host.example";
    //离线考试地址
    public static final String OFFLINE_EXAM_URL = "http://service-host.example:8000";
    //在线专题页面
    public static final String WEB_TOPIC_ONLINE_URL = BASE_SERVER_URL + "/app?v=2.0#/topic";
    //在线答题报告
    public static final String WEB_USER_GENE_ONLINE_URL = BASE_SERVER_URL + "/app?v=2.0#/gene?from=chat";
    //答题测试服务器地址
    public static String TEST_EXAM_URL = BASE_SERVER_URL;
    //用户协议地址
    public static final String USER_PROTOCOL_URL = "https://service-host.example/wap/ProtocolPage";
    //人脸识别协议地址
    public static final String FACE_KEY_PROTOCOL_URL = "https://app-host.example/wap/ProtocolPageFaceKey";
    //隐私权政策
    public static final String USER_YINSI_URL = "https://www.company-host.example/duty/yinsiquan-policy.html";

}
