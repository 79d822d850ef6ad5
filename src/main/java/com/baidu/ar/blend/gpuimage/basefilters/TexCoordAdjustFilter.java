/*
 * Draws with the base filter's default shaders but with its own texture coordinates.
 * updateTextureCoords rewrites them in place to crop an equal margin off both ends of x in
 * landscape, or of y otherwise. bindTextureCoords hands that buffer to the inherited
 * drawTextureBuffer.
 */
package com.baidu.ar.blend.gpuimage.basefilters;

import java.nio.FloatBuffer;

public class TexCoordAdjustFilter extends GLFilterBase {

    private FloatBuffer textureBuffer;

    // 用于调整texCoord
    private final float[] textureCoords = new float[]{
            0.f, 0.f,
            1.f, 0.f,
            0.f, 1.f,
            1.f, 1.f};

    public TexCoordAdjustFilter() {
        super();
        textureBuffer = com.baidu.ar.arplay.util.a.a(textureCoords);
    }

    /**
     * In portrait, offset 0.1 keeps y from 0.1 to 0.9. In both branches the buffer is rewound
     * before and after put, so the write and any later read start at index 0.
     */
    public void updateTextureCoords(boolean landscape, float offset) {
        if (landscape) {
            textureCoords[0]=offset;
            textureCoords[1]=0;
            textureCoords[2]=1-offset;
            textureCoords[3]=0;
            textureCoords[4]=offset;
            textureCoords[5]=1;
            textureCoords[6]=1-offset;
            textureCoords[7]=1;

            textureBuffer.position(0);
            textureBuffer.put(textureCoords, 0, textureCoords.length);
            textureBuffer.position(0);
        }else{
            textureCoords[0]= 0;
            textureCoords[1]= offset;
            textureCoords[2]= 1;
            textureCoords[3]= offset;
            textureCoords[4]= 0;
            textureCoords[5]= 1-offset;
            textureCoords[6]= 1;
            textureCoords[7]= 1-offset;

            textureBuffer.position(0);
            textureBuffer.put(textureCoords, 0, textureCoords.length);
            textureBuffer.position(0);
        }
    }

    public void bindTextureCoords() {
        drawTextureBuffer = textureBuffer;
    }
}
