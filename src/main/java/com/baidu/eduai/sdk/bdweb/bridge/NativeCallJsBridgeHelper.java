/*
 * Builds a JavaScript call expression from a method name and string arguments, runs it in the
 * wrapped WebView, and passes the script's result string to an optional callback.
 */
package com.baidu.eduai.sdk.bdweb.bridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.baidu.eduai.sdk.bdweb.callback.NativeCallJsCallback;

import org.json.JSONObject;

/**
 * Native调用JS：拼出 jsMethod('arg1','arg2'...) 并在WebView中执行，需在UI线程调用
 */
public class NativeCallJsBridgeHelper {

    private WebView mWebView;

    public NativeCallJsBridgeHelper(WebView webView) {
        this.mWebView = webView;
    }

    public void nativeCallJs(String jsMethod, final NativeCallJsCallback callback, String... args) {
        StringBuilder script = new StringBuilder(jsMethod).append('(');
        // With null or no varargs the script is just jsMethod().
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    script.append(',');
                }
                // JSONObject.quote wraps each argument in double quotes and escapes quotes and
                // backslashes, so nativeCallJs("show", cb, "a'b", "c") runs show("a'b","c").
                script.append(JSONObject.quote(args[i]));
            }
        }
        script.append(')');
        mWebView.evaluateJavascript(script.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The callback may be null, and the result is then dropped.
                if (callback != null) {
                    callback.handleMessage(value);
                }
            }
        });
    }
}
