/*
 * A FrameLayout that uses a two-finger gesture to zoom all its children between 1x and 2x, and to
 * pan the zoomed content by scrolling itself. Only events with more than one pointer are
 * intercepted, so single-finger touches still reach the children. The first child, cached in
 * onSizeChanged, supplies the scaled bounds through getMatrixRectF, and those bounds limit
 * panning. scale holds the live zoom, and preScale holds the zoom from the end of the last
 * gesture, which is the base for the next one. resetScale returns to 1x, and OnScaleListener is
 * told of each change.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.eduai.faststore.utils.LogUtil;

/**
 * 绘制画板上的界面
 */
public class PowerfulLayout extends FrameLayout {

    private ViewDragHelper mDragHelper;
    private ScaleGestureDetector mScaleGestureDetector = null;
    /**
     * Stays 0 until the first pinch, and isCanDrag rejects that value, so panning is off until a
     * zoom happens.
     */
    private float scale;
    private float preScale = 1.0f;
    private ImageView bgImg;
    /**
     * -1 means no previous position has been recorded yet.
     */
    private float mLastX = -1;
    private float mLastY = -1;
    private OnScaleListener mScaleListener;

    /**
     * tryCaptureView returns false, so the helper never captures a child.
     */
    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }
    };


    public PowerfulLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PowerfulLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PowerfulLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDragHelper = ViewDragHelper.create(this, callback);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Assumes index 0 is an ImageView, and getMatrixRectF reads it.
        bgImg = (ImageView) getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Multi-touch is taken from the children, while single-finger events pass through to them.
        return ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2) {

            RectF rectF = getMatrixRectF();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    LogUtil.loge("mLastX:" + mLastX + "\tmLastY：" + mLastY);
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The first move after a reset seeds the last position, so dx and dY are 0 on
                    // that event and nothing scrolls.
                    if (mLastX == -1) {
                        mLastX = event.getX();
                    }

                    if (mLastY == -1) {
                        mLastY = event.getY();
                    }

                    float x = event.getX();
                    float y = event.getY();

                    float dx = x - mLastX;
                    float dY = y - mLastY;

                    LogUtil.loge("x:" + x + "\ty：" + y);
                    LogUtil.loge("dx:" + dx + "\tdy：" + dY);

                        // If the scaled image is narrower than the layout there is no horizontal
                        // pan; otherwise dx is held within ±(image width − layout width). For
                        // example, with a 1000 px layout and an image scaled to 1500 px, dx stays
                        // within −500 to 500.
                        if (isCanDrag(dx, dY)) {

                            if (rectF.width() < getWidth()) {
                                dx = 0;
                            } else if (dx > rectF.width() - getWidth()) {
                                dx = rectF.width() - getWidth();
                            } else if (dx < getWidth() - rectF.width()) {
                                dx = getWidth() - rectF.width();
                            }

                            if (rectF.height() < getHeight()) {
                                dY = 0;
                            } else if (dY > rectF.height() - getHeight()) {
                                dY = rectF.height() - getHeight();
                            } else if (dY < getHeight() - rectF.height()) {
                                dY = getHeight() - rectF.height();
                            }


                            scrollBy(-(int) dx, -(int) dY);
                            // The last position moves only after a scroll, so small moves add up
                            // until they pass the slop.
                            mLastX = x;
                            mLastY = y;
                        }



                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int scrollYs = getScrollY();
                    int scrollXs = getScrollX();

                    // With scaling about the view's centre, a 1000 px image at 1.5x has left −250,
                    // so scrollX is kept between −250 and 250. The same rule applies vertically.
                    if (scrollXs > -rectF.left) {
                        scrollXs = (int) -rectF.left;
                        setScrollX(scrollXs);
                    }
                    if (scrollYs > -rectF.top) {
                        scrollYs = (int) -rectF.top;
                        setScrollY(scrollYs);
                    }
                    if (scrollXs < rectF.left) {
                        setScrollX((int)rectF.left);
                    }
                    if (scrollYs < rectF.top) {
                        setScrollY((int)rectF.top);
                    }

                    mLastX = -1;
                    mLastY = -1;

                    // At 1x, any leftover scroll is cleared.
                    if (scale == 1.0f) {
                        scrollTo(0, 0);
                    }


                    break;
            }

            // The detector only ever sees two-pointer events.
            mScaleGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private boolean isCanDrag(float dx, float dY) {
        return scale >= 1.0f && scale <= 2.0f && isMoveAction(dx, dY);
    }

    private int mTouchSlop;

    private boolean isMoveAction(float dx, float dY) {
        // For example, with a slop of 8, dx = dY = 6 gives about 8.49, which counts as a move.
        return Math.sqrt(dx * dx + dY * dY) > mTouchSlop;
    }


    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float preSpan = detector.getPreviousSpan();
            float currentSpan = detector.getCurrentSpan();
            // preSpan stays the span at gesture start because onScale returns false, so any net
            // pinch-in snaps straight to 1x.
            if (currentSpan < preSpan) {
                //缩小
                scale = 1.0f;
            } else {
                //放大
                scale = preScale + (currentSpan - preSpan) / 1000f;
                // Pinching from 200 px to 500 px with preScale 1 gives 1 + 300/1000 = 1.3, and the
                // result is capped at 2.
                if (scale > 2.0f) {
                    scale = 2.0f;
                }
            }

            if (scale >= 1.0f && scale <= 2.0f) {
                if (scale == 1.0f) {
                    scrollTo(0, 0);
                }

                // Every child is scaled so the background and the marks stay aligned.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setScaleX(scale);
                    getChildAt(i).setScaleY(scale);
                }

                if (mScaleListener != null) {
                    mScaleListener.onScaleing(scale);
                }

            }
            // Returning false makes the detector keep measuring from the gesture start instead of
            // the previous event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The final scale becomes the base for the next gesture.
            preScale = scale;
            if (mScaleListener != null) {
                mScaleListener.onScaleEnd(scale);
            }
        }
    }

    public RectF getMatrixRectF() {
        // Needs bgImg set by onSizeChanged. The image's own bounds are mapped through its scale
        // matrix.
        Matrix matrix = bgImg.getMatrix();
        RectF rectF = new RectF();
        rectF.set(0, 0, bgImg.getWidth(), bgImg.getHeight());
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Does nothing at 1x. Otherwise it resets both scale fields, the child scales and the scroll,
     * and reports through onScaleing only, not onScaleEnd.
     */
    public void resetScale() {
        if (scale != 1.0f) {
            scale = 1.0f;
            preScale = 1.0f;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setScaleX(scale);
                getChildAt(i).setScaleY(scale);
            }

            scrollTo(0, 0);

            if (mScaleListener != null) {
                mScaleListener.onScaleing(scale);
            }
        }
    }

    public void setScaleListener(OnScaleListener listener) {
        this.mScaleListener = listener;
    }

    public interface OnScaleListener {
        void onScaleing(float scale);

        void onScaleEnd(float scale);
    }
}
