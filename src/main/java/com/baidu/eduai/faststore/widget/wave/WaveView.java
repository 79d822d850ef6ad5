package com.baidu.eduai.faststore.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving sine waves that show the voice volume while recording. The amplitude level is a divisor:
 * level 2 fills the height (loud), level 10 is a low ripple (quiet).
 */
public class WaveView extends View {

    private static final int WAVE_COUNT = 3;
    private static final int FRAME_DELAY = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mAmplitude = 10;
    private float mPhase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    public void setAmplitude(int amplitude) {
        mAmplitude = Math.max(1, amplitude);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        float maxHeight = centerY * 2f / mAmplitude;
        for (int wave = 0; wave < WAVE_COUNT; wave++) {
            // Each wave is fainter, lower and shifted, so the three read as one moving band.
            float height = maxHeight * (WAVE_COUNT - wave) / WAVE_COUNT;
            mPaint.setColor(Color.argb(255 - wave * 70, 0x4A, 0x90, 0xE2));
            mPath.reset();
            for (int x = 0; x <= width; x += 4) {
                // The ends are pinned to the centre line by the sine envelope.
                double envelope = Math.sin(Math.PI * x / width);
                float y = (float) (centerY + height * envelope * Math.sin(2 * Math.PI * x / width * 2 + mPhase + wave));
                if (x == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            mPhase += 0.2f;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
