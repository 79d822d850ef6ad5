/*
 * Builds a blur filter from config data and changes its radius later. createFilter reads
 * "blur_radius_in_pixels" from the data's JSON params and returns null only when the data itself
 * is null. applyParams updates the radius of an existing BlurFilter. It acts only on a FLOAT
 * adjustment carrying exactly that name, and ignores every other filter, name or adjustment type.
 */
package com.baidu.ar.blend.filter.factory;

import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.filter.configdata.FilterData.AdjustType;
import com.baidu.ar.blend.gpuimage.basefilters.BlurFilter;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;

import java.util.Map;

import org.json.JSONObject;

public class BlurFilterFactory implements FilterFactory {
    private void applyBlurRadius(BlurFilter mBlurFilter, float var) {
        mBlurFilter.setBlurRadiusInPixels(var);
    }

    @Override
    public GLFilterBase createFilter(FilterData data) {
        BlurFilter mBlurFilter = null;
        if (data != null) {
            JSONObject jsonObject = data.getParams();
            // The 1.0 default is used both when the data has no params object and when the key is
            // absent, because optDouble is given the same fallback.
            float blurRadiusPixels = 1.0f;
            if (jsonObject != null) {
                blurRadiusPixels = (float) jsonObject.optDouble("blur_radius_in_pixels", 1.0);
            }
            mBlurFilter = new BlurFilter();
            applyBlurRadius(mBlurFilter, blurRadiusPixels);
        }
        return mBlurFilter;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {
        if (jsonParams == null || filter == null) {
            return;
        }

        if (filter instanceof BlurFilter) {
            BlurFilter mBlurFilter = (BlurFilter) filter;
            AdjustType adjustType = FilterParamReader.getAdjustType(jsonParams);
            String filterName = FilterParamReader.getName(jsonParams);
            String filterValue = FilterParamReader.getValue(jsonParams);

            try {
                if (adjustType == AdjustType.FLOAT) {
                    // A null value is skipped. A value that cannot be parsed, such as "abc",
                    // throws a NumberFormatException that is caught and printed below. In both
                    // cases the filter keeps its previous radius.
                    if (!TextUtils.isEmpty(filterName) && filterName.equals("blur_radius_in_pixels") && filterValue != null) {
                        applyBlurRadius(mBlurFilter, Float.parseFloat(filterValue));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
