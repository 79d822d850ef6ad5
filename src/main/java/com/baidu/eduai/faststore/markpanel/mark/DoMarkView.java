/*
 * Draws freehand pencil strokes on the marking panel. A single finger builds a quadratic Path and
 * records its points into a LineBean. On lift, or when a second finger lands, the stroke is
 * checked. A large enough stroke is handed to the IChildDrawFinishedListener with a widened fill
 * outline and its bounds. A tiny one is discarded, and the tap is passed to the DragViewGroup for
 * selection. The view also switches the PowerfulLayout's zoom on and off around strokes.
 */
package com.baidu.eduai.faststore.markpanel.mark;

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

import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.imark.IBoardView;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class DoMarkView extends DoEditorParentView implements IBoardView {

    private Paint mPaint;
    private Paint fillPaint;
    public Context mContext;
    private int mTouchSlop;

    /**
     * Replaced by the system touch slop in init; it appears only in the log lines.
     */
    private int mThreshold = 2;
    private long preClickTime;
    private float startX, startY, finishX, finishY;
    private float mX, mY;//临时点坐标
    private List<LineBean.LinePoint> linePoints;
    private Path mPath;
    private Path fillPath;
    /**
     * Must be set through setZoomLayout before any single-finger event arrives, because that path
     * calls setCanZoom on it without a null check.
     */
    private PowerfulLayout mZoomLayout;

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
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mThreshold = mTouchSlop;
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
        mPaint.setStrokeWidth(30f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);
        return mPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the stroke in progress is drawn. A finished stroke is passed to the listener and
        // mPath is cleared, so it disappears from this view.
        canvas.drawColor(Color.TRANSPARENT); //一旦重画，先擦除
        if (mPath != null) {
            // The transparent paint draws a 30 px invisible stroke under the visible one, which
            // widens the path's touch area.
            fillPaint = initFillPaint();
            canvas.drawPath(mPath, fillPaint);//绘制透明扩大区域，为了方便选中修改大小和移动
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanEditor) {
            return true;
        }

        int pointerCount = event.getPointerCount();
        // A second finger ends any stroke in progress at the current coordinates. Zoom is blocked
        // only when that stroke's bounds exceed 5 px on both axes, so a stray dot does not stop a
        // pinch.
        if (pointerCount > 1) {
            if (mPath != null && mZoomLayout != null) {
                RectF rectF = new RectF();
                mPath.computeBounds(rectF, true);
                if (!(rectF.width() > 5f) || !(rectF.height() > 5f)) {
                    //区域过小时不禁止缩放
                } else {
                    mZoomLayout.setCanZoom(false);
                }
                finishX = event.getX();
                finishY = event.getY();
                onActionUp(event);
            }
            return false;
        } else {
            // One finger re-enables zoom before every event is handled.
            mZoomLayout.setCanZoom(true);
            int actionID = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (actionID & MotionEvent.ACTION_MASK) {
                // Each press begins a new bean, point list and path. The down point itself is not
                // clamped.
                case MotionEvent.ACTION_DOWN:
                    mLineBean = new LineBean();
                    linePoints = new ArrayList<>();
                    startX = event.getX();
                    startY = event.getY();
                    mX = event.getX();
                    mY = event.getY();
                    mPath = new Path();
                    mPath.moveTo(mX, mY);
                    mLineBean.setStartPoint(new LineBean.LinePoint(startX, startY));
                    preClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return false;
                case MotionEvent.ACTION_MOVE:
                    //点不能超出边界
                    if (x < mMinX) {
                        x = mMinX;
                    }
                    if (x > mMaxX) {
                        x = mMaxX;
                    }
                    if (y < mMinY) {
                        y = mMinY;
                    }
                    if (y > mMaxY) {
                        y = mMaxY;
                    }

                    if (mPath != null) {
                        // The previous point is the control point and the clamped current point is
                        // the end, which smooths the curve.
                        mPath.quadTo(mX, mY, x, y);
                    }

                    // The previous point is recorded, not the current one, so the final moved-to
                    // point is never added to linePoints.
                    LineBean.LinePoint point = new LineBean.LinePoint(mX, mY);
                    if (linePoints != null) {
                        linePoints.add(point);
                    }

                    // Progress is reported only when the move exceeds 2 px on both axes.
                    if (Math.abs(x - mX) > 2 && Math.abs(y - mY) > 2 && mListener != null) {
                        mListener.onDrawing(x, y);
                    }

                    invalidate();
                    mX = x;
                    mY = y;

                    break;
                case MotionEvent.ACTION_UP:
                    // A stroke already closed, for example by the multi-touch branch, leaves mPath
                    // null and the lift is ignored.
                    if (mPath == null || linePoints == null) {
                        break;
                    }
                    finishX = event.getX();
                    finishY = event.getY();
                    Logger.e("存储的点的个数：" + linePoints.size());
                    Logger.e("起始点：" + startX + "\t" + startY + "\t" + "mThreshold:" + mThreshold);
                    Logger.e("结束点：" + finishX + "\t" + finishY + "\t" + "mThreshold:" + mThreshold);
                    Logger.e("绘制距离：" + Math.abs(finishX - startX));
                    Logger.e("绘制距离：" + Math.abs(finishY - startY));
                    onActionUp(event);
                    break;
            }
        }
        return true;
    }

    /**
     * The stroke is kept only if its bounds exceed 5 px in width and height and the end point
     * differs from the start on both axes. A 100 x 0 horizontal line fails, and so does a loop
     * that ends at exactly the start x.
     */
    private void onActionUp(MotionEvent event) {
        //抬起事件，触发add
        //添加这块限制主要是防止：笔误绘画出单个点，一个超小区域

        RectF rectFJudge = new RectF();
        mPath.computeBounds(rectFJudge, true);

        if (rectFJudge.width() > 5f && rectFJudge.height() > 5f
                && Math.abs(finishX - startX) > 0 && Math.abs(finishY - startY) > 0) {
            RectF rectF = new RectF();
            mLineBean.setPaint(mPaint);
            mLineBean.setStopPoint(new LineBean.LinePoint(finishX, finishY));
            if (fillPaint != null) {
                // Turns the 30 px transparent stroke into a filled outline, so the stored path and
                // rect cover the widened area.
                fillPaint.getFillPath(mPath, fillPath);
            }
            if (fillPath != null) {
                mLineBean.setPath(fillPath);
                fillPath.computeBounds(rectF, true);
            } else {
                mLineBean.setPath(mPath);
                mPath.computeBounds(rectF, true);
            }
            mLineBean.setLinePoints(linePoints);
            mLineBean.setRectF(rectF);
            if (mListener != null) {
                // The listener receives this view. It must read getLineBean during the callback,
                // because the bean is cleared right after.
                mListener.onDrawFinished(MarkType.PENCIL, DoMarkView.this);
            }
            mLineBean = null;
            linePoints = null;
            mPath = null;
        } else {
            //所有的画笔都要重新开始
            mPath.reset();
            invalidate();
            if (mListener != null) {
                mListener.onUnDrawFinished(MarkType.PENCIL);
            }
            if (mGroup != null) {
                mGroup.querySelect(event.getX(), event.getY());
            }
            mPath = null;

        }
    }

    public Path getPath() {
        return mPath;
    }


    @Override
    public void setPaintColor(String color) {
        mPaint.setColor(Color.parseColor(color));
        // Also writes the shared MarkConfig colour, which initPaint reads, so DoMarkViews created
        // later start with this colour.
        MarkConfig.PAINT_COLOR = color;
    }

    @Override
    public void setPaintSize(float size) {
        mPaint.setStrokeWidth(size);
    }

    /**
     * Drops the stroke data but leaves mPath, so a line in progress stays drawn and is still kept
     * when the finger lifts.
     */
    public void clearOriginPencil() {
        mLineBean = null;
        if (linePoints != null) {
            linePoints.clear();
            linePoints = null;
        }
        // The replacement bean keeps the original start point, and points recorded after this call
        // fill a fresh list.
        if (mPath != null) {
            mLineBean = new LineBean();
            mLineBean.setStartPoint(new LineBean.LinePoint(startX, startY));
            linePoints = new ArrayList<>();
        }
    }

    /**
     * Lets a parent route motion events straight into this view's stroke handling.
     */
    public void drawLine(MotionEvent ev) {
        onTouchEvent(ev);
    }

    public void setZoomLayout(PowerfulLayout zoomLayout) {
        this.mZoomLayout = zoomLayout;
    }
}
