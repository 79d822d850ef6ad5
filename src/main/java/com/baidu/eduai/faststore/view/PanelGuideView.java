/*
 * Plays first-use guides over a whiteboard: a hand drawing a line, a hand tapping a point, and
 * static hints for zoom and saving to a space. startGuide cancels any running guide, shows the
 * container for the type, and chains AnimatorSets through their end listeners. The last set
 * records completion in FastStorePrefUtils and posts a hide one second later on a main-looper
 * Handler. initAnimator builds the animators once and every run reuses them. A sequence counter
 * and the list of live sets, reset by cancelGuide, keep an older run's callbacks off a newer one.
 */
package com.baidu.eduai.faststore.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.utility.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板首次使用引导View
 */
public class PanelGuideView extends RelativeLayout {
    private Context mContext;

    /**
     * Bound to the main looper. cancelGuide removes every pending callback on it, so it only
     * carries this view's delayed hides.
     */
    private Handler mUiHandler;
    private View mGuideLineContainer;
    private View mGuidePointContainer;

    private View mLineView;
    private View mHand1View;
    private View mHand2View;
    private View mPointBgView;
    private View mPointView;
    private View mHand3View;
    private View mNoteZoomGuideIv;
    private View mNoteSaveToSpaceCon;

    /**
     * 手指移动动画
     */
    private ObjectAnimator mHandTranXAnimator;

    /**
     * 白板引导动画
     */
    private ValueAnimator mLineAnimator;

    /**
     * 手指移动到白板动画
     */
    private ObjectAnimator mHandScaleXAnimator;

    private ObjectAnimator mHandScaleYAnimator;

    private ObjectAnimator mHandAlphaAnimator;


    private ObjectAnimator mPointPanScaleXAnimator;

    private ObjectAnimator mPointPanScaleYAnimator;

    private ObjectAnimator mPointPanAlphaAnimator;

    private ObjectAnimator mPointHandScaleXAnimator;

    private ObjectAnimator mPointHandScaleYAnimator;

    private ObjectAnimator mPointHandAlphaAnimator;

    private ObjectAnimator mPointAlphaAnimator;

    public static final int GUIDE_LINE_TYPE = 0;

    public static final int GUIDE_POINT_TYPE = 1;

    public static final int GUIDE_ZOOM_TYPE = 2;

    public static final int GUIDE_SAVE_TO_SPACE_TYPE = 3;
    
    
    @IntDef({
            GUIDE_LINE_TYPE,
            GUIDE_POINT_TYPE,
            GUIDE_ZOOM_TYPE,
            GUIDE_SAVE_TO_SPACE_TYPE,
    })
    @IntRange(from = GUIDE_LINE_TYPE, to = GUIDE_SAVE_TO_SPACE_TYPE)
    public @interface PanelGuideType {
    }

    /**
     * Defaults to the line guide, so calling stopGuide before any startGuide records the line
     * guide as finished.
     */
    @PanelGuideType
    private int mGuideType = GUIDE_LINE_TYPE;

    /**
     * Incremented by every cancelGuide. Each run captures the value when it starts, and its
     * listeners return early once the two differ.
     */
    private int mGuideSeq;

    /**
     * Holds every set built by the current run, including ones not yet started, so cancelGuide can
     * cancel the whole chain.
     */
    private final List<AnimatorSet> mGuideSets = new ArrayList<>();

    public PanelGuideView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PanelGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PanelGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mUiHandler = new Handler(Looper.getMainLooper());
        inflate(mContext, R.layout.ea_faststore_panel_guide_layout, this);
        mGuideLineContainer = findViewById(R.id.ea_ft_line_guide_container);

        mHand1View = findViewById(R.id.ea_ft_panel_guide_hand1);
        mHand2View = findViewById(R.id.ea_ft_panel_guide_hand2);
        mHand3View = findViewById(R.id.ea_ft_panel_guide_hand3);
        mPointBgView = findViewById(R.id.ea_ft_panel_guide_point_bg);
        mPointView = findViewById(R.id.ea_ft_panel_guide_point);

        mLineView = findViewById(R.id.ea_ft_guide_line);

        mGuidePointContainer = findViewById(R.id.ea_ft_point_guide_container);

        mNoteZoomGuideIv = findViewById(R.id.ea_note_zoom_guide);

        mNoteSaveToSpaceCon = findViewById(R.id.ea_note_save_to_space_guide);

        initAnimator();
    }

    private void initAnimator() {
        // Hand travel and the line's final width are the same pixel value, so the hand's
        // horizontal move and the growing line cover the same distance.
        int translateX = DensityUtil.dip2px(mContext, 155);
        int lineMaxWidth = DensityUtil.dip2px(mContext, 155);
        mLineAnimator = ValueAnimator.ofInt(0, lineMaxWidth);
        mLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newWidth = (int) valueAnimator.getAnimatedValue();
                // The width is written straight into the layout params on each frame;
                // requestLayout is needed for the new width to be measured and drawn.
                mLineView.getLayoutParams().width = newWidth;
                mLineView.requestLayout();
            }
        });
        mLineAnimator.setDuration(1500);
        // The hand starts at three times its size and shrinks to normal while it fades in.
        mHandScaleXAnimator = ObjectAnimator.ofFloat(mHand2View, "scaleX", 3.0f, 1.0f);
        mHandScaleYAnimator = ObjectAnimator.ofFloat(mHand2View, "scaleY", 3.0f, 1.0f);
        mHandScaleXAnimator.setDuration(500);
        mHandScaleYAnimator.setDuration(500);

        mHandTranXAnimator = ObjectAnimator.ofFloat(mHand2View, "translationX", 0, translateX);
        mHandTranXAnimator.setDuration(1000);
        // No duration is set here, because the set that plays it applies 500 ms to all its
        // children.
        mHandAlphaAnimator = ObjectAnimator.ofFloat(mHand2View, "alpha", 0.0f, 1.0f);

        mPointHandScaleXAnimator = ObjectAnimator.ofFloat(mHand3View, "scaleX", 3.0f, 1.0f);
        mPointHandScaleYAnimator = ObjectAnimator.ofFloat(mHand3View, "scaleY", 3.0f, 1.0f);
        mPointHandScaleXAnimator.setDuration(500);
        mPointHandScaleYAnimator.setDuration(500);

        mPointHandAlphaAnimator = ObjectAnimator.ofFloat(mHand3View, "alpha", 0.0f, 1.0f);
        mPointHandAlphaAnimator.setDuration(500);

        mPointPanScaleXAnimator = ObjectAnimator.ofFloat(mPointBgView, "scaleX", 0.0f, 1.0f);
        mPointPanScaleYAnimator = ObjectAnimator.ofFloat(mPointBgView, "scaleY", 0.0f, 1.0f);

        mPointPanScaleXAnimator.setDuration(400);
        mPointPanScaleYAnimator.setDuration(400);

        mPointPanAlphaAnimator = ObjectAnimator.ofFloat(mPointBgView, "alpha", 0.0f, 1.0f);
        mPointPanAlphaAnimator.setDuration(400);

        mPointAlphaAnimator = ObjectAnimator.ofFloat(mPointView, "alpha", 0.0f, 1.0f);
        mPointAlphaAnimator.setDuration(400);
    }

    /**
     * 播放小手动画
     */
    public void startGuide(@PanelGuideType final int type) {
        // clearAnimation only clears a view-level Animation; the property animators from an
        // earlier run are stopped by cancelGuide.
        clearAnimation();
        cancelGuide();
        // Captured after cancelGuide has bumped the counter, so this run's listeners match it
        // until the next cancel.
        final int seq = mGuideSeq;
        setVisibility(VISIBLE);
        mGuideType = type;

        // A type outside the four constants still makes the view visible and updates mGuideType,
        // but changes no container.
        if (type == GUIDE_LINE_TYPE) {
            goneAllGuide();

            mGuideLineContainer.setVisibility(VISIBLE);

            final AnimatorSet as = new AnimatorSet();
            mGuideSets.add(as);
            // The hand move and line growth start together. setDuration on the set overrides both
            // children, so the line's own 1500 ms becomes 1000 ms.
            as.play(mHandTranXAnimator).with(mLineAnimator);
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // AnimatorSet.cancel also fires onAnimationEnd, so without this check a
                    // cancelled run would still mark the guide done and post a hide.
                    if (seq != mGuideSeq) return;
                    //标记新手引导已完成
                    FastStorePrefUtils.saveFirstPanelGuideLineFinish();
                    //1s后隐藏View
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PanelGuideView.this.setVisibility(GONE);
                        }
                    }, 1000);
                }
            });
            as.setDuration(1000);

            AnimatorSet as1 = new AnimatorSet();
            mGuideSets.add(as1);
            // Runs first: 500 ms of hand scaling and fading in, then the line and first hand
            // appear and the 1000 ms move starts. The view hides one second later, about 2.5 s
            // after startGuide.
            as1.play(mHandScaleXAnimator).with(mHandScaleYAnimator).with(mHandAlphaAnimator);
            as1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (seq != mGuideSeq) return;
                    mLineView.setVisibility(VISIBLE);
                    mHand1View.setVisibility(VISIBLE);
                    as.start();
                }
            });
            as1.setDuration(500);
            as1.start();
        } else if (type == GUIDE_POINT_TYPE) {
            goneAllGuide();

            mGuidePointContainer.setVisibility(VISIBLE);

            final AnimatorSet as1 = new AnimatorSet();
            mGuideSets.add(as1);
            as1.play(mPointAlphaAnimator);

            as1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (seq != mGuideSeq) return;
                    FastStorePrefUtils.saveFirstPanelGuidePointFinish();

                    //1s后隐藏View
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PanelGuideView.this.setVisibility(GONE);
                        }
                    }, 1000);
                }
            });
            // This overrides the point fade's own 400 ms.
            as1.setDuration(300);

            final AnimatorSet as2 = new AnimatorSet();
            mGuideSets.add(as2);
            as2.play(mPointPanScaleXAnimator).with(mPointPanScaleYAnimator).with(mPointPanAlphaAnimator);
            as2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (seq != mGuideSeq) return;
                    mPointView.setVisibility(VISIBLE);
                    as1.start();
                }
            });
            as2.setDuration(400);

            // The sets run in the reverse of their declaration order: as3 (hand, 500 ms) starts
            // as2 (background, 400 ms), which starts as1 (point, 300 ms). The view hides 1 s
            // later, 2.2 s after start.
            AnimatorSet as3 = new AnimatorSet();
            mGuideSets.add(as3);
            as3.play(mPointHandScaleXAnimator).with(mPointHandScaleYAnimator).with(mPointHandAlphaAnimator);
            as3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (seq != mGuideSeq) return;
                    mPointBgView.setVisibility(VISIBLE);
                    as2.start();
                }
            });
            as3.setDuration(500);
            as3.start();
        } else if (type == GUIDE_ZOOM_TYPE) {
            goneAllGuide();
            mNoteZoomGuideIv.setVisibility(VISIBLE);
            // This type has no animation. The hint shows for 2 s, then stopGuide marks it
            // finished, unless cancelGuide removes the runnable because another guide starts
            // first.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PanelGuideView.this.setVisibility(GONE);
                    stopGuide();
                }
            }, 2000);
        } else if (type == GUIDE_SAVE_TO_SPACE_TYPE) {
            goneAllGuide();
            mNoteSaveToSpaceCon.setVisibility(VISIBLE);
            // Same 2 s timeout and completion path as the zoom hint.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PanelGuideView.this.setVisibility(GONE);
                    stopGuide();
                }
            }, 2000);
        }
    }

    /**
     * 停止引导的View
     */
    public void stopGuide() {
        // Stopping early counts as finishing: whichever type was last started is recorded as done
        // in preferences.
        clearAnimation();
        cancelGuide();
        setVisibility(GONE);
        if (mGuideType == GUIDE_LINE_TYPE) {
            FastStorePrefUtils.saveFirstPanelGuideLineFinish();
        } else if (mGuideType == GUIDE_POINT_TYPE) {
            FastStorePrefUtils.saveFirstPanelGuidePointFinish();
        } else if (mGuideType == GUIDE_ZOOM_TYPE) {
            FastStorePrefUtils.saveFirstPanelGuideZoomFinish();
        } else if (mGuideType == GUIDE_SAVE_TO_SPACE_TYPE) {
            FastStorePrefUtils.saveFirstPanelGuideSaveSpaceFinish();
        }
    }

    private void cancelGuide() {
        // The counter must change before the sets are cancelled, because cancel calls their end
        // listeners at once and those compare against it.
        mGuideSeq++;
        for (AnimatorSet set : mGuideSets) {
            set.cancel();
        }
        mGuideSets.clear();
        // Passing null drops every pending runnable on this handler, so a hide posted by the
        // previous run cannot hide the new guide.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the four containers are hidden; visibility set inside them during an earlier run, such
     * as on the line or point views, is left as it was.
     */
    private void goneAllGuide() {
        mGuideLineContainer.setVisibility(GONE);
        mGuidePointContainer.setVisibility(GONE);
        mNoteZoomGuideIv.setVisibility(GONE);
        mNoteSaveToSpaceCon.setVisibility(GONE);
    }
}
