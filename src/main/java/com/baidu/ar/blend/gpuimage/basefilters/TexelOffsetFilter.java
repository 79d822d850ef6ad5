/*
 * Runs two passes whose shaders take texelWidthOffset and texelHeightOffset uniforms. The first
 * pass gets a horizontal step and the second a vertical one, each one texel times a scale. The
 * offsets are recomputed after init and on every output size change.
 */
package com.baidu.ar.blend.gpuimage.basefilters;

import android.opengl.GLES20;

public class TexelOffsetFilter extends MultiPassFilter {

    public TexelOffsetFilter(String vertexShader1, String fragmentShader1,
                             String vertexShader2, String fragmentShader2) {
        super(vertexShader1, fragmentShader1, vertexShader2, fragmentShader2);
    }

    @Override
    public void onInit() {
        super.onInit();
        updateTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateTexelOffsets();
    }

    /**
     * Sets the horizontal texel offset on the first pass and the vertical one on the second pass.
     */
    protected void updateTexelOffsets() {
        // Skipped while width or height is not positive, such as before any size has been set. A
        // 720x1280 output gives steps of 1/720 ≈ 0.00139 and 1/1280 ≈ 0.00078. filters must hold
        // at least two entries. glGetUniformLocation returns -1 for a pass whose shader lacks
        // either name.
        if (width > 0 && height > 0) {
            float coef = getWidthScale();
            GLFilterBase firstFilter = filters.get(0);
            int widthOffsetLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "texelWidthOffset");
            int heightOffsetLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "texelHeightOffset");
            firstFilter.setFloat(widthOffsetLocation, coef / (float) width);
            firstFilter.setFloat(heightOffsetLocation, 0.0f);

            coef = getHeightScale();
            GLFilterBase secondFilter = filters.get(1);
            widthOffsetLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "texelWidthOffset");
            heightOffsetLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "texelHeightOffset");
            secondFilter.setFloat(widthOffsetLocation, 0.0f);
            secondFilter.setFloat(heightOffsetLocation, coef / (float) height);
        }
    }

    /**
     * Both scales return 1; a subclass can override them to multiply the step.
     */
    public float getWidthScale() {
        return 1.0f;
    }

    public float getHeightScale() {
        return 1.0f;
    }

}
