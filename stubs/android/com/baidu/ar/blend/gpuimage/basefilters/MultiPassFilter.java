/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.blend.gpuimage.basefilters;

import java.util.ArrayList;
import java.util.List;

/**
 * One pass filter per shader pair, in order.
 */
public class MultiPassFilter extends GLFilterBase {

    protected List<GLFilterBase> filters = new ArrayList<>();

    public MultiPassFilter(String vertexShader1, String fragmentShader1,
                           String vertexShader2, String fragmentShader2) {
        filters.add(new GLFilterBase(vertexShader1, fragmentShader1));
        filters.add(new GLFilterBase(vertexShader2, fragmentShader2));
    }
}
