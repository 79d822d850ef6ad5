/*
 * Keeps the reading position of the annotated preview through a screen rotation. It stores the
 * scroll position as a fraction of the content height and applies that fraction to the new height.
 * onScrollChanged records the fraction and reports the scroll direction; onConfigurationChanged
 * turns it back into an offset and scrolls after a delay, with isConfig muting recording in
 * between. The first child must be a MarkLinearLayoutView, whose summed item and space heights
 * serve as the content height. Other methods scroll to the bottom, to the end of the earlier
 * images, or back to the position saved in onPause.
 */
package com.baidu.eduai.faststore.markpreview.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

/**
 * 继承自scrollview，增加屏幕旋转时保存当前视图位置功能
 */
public class MarkPreScrollView extends ScrollView {


    private boolean isScroll;

    private int scrollDistance;

    /**
     * 注意精度问题 32.999999999999999 = 32.999999
     */
    private double scrollRate = 0;

    private double childViewHeight;//子view的内容

    private double proHeight;//换官横屏后滚动的偏移值

    private int realScroll;//真实滚动的距离

    private int mCurOri; //当前屏幕方向

    /**
     * Starts at 0, which is ORIENTATION_UNDEFINED, so the first handled change always differs from
     * it.
     */
    private int preOri;//前一个ori

    /**
     * True from a handled orientation change until the delayed scrollTo runs, so scrolls caused by
     * the rotation do not overwrite the saved fraction.
     */
    private boolean isConfig;

    private Context mContext;

    //初始滚动距离
    private int initScrollY = 0;

    //记录暂停时的滑动距离
    int preScrollY = 0;

    public interface OnMarkScrollChangedListener {
        void onScrollToUp();

        void onScrollToDown();

    }

    private OnMarkScrollChangedListener markScrollChangedListener;

    public MarkPreScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollY = DensityUtil.getScreenHeightPx(context) / 3;
        mContext = context;
    }

    public MarkPreScrollView(Context context) {
        this(context, null);
    }

    public MarkPreScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Set by any scroll; until it is set, rotation handling is skipped.
        isScroll = true;
        //屏幕旋转过程中不记录滚动比率
        if (!isConfig) {

            MarkLinearLayoutView linearLayoutView = (MarkLinearLayoutView) getChildAt(0);
            // Computed on the first recorded scroll only and never refreshed.
            if (childViewHeight == 0) {
                childViewHeight = linearLayoutView.getMarkLinearLayoutHeight();
                Logger.e("childViewHeight:" + childViewHeight);
                proHeight = DensityUtil.getScreenHeightPx(mContext) / (DensityUtil.getScreenWidthPx(mContext)) * childViewHeight;
            }

            //如果点滚动到和初始位置一样，直接设置位置为0
            if (getScrollY() == 0) {
                scrollDistance = 0;
                scrollRate = 0;
            } else {
                // The fraction measures a point one third of the screen below the top. Example:
                // screen height 1800, scrollY 900 and content 6000 give 600 + 900 = 1500, a rate
                // of 0.25. At scrollY 0 the rate is forced to 0.
                scrollDistance = DensityUtil.getScreenHeightPx(mContext) / 3 + getScrollY();
                scrollRate = (scrollDistance * 1.0 / linearLayoutView.getMarkLinearLayoutHeight());
            }

            //上滚
            if (markScrollChangedListener != null) {
                // A growing y counts as up; equal values report down.
                if (y > oldy) {
                    markScrollChangedListener.onScrollToUp();
                } else {
                    markScrollChangedListener.onScrollToDown();
                }
            }

        }

    }

    /**
     * 监听横竖屏切换，保留当前子view的scroll放大值
     *
     * @param newConfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mCurOri = newConfig.orientation;
        // Returns when the orientation is unchanged or the view was never scrolled.
        if (preOri == mCurOri || !isScroll) {
            return;
        }
        isConfig = true;

        //记录当前滚动的比率
        final MarkLinearLayoutView linearLayoutView = (MarkLinearLayoutView) getChildAt(0);
        MarkHelper.measureView(linearLayoutView);
        double curChildViewHeight = linearLayoutView.getMarkLinearLayoutHeight();
        Logger.e("scrollRate:" + scrollRate);
        // Continuing the example, content measured at 3000 after rotation gives 750. In portrait,
        // one third of the new screen height is subtracted to turn that point back into a top
        // offset.
        realScroll = (int) (scrollRate * curChildViewHeight);

        //横竖屏减去初始化的scrollY
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            realScroll -= DensityUtil.getScreenHeightPx(mContext) / 3;
        }

        // Waits 200 ms before scrolling. isConfig is cleared only after scrollTo, so the scroll
        // event it fires is not recorded either.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, realScroll);
                isConfig = false;
            }
        }, 200);

        preOri = mCurOri;

    }

    public void setMarkScrollChangedListener(OnMarkScrollChangedListener markScrollChangedListener) {
        this.markScrollChangedListener = markScrollChangedListener;
    }

    /**
     * 滑到底部
     */
    public void scrollToBottom() {
        // Scrolls 100 ms later with fullScroll(FOCUS_DOWN), which moves to the end of the content.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_DOWN);
            }
        }, 100);

    }

    //新增第一个答案的时候滑到相应位置
    public void scrollToFirstAdded() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取增加answerbubble之前测量的高度
                MarkLinearLayoutView linearLayoutView = (MarkLinearLayoutView) getChildAt(0);
                //每张图按2个view计算
                int viewCount = (MarkPreviewEditManager.getEditManager().preBitmapSize) * 2;
                // Each image is followed by a Space, so twice the earlier image count covers those
                // images and their spaces. If that count exceeds the child count, the height is 0
                // and the view scrolls to the top.
                int lastHeight = linearLayoutView.getMarkLinearLayoutHeight(viewCount);
                scrollTo(0, lastHeight);
            }
        }, 100);
    }

    public void onPause() {
        //记录当前滚动距离
        preScrollY = getScrollY();
    }

    //恢复滑动
    public void onResume() {

        // A saved position of 0 needs no restore. A zero-delay post still defers the scroll until
        // the current main-thread work finishes.
        if (preScrollY != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, preScrollY);
                }
            }, 0);
        }
    }
}
