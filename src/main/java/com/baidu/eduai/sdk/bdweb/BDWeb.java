/*
 * Builds and configures an Android WebView through chained setters, then wires it all up in
 * create(). The setters only store values, and create() reads them, so they belong before it.
 * create() builds the BDWebView and applies either the caller's IWebSettings or a
 * DefaulgSettingController chosen by the SettingsPlugin. It then installs the clients and the
 * progress bar and adds the view to the parent. loadUrl, nativeCallJs, jsCallNative, getWebView
 * and getWebViewController all use the WebView that create() made, so they must follow it.
 */
package com.baidu.eduai.sdk.bdweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.eduai.sdk.bdweb.bridge.IJsNativeConnection;
import com.baidu.eduai.sdk.bdweb.bridge.NativeCallJsBridgeHelper;
import com.baidu.eduai.sdk.bdweb.callback.BdWebCallback;
import com.baidu.eduai.sdk.bdweb.callback.NativeCallJsCallback;
import com.baidu.eduai.sdk.bdweb.controller.DefaulgSettingController;
import com.baidu.eduai.sdk.bdweb.controller.IWebSettings;
import com.baidu.eduai.sdk.bdweb.controller.SettingsPlugin;
import com.baidu.eduai.sdk.bdweb.controller.WebParentController;
import com.baidu.eduai.sdk.bdweb.controller.WebViewController;
import com.baidu.eduai.sdk.bdweb.ui.BDWebView;
import com.baidu.eduai.sdk.bdweb.ui.webchromeclient.ProgressWebCharomeClient;
import com.baidu.eduai.sdk.bdweb.ui.webviewclient.DefaultWebViewClient;
import com.baidu.eduai.sdk.bdweb.util.LogUtil;
import com.baidu.eduai.sdk.bdweb.util.UrlBuilder;

import java.util.HashMap;

/**
 * Bd Web接入类，链式调用
 * - 可以通过链式调用配置settings
 * - 可以通过{@link BDWeb#setWebSettings(IWebSettings)}覆盖配置settings
 * - 可以设置url
 * - 可以添加js接口调用native方法,比如一个拦截类
 * - 可以调用期望js得到的数据
 */
public class BDWeb implements IJsNativeConnection {

    private static final String TAG = BDWeb.class.getSimpleName();
    /**
     * Context环境
     */
    private Context mContext;
    /**
     * 级联WebView控件
     */
    private BDWebView bdWebView;
    /**
     * WebView控件
     */
    private WebView mWebView;
    /**
     * WebViewController
     */
    private WebViewController mWebViewController;
    /**
     * 父控件
     */
    private ViewGroup mWebParent;
    /**
     * 进度条控件
     */
    private ProgressBar mProgressBar;
    /**
     * Url
     */
    private String mUrl;
    /**
     * 设置信息搜集
     */
    private IWebSettings mIWebSettings;
    /**
     * 预先设置WebSettings
     */
    private SettingsPlugin mSettingsFlag = SettingsPlugin.Basic;
    /**
     * WebViewClient
     */
    private WebViewClient mWebViewClient;
    /**
     * WebChormeClient
     */
    private WebChromeClient mWebChromeClient;
    /**
     * progressbar
     */
    private boolean isUseProgressbar;
    /**
     * progressbar drawable
     */
    private Drawable mProgressbarDrawable;
    /**
     * 缓存模式
     */
    private int defaultCacheMode = -1;
    /**
     * JS交互回调
     */
    private BdWebCallback mBdWebCallback;

    /**
     * with Context
     *
     * @param context
     */
    public BDWeb(Context context) {
        mContext = context;
    }

    /**
     * Get Context
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * entrance
     *
     * @param context
     * @return
     */
    public static BDWeb with(Context context) {
        // Static entry point equal to the constructor, so a chain can read
        // BDWeb.with(ctx).setParent(p).useProgressbar(true).create().loadUrl(url).
        return new BDWeb(context);
    }

    /**
     * 设置父控件
     *
     * @param parent
     * @return
     */
    public BDWeb setParent(ViewGroup parent) {
        this.mWebParent = parent;
        return this;
    }

    /**
     * 设置进度条控件
     *
     * @param progressBar
     * @return
     */
    public BDWeb setProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
        return this;
    }

    /**
     * 设置ProgressBar的背景
     *
     * @param drawable
     * @return
     */
    public BDWeb setProgressDrawabel(Drawable drawable) {
        this.mProgressbarDrawable = drawable;
        return this;
    }

    /**
     * 设置自定义的webviewclient
     *
     * @param webViewClient
     * @return
     */
    public BDWeb setWebViewClient(WebViewClient webViewClient) {
        this.mWebViewClient = webViewClient;
        return this;
    }

    /**
     * 设置自定义的webchromeclient
     *
     * @param webChromeClient
     * @return
     */
    public BDWeb setWebChromeClient(WebChromeClient webChromeClient) {
        this.mWebChromeClient = webChromeClient;
        return this;
    }

    /**
     * 是否使用progressbar
     *
     * @param useProgressbar
     * @return
     */
    public BDWeb useProgressbar(boolean useProgressbar) {
        isUseProgressbar = useProgressbar;
        return this;
    }

    /**
     * Sets the preset and a cache mode together; the mode is kept in defaultCacheMode, where -1
     * means not set, and getCacheMode returns it.
     */
    public BDWeb setWebSettings(SettingsPlugin mSettingsFlag, int cacheMode) {
        defaultCacheMode = cacheMode;
        this.mSettingsFlag = mSettingsFlag;
        return this;
    }

    /**
     * 缓存模式，-1表示未设置
     */
    public int getCacheMode() {
        return defaultCacheMode;
    }

    /**
     * 设置Webview Settings
     *
     * @param settingsPlugin
     * @return
     */
    public BDWeb setWebSettings(SettingsPlugin settingsPlugin) {
        // Replaces only the preset; an IWebSettings given through the other overload still takes
        // precedence in create().
        this.mSettingsFlag = settingsPlugin;
        return this;
    }

    /**
     * 设置webSettings
     *
     * @param iWebSettings
     * @return
     */
    public BDWeb setWebSettings(IWebSettings iWebSettings) {
        // Once this is set, create() calls it instead of the preset-based
        // DefaulgSettingController, so mSettingsFlag is not applied.
        this.mIWebSettings = iWebSettings;
        return this;
    }

    /**
     * 设置bdweb回调
     *
     * @param bdWebCallback
     * @return
     */
    public BDWeb setBdWebCallback(BdWebCallback bdWebCallback) {
        this.mBdWebCallback = bdWebCallback;
        return this;
    }

    /**
     * web view控制器
     *
     * @return
     */
    public WebViewController getWebViewController() {
        return mWebViewController;
    }

    /**
     * 接入
     *
     * @return
     */
    public BDWeb create() {
        // The view and controller are built before any settings step, so configSettings, which
        // receives this BDWeb, can already reach them through its getters.
        bdWebView = new BDWebView(mContext);
        mWebView = bdWebView.getWebView();
        //初始化控制器
        mWebViewController = new WebViewController(mWebView);
        // Exactly one settings path runs: the custom IWebSettings if given, otherwise the default
        // controller built from mSettingsFlag, which is Basic unless changed.
        if (null != mIWebSettings) {
            mIWebSettings.configSettings(this);
        } else {
            DefaulgSettingController defaulgSettingController = new DefaulgSettingController(mSettingsFlag);
            defaulgSettingController.configSettings(this);
        }
        //添加WebViewClient
        if (null == mWebViewClient) {
            // A client from setWebViewClient wins; otherwise DefaultWebViewClient receives
            // mBdWebCallback, which is still null if setBdWebCallback was never called.
            mWebViewClient = new DefaultWebViewClient(mBdWebCallback);
        }
        mWebView.setWebViewClient(mWebViewClient);

        // Example: useProgressbar(true) with no setProgressBar call shows BDWebView's own bar,
        // takes that bar, and styles it with the drawable if one was set.
        if (isUseProgressbar) {
            if (null != bdWebView) {
                bdWebView.showProgress();
            }
            // With no bar from setProgressBar, the BDWebView's built-in bar is used, so
            // setProgressDrawabel then styles that bar.
            if (null == mProgressBar) {
                mProgressBar = bdWebView.getProgressBar();
            }
            if (null != mProgressbarDrawable) {
                mProgressBar.setProgressDrawable(mProgressbarDrawable);
            }
        } else {
            // When progress is off, mProgressBar keeps whatever setProgressBar gave, possibly
            // null, and that value still reaches the default chrome client below.
            if (null != bdWebView) {
                bdWebView.hideProgress();
            }
        }
        //添加ChromeClient
        if (null == mWebChromeClient) {
            // The default chrome client is handed the chosen bar; a custom client from
            // setWebChromeClient gets nothing from here.
            mWebChromeClient = new ProgressWebCharomeClient(mProgressBar);
        }
        mWebView.setWebChromeClient(mWebChromeClient);
        // A null parent makes addWeb throw; the exception is only logged, so create() still
        // returns this and the view is left unattached.
        WebParentController webParentController = new WebParentController(mWebParent);
        try {
            webParentController.addWeb(bdWebView);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return this;
    }

    /**
     * 设置Url, GET请求方式
     *
     * @param url                baseurl
     * @param parameterResources 需拼接到url的请求参数
     * @return
     */
    public BDWeb loadUrl(String url, HashMap<String, String> parameterResources) {
        // UrlBuilder joins the map entries onto the base url as request parameters; the result
        // goes through loadUrl(String), so mUrl holds the full address.
        final String realUrl = UrlBuilder.buildUrl(url, parameterResources);
        loadUrl(realUrl);
        return this;
    }

    /**
     * 设置Url, 只有一个参数时的GET方式
     *
     * @param url
     * @param key
     * @param value 需要添加到url中的值
     * @return
     */
    public BDWeb loadUrl(String url, String key, String value) {
        // Same path as the map overload, for a single key and value pair.
        final String realUrl = UrlBuilder.buildUrl(url, key, value);
        loadUrl(realUrl);
        return this;
    }

    /**
     * 设置Url, GET请求方式
     * <p/>
     * 可使用{@link UrlBuilder#buildUrl(String, HashMap)}和{@link UrlBuilder#buildUrl(String, String, String)}方法拼接参数
     *
     * @param url
     * @return
     */
    public BDWeb loadUrl(String url) {
        // mUrl keeps the last address loaded; mWebView is set only by create(), so this call must
        // come after it.
        mUrl = url;
        mWebView.loadUrl(mUrl);
        return this;
    }

    @Override
    public BDWeb nativeCallJs(final String jsMethod, final NativeCallJsCallback nativeCallJsCallback, final String... args) {
        // A new helper is made for each call around the current WebView, and the callback receives
        // what the JS method returns.
        NativeCallJsBridgeHelper nativeCallJsBridgeHelper = new NativeCallJsBridgeHelper(mWebView);
        nativeCallJsBridgeHelper.nativeCallJs(jsMethod, nativeCallJsCallback, args);
        return this;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public BDWeb jsCallNative(final Object bridge, final String jsBridge) {
        // The bridge object appears to page script as a global named jsBridge; only its
        // @JavascriptInterface methods are callable, and pages loaded after this call see it.
        mWebView.addJavascriptInterface(bridge, jsBridge);
        return this;
    }

    /**
     * 返回WebView对象
     * @return
     */
    public WebView getWebView() {
        return mWebView;
    }
}
