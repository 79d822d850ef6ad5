package com.baidu.eduai.faststore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds all four corners, or only the top two, with the given radius in pixels.
 */
public class GlideRoundTransform extends BitmapTransformation {
    public enum CornerType {
        ALL, TOP
    }

    private final int mRadius;
    private final CornerType mCornerType;

    public GlideRoundTransform(Context context, int radius, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        if (mCornerType == CornerType.TOP) {
            // square off the bottom corners again
            canvas.drawRect(0, height - mRadius, width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return GlideRoundTransform.class.getName() + mRadius + mCornerType;
    }
}
