/*
 * Receives each JS call as its registered code in what, with the parsed JSON, if any, in
 * message.obj.
 */
package com.baidu.eduai.sdk.bdweb.callback;

import android.os.Message;

/**
 * JavaScript 调用 原生的回调接口
 */
public interface JsCallNativeCallback {

	void handleMessage(int what, Message message);
}
