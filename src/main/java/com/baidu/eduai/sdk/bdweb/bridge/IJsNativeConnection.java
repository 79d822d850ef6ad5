package com.baidu.eduai.sdk.bdweb.bridge;

import com.baidu.eduai.sdk.bdweb.BDWeb;
import com.baidu.eduai.sdk.bdweb.callback.NativeCallJsCallback;

/**
 * <p/>
 * WebView向原生和原生向WebView的接口
 */
public interface IJsNativeConnection {

    /**
     * 通知JS 调用JS 上的方法
     * JsonData[]
     * @return
     */
	public BDWeb nativeCallJs(final String jsMethod, final NativeCallJsCallback callback, final String... params);

    /**
     * JS调用Native
     * 此处需要添加JavascriptInterface 注解
     * @return
     */
    public BDWeb jsCallNative(Object bridge,String name);
}
