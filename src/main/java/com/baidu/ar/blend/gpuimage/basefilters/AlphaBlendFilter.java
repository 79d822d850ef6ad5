/*
 * Composites a second texture over a first in one pass, treating the second as premultiplied
 * alpha, on a quad moved by uMVPMatrix. A local array of four texture coordinates is rewritten by
 * updateTextureCoords to crop an equal margin from both ends of one axis. bindTextureCoords hands
 * the buffer holding those coordinates to the inherited drawTextureBuffer.
 */
package com.baidu.ar.blend.gpuimage.basefilters;

import java.nio.FloatBuffer;

public class AlphaBlendFilter extends TwoInputFilter {

    private static final String vertexShader = "uniform mat4 uMVPMatrix;" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * Premultiplied-alpha over: output = second + first * (1 - second.a) for every channel. For
     * example, second.rgb 0.2 with alpha 0.25 over first.rgb 0.8 gives 0.2 + 0.8 * 0.75 = 0.8.
     */
    private static final String fragmentShader =
            " precision highp float;\n" +
            " varying vec2 textureCoordinate;\n" +
            " varying vec2 textureCoordinate2;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec4 firstTexture = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     vec4 secondTexture = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     gl_FragColor.rgb = secondTexture.rgb + firstTexture.rgb * (1.0 - secondTexture.a);\n" +
            "     gl_FragColor.a = secondTexture.a + firstTexture.a * (1.0 - secondTexture.a);\n" +
            " }";

    private FloatBuffer textureBuffer;
    // 用于调整texCoord
    private final float[] textureCoords = new float[]{
            0.f, 0.f,
            1.f, 0.f,
            0.f, 1.f,
            1.f, 1.f};

    public AlphaBlendFilter() {
        super(vertexShader, fragmentShader);

        textureBuffer = com.baidu.ar.arplay.util.a.a(textureCoords);
    }

    /**
     * Landscape trims offset from the left and right edges in x; otherwise it trims offset from
     * the top and bottom edges in y. With offset 0.125 the kept range runs from 0.125 to 0.875,
     * three quarters of the texture.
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

            // Rewinding before put makes the write start at the first float, and rewinding again
            // leaves the buffer at position 0 for whoever reads it to draw.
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

    /**
     * updateTextureCoords rewrites the same buffer object in place, so after one call here later
     * updates reach drawing without calling this again.
     */
    public void bindTextureCoords() {
        drawTextureBuffer = textureBuffer;
    }
}
