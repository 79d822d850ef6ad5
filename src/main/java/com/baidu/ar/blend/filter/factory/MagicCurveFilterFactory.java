/*
 * Drives a PoseDistortFilter from streamed landmark data. applyParams handles two names. A "magic"
 * value is a list of comma-separated floats, read as up to 54 numbers, that is 18 triples. A
 * "magic_type" value is an integer that sets the filter's type. applyLandmarks turns the triples
 * into points and smooths them against the previous frame held in history. With 18 points it
 * derives points A to G and a radius for the filter and sets mode 0; otherwise it sets mode 1.
 * history lives on the factory, so its state carries across calls and across filters built by the
 * same factory.
 */
package com.baidu.ar.blend.filter.factory;

import android.graphics.PointF;
import android.text.TextUtils;

import com.baidu.ar.blend.filter.FilterParamReader;
import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.PoseDistortFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MagicCurveFilterFactory implements FilterFactory {
    /**
     * Holds point lists from earlier calls. The first two calls simply fill it. From then on each
     * call removes the oldest list before adding the new one, so at most two lists are stored and
     * smoothing compares against one earlier frame.
     */
    private List<List<PointF>> history = new ArrayList<>();
    PoseDistortFilter magicType;

    public void setMagicType(int type, PoseDistortFilter mReverFilter) {
        mReverFilter.setMagicType(type);
    }

    public void setMode(int mode, PoseDistortFilter mReverFilter) {
        mReverFilter.setMode(mode);
    }

    public void setPointA(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointA(point);
    }

    public void setPointB(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointB(point);
    }

    public void setPointC(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointC(point);
    }

    public void setPointD(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointD(point);
    }

    public void setPointE(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointE(point);
    }

    public void setPointF(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointF(point);
    }

    public void setPointG(PointF point, PoseDistortFilter mReverFilter) {
        mReverFilter.setPointG(point);
    }

    public void setMagicFloat(float radius, PoseDistortFilter mReverFilter) {
        mReverFilter.setRadius(radius);
    }

    private void applyLandmarks(float[] var, PoseDistortFilter mReverFilter) {
        // Null or empty input turns the effect off with mode 1 and leaves history untouched.
        if (var == null || var.length == 0) {
            setMode(1, mReverFilter);
            return;
        }

        List<PointF> landmarks = new ArrayList<>();

        // 取必须点
        for (int i = 0; i < var.length; i += 3) {
            if (var.length >= i + 2) {
                if (var[i + 2] <= 0.f) {
                    landmarks.clear();
                    break;
                }

                landmarks.add(new PointF(var[i], var[i + 1]));
            } else {
                break;
            }
        }

        // 对输入特征点平滑
        if (history.size() < 2) {
            history.add(landmarks);
        } else {
            if (history.size() > 0) {
                history.remove(0);
            }

            // For each of the 18 points, every stored older point is weighted per axis by exp(-0.1
            // × |difference|). The current point, weight 1, is then averaged with the weighted old
            // one. Example: current x 0.5 and old x 0.3 give a weight of exp(-0.02) ≈ 0.980, so x
            // ≈ (0.294 + 0.5) / 1.980 ≈ 0.401.
            for (int i = 0; i < 18; i++) {
                float totalX = 0;
                float totalY = 0;
                float weightSumX = 0.0f;
                float weightSumY = 0.0f;

                for (int j = 0; j < history.size(); j++) {
                    // If either list has fewer than 18 points, no weights are added, and no
                    // smoothed point is produced for that index.
                    if (landmarks.size() >= 18 && history.get(j).size() >= 18) {
                        PointF oldLand = history.get(j).get(i);
                        float dis = Math.abs(landmarks.get(i).x - oldLand.x);
                        float dis2 = Math.abs(landmarks.get(i).y - oldLand.y);
                        float weight = (float) Math.exp(-0.1f * dis);
                        float weight2 = (float) Math
                                .exp(-0.1f * dis2);
                        totalX = totalX + (oldLand.x * weight);
                        totalY = totalY + (oldLand.y * weight2);
                        weightSumY = weightSumY + weight2;
                        weightSumX = weightSumX + weight;
                    }
                }
                float x = 0;
                float y = 0;
                if (weightSumX > 1e-5) {
                    x = (totalX + landmarks.get(i).x) / (1.0f + weightSumX);
                }
                if (weightSumY > 1e-5) {
                    y = (totalY + landmarks.get(i).y) / (1.0f + weightSumY);
                }
                if (weightSumX > 1e-5 || weightSumY > 1e-5) {
                    landmarks.add(new PointF(x, y));
                }
            }
            history.add(landmarks);
        }

        // Fewer than 18 points, including the emptied list from a rejected triple, turns the
        // effect off.
        if (landmarks.size() < 18) {
            setMode(1, mReverFilter);
            return;
        } else {
            applyUpperCurve(landmarks, mReverFilter);

            applyMiddleCurve(landmarks, mReverFilter);

            applyLowerCurve(landmarks, mReverFilter);

            // The radius is the largest horizontal distance from point 0 to any listed point, plus
            // a 0.15 margin. Example: point 0 at x 0.5 and the farthest point at x 0.2 give 0.3 +
            // 0.15 = 0.45.
            float maxRadius = 0.f;
            for (PointF point : landmarks) {
                float radius = Math.abs(landmarks.get(0).x - point.x);
                maxRadius = radius > maxRadius ? radius : maxRadius;
            }

            setMagicFloat(maxRadius + 0.15f, mReverFilter);

            setMode(0, mReverFilter);
            return;
        }
    }

    /**
     * Every y is mirrored as 1 - y before being sent to the filter. A is point 0, so (0.5, 0.2)
     * becomes (0.5, 0.8). B takes x halfway between points 10 and 13, and the y of point 10.
     */
    private void applyUpperCurve(List<PointF> land, PoseDistortFilter mReverFilter) {
        float x1 = land.get(0).x;
        float y1 = (1 - land.get(0).y);
        PointF pointA = new PointF(x1, y1);


        float x2 = (land.get(10).x + land.get(13).x) / 2;
        float y2 = (1 - land.get(10).y);
        PointF pointB = new PointF(x2, y2);

        setPointA(pointA, mReverFilter);
        setPointB(pointB, mReverFilter);
    }

    /**
     * C is the midpoint of points 2 and 5. D is the midpoint of points 9 and 12, shifted by a
     * quarter of (y10 - y9) before mirroring. Example: y9 = y12 = 0.6 and y10 = 0.8 give 0.6 -
     * 0.05 = 0.55, sent as 0.45.
     */
    private void applyMiddleCurve(List<PointF> land, PoseDistortFilter mReverFilter) {
        float x1 = (land.get(2).x + land.get(5).x) / 2;
        float y1 = 1 - ((land.get(2).y + land.get(5).y) / 2);
        PointF pointC = new PointF(x1, y1);


        float x2 = ((land.get(9).x + land.get(12).x) / 2);
        float y2 = ((land.get(9).y + land.get(12).y) / 2 - (land.get(10).y - land.get(9).y) / 4);
        PointF pointD = new PointF(x2, 1 - y2);

        setPointC(pointC, mReverFilter);
        setPointD(pointD, mReverFilter);
    }

    /**
     * F uses the x of point 1 and reflects point 1's y about point 0: y0 - (y1 - y0). Example: y0
     * = 0.2 and y1 = 0.3 give 0.1, sent as 0.9. G is the midpoint of points 9 and 12. E takes x
     * halfway between points 8 and 11, and y as the midpoint of points 8 and 12, mirrored, plus
     * 0.07.
     */
    private void applyLowerCurve(List<PointF> land, PoseDistortFilter mReverFilter) {
        float x1 = land.get(1).x;
        float y1 = 1 - (land.get(0).y - (land.get(1).y - land.get(0).y));
        PointF pointF = new PointF(x1, y1);


        float x2 = (land.get(9).x + land.get(12).x) / 2;
        float y2 = 1 - ((land.get(9).y + land.get(12).y) / 2);
        PointF pointG = new PointF(x2, y2);


        float x3 = (land.get(8).x + land.get(11).x) / 2;
        float y3 = 1 - ((land.get(12).y + land.get(8).y) / 2) + 0.07f;
        PointF pointE = new PointF(x3, y3);


        setPointE(pointE, mReverFilter);
        setPointG(pointG, mReverFilter);
        setPointF(pointF, mReverFilter);
    }

    @Override
    public GLFilterBase createFilter(FilterData data) {
        // The data is not read, and a new filter is returned on every call, even for null data.
        magicType = new PoseDistortFilter();
        return magicType;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {

        if (jsonParams == null || filter == null) {
            return;
        }

        if (filter instanceof PoseDistortFilter) {
            PoseDistortFilter mReverFilter = (PoseDistortFilter) filter;
            FilterParamReader.getAdjustType(jsonParams);
            String filterName = FilterParamReader.getName(jsonParams);
            String filterValue = FilterParamReader.getValue(jsonParams);
            // An empty value, under any name, turns the effect off through applyLandmarks(null).
            if (TextUtils.isEmpty(filterValue)) {
                applyLandmarks(null, mReverFilter);
            } else {
                // Exactly 54 slots are used. Values past the 54th are ignored. Missing or
                // unparsable entries stay 0, and a 0 in a third position then empties the landmark
                // list.
                float[] data = new float[54];
                String[] strs = null;
                try {
                    if (!TextUtils.isEmpty(filterName) && filterName.equals("magic")) {
                        strs = filterValue.split(",");
                        for (int i = 0; i < strs.length && i < data.length; i++) {
                            try {
                                data[i] = Float.parseFloat(strs[i]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        applyLandmarks(data, mReverFilter);
                    } else if (filterName.equals("magic_type")) {
                        int filterValueStr = Integer.parseInt(filterValue);
                        setMagicType(filterValueStr, mReverFilter);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
