/*
 * Freehand pencil mark. createMarkView takes a ready Path and the LineBean it came from, copies
 * the bean's points into the inherited upload record and redraws. onDraw strokes that path with a
 * paint built from MarkConfig defaults. When selected, it first draws a wider white outline
 * underneath and then gives the stroke a drop shadow. The colour and size setters update both the
 * upload record (through the parent) and the live paint, and redraw only while selected.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.faststore.widget.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.widget.mark.constant.MarkType;
import com.baidu.eduai.faststore.widget.mark.viewbean.LineBean;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class MarkView extends MarkParentView {

    /*初始化执行路径*/
    private Paint mPaint;
    public Context mContext;
    private Path mPath;
    /**
     * Current colour; setPaintColor keeps this in step with the paint.
     */
    private String mColor = MarkConfig.PAINT_COLOR;
    /**
     * Current stroke width; it also sets how wide the selection outline is.
     */
    private float mSize = MarkConfig.PAINT_WIDTH;

    public MarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The parent constructor has already built mNoteUploadInfo, so this init can set its type
        // straight away.
        init();
    }

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init() {
        setMarkType(MarkType.PENCIL);
        // Upload type code stored alongside the PENCIL mark type.
        mNoteUploadInfo.markType = 1;
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置画笔抗锯齿
        mPaint.setStrokeWidth(mSize); // 设置画笔宽度
        mPaint.setStyle(Paint.Style.STROKE); // 设置绘画风格
        mPaint.setDither(true); // 设置防抖
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置画笔起点和终点形状
        mPaint.setStrokeJoin(Paint.Join.ROUND); // 设置画笔转角形状
        // Starts from the config colour, which is also the initial value of mColor.
        mPaint.setColor(Color.parseColor(MarkConfig.PAINT_COLOR)); // 设置画笔颜色

    }

    /**
     * 画出画笔路径
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws in software so the shadow layer set on the stroke paint appears;
        // hardware-accelerated drawing does not render paint shadow layers on paths on many
        // platform levels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        canvas.drawColor(Color.TRANSPARENT);

        if (mPath != null) {
            if (isSelected) {
                // The white outline is 9 px wider than the stroke (4 becomes 13) and is drawn
                // first, so the coloured stroke sits on top of it.
                Paint selectPaint = getSelectPaint();
                canvas.drawPath(mPath, selectPaint);
                mPaint.setShadowLayer(5, 0.0f, 5.0f, Color.parseColor("#96000000"));
                canvas.drawPath(mPath, mPaint);
            } else {
                // The same paint object keeps the shadow from a selected draw, so the shadow must
                // be cleared explicitly here.
                mPaint.clearShadowLayer();
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    /**
     * 返回
     *
     * @return 画笔
     */
    private Paint getSelectPaint() {
        // Copies mPaint so the outline inherits the current paint's settings without changing the
        // shared paint.
        Paint selectPaint = new Paint(mPaint);
        selectPaint.setColor(Color.WHITE);
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(mSize + 9); // 选中的画笔宽度
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setDither(true);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStrokeJoin(Paint.Join.ROUND);
        return selectPaint;
    }

    /**
     * 根据坐标集创建蒙版
     */
    public void createMarkView(Path path, LineBean lineBean) {
        // Points are appended to the shared mPoints list. Calling this twice keeps both point
        // sets, while the path is replaced.
        mLineBean = lineBean;
        /*添加绘画点集合*/
        List<LineBean.LinePoint> linePoints = mLineBean.getLinePoints();
        int size = linePoints.size();
        for (int i = 0; i < size; i++) {
            LineBean.LinePoint linePoint = linePoints.get(i);
            mPoints.add(new NoteUploadInfo.Point(linePoint.getX(), linePoint.getY()));
        }
        mPath = path;
        invalidate();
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


    @Override
    public void setPaintColor(String paintColor) {
        super.setPaintColor(paintColor);
        mPaint.setColor(Color.parseColor(paintColor));
        mColor = paintColor; // 保持当前选中颜色
        // Unselected views are not redrawn here; the new colour appears on their next draw.
        if (isSelected) {
            invalidate();
        }
    }

    @Override
    public void setPaintSize(float size) {
        super.setPaintSize(size);
        mPaint.setStrokeWidth(size);
        mSize = size; // 保持当前选中大小
        if (isSelected) {
            invalidate();
        }
        // getLineBean() is used here without a check, so createMarkView must have run first.
        // Existing layout params are kept unchanged. Only when there are none is a new one sized
        // to the line's bounding rect; for example, x 10 to 110 and y 20 to 70 gives 100x50.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        RectF rectF = getLineBean().getRectF();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams((int) (rectF.right - rectF.left), (int) (rectF.bottom - rectF.top));
        }
        setLayoutParams(layoutParams);
    }
}
