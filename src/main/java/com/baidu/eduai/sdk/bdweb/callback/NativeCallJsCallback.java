/*
 * Receives the string that JavaScript returns after native code calls one of its methods.
 */
package com.baidu.eduai.sdk.bdweb.callback;

/**
 * Native告知JS方法后，获取返回的信息的回调
 */
public interface NativeCallJsCallback {

    void handleMessage(String data);

}
