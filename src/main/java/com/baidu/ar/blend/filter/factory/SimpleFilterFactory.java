/*
 * Returns a SimpleFilter for any non-null data without reading its contents, and null for null
 * data. applyParams does nothing, so the filter has no runtime settings.
 */
package com.baidu.ar.blend.filter.factory;

import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.SimpleFilter;

import java.util.Map;

public class SimpleFilterFactory implements FilterFactory {
    @Override
    public GLFilterBase createFilter(FilterData data) {
        return data != null ? new SimpleFilter() : null;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {

    }
}
