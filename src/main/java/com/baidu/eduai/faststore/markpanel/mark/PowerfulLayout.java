/*
 * A RelativeLayout that lets two fingers pinch-zoom all of its children together between 1x and
 * 2x, and pan the zoomed content by scrolling the layout. Events with more than one pointer are
 * intercepted away from the children and handled in onTouchEvent. It pans on two-pointer moves,
 * clamps the scroll when a finger lifts, and passes the same events to a ScaleGestureDetector. The
 * first child is treated as the background image, and its transformed bounds limit panning. The
 * touch handler, the detector callback and resetScale all share scale and preScale, and an
 * optional listener hears every scale change.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;

public class PowerfulLayout extends RelativeLayout {

    private ScaleGestureDetector mScaleGestureDetector = null;
    /**
     * The current zoom factor, applied to every child. It starts at 0, so dragging stays disabled
     * until a pinch or resetScale puts it in the range 1..2.
     */
    private float scale;
    /**
     * The scale committed at the end of the last pinch. Each onScale step is computed relative to
     * it.
     */
    private float preScale = 1.0f;
    private ImageView bgImg;
    /**
     * Set only by onConfigurationChanged, so it holds 0 (undefined orientation) until the first
     * configuration change.
     */
    private int mCurOrientation;
    private boolean isCanZoom = true;
    /**
     * A value of -1 means no previous finger position is recorded, so the next move event starts
     * from its own coordinates.
     */
    private float mLastX = -1;
    private float mLastY = -1;
    private int mTouchSlop;
    private OnScaleListener mScaleListener;

    public PowerfulLayout(Context context) {
        super(context);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Child 0 is taken as the background image. getMatrixRectF and dragging need it, so they
        // only work after the first size change.
        bgImg = (ImageView)getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Returning true when more than one pointer is down takes multi-finger gestures away from
        // the children. Single-finger touches still reach the children.
        return ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // While zooming is enabled every event is consumed, so this view keeps receiving the
        // gesture. Only events with exactly two pointers have any effect.
        if(isCanZoom) {
            int pointerCount = event.getPointerCount();
            if (pointerCount == 2) {
                final RectF rectF = getMatrixRectF();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;

                    // When one of the two fingers lifts, the scroll is pulled back inside
                    // rectF.left..-rectF.left horizontally, and the matching range vertically.
                    // Example with a centred pivot: a 1000 px wide image at scale 1.5 maps to left
                    // -250, so scrollX is kept within -250..250.
                    case MotionEvent.ACTION_POINTER_UP:
                        int scrollY = getScrollY();
                        int scrollX = getScrollX();
                        if (scrollX > -rectF.left) {
                            scrollX = (int) -rectF.left;
                            setScrollX(scrollX);
                        }
                        if (scrollY > -rectF.top) {
                            scrollY = (int) -rectF.top;
                            setScrollY(scrollY);
                        }

                        if (scrollX < rectF.left) {
                            setScrollX((int) rectF.left);
                        }
                        if (scrollY < rectF.top) {
                            setScrollY((int) rectF.top);
                        }
                        // Forget the last position so the next move starts fresh, instead of
                        // jumping by the distance covered since this finger lifted.
                        mLastX = -1;
                        mLastY = -1;
                        // At scale 1 there is nothing to pan, so the content returns to the
                        // origin.
                        if (scale == 1.0f) {
                            scrollTo(0, 0);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // On the first move after a reset, the current point becomes the
                        // reference, which gives a zero delta.
                        if (mLastX == -1) {
                            mLastX = event.getX();

                        }
                        if (mLastY == -1) {
                            mLastY = event.getY();
                        }

                        float currentX = event.getX();
                        float currentY = event.getY();
                        float deltaX = currentX - mLastX;
                        float deltaY = currentY - mLastY;

                        // mLastX and mLastY update only when a drag happens, so small movements
                        // add up until they pass the touch slop.
                        if (isCanDrag(deltaX, deltaY)) {
                            // Each axis is clamped. There is no movement when the scaled image is
                            // narrower than the view; otherwise the step is limited to the
                            // overflow. Example: an image 1500 px wide in a 1000 px view limits
                            // deltaX to -500..500.
                            if (rectF.width() < getWidth()) {
                                deltaX = 0;
                            } else if (deltaX > rectF.width() - getWidth()) {
                                deltaX = rectF.width() - getWidth();
                            } else if (deltaX < getWidth() - rectF.width()) {
                                deltaX = getWidth() - rectF.width();
                            }

                            if (rectF.height() < getHeight()) {
                                deltaY = 0;
                            } else if (deltaY > rectF.height() - getHeight()) {
                                deltaY = rectF.height() - getHeight();
                            } else if (deltaY < getHeight() - rectF.height()) {
                                deltaY = getHeight() - rectF.height();
                            }

                            // In landscape, horizontal panning is also blocked while the image
                            // width times MarkConfig.ASPECT_RADIO times the scale still fits
                            // within the measured width.
                            if (mCurOrientation == Configuration.ORIENTATION_LANDSCAPE
                                    && bgImg.getWidth() * MarkConfig.ASPECT_RADIO * scale < getMeasuredWidth()) {
                                deltaX = 0;
                            }
                            //设置画面跟手指同动效果
                            scrollBy(-(int) deltaX, -(int) deltaY);

                            mLastX = currentX;
                            mLastY = currentY;
                        }
                        break;
                }
                // Only two-pointer events reach the scale detector, which then calls
                // ScaleGestureListener.
                mScaleGestureDetector.onTouchEvent(event);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurOrientation = newConfig.orientation;
    }

    private boolean isCanDrag(float dx, float dy) {
        // Dragging is allowed only inside the zoom range 1..2, and only once the move passes the
        // touch slop.
        return scale >= 1.0f && scale <= 2.0f && isMoveAction(dx, dy);
    }

    private boolean isMoveAction(float dx, float dy) {
        // The straight-line length of the move is compared to mTouchSlop. For example, dx 3 and dy
        // 4 give 5.
        return Math.sqrt((dx * dx) + (dy * dy)) > mTouchSlop;
    }


    /**
     * Maps the background image's own rectangle through its view transform to get the bounds it is
     * drawn at. bgImg must already be set.
     */
    public RectF getMatrixRectF() {
        Matrix matrix = bgImg.getMatrix();
        RectF rectF = new RectF();
        rectF.set(0, 0, bgImg.getWidth(), bgImg.getHeight());
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Returns every child to scale 1, scrolls back to the origin and notifies the listener. It
     * does nothing if the scale is already exactly 1.
     */
    public void resetScale(){
        if(scale != 1.0f){
            scale = 1.0f;
            // The base is reset too, otherwise the next pinch would resume from the old scale.
            preScale = 1.0f;
            int count = getChildCount();
            for(int i = 0; i < count; i++){
                getChildAt(i).setScaleX(scale);
                getChildAt(i).setScaleY(scale);
            }
            scrollTo(0, 0);
            if(mScaleListener != null){
                mScaleListener.onScaleing(scale);
            }
        }
    }

    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // onScale returns false, so the detector keeps the previous span from the start of the
            // pinch, and curSpan minus preSpan is the total change so far. Every 1000 px of span
            // changes the scale by 1: preScale 1.0 with spans going from 400 to 600 gives 1.2,
            // clamped to 1..2.
            float curSpan = detector.getCurrentSpan();
            float preSpan = detector.getPreviousSpan();
            if (curSpan < preSpan) {
                scale = preScale - (preSpan - curSpan) / 1000.0f;
                if (scale < 1.0f) {
                    scale = 1.0f;
                }
            } else {
                scale = preScale + (curSpan - preSpan) / 1000.0f;
                if (scale > 2.0f) {
                    scale = 2.0f;
                }
            }
            if(scale < 1.0f || scale > 2.0f){
                return false;
            }

            // Back at 1x the scroll offset is cleared so the content is not left shifted.
            if (scale == 1.0f) {
                scrollTo(0, 0);
            }
            // All children get the same scale so they stay aligned with each other.
            int count = getChildCount();
            for(int i = 0; i < count; i++){
                getChildAt(i).setScaleX(scale);
                getChildAt(i).setScaleY(scale);
            }
            if(mScaleListener != null){
                mScaleListener.onScaleing(scale);
            }

            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Commit the scale reached as the base for the next pinch.
            preScale = scale;
            if(mScaleListener != null){
                mScaleListener.onScaleEnd(scale);
            }
        }
    }

    public void setScaleListener(OnScaleListener mScaleListener) {
        this.mScaleListener = mScaleListener;
    }

    /**
     * When false, onTouchEvent neither handles nor consumes any event.
     */
    public void setCanZoom(boolean canZoom) {
        isCanZoom = canZoom;
    }

    /**
     * onScaleing fires on each scale step and on resetScale. onScaleEnd fires once per finished
     * pinch.
     */
    public interface OnScaleListener{
        void onScaleing(float scale);
        void onScaleEnd(float scale);
    }
}
