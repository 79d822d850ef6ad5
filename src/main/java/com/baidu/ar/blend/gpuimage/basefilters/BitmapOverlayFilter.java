/*
 * Draws a bitmap as an alpha-blended overlay quad in the upper part of the output, scaled to keep
 * the bitmap's aspect ratio. A bitmap given to setBitmap is uploaded during onInit, and
 * uploadBitmap can replace it later. uploadBitmap gets a new texture id at once but defers the
 * pixel upload to a runOnDraw task. onDestroy releases the texture and recycles any bitmap that
 * was never uploaded.
 */
package com.baidu.ar.blend.gpuimage.basefilters;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

public class BitmapOverlayFilter extends GLFilterBase {
    private Bitmap bitmap;
    private int textureId = -1;

    private int bitmapWidth;
    private int bitmapHeight;

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    @Override
    protected void onInit() {
        super.onInit();

        uploadBitmap(bitmap);
        // Cleared so that onDestroy does not recycle a bitmap that the queued upload task already
        // recycles.
        bitmap = null;
    }

    /**
     * A null bitmap returns the current id unchanged, which may be -1. The queued task recycles
     * the bitmap after uploading it, so callers must not use it afterwards. The returned id holds
     * no pixels until that task runs.
     */
    public int uploadBitmap(final Bitmap bitmap){
        int id = textureId;

        if(bitmap == null){
            return textureId;
        }

        if(textureId != -1){
            // 释放上一张bitmap的texture
            com.baidu.ar.arplay.util.a.b(textureId);
        }

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        id = com.baidu.ar.arplay.util.a.a(GLES20.GL_TEXTURE_2D,
                bitmapWidth,
                bitmapHeight);
        textureId = id;

        final int id2 = id;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id2);

                // Set the default sampling parameters to
                // wrap coordinates in 's' and 't' direction
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_REPEAT);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_REPEAT);

                // Set the default texture parameters to use
                // linear filtering for both minification and
                // magnification operations
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR);

                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

                bitmap.recycle();
            }
        });

        return id;
    }

    @Override
    public void onDraw(int textureId, int frameBufferId) {
        if(textureId == -1){
            textureId = this.textureId;
        }

        // 按bitmap宽高比调整缩放
        float resultHeight = width * bitmapHeight * 0.78125f / (height * bitmapWidth);
        float[] MVPMatrix = new float[16];
        Matrix.setIdentityM(MVPMatrix, 0);
        // Vertices are scaled, then translated, then rotated. The 180° turn about x flips y, so
        // the -0.7 shift places the quad's centre at +0.7 in clip space.
        Matrix.rotateM(MVPMatrix, 0, 180.0f, 1.0f, 0.0f, 0.0f);
        Matrix.translateM(MVPMatrix, 0, 0.0f, -0.7f, 0.0f);
        Matrix.scaleM(MVPMatrix, 0, 0.78125f, resultHeight, 1.0f);
        setMvpMatrix(MVPMatrix);

        // Blending is on only around this draw and is turned off afterwards, so later passes are
        // not blended.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw(this.textureId, frameBufferId);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(textureId != -1){
            com.baidu.ar.arplay.util.a.b(textureId);
            textureId = -1;
        }
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }
}
