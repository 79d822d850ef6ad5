/*
 * Full-area placeholder view that shows one of several states over content. An error state shows
 * an image, tip text and an optional refresh button. The loading states show either a platform
 * progress bar or a frame animation. The layout is inflated once in init. setErrorType switches
 * state by setting the visibility of all five child views, so no view from the previous state
 * stays visible. The image, text, listener and margin setters adjust the current state and take
 * effect after setErrorType. A later setErrorType resets the image and text for error states.
 */
package com.baidu.eduai.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.lib.ui.R;

/**
 * 网络错误页
 */
public class CommonErrorView extends FrameLayout {

  private static final String TAG = CommonErrorView.class.getSimpleName();

  private Context mContext;

  private ImageView mErrorImageView;
  private TextView mErrorTipsView;
  private TextView mErrorRefreshView;
  private ProgressBar mErrorLoadingView;
  private ImageView mErrorCustomLoadingView;

  /**
   * The last state passed to setErrorType; null until the first call.
   */
  private ErrorType mErrorType;

  public enum ErrorType {
    NET_ERROR_TYPE, // 网络异常
    NOT_RES_TYPE, // 没有相关资源,可刷新
    NOT_RES_NOT_REFRESH_TYPE, // 没有相关资源,不可刷新
    NOT_FAVORITE_TYPE, // 没有收藏数据
    NOT_OFFLINE_TYPE, // 没有离线数据
    LOADING_TYPE, // 加载资源
    CUSTOM_LOADING // 自定义加载
  }

  public CommonErrorView(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public CommonErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    init();
  }

  private void init() {
    // Inflates into this FrameLayout, so the lookups below search the inflated children. Every
    // constructor comes through here. A lookup returns null if the layout lacks that id.
    inflate(mContext, R.layout.ea_common_error_layout, this);
    mErrorImageView = (ImageView) findViewById(R.id.ea_error_img);
    mErrorTipsView = (TextView) findViewById(R.id.ea_error_tips);
    mErrorRefreshView = (TextView) findViewById(R.id.ea_error_submit);

    mErrorLoadingView = (ProgressBar) findViewById(R.id.ea_progressbar);
    mErrorCustomLoadingView = (ImageView) findViewById(R.id.ea_custom_loading);

    // Setting a click listener makes this view clickable, so it consumes touches over its area
    // instead of passing them to views underneath. The log line only records the click.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 防止底层点击事件穿透
        Log.e(TAG, "----error view click----");
      }
    });
  }

  public void setErrorType(ErrorType errorType) {
    mErrorType = errorType;
    // A null errorType throws NullPointerException at the switch, after mErrorType has already
    // been set to null.
    switch (errorType) {
      case NET_ERROR_TYPE: // 默认展示无网络信息样式
        initNetErrorType();
        break;
      case NOT_RES_TYPE: // 默认展示没有资源样式,可刷新
        initNotResType();
        break;
      case NOT_RES_NOT_REFRESH_TYPE: // 默认展示没有资源样式,不可刷新
        initNotResNotRefreshType();
        break;
      case NOT_FAVORITE_TYPE: // 没有收藏数据
        initNotFavoriteType();
        break;
      case NOT_OFFLINE_TYPE: // 没有离线数据
        initNotOfflineType();
        break;
      case LOADING_TYPE: // 加载中...样式
        initLoadingType();
        break;
      case CUSTOM_LOADING: // 加载中...样式
        initCustomLoadingType();
        break;
    }
  }

  public ErrorType getErrorType() {
    return mErrorType;
  }

  /**
   * Refreshable error states show the image, tip and button and hide both loaders.
   */
  private void initNetErrorType() {
    mErrorImageView.setImageResource(R.drawable.ea_net_error_img);
    mErrorTipsView.setText("暂无网络信号");
    mErrorImageView.setVisibility(View.VISIBLE);
    mErrorTipsView.setVisibility(View.VISIBLE);
    mErrorRefreshView.setVisibility(View.VISIBLE);
    mErrorLoadingView.setVisibility(View.GONE);
    mErrorCustomLoadingView.setVisibility(View.GONE);
  }

  private void initNotResType() {
    mErrorImageView.setImageResource(R.drawable.ea_doc_res_error_img);
    mErrorTipsView.setText("抱歉，当前服务异常，请稍后重试");
    mErrorImageView.setVisibility(View.VISIBLE);
    mErrorTipsView.setVisibility(View.VISIBLE);
    mErrorRefreshView.setVisibility(View.VISIBLE);
    mErrorLoadingView.setVisibility(View.GONE);
    mErrorCustomLoadingView.setVisibility(View.GONE);
  }

  /**
   * Same as the refreshable state but with the button hidden. The favorite and offline states
   * follow this pattern with their own image and text.
   */
  private void initNotResNotRefreshType() {
    mErrorImageView.setImageResource(R.drawable.ea_doc_res_error_img);
    mErrorTipsView.setText("没有找到相关资源");
    mErrorImageView.setVisibility(View.VISIBLE);
    mErrorTipsView.setVisibility(View.VISIBLE);
    mErrorRefreshView.setVisibility(View.GONE);
    mErrorLoadingView.setVisibility(View.GONE);
    mErrorCustomLoadingView.setVisibility(View.GONE);
  }

  private void initNotFavoriteType() {
    mErrorImageView.setImageResource(R.drawable.ea_doc_favorite_error_img);
    mErrorTipsView.setText("暂无收藏");
    mErrorImageView.setVisibility(View.VISIBLE);
    mErrorTipsView.setVisibility(View.VISIBLE);
    mErrorRefreshView.setVisibility(View.GONE);
    mErrorLoadingView.setVisibility(View.GONE);
    mErrorCustomLoadingView.setVisibility(View.GONE);
  }

  private void initNotOfflineType() {
    mErrorImageView.setImageResource(R.drawable.ea_doc_offline_error_img);
    mErrorTipsView.setText("暂无离线文档");
    mErrorImageView.setVisibility(View.VISIBLE);
    mErrorTipsView.setVisibility(View.VISIBLE);
    mErrorRefreshView.setVisibility(View.GONE);
    mErrorLoadingView.setVisibility(View.GONE);
    mErrorCustomLoadingView.setVisibility(View.GONE);
  }

  /**
   * The loading states only hide the image and tip. They do not change their content.
   */
  private void initLoadingType() {
    mErrorImageView.setVisibility(View.GONE);
    mErrorTipsView.setVisibility(View.GONE);
    mErrorRefreshView.setVisibility(View.GONE);
    mErrorLoadingView.setVisibility(View.VISIBLE); // 加载中progress样式
    mErrorCustomLoadingView.setVisibility(View.GONE);
  }

  private void initCustomLoadingType() {
    mErrorImageView.setVisibility(View.GONE);
    mErrorTipsView.setVisibility(View.GONE);
    mErrorRefreshView.setVisibility(View.GONE);
    mErrorLoadingView.setVisibility(View.GONE);
    mErrorCustomLoadingView.setVisibility(View.VISIBLE); // 加载中动态逐帧图样式
    // The custom loading view's drawable must be an AnimationDrawable: any other drawable throws
    // ClassCastException, and null throws NullPointerException. start runs each time this state is
    // entered.
    AnimationDrawable animationDrawable = (AnimationDrawable) mErrorCustomLoadingView.getDrawable();
    animationDrawable.start();
  }

  /**
   * These setters change only content, not visibility. The next setErrorType that selects an error
   * state overwrites the image and text set here.
   */
  public void setErrorImage(int resId) {
    mErrorImageView.setImageResource(resId);
  }

  public void setErrorTipsContent(String tips) {
    mErrorTipsView.setText(tips);
  }

  public void setErrorSubmitContent(String tips) {
    mErrorRefreshView.setText(tips);
  }

  /**
   * Only the refresh button gets this listener. The root keeps its own listener that swallows
   * clicks.
   */
  public void setSubmitClickListener(OnClickListener listener) {
    mErrorRefreshView.setOnClickListener(listener);
  }

  public void setSmallErrorImageTopMargin() {
    // The image's layout params must be RelativeLayout.LayoutParams, or the cast throws.
    // setMargins also resets left, right and bottom to 0. The 40 is raw pixels and is not scaled
    // by screen density.
    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) mErrorImageView.getLayoutParams();
    params.setMargins(0, 40, 0, 0);
    mErrorImageView.setLayoutParams(params);
  }

  public void setNormalErrorImageTopMargin() {
    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) mErrorImageView.getLayoutParams();
    // The normal margin comes from a dimension resource, converted to whole pixels.
    params.setMargins(0,
        mContext.getResources().getDimensionPixelOffset(R.dimen.ea_error_image_normal_margin_height),
        0, 0);
    mErrorImageView.setLayoutParams(params);
  }

  public void setErrorTopMargin(int topMargin) {
    RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) mErrorImageView.getLayoutParams();
    // topMargin is in pixels. Left, right and bottom are reset to 0.
    params.setMargins(0, topMargin, 0, 0);
    mErrorImageView.setLayoutParams(params);
  }

  public void setErrorViewHeight(int height) {
    // This view must already sit in a LinearLayout parent. Other params fail the cast, and null
    // params throw at the height assignment.
    LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) this.getLayoutParams();
    params.height = height;
    this.setLayoutParams(params);
  }
}
