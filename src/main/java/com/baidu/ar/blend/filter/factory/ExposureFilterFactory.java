/*
 * Creates an exposure filter from config data and adjusts its exposure afterwards. createFilter
 * takes "exposure" from the JSON params, falls back to 0.0, and returns null only for null data.
 * applyParams then works on that same filter. Any filter that is not an ExposureFilter is ignored.
 */
package com.baidu.ar.blend.filter.factory;

import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.filter.configdata.FilterData.AdjustType;
import com.baidu.ar.blend.gpuimage.basefilters.ExposureFilter;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;

import java.util.Map;

import org.json.JSONObject;

public class ExposureFilterFactory implements FilterFactory {
    private void applyExposure(ExposureFilter mExposureFilter, float var) {
        mExposureFilter.setExposure(var);
    }

    @Override
    public GLFilterBase createFilter(FilterData data) {
        ExposureFilter mExposureFilter = null;
        if (data != null) {
            JSONObject jsonObject = data.getParams();
            // This starting value applies when the data carries no params object, so a filter is
            // still created with exposure 0.0.
            float exposure = 0.0f;
            if (jsonObject != null) {
                exposure = (float) jsonObject.optDouble("exposure", 0.0);
            }
            mExposureFilter = new ExposureFilter();
            applyExposure(mExposureFilter, exposure);
        }
        return mExposureFilter;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {
        if (jsonParams == null || filter == null) {
            return;
        }

        // The instanceof check makes a mismatched filter a silent no-op instead of a
        // ClassCastException at the cast.
        if (filter instanceof ExposureFilter) {
            ExposureFilter mExposureFilter = (ExposureFilter) filter;
            AdjustType adjustType = FilterParamReader.getAdjustType(jsonParams);
            String filterName = FilterParamReader.getName(jsonParams);
            String filterValue = FilterParamReader.getValue(jsonParams);

            try {
                // Only a FLOAT adjustment named "exposure" is applied. A missing value is skipped;
                // a value that cannot be parsed is printed. Either way the filter keeps its current exposure.
                if (adjustType == AdjustType.FLOAT) {
                    if (!TextUtils.isEmpty(filterName) && filterName.equals("exposure") && filterValue != null) {
                        applyExposure(mExposureFilter, Float.parseFloat(filterValue));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
