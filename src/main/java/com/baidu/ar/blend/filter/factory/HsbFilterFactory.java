/*
 * Creates an HSB filter whose hue, saturation and brightness come from config, then applies later
 * changes to any of the three. applyParams accepts two shapes: a single FLOAT adjustment, or a MAP
 * whose values are nested adjustments. Both routes end in applyHsbParam, which picks the setter by
 * name. Unknown names and empty values are dropped. Bad numbers are printed and never rethrown.
 */
package com.baidu.ar.blend.filter.factory;

import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.filter.configdata.FilterData.AdjustType;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.HsbFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HsbFilterFactory implements FilterFactory {
    private void setHue(HsbFilter mHsbFilter, float var) {
        mHsbFilter.setHue(var);
    }

    private void setSaturation(HsbFilter mHsbFilter, float var) {
        mHsbFilter.setSaturation(var);
    }

    private void setBrightness(HsbFilter mHsbFilter, float var) {
        mHsbFilter.setBrightness(var);
    }

    /**
     * An empty name or value returns at once, and any name other than the three listed leaves the
     * filter untouched. Each branch catches its own parse error, so a value such as "x" for "hue"
     * keeps the current hue.
     */
    private void applyHsbParam(HsbFilter mHsbFilter, String filterName, String filterValue) {
        if (TextUtils.isEmpty(filterName) || TextUtils.isEmpty(filterValue)) {
            return;
        }

        if (filterName.equals("hue")) {
            try {
                setHue(mHsbFilter, Float.valueOf(filterValue));
            } catch (NumberFormatException e) {

                e.printStackTrace();
            }
        } else if (filterName.equals("brightness")) {
            try {
                setBrightness(mHsbFilter, Float.valueOf(filterValue));
            } catch (NumberFormatException e) {

                e.printStackTrace();
            }
        } else if (filterName.equals("saturation")) {
            try {
                setSaturation(mHsbFilter, Float.valueOf(filterValue));
            } catch (NumberFormatException e) {

                e.printStackTrace();

            }
        }
    }

    @Override
    public GLFilterBase createFilter(FilterData data) {
        HsbFilter mHsbFilter = null;
        if (data != null) {
            JSONObject jsonObject = data.getParams();
            // The defaults of hue 0.0 and saturation and brightness 1.0 apply per key, so params
            // that contain only "hue" still get 1.0 for the other two.
            float hueVal = 0.0f;
            float saturationVal = 1.0f;
            float brightnessVal = 1.0f;
            if (jsonObject != null) {
                hueVal = (float) jsonObject.optDouble("hue", 0.0);
                saturationVal = (float) jsonObject.optDouble("saturation", 1.0);
                brightnessVal = (float) jsonObject.optDouble("brightness", 1.0);
            }
            mHsbFilter = new HsbFilter();
            setHue(mHsbFilter, hueVal);
            setBrightness(mHsbFilter, brightnessVal);
            setSaturation(mHsbFilter, saturationVal);
        }
        return mHsbFilter;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {
        if (jsonParams == null || filter == null) {
            return;
        }

        if (filter instanceof HsbFilter) {
            HsbFilter mHsbFilter = (HsbFilter) filter;
            AdjustType adjustType = FilterParamReader.getAdjustType(jsonParams);
            String filterName = FilterParamReader.getName(jsonParams);
            String filterValue = null;
            try {
                // If getAdjustType returns null, switching on it throws a NullPointerException,
                // which is caught below. Adjustment types other than FLOAT and MAP fall through
                // with no change.
                switch (adjustType) {
                    case FLOAT:
                        filterValue = FilterParamReader.getValue(jsonParams);
                        applyHsbParam(mHsbFilter, filterName, filterValue);
                        break;
                    case MAP:
                        HashMap<String, Object> subParamMap = FilterParamReader.getSubParams(jsonParams);
                        // A null or empty sub-parameter map means there is nothing to apply.
                        if (subParamMap == null || subParamMap.size() == 0) {

                            break;
                        }

                        Collection<Object> subParams = subParamMap.values();
                        // Each nested value that is a HashMap is read as its own adjustment with a
                        // type, a name and a value, and only FLOAT entries are applied. HashMap
                        // iteration order is not defined. If two entries share a name, whichever
                        // comes last wins, and which one that is cannot be predicted.
                        for (Object subParam : subParams) {
                            if (subParam instanceof HashMap<?, ?>) {
                                HashMap subMap = (HashMap) subParam;
                                AdjustType subAdjustType = FilterParamReader.getAdjustType(subMap);
                                // These assignments overwrite the outer filterName and filterValue
                                // for each nested entry.
                                filterName = FilterParamReader.getName(subMap);
                                filterValue = FilterParamReader.getValue(subMap);
                                if (subAdjustType == AdjustType.FLOAT) {
                                    applyHsbParam(mHsbFilter, filterName, filterValue);
                                }
                            }
                        }
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
