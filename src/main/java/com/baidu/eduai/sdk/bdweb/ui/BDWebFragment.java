/*
 * Hosts a web page inside a Fragment, with an optional title bar and a loading or network-error
 * overlay drawn over the page. The static getWebFragment factories put the URL, and optionally the
 * title bar flag and title, into the arguments Bundle. onCreate reads those arguments back, and
 * onCreateView builds the BDWeb instance, exposes a JSToNativeCenter to page scripts and starts
 * loading the URL. Setters such as setJsCallNativeCallback and setJavaObjectName must be called
 * before onCreateView to take effect. registNativeMethods and nativeCallJs do nothing until the
 * view is built, and resume, pause and destroy are forwarded to the WebViewController saved there.
 */
package com.baidu.eduai.sdk.bdweb.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.eduai.lib.web.R;
import com.baidu.eduai.sdk.bdweb.BDWeb;
import com.baidu.eduai.sdk.bdweb.bridge.JSToNativeCenter;
import com.baidu.eduai.sdk.bdweb.callback.BdWebCallback;
import com.baidu.eduai.sdk.bdweb.callback.JsCallNativeCallback;
import com.baidu.eduai.sdk.bdweb.callback.NativeCallJsCallback;
import com.baidu.eduai.sdk.bdweb.controller.WebViewController;
import com.baidu.eduai.sdk.bdweb.util.BdWebUtils;
import com.baidu.eduai.sdk.bdweb.util.LogUtil;
import com.baidu.eduai.sdk.bdweb.util.UrlBuilder;
import com.baidu.eduai.ui.CommonErrorView;

import java.util.HashMap;
import java.util.Map;

/**
 * 采用fragment实现WebView的实现,在Parent页面中继承，即可设置bdwebview相关业务
 */

public class BDWebFragment extends Fragment implements JsCallNativeCallback, NativeCallJsCallback {

    private static final String TAG = BDWebFragment.class.getSimpleName();
    /**
     * Overlay that shows the loading state until a page finishes, or the network error state after
     * a failure.
     */
    private CommonErrorView commonErrorView;
    private View mTitleBar;
    /**
     * Keys for the arguments Bundle; the factories write them and onCreate reads them.
     */
    private static final String WEB_FRAGMENT_URL_KEY = "webfragment_url_key";
    private static final String WEB_FRAGMENT_TITLE_BAR_KEY = "web_fragment_title_bar_key";
    private static final String WEB_FRAGMENT_TITLE_KEY = "web_fragment_title_key";
    private Activity mActivity;
    /**
     * URL taken from the arguments and loaded once in onCreateView.
     */
    private String loadUrl;
    private WebViewController webViewController;
    private BDWeb bdWeb;
    private JSToNativeCenter jsToNativeCenter;
    /**
     * Receives calls that page JavaScript makes through jsToNativeCenter; if still null at
     * onCreateView it becomes this fragment.
     */
    private JsCallNativeCallback mCallback;
    /**
     * Name under which jsToNativeCenter is exposed to JavaScript; an empty value is replaced with
     * a default in onCreateView.
     */
    private String javaObjectName;
    /**
     * Optional receiver of page events; the WebViewClient reads it at each event, so setting it
     * later still affects later pages.
     */
    private BdWebCallback mBdWebCallback;
    /**
     * Stays false unless the arguments carry true, because getBoolean returns false for a missing
     * key.
     */
    private boolean mShowTitleBar = false;
    private String mTitle;

    private OnBdWebCreateListener onBdWebCreateListener;
    /**
     * Read at click time by the wrapper set in onCreateView, so it may be set before or after the
     * view exists.
     */
    private View.OnClickListener mTitleLeftClickListener;

    public BDWebFragment() {

    }

    /**
     * Appends params to url through UrlBuilder, then creates the fragment with only the resulting
     * URL in its arguments.
     */
    public static BDWebFragment getWebFragment(String url, Map<String, String> params) {
        String realUrl = UrlBuilder.buildUrl(url, params);
        return getWebFragment(realUrl);
    }

    /**
     * The listener is kept in a field, not in the arguments, and is called once the WebView has
     * been created.
     */
    public static BDWebFragment getWebFragment(String url, OnBdWebCreateListener onBdWebCreateListener) {
        BDWebFragment bdWebFragment = getWebFragment(url);
        bdWebFragment.setOnBdWebCreateListener(onBdWebCreateListener);
        return bdWebFragment;
    }

    /**
     * getWebFragment(url) already sets arguments, and setArguments here replaces that Bundle, so
     * the URL is written again beside the title bar flag and title.
     */
    public static BDWebFragment getWebFragment(String url, boolean showTitleBar, String title, View.OnClickListener leftListener) {
        BDWebFragment bdWebFragment = getWebFragment(url);
        Bundle bundle = new Bundle();
        bundle.putString(WEB_FRAGMENT_URL_KEY, url);
        bundle.putBoolean(WEB_FRAGMENT_TITLE_BAR_KEY, showTitleBar);
        bundle.putString(WEB_FRAGMENT_TITLE_KEY, title);
        bdWebFragment.setArguments(bundle);

        bdWebFragment.setOnTitleLeftClickListener(leftListener);
        return bdWebFragment;
    }

    /**
     * Only the URL goes into the arguments, so the title bar stays hidden and the title stays
     * null.
     */
    public static BDWebFragment getWebFragment(String url) {
        BDWebFragment bdWebFragment = new BDWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WEB_FRAGMENT_URL_KEY, url);
        bdWebFragment.setArguments(bundle);

        return bdWebFragment;
    }

    /**
     * Js端Fragment的上下文进行执行的回调触发
     * @param mCallback
     */
    public void setJsCallNativeCallback(JsCallNativeCallback mCallback){
        // Must be called before onCreateView, where the JSToNativeCenter is built with this value;
        // later calls do not reach the existing center.
        this.mCallback = mCallback;
    }

    /**
     * 设置注册的js的对象名，js中通过此对象名来调用真实java中对象execute方法
     * @param javaObjectName
     */
    public void setJavaObjectName(String javaObjectName){
        // Read only in onCreateView when the object is exposed to JavaScript, so it must be set
        // before then.
        this.javaObjectName = javaObjectName;
    }

    /**
     * 设置BdWebCallback
     * @param callback
     */
    public void setBdWebCallback(BdWebCallback callback){
        // onLoadUrlExecuted reaches this callback only if it is set before onCreateView; the page
        // events read it each time they fire.
        mBdWebCallback = callback;
    }

    /**
     * 返回内部的WebView
     * @return
     */
    public WebView getWebView(){

        LogUtil.e(TAG, (bdWeb == null) + "");

        // Null until onCreateView has built bdWeb.
        return bdWeb == null ? null : bdWeb.getWebView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host context must be an Activity, or this cast throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() supplies what the factories stored; title and URL are null when their
        // keys are absent.
        loadUrl = bundle.getString(WEB_FRAGMENT_URL_KEY);
        mShowTitleBar =  bundle.getBoolean(WEB_FRAGMENT_TITLE_BAR_KEY);
        mTitle = bundle.getString(WEB_FRAGMENT_TITLE_KEY);

        LogUtil.e(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false uses the container only for layout params; the Fragment framework attaches
        // the returned view itself.
        View inflate = inflater.inflate(R.layout.baseweb_container, container, false);
        commonErrorView = ((CommonErrorView) inflate.findViewById(R.id.ea_error_view));

        mTitleBar = inflate.findViewById(R.id.ea_sdk_web_title_bar);
        mTitleBar.setVisibility(mShowTitleBar ? View.VISIBLE : View.GONE);

        View iv = inflate.findViewById(R.id.title_left_lv);
        // The wrapper checks for null so a tap does nothing until a listener is set.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTitleLeftClickListener != null){
                    mTitleLeftClickListener.onClick(v);
                }
            }
        });

        TextView tv = (TextView) inflate.findViewById(R.id.title_center_tv);
        // The title text is left empty whenever the bar is hidden.
        tv.setText(mShowTitleBar? mTitle: "");

        FrameLayout container1 = (FrameLayout) inflate.findViewById(R.id.container);

        if(mCallback == null){
            mCallback = this;
        }

        if(TextUtils.isEmpty(javaObjectName)){
            javaObjectName = "__BDWebKitHandlers__";
        }

        // The loading overlay covers the page until onPageFinished hides it or turns it into the
        // network error view.
        commonErrorView.setErrorType(CommonErrorView.ErrorType.CUSTOM_LOADING);
        commonErrorView.setVisibility(View.VISIBLE);

        // Built with the callback chosen just above; registNativeMethods only has an effect from
        // here on.
        jsToNativeCenter = new JSToNativeCenter(mCallback);
        // webViewController is set at the end of this method, so it is non-null only when the view
        // is rebuilt, and the old one is destroyed before a new BDWeb replaces it.
        if (webViewController != null) {
            webViewController.destory();
        }
        // The builder attaches the WebView to the container with no progress bar, installs the
        // client below, exposes jsToNativeCenter under javaObjectName, and then loads the URL.
        bdWeb = BDWeb.with(mActivity)
                .useProgressbar(false)
                .setParent(container1)
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        if(mBdWebCallback != null){
                            mBdWebCallback.onPageStarted(view, url, favicon);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Each finished page hides the overlay when a network is available, or
                        // switches it to the network error view when none is.
                        if(BdWebUtils.checkNetwork(mActivity)){
                            commonErrorView.setVisibility(View.GONE);
                        }else{
                            commonErrorView.setErrorType(CommonErrorView.ErrorType.NET_ERROR_TYPE);
                            commonErrorView.setVisibility(View.VISIBLE);
                        }

                        if(mBdWebCallback != null){
                            mBdWebCallback.onPageFinished(view, url);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // When a callback is set it alone decides whether the URL load is
                        // overridden; otherwise the WebViewClient default applies.
                        return mBdWebCallback != null ? mBdWebCallback.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);

                        // An HTTP error status on the main frame shows the network error overlay.
                        if (request.isForMainFrame()) {
                            commonErrorView.setErrorType(CommonErrorView.ErrorType.NET_ERROR_TYPE);
                            commonErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .create()
                .jsCallNative(jsToNativeCenter, javaObjectName)
                .loadUrl(loadUrl);

        // Called right after loadUrl has been issued, not when the page finishes.
        if (mBdWebCallback != null) {
            mBdWebCallback.onLoadUrlExecuted();
        }

        if(onBdWebCreateListener != null){
            onBdWebCreateListener.onBdWebCreate(bdWeb.getWebView());
        }

        // Kept for the lifecycle methods below, which call it without a null check and so rely on
        // onCreateView having run.
        webViewController = bdWeb.getWebViewController();

        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume and pause are forwarded in step with the Fragment so the page follows the host's
        // visibility.
        webViewController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewController.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webViewController.destory();
    }

    /**
     * native调用js执行的方法
     * @param methodName
     * @param nativeCallJsCallback
     * @param params
     */
    public void nativeCallJs(String methodName, NativeCallJsCallback nativeCallJsCallback, String... params){
        // With no callback given, the result goes to this fragment, whose handleMessage(String)
        // only logs it.
        if(nativeCallJsCallback == null){
            nativeCallJsCallback = this;
        }

        // Before onCreateView has built bdWeb, the call is silently dropped.
        if(bdWeb != null){
            bdWeb.nativeCallJs(methodName, nativeCallJsCallback, params);
        }
    }

    /**
     * 注册的JS注入的native方法列表
     * @param methodName 方法名
     * @param callbackType 需要的回调类型 多种类型如需要回调则采用‘|’进行拼接
     */
    public void registNativeMethods(String methodName, int callbackType){
        // No-op until onCreateView creates jsToNativeCenter, so methods must be registered after
        // the view is built.
        if(jsToNativeCenter != null){
            jsToNativeCenter.registMethods(methodName, callbackType);
        }
    }

    public void  registNativeMethods(HashMap<String, Integer> methods){
        if(jsToNativeCenter != null){
            jsToNativeCenter.registMethods(methods);
        }
    }

    @Override
    public void handleMessage(int position,Message msg) {
        // Default handler for JavaScript calls when no other JsCallNativeCallback was set; it only
        // logs.
        LogUtil.e(TAG, "default callback execute\t" + position + "\t" +msg.obj);
    }

    @Override
    public void handleMessage(String msg) {
        LogUtil.e(TAG, "native call js callback value:\t" + msg);
    }

    public void onBackClicked() {
        // Steps back in the page history when possible; otherwise the whole host Activity is
        // closed.
        WebViewController controller = bdWeb.getWebViewController();
        if(controller != null && controller.canGoBack()){
            controller.goBack();
        }else{
            mActivity.finish();
        }

    }

    public void setOnBdWebCreateListener(OnBdWebCreateListener listener){
        onBdWebCreateListener = listener;
    }

    public void setOnTitleLeftClickListener(View.OnClickListener listener){
        mTitleLeftClickListener = listener;
    }

    /**
     * Receives the WebView right after onCreateView creates it and before the controller is
     * stored.
     */
    public interface OnBdWebCreateListener{
        void onBdWebCreate(WebView webView);
    }
}
