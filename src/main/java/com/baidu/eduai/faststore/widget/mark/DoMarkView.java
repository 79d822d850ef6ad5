/*
 * Draws freehand pencil marks on a full-screen transparent overlay and hands each finished stroke
 * to a listener. A touch-down starts a new LineBean, path and point list, and each move extends
 * the path and redraws. On lift, the path's bounding box decides whether the gesture was a mark or
 * a tap. A mark gets a widened outline path and bounding rect stored in the bean before
 * onDrawFinished runs, and then the view drops its stroke state. A tap clears the path and asks
 * the group to select whatever lies under the finger.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.eduai.faststore.utils.LogUtil;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.widget.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.widget.mark.constant.MarkType;
import com.baidu.eduai.faststore.widget.mark.imark.IBoardView;
import com.baidu.eduai.faststore.widget.mark.viewbean.LineBean;

import java.util.ArrayList;
import java.util.List;

public class DoMarkView extends DoEditorParentView implements IBoardView {

    /**
     * Last point added to the path, used both as the next quad control point and as the reference
     * for the 2px onDrawing check.
     */
    private float mX;
    private float mY;
    private long preClickTime;
    private Paint mPaint;
    /**
     * Transparent 30px stroke whose only use is turning the finished stroke into a wider outline
     * path on lift.
     */
    private Paint fillPaint;
    private int mTouchSlop;
    public Context mContext;
    private Path mPath;
    private Path fillPath;
    public int screenWidth;
    public int screenHeight;
    /**
     * Replaced by the scaled touch slop in init() and only read by the lift logging.
     */
    private int                 mThreshold          = 2;
    private float               startX;
    private float               startY;
    private float               finishX;
    private float               finishY;
    /**
     * Points from each ACTION_MOVE of the current stroke; the down position is stored separately
     * as the bean's start point, not in this list.
     */
    private List<LineBean.LinePoint> linePoints;

    public DoMarkView(Context context) {
        this(context, null);
    }

    public DoMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(mContext)
                                      .getScaledTouchSlop();
        mThreshold = mTouchSlop;
        screenWidth = MetricUtil.getScreenWidth(mContext);
        screenHeight = MetricUtil.getScreenHeight(mContext);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(MarkConfig.PAINT_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor(MarkConfig.PAINT_COLOR));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);

        fillPath = new Path();
        fillPaint = initFillPaint();

    }

    private Paint initFillPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(30F);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);
        return mPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always the full screen size whatever
        // layout it sits in.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (mPath != null) {
            // fillPaint is first assigned in initPaint() and refreshed here. ACTION_UP reads it.
            fillPaint = initFillPaint();
            // The first pass is transparent, so only the mPaint pass is visible.
            canvas.drawPath(mPath, fillPaint);
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With editing off every event is consumed and nothing is drawn, so views underneath never
        // see these touches.
        if (isCanEditor) {
            if (event.getPointerCount() <= 1) {
                final int action = event.getAction();
                final float x = event.getX();
                final float y = event.getY();
                // Masking strips the pointer-index bits so secondary-pointer actions match their
                // cases below.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mLineBean = new LineBean();
                        linePoints = new ArrayList<>();
                        startX = event.getX();
                        startY = event.getY();
                        mX = event.getX();
                        mY = event.getY();

                        // A fresh Path per stroke, because the previous one may still be
                        // referenced through the bean or getPath().
                        mPath = new Path();
                        mPath.moveTo(mX, mY);
                        mLineBean.setStartPoint(new LineBean.LinePoint(startX, startY));
                        preClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Both axes must move more than 2px, e.g. from (10,10) to (14,11) dy is 1,
                        // so no onDrawing fires though the path is still extended.
                        if (Math.abs(x - mX) > 2F && Math.abs(y - mY) > 2F && mListener != null) {
                            mListener.onDrawing(x, y);
                        }

                        // The control point is the previous point and the end is the new one, e.g.
                        // (10,10) to (14,13), so each segment is effectively a straight line
                        // between samples.
                        mPath.quadTo(mX, mY, x, y);
                        LineBean.LinePoint linePoint = new LineBean.LinePoint(x, y);
                        linePoints.add(linePoint);
                        invalidate();
                        mX = x;
                        mY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        finishX = event.getX();
                        finishY = event.getY();

                        LogUtil.loge("存储的点的个数：" + linePoints.size());
                        LogUtil.loge("起始点：" + startX + "\t" + startY + "\tmThreshold:" + mThreshold);
                        LogUtil.loge("结束点：" + finishX + "\t" + finishY + "\tmThreshold:" + mThreshold);
                        LogUtil.loge("绘制距离：" + Math.abs(finishX - startX));
                        LogUtil.loge("绘制距离：" + Math.abs(finishY - startY));

                        RectF rectFJudge = new RectF();
                        // Bounds of the raw drawn path; the check below uses it, not the widened
                        // outline.
                        mPath.computeBounds(rectFJudge, true);

                        // strokes too small in either direction are treated as a tap, not a mark
                        if (rectFJudge.width() > 5 && rectFJudge.height() > 5) {
                            RectF rectF = new RectF();
                            mLineBean.setPaint(mPaint);
                            mLineBean.setStopPoint(new LineBean.LinePoint(finishX, finishY));
                            // Fills fillPath with the outline of mPath stroked 30px wide, so the
                            // stored path and rect cover a band wider than the visible line.
                            fillPaint.getFillPath(mPath, fillPath);
                            if (fillPath != null) {
                                mLineBean.setPath(fillPath);
                                fillPath.computeBounds(rectF, true);
                            } else {
                                mLineBean.setPath(mPath);
                                mPath.computeBounds(rectF, true);
                            }

                            mLineBean.setLinePoints(linePoints);
                            mLineBean.setRectF(rectF);
                            // The listener gets this view while mLineBean, linePoints and mPath
                            // are still set; they are cleared only after it returns, so it must
                            // read them during the callback.
                            if (mListener != null) {
                                mListener.onDrawFinished(MarkType.PENCIL, this);
                            }
                            if (mLineBean != null) {
                                mLineBean = null;
                            }
                            if (linePoints != null) {
                                linePoints = null;
                            }
                            // With mPath null, onDraw paints nothing more for this stroke until
                            // the next touch-down.
                            if (mPath != null) {
                                mPath = null;
                            }

                        } else {
                            // Resetting and redrawing wipes the short scribble from the screen.
                            if (mPath != null) {
                                mPath.reset();
                                invalidate();
                            }
                            if (mListener != null) {
                                mListener.onUnDrawFinished(MarkType.PENCIL);
                            }
                            // The tap is passed to the group as a hit test so an existing mark
                            // under the finger can become selected.
                            if (mGroup != null) {
                                mGroup.querySelect(event.getX(), event.getY());
                            }
                        }
                        break;
                    default:
                        break;
                    // Secondary-pointer events are declined rather than consumed.
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        return false;

                }
                return true;
            }
            return false;

        } else {
            return true;
        }
    }

    public Path getPath() {
        return mPath;
    }

    @Override
    public void setPaintColor(String color) {
        // Color.parseColor throws IllegalArgumentException on an unparseable string, which happens
        // before the shared config is changed.
        mPaint.setColor(Color.parseColor(color));
        // Writes the shared static config, so paints built later by initPaint() start with this
        // color.
        MarkConfig.PAINT_COLOR = color;
    }

    @Override
    public void setPaintSize(float size) {
        // Only this view's paint changes; MarkConfig.PAINT_WIDTH is untouched, so newly created
        // views keep the configured width.
        mPaint.setStrokeWidth(size);

    }

    /**
     * Drops the in-progress bean and points. mPath and the stroke on screen are left as they are,
     * and a stroke in progress is still kept when the finger lifts.
     */
    public void clearOriginPencil() {
        mLineBean = null;
        if (linePoints != null) {
            linePoints.clear();
            linePoints = null;
        }
        if (mPath != null) {
            mLineBean = new LineBean();
            mLineBean.setStartPoint(new LineBean.LinePoint(startX, startY));
            linePoints = new ArrayList<>();
        }
    }
}
