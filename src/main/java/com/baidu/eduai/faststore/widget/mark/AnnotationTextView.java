package com.baidu.eduai.faststore.widget.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标注view
 *
 */
@SuppressLint({"AppCompatCustomView"})
public class AnnotationTextView extends TextView {
    private Paint mPaint;

    public AnnotationTextView(Context context) {
        this(context, null);
    }

    public AnnotationTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Single-line label at most 10 ems wide, cut with a trailing ellipsis. The padding is 10 px,
    // not dp.
    private void init() {
        setPadding(10, 10, 10, 10);
        setTextColor(Color.WHITE);
        setMaxLines(1);
        setMaxEms(10);
        setEllipsize(TextUtils.TruncateAt.END);
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
    }


    // The background and a rounded rect with a 50 px corner radius are drawn first. super.onDraw
    // runs last so the text stays on top.
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());

        canvas.drawRoundRect(rectF, 50.0f, 50.0f, mPaint);
        canvas.drawRoundRect(rectF, 50.0f, 50.0f, mPaint);
        super.onDraw(canvas);
    }
}
