/*
 * Loads a lookup-table image from the path in the config and wraps it in a LutFilter with
 * dimension and intensity settings. createFilter returns null for null data, an empty path, or a
 * file that BitmapFactory cannot decode. Otherwise it applies the dimension and intensity from
 * params, defaulting to 64.0 and 1.0. applyParams updates either setting from a single FLOAT
 * adjustment or from each FLOAT entry of a MAP, always through applyLutParam. "strength" and
 * "intensity" are two names for the same setting.
 */
package com.baidu.ar.blend.filter.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.filter.configdata.FilterData.AdjustType;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.LutFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LutFilterFactory implements FilterFactory {
    private void setDimension(LutFilter mLutFilter, float dimension) {
        mLutFilter.setDimension(dimension);
    }

    private void setIntensity(LutFilter mLutFilter, float intensity) {
        mLutFilter.setIntensity(intensity);
    }

    /**
     * Empty names or values are ignored, as are names other than "dimension", "intensity" and
     * "strength". A value that fails to parse is printed, and the setting keeps its old value.
     */
    private void applyLutParam(LutFilter mLutFilter, String filterName, String filterValue) {
        if (TextUtils.isEmpty(filterName) || TextUtils.isEmpty(filterValue)) {
            return;
        }

        if (filterName.equals("dimension")) {
            try {
                setDimension(mLutFilter, Float.valueOf(filterValue));
            } catch (NumberFormatException e) {

                e.printStackTrace();
            }
        } else if (filterName.equals("intensity") || filterName.equals("strength")) {
            try {
                setIntensity(mLutFilter, Float.valueOf(filterValue));
            } catch (NumberFormatException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public GLFilterBase createFilter(FilterData data) {
        if (data == null) {
            return null;
        }

        String lutFilePath = data.getFilePath();
        float dimension = 64.0f;
        float intensity = 1.0f;
        // Params are read before the file path is checked, so with an empty path they are read but
        // never used.
        if (data.getParams() != null) {
            dimension = (float) data.getParams().optDouble("dimension", 64.0);
            // "strength" wins when both keys are present. For example,
            // {"strength":0.5,"intensity":0.8} gives an intensity of 0.5.
            if (data.getParams().has("strength")) {
                intensity = (float) data.getParams().optDouble("strength", 1.0);
            } else {
                intensity = (float) data.getParams().optDouble("intensity", 1.0);
            }
        }

        if (!TextUtils.isEmpty(lutFilePath)) {
            // decodeFile returns null for a missing or undecodable file, and then no filter is
            // built.
            Bitmap lutBitmap = BitmapFactory.decodeFile(lutFilePath);
            if (lutBitmap == null || lutBitmap.isRecycled()) {

                return null;
            }
            LutFilter mLutFilter = new LutFilter();
            mLutFilter.setLutBitmap(lutBitmap);
            mLutFilter.setDimension(dimension);
            mLutFilter.setIntensity(intensity);
            return mLutFilter;
        } else {
            return null;
        }
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {
        if (jsonParams == null || filter == null) {
            return;
        }

        // The filter must be a LutFilter. The casts below are unchecked, and a ClassCastException
        // is not among the exceptions caught here.
        AdjustType adjustType = FilterParamReader.getAdjustType(jsonParams);
        String filterName = FilterParamReader.getName(jsonParams);
        String filterValue = null;

        try {
            // A null adjustment type makes this switch throw a NullPointerException, which the
            // handler below catches and prints.
            switch (adjustType) {
                case FLOAT:
                    filterValue = FilterParamReader.getValue(jsonParams);
                    applyLutParam(((LutFilter) filter), filterName, filterValue);
                    break;
                case MAP:
                    HashMap<String, Object> subParamMap = FilterParamReader.getSubParams(jsonParams);
                    if (subParamMap == null || subParamMap.size() == 0) {
                        break;
                    }
                    Collection<Object> subParams = subParamMap.values();
                    for (Object subParam : subParams) {
                        // Null entries are skipped explicitly before the type check.
                        if (subParam == null) {
                            continue;
                        }
                        if (subParam instanceof HashMap<?, ?>) {
                            HashMap subMap = (HashMap) subParam;
                            AdjustType subAdjustType = FilterParamReader.getAdjustType(subMap);
                            filterName = FilterParamReader.getName(subMap);
                            filterValue = FilterParamReader.getValue(subMap);
                            if (subAdjustType == AdjustType.FLOAT) {
                                applyLutParam(((LutFilter) filter), filterName, filterValue);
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
