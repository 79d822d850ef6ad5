/*
 * Creates a SaturationRatioFilter from config data and adjusts its ratio afterwards. createFilter
 * reads "saturation_ratio" from the JSON params, defaulting to 0.0, and returns null only for null
 * data. applyParams changes the ratio of an existing filter of that type. It responds only to a
 * FLOAT adjustment with exactly that name and ignores every other input.
 */
package com.baidu.ar.blend.filter.factory;

import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.filter.configdata.FilterData.AdjustType;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.SaturationRatioFilter;

import java.util.Map;

import org.json.JSONObject;

public class SaturationRatioFilterFactory implements FilterFactory {
    @Override
    public GLFilterBase createFilter(FilterData data) {
        SaturationRatioFilter mSaturationRatioFilter = null;
        if (data != null) {
            JSONObject jsonObject = data.getParams();
            // This 0.0 starting value is used when the data has no params object, so a filter is
            // still created.
            float saturation_ratio = 0.0f;
            if (jsonObject != null) {
                saturation_ratio = (float) jsonObject.optDouble("saturation_ratio", 0.0);
            }
            mSaturationRatioFilter = new SaturationRatioFilter();
            applySaturationRatio(mSaturationRatioFilter, saturation_ratio);
        }
        return mSaturationRatioFilter;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {
        if (jsonParams == null || filter == null) {
            return;
        }

        if (filter instanceof SaturationRatioFilter) {
            SaturationRatioFilter mSaturationRatioFilter = (SaturationRatioFilter) filter;
            AdjustType adjustType = FilterParamReader.getAdjustType(jsonParams);
            String filterName = FilterParamReader.getName(jsonParams);
            String filterValue = FilterParamReader.getValue(jsonParams);
            try {
                if (adjustType == AdjustType.FLOAT) {
                    // A null value is skipped. A value such as "abc" throws a
                    // NumberFormatException that is caught and printed, and the previous ratio
                    // stays.
                    if (!TextUtils.isEmpty(filterName) && filterName.equals
                            ("saturation_ratio") && filterValue != null) {
                        applySaturationRatio(mSaturationRatioFilter, Float.parseFloat(filterValue));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both creation and later updates go through this single setter.
     */
    private void applySaturationRatio(SaturationRatioFilter mSaturationRatioFilter, float parseFloat) {
        mSaturationRatioFilter.setSaturationRatio(parseFloat);
    }
}
