/*
 * Draws one freehand pencil stroke as its own child view on a marking panel, and keeps three
 * things in step: the stroke's line points, its drawn path, and the point list sent for upload.
 * createMarkView or reverse supply the points and path; reverse rebuilds them from a saved note.
 * On a real orientation change the view is stretched to the full panel, and changeToPortrait or
 * changeToLandscape rescale the points in place by MarkConfig.X_RATE and Y_RATE. dealMarkView then
 * shrinks the view to the stroke's outline and moves the annotation label. updateNoteUploadInfo
 * works on a copy of the points, and the MarkConfig static values read and written here are shared
 * by every instance.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class MarkView extends MarkParentView {


    /**
     * Visible stroke paint; reverse replaces it with a paint built from the saved note.
     */
    private Paint mPaint;
    /**
     * Transparent 30px stroke paint, drawn under the unselected stroke and used by dealMarkView to
     * measure the stroke outline.
     */
    private Paint fillPaint;
    /**
     * Null until createMarkView or reverse sets it, and onDraw draws nothing while it is null;
     * after dealMarkView it is offset into view-local coordinates.
     */
    protected Path mPath;
    public Context mContext;

    private String mColor = MarkConfig.PAINT_COLOR;
    /**
     * Kept equal to mPaint's stroke width; getSelectPaint adds 9 to it for the selection halo.
     */
    private float mSize = MarkConfig.PAINT_WIDTH;

    /**
     * 当前显示方向
     */
    private int mMarkCurOrientation;

    /**
     * 上一次的方向
     */
    private int preOrientation = -1;

    /**
     * 旋转后比例
     */
    private float panelRate;

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends here, so init runs once and the context is kept for reverse's
     * orientation lookup.
     */
    public MarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Stores the starting orientation in both mMarkCurOrientation and preOrientation, so the first
     * onConfigurationChanged rescales only if the orientation really differs from the one at
     * creation.
     */
    private void init() {
        mMarkCurOrientation = this.getResources().getConfiguration().orientation;//获取屏幕设备方向
        setMarkType(MarkType.PENCIL);//设置标注类型
        mNoteUploadInfo.markType = MarkConfig.MARK_TYPE_PENCIL;
        fillPaint = initFillPaint();//初始化透明画笔
        initPaint();

        preOrientation = this.getResources().getConfiguration().orientation;//第一次进来当前方向
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mSize);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.parseColor(MarkConfig.PAINT_COLOR));
    }

    /**
     * When selected, a wider white copy with a drop shadow goes under the coloured stroke; with
     * mSize 6 the halo is 15px wide, leaving a 4.5px white rim on each side.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPath != null) {
            if (isSelected) {
                Paint paint = getSelectPaint();
                paint.setShadowLayer(5.0f, 0f, 5.0f, Color.parseColor("#96000000"));
                canvas.drawPath(mPath, paint);
                canvas.drawPath(mPath, mPaint);
            } else {
                // fillPaint is transparent, so this pass paints nothing visible before the
                // coloured stroke.
                canvas.drawPath(mPath, fillPaint);
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    /**
     * 初始化填充笔
     */
    private Paint initFillPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        // This fixed width also sets the margin dealMarkView leaves around the path: 15px on every
        // side, whatever mSize is.
        mPaint.setStrokeWidth(30);//线宽
        mPaint.setStyle(Paint.Style.STROKE);//描边样式
        mPaint.setColor(Color.TRANSPARENT);//颜色
        mPaint.setStrokeJoin(Paint.Join.ROUND);//交接处样式
        mPaint.setStrokeCap(Paint.Cap.ROUND);//笔头样式
        mPaint.setDither(true);//是否开启防抖动
        return mPaint;
    }

    private Paint getSelectPaint() {
        // Built from a copy of mPaint so the halo settings never touch the real stroke paint.
        Paint mPaint = new Paint(this.mPaint);
        mPaint.setColor(Color.WHITE);
        float mFillSize = mSize + 9;
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mFillSize);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        return mPaint;
    }


    /**
     * Adopts the given path and line bean as they are, and appends one upload Point per line point
     * to mPoints without clearing it first.
     */
    public void createMarkView(Path path, LineBean lineBean) {
        mLineBean = lineBean;
        mLinePoints = mLineBean.getLinePoints();

        List<LineBean.LinePoint> linePoints = mLineBean.getLinePoints();
        int size = mLinePoints.size();
        for (int i = 0; i < size; i++) {
            LineBean.LinePoint linePoint = linePoints.get(i);
            mPoints.add(new NoteUploadInfo.Point(linePoint.getX(), linePoint.getY()));
        }
        mPath = path;
    }

    public Path getPath() {
        return mPath;
    }

    public LineBean getLineBean() {
        return mLineBean;
    }


    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection only flips the flag and redraws; onDraw reads the flag to choose the halo.
     */
    @Override
    public void select() {
        isSelected = true;
        invalidate();
    }

    @Override
    public void unSelect() {
        isSelected = false;
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, before mColor
     * is stored; on an unselected view the new colour appears only at its next redraw.
     */
    @Override
    public void setPaintColor(String color) {
        super.setPaintColor(color);
        mPaint.setColor(Color.parseColor(color));
        mColor = color;
        if (isSelected) {
            invalidate();
        }
    }

    /**
     * After the width change the layout params are re-applied; if the view has none yet they come
     * from the line bean's rectangle, e.g. a RectF of (10,20,110,60) gives 100x40.
     */
    @Override
    public void setPaintSize(float size) {
        super.setPaintSize(size);
        mPaint.setStrokeWidth(size);
        mSize = size;
        if (isSelected) {
            invalidate();
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        RectF rectF = getLineBean().getRectF();

        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams((int) (rectF.right - rectF.left),
                    (int) (rectF.bottom - rectF.top));
        }
        setLayoutParams(layoutParams);
    }

    /**
     * preOrientation is updated at the end in every case, so a change skipped while
     * MarkConfig.INIT_CONFIGCHANGED is true is not replayed later.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.e("--------markView onConfigChanged--------");
        super.onConfigurationChanged(newConfig);
        mMarkCurOrientation = newConfig.orientation;

        Logger.e("--------横竖屏切换条件  MarkConfig.INIT_CONFIGCHANGED:" + MarkConfig.INIT_CONFIGCHANGED);
        Logger.e("--------横竖屏切换条件  mMarkCurOrientation != preOrientation:" + (mMarkCurOrientation != preOrientation));

        if (mMarkCurOrientation != preOrientation && !MarkConfig.INIT_CONFIGCHANGED) {

            // The view is stretched to the whole panel with zero margins because the rescaled path
            // is rebuilt in panel coordinates; dealMarkView shrinks it again afterwards. The cast
            // needs the parent to supply margin layout params.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginLayoutParams.width = MarkConfig.PANEL_WIDTH;
            marginLayoutParams.height = MarkConfig.PANEL_HEIGHT;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.topMargin = 0;
            setLayoutParams(marginLayoutParams);

            panelRate = MarkConfig.PANEL_WIDTH / (float) MarkConfig.PANEL_HEIGHT;
            Logger.e("转化比例：" + panelRate);
            Logger.e("-----View中的 横竖屏转化比例，x:" + MarkConfig.X_RATE + "\ty:" + MarkConfig.Y_RATE);
            // The points are rescaled in place, so each rotation direction applies the inverse of
            // the other's scaling.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//横屏切换竖屏
                changeToPortrait(panelRate);
                Logger.e("切换到竖屏");
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//竖屏切换横屏
                changeToLandscape(panelRate);
            }

            // Must follow the rescale, because it measures the new path to place the view and the
            // label.
            dealMarkView();

            preOrientation = mMarkCurOrientation;
            Logger.e("对preOrientation进行赋值：" + preOrientation);
        }
        preOrientation = mMarkCurOrientation;
    }

    /**
     * 调整markView的大小和位置
     */
    private void dealMarkView() {
        // getFillPath turns the stroked path into its outline using fillPaint's 30px round stroke,
        // so the bounds include half that width; e.g. a segment from (100,200) to (300,200) gives
        // bounds (85,185) to (315,215).
        RectF rect = new RectF();
        Path fillPath = new Path();
        if (fillPaint != null) {
            fillPaint.getFillPath(mPath, fillPath);
        } else {
            mPaint.getFillPath(mPath, fillPath);
        }
        fillPath.computeBounds(rect, true);
        // Only mPath is shifted and mLinePoints keep panel coordinates, which is why the rotation
        // methods rebuild the path from the points. In the example the view becomes 230x30 at
        // margins (85,185) and the segment starts at (15,15).
        mPath.offset(-rect.left, -rect.top);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (rect.right - rect.left),
                (int) (rect.bottom - rect.top));
        layoutParams.leftMargin = (int) rect.left;
        layoutParams.topMargin = (int) rect.top;
        setLayoutParams(layoutParams);

        // The listener is told once the stroke view has its new layout, before the label moves.
        if (mOnConfigChangedListener != null) {
            mOnConfigChangedListener.onConfigChangedFinished();
        }

        // The bounds were taken before the offset, so they are still in panel coordinates.
        updateAnnotationTvOnConfigChanged(rect);
    }

    /**
     * Puts the label 10px below the stroke, centred horizontally, and falls back to above it or to
     * centre mode when it would pass the panel bottom. Example: rect (100,50) to (300,150), a
     * 80x30 label and PANEL_HEIGHT 1000; 150+10+30=190 fits, so the top is 160 and the left is
     * 100+100-40=160.
     */
    protected void updateAnnotationTvOnConfigChanged(RectF rectF) {
        //调整批注文字的位置，避免超出画板边界
        int rectBottom = (int) rectF.bottom;
        int rectTop = (int) rectF.top;
        int annotationMeasuredWidth = 0;
        int annotationMeasuredHeight = 0;
        int annotationBottom = 0;
        int annotationTop = 0;
        int annotationLeft = 0;
        int annotationTop2 = 0;
        if (mAnnotationTv != null) {

            MarkHelper.measureView(mAnnotationTv);
            annotationMeasuredWidth = mAnnotationTv.getMeasuredWidth();
            annotationMeasuredHeight = mAnnotationTv.getMeasuredHeight();
            annotationBottom = rectBottom + 10 + annotationMeasuredHeight;
            annotationTop = rectTop - 10 - annotationMeasuredHeight;
            annotationLeft = (int) (rectF.left + rectF.width() / 2f - annotationMeasuredWidth / 2);
            annotationTop2 = rectBottom + 10;


            // Too low: with no room above either (top < 0) centre mode is set; with room above
            // (top > 0) the label goes 10px above the rect. With top exactly 0 neither branch runs
            // and the below position stays.
            if (annotationBottom > MarkConfig.PANEL_HEIGHT) {
                if (annotationTop < 0) {
                    annotationTop2 = (int) (rectF.width() / 2f - annotationMeasuredHeight / 2);
                    mAnnotationTv.setShowInCenter(true);
                }
                if (annotationTop > 0) {
                    annotationTop2 = annotationTop;
                    mAnnotationTv.updateCirclePosition(true);
                }
            } else {
                mAnnotationTv.updateCirclePosition(false);
            }
            // Keeps the left edge within 0 to PANEL_WIDTH minus the label width; with PANEL_WIDTH
            // 720 and an 80px label, a computed 700 becomes 640.
            if (annotationLeft > MarkConfig.PANEL_WIDTH - annotationMeasuredWidth) {
                annotationLeft = MarkConfig.PANEL_WIDTH - annotationMeasuredWidth;
            } else if (annotationLeft < 0) {
                annotationLeft = 0;
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mAnnotationTv.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Centre mode, whether set just now or on an earlier call, uses half the rect height
            // minus half the label height, a value not offset by rect.top.
            if (mAnnotationTv.isShowInCenter()) {
                annotationTop2 = (int) (rectF.height() / 2f - annotationMeasuredHeight / 2);
            }

            // Only the left and top margins carry the position; right and bottom are zero.
            layoutParams.setMargins(annotationLeft, annotationTop2, 0, 0);
            mAnnotationTv.setLayoutParams(layoutParams);
        }


    }

    /**
     * Scales each point by X_RATE and Y_RATE, multiplying for PIC_LAND and dividing for PIC_PRO;
     * any other PIC_TYPE maps every point to (0,0). Results are written back into the LinePoint
     * objects, so changeToLandscape with the same rates and PIC_TYPE undoes it: with PIC_LAND and
     * rates 0.5, (400,300) becomes (200,150) and back. At least one point is needed.
     */
    public void changeToPortrait(float radio) {
        if (mLinePoints != null) {
            Path tempPath = new Path();
            LineBean.LinePoint linePoint = mLinePoints.get(0);
            float preX = 0;
            float preY = 0;
            if (MarkConfig.PIC_TYPE == MarkConfig.PIC_LAND) {
                preX = (float) (linePoint.getX() * MarkConfig.X_RATE);
                preY = (float) (linePoint.getY() * MarkConfig.Y_RATE);
            } else if (MarkConfig.PIC_TYPE == MarkConfig.PIC_PRO) {
                preX = (float) (linePoint.getX() / MarkConfig.X_RATE);
                preY = (float) (linePoint.getY() / MarkConfig.Y_RATE);
            }
            // Each quadTo uses the previous point as its control point, which makes every segment
            // a straight line, so the path is a polyline; the first pass adds a zero-length
            // segment at the start point.
            tempPath.moveTo(preX, preY);
            for (int i = 0; i < mLinePoints.size(); i++) {
                LineBean.LinePoint linePoint2 = mLinePoints.get(i);
                float x = 0, y = 0;
                if (MarkConfig.PIC_TYPE == MarkConfig.PIC_LAND) {
                    x = (float) (linePoint2.getX() * MarkConfig.X_RATE);
                    y = (float) (linePoint2.getY() * MarkConfig.Y_RATE);
                } else if (MarkConfig.PIC_TYPE == MarkConfig.PIC_PRO) {
                    x = (float) (linePoint2.getX() / MarkConfig.X_RATE);
                    y = (float) (linePoint2.getY() / MarkConfig.Y_RATE);
                }
                linePoint2.setX(x);
                linePoint2.setY(y);
                mLinePoints.set(i, linePoint2);
                tempPath.quadTo(preX, preY, x, y);
                preX = x;
                preY = y;
            }
            // The new path is in panel coordinates; dealMarkView, run by the caller, offsets it
            // and resizes the view.
            this.mPath = tempPath;
            invalidate();
        }
    }

    /**
     * Mirror of changeToPortrait with the operations swapped: divides by the rates for PIC_LAND
     * and multiplies for PIC_PRO, rewriting the points in place and rebuilding the same polyline.
     */
    public void changeToLandscape(float radio) {
        if (mLinePoints != null) {
            Path tempPath = new Path();
            LineBean.LinePoint linePoint = mLinePoints.get(0);
            float preX = 0;
            float preY = 0;
            if (MarkConfig.PIC_TYPE == MarkConfig.PIC_LAND) {
                preX = (float) (linePoint.getX() / MarkConfig.X_RATE);
                preY = (float) (linePoint.getY() / MarkConfig.Y_RATE);
            } else if (MarkConfig.PIC_TYPE == MarkConfig.PIC_PRO) {
                preX = (float) (linePoint.getX() * MarkConfig.X_RATE);
                preY = (float) (linePoint.getY() * MarkConfig.Y_RATE);
            }
            tempPath.moveTo(preX, preY);
            for (int i = 0; i < mLinePoints.size(); i++) {
                LineBean.LinePoint linePoint2 = mLinePoints.get(i);
                float x = 0, y = 0;
                if (MarkConfig.PIC_TYPE == MarkConfig.PIC_LAND) {
                    x = (float) (linePoint2.getX() / MarkConfig.X_RATE);
                    y = (float) (linePoint2.getY() / MarkConfig.Y_RATE);
                } else if (MarkConfig.PIC_TYPE == MarkConfig.PIC_PRO) {
                    x = (float) (linePoint2.getX() * MarkConfig.X_RATE);
                    y = (float) (linePoint2.getY() * MarkConfig.Y_RATE);
                }
                linePoint2.setX(x);
                linePoint2.setY(y);
                mLinePoints.set(i, linePoint2);
                tempPath.quadTo(preX, preY, x, y);
                preX = x;
                preY = y;
            }
            this.mPath = tempPath;
            invalidate();
        }
    }

    /*复制一个临时集合用于操作，因为如果在原集合上操作，虽然没有对原list的数据产生影响，但其集合中的元素（LinePoint对象）却是公用的，
    进行list逻辑计算后对其元素x或y的赋值，下次在用时会用错误的值进行位置重绘*/
    private List<LineBean.LinePoint> reCreate() {
        // Same size and order as mLinePoints, with fresh LinePoint objects.
        List<LineBean.LinePoint> mLinePoints = new ArrayList<>();
        for (int i = 0; i < this.mLinePoints.size(); i++) {
            LineBean.LinePoint linePoint = this.mLinePoints.get(i);
            mLinePoints.add(new LineBean.LinePoint(linePoint.getX(), linePoint.getY()));
        }
        return mLinePoints;
    }

    /**
     * If the view now sits in the orientation given for the panel state, the copied points are
     * divided by X_RATE and Y_RATE, the factors the rotation methods multiply by. With rates 0.5,
     * a drawn (200,150) uploads as (400,300). In any other case, including an unmatched
     * panelCreatedState, the copy uploads unchanged.
     */
    @Override
    protected void updateNoteUploadInfo() {
        if (this.mLinePoints != null) {
            List<LineBean.LinePoint> mLinePoints = reCreate();//复制一个临时集合用于操作
            int size = mLinePoints.size();
            float panelRate = MarkConfig.PANEL_WIDTH / (float) MarkConfig.PANEL_HEIGHT;
            Logger.e("画板状态：" + panelCreatedState);
            Logger.e("画板当前方向：" + mMarkCurOrientation);
            Logger.e("上一次的方向：" + preOrientation);
            if (panelCreatedState == LANDSCAPE_SHOT_PORTRAIT_MARK) {
                if (mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT && preOrientation != -1) {
                    for (int i = 0; i < size; i++) {
                        LineBean.LinePoint linePoint = mLinePoints.get(i);
                        linePoint.setX((float) (linePoint.getX() / MarkConfig.X_RATE));
                        linePoint.setY((float) (linePoint.getY() / MarkConfig.Y_RATE));
                    }
                }
            } else if (panelCreatedState == PORTRAIT_SHOT_LANDSCAPE_MARK) {

                Logger.e("上传数据 竖屏拍摄 + 横屏标记");

                if (mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE && preOrientation != -1) {//如果在横屏下批改作业且存在方向变化的情节，则还原这部分点数据

                    Logger.e(" 竖屏拍摄 + 横屏标记，处理数据");

                    for (int i = 0; i < size; i++) {
                        LineBean.LinePoint linePoint = mLinePoints.get(i);
                        linePoint.setX((float) (linePoint.getX() / MarkConfig.X_RATE));
                        linePoint.setY((float) (linePoint.getY() / MarkConfig.Y_RATE));
                    }
                }
            } else if (panelCreatedState == PORTRAIT_SHOT_PORTRAIT_MARK) {
                if (mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE && preOrientation != -1) {
                    for (int i = 0; i < size; i++) {
                        LineBean.LinePoint linePoint = mLinePoints.get(i);
                        linePoint.setX((float) (linePoint.getX() / MarkConfig.X_RATE));
                        linePoint.setY((float) (linePoint.getY() / MarkConfig.Y_RATE));
                    }
                }
            } else if (panelCreatedState == LANDSCAPE_SHOT_LANDSCAPE_MARK) {

                Logger.e("上传数据 横屏拍摄 + 横屏绘制");

                if (mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT && preOrientation != -1) {//如果在竖屏下批改作业且存在方向变化的情节，则还原这部分点数据

                    Logger.e(" 横屏拍摄 + 横屏绘制，处理数据");

                    for (int i = 0; i < size; i++) {
                        LineBean.LinePoint linePoint = mLinePoints.get(i);
                        linePoint.setX((float) (linePoint.getX() / MarkConfig.X_RATE));
                        linePoint.setY((float) (linePoint.getY() / MarkConfig.Y_RATE));
                    }
                }
            }
            // Runs whether or not a branch scaled the copy, and replaces the whole upload list.
            createUploadPoints(mLinePoints);
        }
    }

    /**
     * 重新生成点数据
     */
    private void createUploadPoints(List<LineBean.LinePoint> mLinePoints) {
        // Clearing first keeps mPoints one-for-one with the given points; an empty list leaves it
        // empty.
        mPoints.clear();
        int size = mLinePoints.size();
        for (int i = 0; i < size; i++) {
            LineBean.LinePoint linePoint = mLinePoints.get(i);
            mPoints.add(new NoteUploadInfo.Point(linePoint.getX(), linePoint.getY()));
        }
    }


    /**
     * Restores a saved stroke: MarkHelper.backPoint converts the points, the paint and size come
     * from the note, and the material's shape sets the panel state. The upload points are then
     * taken, the path is rebuilt for the current orientation, and dealMarkView fits the view.
     */
    @Override
    public void reverse(NoteDetailInfo.NoteInfo noteInfo) {
        super.reverse(noteInfo);
        Path tempPath = new Path();
        mPaint.setColor(Color.parseColor(noteInfo.penColor));

        // Points already set are kept; the note's list is taken only when none exist, and by
        // reference, so the in-place changes below alter the note's own LinePoint objects.
        if (this.mLinePoints == null) {
            this.mLinePoints = noteInfo.points;
        }
        Logger.e("------>>还原前点数据 mLinePoints:" + mLinePoints.toString());
        LineBean lineBean = new LineBean();
        this.mLineBean = lineBean;
        // These are static MarkConfig fields written before any point is converted, so every view
        // then sees this note's material size.
        MarkConfig.MATERIAL_WIDTH = noteInfo.materialWidth;
        MarkConfig.MATERIAL_HEIGHT = noteInfo.materialHeight;

        for (int i = 0; i < mLinePoints.size(); i++) {
            LineBean.LinePoint linePoint = mLinePoints.get(i);
            MarkHelper.backPoint(linePoint);//根据笔记设置的  横竖屏标记 还原点坐标
        }
        Logger.e("------>>还原后点数据 mLinePoints:" + mLinePoints.toString());
        // The saved width and colour apply whichever way the path is rebuilt below.
        mPaint = initTempPaint(noteInfo);
        mSize = noteInfo.penWidth * 2.0f;
        // Wider-than-tall material selects state 2; anything else, including square, selects state
        // 1. For example 1920x1080 gives 2.
        if (noteInfo.materialWidth > noteInfo.materialHeight) {
            updatePanelCreatedState(2);
        } else {
            updatePanelCreatedState(1);
        }
        // Taken before any rotation rescale; the Points are new objects, so later in-place changes
        // to the LinePoints leave them as converted.
        createUploadPoints(mLinePoints);
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Landscape material on a portrait device, or portrait material on a landscape device, is
        // rescaled; a matching orientation or square material rebuilds the path from the points
        // unscaled.
        if (noteInfo.materialWidth > noteInfo.materialHeight && orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeToPortrait(0);
        } else if (noteInfo.materialWidth < noteInfo.materialHeight &&
                orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscape(0);
        } else {
            // Same polyline build as the rotation methods, without scaling; it also needs at least
            // one point.
            LineBean.LinePoint linePoint = mLinePoints.get(0);
            float preX = linePoint.getX();
            float preY = linePoint.getY();
            tempPath.moveTo(preX, preY);

            Logger.e("还原绘制内容：" + mLinePoints.toString());

            for (int i = 0; i < mLinePoints.size(); i++) {
                LineBean.LinePoint linePoint2 = mLinePoints.get(i);
                float x = 0, y = 0;
                x = linePoint2.getX();
                y = linePoint2.getY();
                tempPath.quadTo(preX, preY, x, y);
                preX = x;
                preY = y;
            }
            this.mPath = tempPath;
            invalidate();
        }
        // The fresh line bean gets the possibly rescaled list before dealMarkView sizes the view
        // around the path.
        mLineBean.setLinePoints(mLinePoints);
        dealMarkView();
    }

    /**
     * 初始化临时笔
     */
    private Paint initTempPaint(NoteDetailInfo.NoteInfo noteInfo) {
        // Same stroke style as initPaint, but the width is twice the note's penWidth (3 gives 6px)
        // to match mSize, and the colour is the note's penColor.
        Paint tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setStrokeWidth(noteInfo.penWidth * 2.0f);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setDither(true);
        tempPaint.setStrokeCap(Paint.Cap.ROUND);
        tempPaint.setStrokeJoin(Paint.Join.ROUND);
        tempPaint.setColor(Color.parseColor(noteInfo.penColor));
        return tempPaint;
    }


}
