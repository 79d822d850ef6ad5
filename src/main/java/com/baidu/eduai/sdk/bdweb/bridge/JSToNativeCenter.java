/*
 * Receives calls from page script through send(), maps each method name to an int code, and hands
 * the code and parsed JSON to a JsCallNativeCallback. send() runs on a WebView thread, so it only
 * parses and posts a Message. handleMessage then delivers that message on the Handler's looper.
 * Names must be registered with registMethods before calls arrive, or they reach the callback as
 * what -1.
 */
package com.baidu.eduai.sdk.bdweb.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.baidu.eduai.sdk.bdweb.callback.JsCallNativeCallback;
import com.baidu.eduai.sdk.bdweb.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理信息类
 */
public class JSToNativeCenter implements android.os.Handler.Callback {
    /**
     * Page script passes this text for a missing argument, and send() treats it like null or
     * empty, sending no payload.
     */
    public static final String JSON_EMPTY_STR = "undefined";

    private static final String TAG = "JSToNativeCenter";

    /**
     * 本地知道的方法名
     */
    private Map<String, Integer> methods = new HashMap<>();

    private Handler mHandler;

    private JsCallNativeCallback mHandleListener;

    public JSToNativeCenter(JsCallNativeCallback jsCallNativeCallback) {
        mHandleListener = jsCallNativeCallback;
        // Bound to the main looper, so callbacks run on the UI thread whichever thread JS called
        // from.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 设置JSCALLNATIVE回调
     *
     * @param jsCallNativeCallback
     */
    public void setJsCallNativeCallback(JsCallNativeCallback jsCallNativeCallback) {
        this.mHandleListener = jsCallNativeCallback;
    }


    public JSToNativeCenter() {
        // Bound to the constructing thread's looper; no callback is set until
        // setJsCallNativeCallback, and messages arriving before then are swallowed in
        // handleMessage.
        mHandler = new Handler(Looper.myLooper(), this);
    }


    /**
     * 注册方法
     *
     * @param methodName
     * @param what
     */
    public void registMethods(String methodName, int what) {
        // A repeated name overwrites its earlier code.
        methods.put(methodName, what);
    }


    /**
     * 注册方法集
     *
     * @param methods
     */
    public void registMethods(HashMap<String, Integer> methods) {
        // Replaces the whole map with the caller's own instance, dropping earlier single
        // registrations; later changes to that map are seen here.
        this.methods = methods;
    }


    @JavascriptInterface
    public void send(String methodName, String jsonData) {
        // An empty name returns before anything is posted.
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e(TAG, "method name is empty !");
            return;
        }
        // An unknown name is only logged; the call goes on and is delivered as what -1.
        if (!methods.containsKey(methodName)) {
            LogUtil.e(TAG, "can't find local method" + methodName);
        }

        // Example: send("close", "undefined") with close registered as 3 posts a Message with what
        // 3 and a null obj.
        if ((null == jsonData) || JSON_EMPTY_STR.equals(jsonData) || TextUtils.isEmpty(jsonData)) {
            sendMethodExecuteNative(methodName, null);
        } else {
            try {
                LogUtil.e(TAG, "methodName : " + methodName + "arg" + jsonData);
                // Invalid JSON stops here: the exception is logged and no Message is posted, even
                // for a registered name.
                JSONObject object = new JSONObject(jsonData);
                sendMethodExecuteNative(methodName, object);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "创建Message失败 \t" + e.getMessage());
            }
        }
    }

    /**
     * 发送消息，未注册的方法以what为-1发送
     *
     * @param methodName
     * @param jsonObject
     */
    private void sendMethodExecuteNative(String methodName, JSONObject jsonObject) {
        if (methods.containsKey(methodName)) {
            // The JSONObject travels in msg.obj; for unregistered names the payload is dropped and
            // what is -1.
            Message msg = assembleMessage(methods.get(methodName), jsonObject);
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(assembleMessage(-1));
        }
    }

    /**
     * 创建消息
     *
     * @param what
     * @return
     */
    private Message assembleMessage(int what) {
        return assembleMessage(what, null);
    }


    /**
     * 创建消息
     *
     * @param what
     * @param jsonObject 数据
     * @return
     */
    private Message assembleMessage(int what, JSONObject jsonObject) {
        Message message;
        // obtainMessage reuses pooled Message objects; obj stays null when there is no payload.
        if (null != jsonObject) {
            message = mHandler.obtainMessage(what, jsonObject);
        } else {
            message = mHandler.obtainMessage(what);
        }
        return message;
    }


    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.e(TAG, Thread.currentThread().getName());
        // Returning true marks the message handled even when no listener is set.
        if (null != mHandleListener) {
            mHandleListener.handleMessage(msg.what, msg);
        }
        return true;
    }
}
