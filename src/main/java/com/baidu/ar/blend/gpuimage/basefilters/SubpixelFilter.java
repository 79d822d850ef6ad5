/*
 * Packs the colour channels of a row of pixels into fewer, fuller output pixels: each three output
 * pixels carry the blue, green and red of four input pixels in their RGBA slots. The input width
 * in texels is fixed at construction and is sent to the shader's uWidth once the program has been
 * initialised.
 */
package com.baidu.ar.blend.gpuimage.basefilters;

import android.opengl.GLES20;

public class SubpixelFilter extends GLFilterBase {
    private static final String vertexShader = "uniform mat4 uMVPMatrix;" +
            "uniform mat4 uTexMatrix;" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "varying vec2 textureCoordinate;" +

            "void main() {" +
            "    gl_Position = uMVPMatrix * position;" +
            "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;" +
            "}";

    /**
     * The shader treats uWidth*x as a column p, samples input pixels xPos = p + floor(p/3) and
     * xPos+1, and picks channels by the phase p mod 3. For example, p=4 gives xPos 5 and phase 1,
     * so the output is (px5.g, px5.r, px6.b, px6.g), continuing where p=3 ended with px5.b.
     * Columns from 0.75 of the width onward are written as transparent black, because the first
     * three quarters of the columns already hold every input channel.
     */
    private static final String fragmentShader =
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                    "precision highp float;\n" +
                    "#else\n" +
                    "precision mediump float;\n" +
                    "#endif\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "uniform float uWidth;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    if(textureCoordinate.x<0.7500){\n" +
                    "        float xOffset=(floor(uWidth*textureCoordinate.x*0.333333));\n" +
                    "        float xPos=floor(uWidth*textureCoordinate.x)+xOffset;\n" +
                    "        vec4 firColor=texture2D(inputImageTexture,vec2(xPos/uWidth,textureCoordinate.y));\n" +
                    "        vec4 secColor=texture2D(inputImageTexture,vec2((xPos+1.0)/uWidth,textureCoordinate.y));\n" +
                    "        float offsetMod = mod(uWidth*textureCoordinate.x,3.0);\n" +
                    "        if(offsetMod<1.0){ // offsetMod==0.0\n" +
                    "            gl_FragColor=vec4(firColor.b,firColor.g,firColor.r,secColor.b);\n" +
                    "        }else if(offsetMod>=1.0&&offsetMod<2.0){ // offsetMod==1.0\n" +
                    "            gl_FragColor=vec4(firColor.g,firColor.r,secColor.b,secColor.g);\n" +
                    "        }else if(offsetMod>=2.0&&offsetMod<3.0){ // offsetMod==2.0\n" +
                    "            gl_FragColor=vec4(firColor.r,secColor.b,secColor.g,secColor.r);\n" +
                    "        }else{\n" +
                    "            gl_FragColor=vec4(0,0,0,0);\n" +
                    "        }\n" +
                    "    }else{\n" +
                    "        gl_FragColor=vec4(0,0,0,0);\n" +
                    "    }\n" +
                    "}\n";

    private int inputTexWidth;
    private int widthLocation;

    public SubpixelFilter(int inputTexWidth) {
        super(vertexShader, fragmentShader);

        this.inputTexWidth = inputTexWidth;
    }

    private void uploadWidth(){
        setFloat(widthLocation, (float) inputTexWidth);
    }

    @Override
    public void onInit() {
        super.onInit();

        // Looked up after super.onInit() so that getProgram() is read once the base setup has run.
        // uWidth is sent only here, since inputTexWidth is set only in the constructor.
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "uWidth");
        uploadWidth();
    }
}
