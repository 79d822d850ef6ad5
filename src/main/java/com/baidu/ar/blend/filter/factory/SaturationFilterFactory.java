/*
 * Creates a saturation filter from config data and changes its saturation later. createFilter
 * reads "saturation" from the JSON params, defaulting to 1.0, and returns null only when the data
 * is null. applyParams updates an existing SaturationFilter only for a FLOAT adjustment named
 * exactly "saturation".
 */
package com.baidu.ar.blend.filter.factory;

import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.filter.configdata.FilterData.AdjustType;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.SaturationFilter;

import java.util.Map;

import org.json.JSONObject;

public class SaturationFilterFactory implements FilterFactory {
    private void applySaturation(SaturationFilter mSaturationFilter, float var) {
        mSaturationFilter.setSaturation(var);
    }

    @Override
    public GLFilterBase createFilter(FilterData data) {
        SaturationFilter mSaturationFilter = null;
        if (data != null) {
            JSONObject jsonObject = data.getParams();
            // The 1.0 default covers both missing params and a missing key, so a filter is always
            // created for non-null data.
            float saturation = 1.0f;
            if (jsonObject != null) {
                saturation = (float) jsonObject.optDouble("saturation", 1.0);
            }
            mSaturationFilter = new SaturationFilter();
            applySaturation(mSaturationFilter, saturation);
        }
        return mSaturationFilter;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {
        if (jsonParams == null || filter == null) {
            return;
        }

        // Any other filter type is ignored rather than cast.
        if (filter instanceof SaturationFilter) {
            SaturationFilter mSaturationFilter = (SaturationFilter) filter;
            AdjustType adjustType = FilterParamReader.getAdjustType(jsonParams);
            String filterName = FilterParamReader.getName(jsonParams);
            String filterValue = FilterParamReader.getValue(jsonParams);

            try {
                if (adjustType == AdjustType.FLOAT) {
                    // A null value is skipped. A value that cannot be parsed is caught and printed
                    // below, leaving the saturation unchanged.
                    if (!TextUtils.isEmpty(filterName) && filterName.equals("saturation") && filterValue != null) {
                        applySaturation(mSaturationFilter, Float.parseFloat(filterValue));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
