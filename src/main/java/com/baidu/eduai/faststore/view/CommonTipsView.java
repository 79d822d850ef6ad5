/*
 * Shows one of several placeholder states over content: network error, service error, empty
 * content, a frame-animated spinner, or an image placeholder with a pulsing dot. setTipsType
 * records the state, resets the dot views and their animator, then runs one init method. That
 * method sets the image, text and visibility of the error image, tip text and spinner. The
 * spinner's AnimationDrawable is fetched once and started or stopped as states change. The pulse
 * AnimatorSet is kept in a field so the next state change can cancel it. Clicks on the container
 * go to a listener that can be set at any time.
 */
package com.baidu.eduai.faststore.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * 通用loading和error view
 */
public class CommonTipsView extends FrameLayout {
    private Context mContext;
    /**
     * Null until LOADING_TYPE is first shown; the error and empty states check for null before
     * stopping it.
     */
    private AnimationDrawable mLoadingAnim;
    private ImageView mErrorImageView;
    private TextView mErrorTipsView;
    private ImageView mLoadingView;
    private ImageView mLoadImgAniIv;
    private View.OnClickListener mRootViewClickListener;
    /**
     * Null until the first setTipsType call, so getTipsType returns null before then.
     */
    private TipsType mTipsType;
    private View mRootView;
	private ImageView ivWhitePoint;
    private AnimatorSet mAnimatorSet;

    /**
     * getTipId and valueOf(int) map between these constants and the ids 1 to 5.
     */
    public enum TipsType {
        NET_ERROR_TYPE(1),
        SERVICE_ERROR_TYPE(2),
        LOADING_TYPE(3),
        NOT_NOTE_TYPE(4),
        LOADING_IMG_TYPE(5);;

        int mErrId;

        TipsType(int id) {
            this.mErrId = id;
        }

        public int getTipId() {
            return mErrId;
        }

        /**
         * Overloads the enum's generated valueOf(String). Any id outside 1 to 5, such as 0 or 7,
         * falls back to SERVICE_ERROR_TYPE.
         */
        public static TipsType valueOf(int tipId) {
            TipsType tipsType = TipsType.SERVICE_ERROR_TYPE;
            switch (tipId) {
                case 1:
                    tipsType = TipsType.NET_ERROR_TYPE;
                    break;
                case 2:
                    tipsType = TipsType.SERVICE_ERROR_TYPE;
                    break;
                case 3:
                    tipsType = TipsType.LOADING_TYPE;
                    break;
                case 4:
                    tipsType = TipsType.NOT_NOTE_TYPE;
                    break;
                case 5:
                    tipsType = TipsType.LOADING_IMG_TYPE;
                    break;
            }
            return tipsType;
        }
    }

    public CommonTipsView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CommonTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CommonTipsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.ea_faststore_common_loading_error_layout, this);

        mRootView = findViewById(R.id.ea_error_container);
        mErrorImageView = (ImageView) findViewById(R.id.ea_error_img);
        mErrorTipsView = (TextView) findViewById(R.id.ea_error_tips);
        mLoadingView = (ImageView) findViewById(R.id.ea_ft_loading);
        mLoadImgAniIv = (ImageView) findViewById(R.id.ea_faststore_note_marker_point);
        ivWhitePoint = (ImageView) findViewById(R.id.ea_faststore_note_marker_inner_point);

        // The field is read at click time, so setRootViewClickListener works whenever it is
        // called; with no listener the click does nothing.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRootViewClickListener != null) {
                    mRootViewClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * errorType must not be null, or the switch throws. The reset must run before the branch:
     * LOADING_IMG_TYPE shows the dots and starts a new pulse, so resetting afterwards would hide
     * them again.
     */
    public void setTipsType(TipsType errorType) {
        mTipsType = errorType;
        
        resetTipsState();
        
        switch (errorType) {
            case NET_ERROR_TYPE:
                initNetErrorType();
                break;
            case SERVICE_ERROR_TYPE:
                initServiceErrorType();
                break;
            case LOADING_TYPE:
                initLoadingType();
                break;
            case NOT_NOTE_TYPE:
                initNotNoteTipsType();
                break;
            case LOADING_IMG_TYPE:
                initMarkImgLoadingType();
                break;
            default:
                break;
        }
    }
    
    /**
     * 重置状态
     */
    private void resetTipsState() {
        // Only the marker-image dots and their pulse animation are reset; every other view is set
        // by the branch for the new type.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mLoadImgAniIv.setVisibility(View.GONE);
        ivWhitePoint.setVisibility(View.GONE);
	}

	public TipsType getTipsType() {
        return mTipsType;
    }

    private void initNetErrorType() {
        // Network and service errors share this image and differ only in the tip text.
        mErrorImageView.setImageResource(R.drawable.ea_fastatore_net_error_img);
        mErrorTipsView.setText(mContext.getString(R.string.ea_ft_no_net));

        mErrorImageView.setVisibility(VISIBLE);
        mErrorTipsView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            mLoadingAnim.stop();
        }
    }

    private void initServiceErrorType() {
        mErrorImageView.setImageResource(R.drawable.ea_fastatore_net_error_img);
        mErrorTipsView.setText(mContext.getString(R.string.ea_ft_service_err_tips));

        mErrorImageView.setVisibility(VISIBLE);
        mErrorTipsView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            mLoadingAnim.stop();
        }
    }

    private void initLoadingType() {
        mErrorImageView.setVisibility(GONE);
        mErrorTipsView.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);

        if (mLoadingAnim == null) {
            // The spinner view's drawable must be an AnimationDrawable or this cast throws. It is
            // fetched once here and reused by every later loading or non-loading state.
            mLoadingAnim = (AnimationDrawable) mLoadingView.getDrawable();
        }
        if (!mLoadingAnim.isRunning()) {
            mLoadingAnim.start();
        }
    }

    private void initMarkImgLoadingType() {
        // Unlike the error states, this one hides the tip text without setting it, so text from an
        // earlier state stays in the TextView but is not shown.
        mErrorImageView.setImageResource(R.drawable.ea_fastatore_no_img_loading_bg);
        mErrorImageView.setVisibility(VISIBLE);
        mErrorTipsView.setVisibility(GONE);
        mLoadingView.setVisibility(GONE);
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            mLoadingAnim.stop();
        }
        mLoadImgAniIv.setVisibility(VISIBLE);
        ivWhitePoint.setVisibility(View.VISIBLE);
        
        // Only the outer dot pulses; the inner white point is shown without animation.
        startAnimator(mLoadImgAniIv);
    }

    private void initNotNoteTipsType() {
        mErrorImageView.setImageResource(R.drawable.ea_fastatore_notdata_error_img);
        mErrorTipsView.setText(mContext.getString(R.string.not_content));

        mErrorImageView.setVisibility(VISIBLE);
        mErrorTipsView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            mLoadingAnim.stop();
        }
    }

    /**
     * 加载中图片的动画
     *
     * @param ivCircle
     */
    private void startAnimator(ImageView ivCircle) {
        // Scale goes from 1 to 2 in 800 ms, eased at both ends. REVERSE with INFINITE brings it
        // back, so one full pulse takes 1600 ms and repeats until the set is cancelled.
        ObjectAnimator mXScaleAnimator = ObjectAnimator.ofFloat(ivCircle, View.SCALE_X, 1.0f, 2f);
        mXScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mXScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mXScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mXScaleAnimator.setDuration(800);

        ObjectAnimator mYScaleAnimator = ObjectAnimator.ofFloat(ivCircle, View.SCALE_Y, 1.0f, 2f);
        mYScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mYScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mYScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mYScaleAnimator.setDuration(800);
        // Each call builds and starts a new set; the field keeps it so resetTipsState can cancel it.
        mAnimatorSet = new AnimatorSet();

        mAnimatorSet.playTogether(mXScaleAnimator, mYScaleAnimator);
        mAnimatorSet.start();
    }


    /**
     * 设置自定义错误Image
     * @param resId 图片id
     */
    public void setErrorImage(int resId) {
        // Overrides the image set by the current state. A later setTipsType call for any state
        // other than LOADING_TYPE replaces it again, so call this after setTipsType.
        mErrorImageView.setImageResource(resId);
    }

    /**
     * 设置自定义错误文案
     * @param content 文案
     */
    public void setErrorTipsContent(String content) {
        // Replaced on the next network, service or empty state, and not shown in the two loading
        // states because the text view is hidden there.
        mErrorTipsView.setText(content);
    }
    
    public void setRootViewClickListener(OnClickListener listener) {
        mRootViewClickListener = listener;
    }
}
