/*
 * Converts touch and drawing coordinates between screen pixels and screen-relative fractions,
 * hit-tests a touch against point markers, their annotations and drawn polylines, and sizes a
 * drawing panel so a bitmap fits the screen while keeping its aspect ratio. The sizing methods
 * read the screen size through DensityUtil. resetPanelWH writes its result into the shared
 * MarkConfig panel fields, while initWHPre and initPanelWH return it as a {width, height} array.
 * initWHPre also records the picture orientation in MarkConfig.PIC_TYPE. Gson helpers turn stored
 * JSON arrays into note lists, and all state is static, so every caller shares INIT_WIDTH and
 * INIT_HEIGHT.
 */
package com.baidu.eduai.faststore.markpanel.mark.viewbean;

import android.content.res.Configuration;
import android.view.View;

import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.AnnotationView;
import com.baidu.eduai.faststore.markpanel.mark.MarkView;
import com.baidu.eduai.faststore.markpanel.mark.PointView;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.faststore.utils.SystemInfoUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MarkHelper {

    /**
     * Scale factors used by the one-argument backPoint to turn fractions back into pixels; as
     * static doubles they stay 0.0 until assigned, and while they are 0.0 every restored point
     * lands on the origin.
     */
    public static double INIT_WIDTH;
    public static double INIT_HEIGHT;

    /**
     * Device model string compared with SystemInfoUtil.getSystemModel() in initWHPre to decide
     * whether the screen size gets adjusted.
     */
    private static final String ONE_PLUS = "ONEPLUS A6000";

    /**
     * 点到直线距离
     *
     * @param x1 直线第一个点X坐标
     * @param y1 直线第一个点y坐标
     * @param x2 直线第二个点x坐标
     * @param y2 直线第二个点y坐标
     * @param x0 点的x坐标
     * @param y0 点的y坐标
     * @return d 距离
     */
    public static double pointToLine(int x1, int y1, int x2, int y2, int x0, int y0) {
        double space = 0;
        double a, b, c;
        a = lineSpace(x1, y1, x2, y2);// 线段的长度
        b = lineSpace(x1, y1, x0, y0);// (x1,y1)到点的距离
        c = lineSpace(x2, y2, x0, y0);// (x2,y2)到点的距离
        // A point lying on either endpoint is at distance 0, which also keeps the later division
        // and square root away from degenerate triangles.
        if (c <= 0.000001 || b <= 0.000001) {
            space = 0;
            return space;
        }
        // A zero-length segment is a single point, so the distance to it is simply b; the touch
        // hit-test relies on this for its first, zero-length step.
        if (a <= 0.000001) {
            space = b;
            return space;
        }
        // If the angle at the first endpoint is 90 degrees or more (law of cosines), the
        // perpendicular foot lies outside the segment, so the first endpoint is the nearest point;
        // the next check mirrors this for the second endpoint.
        if (c * c >= a * a + b * b) {
            space = b;
            return space;
        }
        if (b * b >= a * a + c * c) {
            space = c;
            return space;
        }
        double p = (a + b + c) / 2;// 半周长
        double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
        // Triangle area = base * height / 2, so height = 2s/a is the perpendicular distance to the
        // segment.
        space = 2 * s / a;// 返回点到线的距离
        return space;
    }

    private static double lineSpace(int x1, int y1, int x2, int y2) {
        double lineLength = 0;
        lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
                * (y1 - y2));
        return lineLength;
    }

    /**
     * Mutates the given point in place and returns the same object. Each coordinate becomes a
     * fraction of the screen size, capped at 0.99 but with no lower bound. Example: x=1200 on a
     * 1080-wide screen gives min(1.11, 0.99) = 0.99.
     */
    public static NoteUploadInfo.Point caculatePoint(int screenWidth, int screenHeight, NoteUploadInfo.Point point) {
        float x = point.x;
        float y = point.y;
        point.x = Math.min(x / screenWidth, 0.99f);
        point.y = Math.min(y / screenHeight, 0.99f);
        return point;
    }

    /**
     * Inverse of caculatePoint: scales a fractional point back to pixels using the shared
     * INIT_WIDTH and INIT_HEIGHT, mutating and returning the same object.
     */
    public static LineBean.LinePoint backPoint(LineBean.LinePoint point) {
        float x = point.x;
        float y = point.y;
        point.x = (float) (x * INIT_WIDTH);
        point.y = (float) (y * INIT_HEIGHT);
        return point;
    }

    /**
     * Same as the one-argument backPoint, but with the drawing size passed in, so it does not
     * depend on the shared static fields.
     */
    public static LineBean.LinePoint backPoint(LineBean.LinePoint point, double drawWidth, double drawHeight) {
        float x = point.x;
        float y = point.y;
        point.x = (float) (x * drawWidth);
        point.y = (float) (y * drawHeight);
        return point;
    }

    /**
     * Gson throws on malformed JSON here, because nothing catches it; jsonToInfos below catches
     * errors and returns null instead.
     */
    public static List<NoteUploadInfo> jsonToObj(String imageData) {
        Gson gson = new Gson();
        List<NoteUploadInfo> dataBean = gson.fromJson(imageData, new TypeToken<List<NoteUploadInfo>>() {
        }.getType());
        return dataBean;
    }

    /**
     * 以不限制的尺寸测量 view
     */
    public static void measureView(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // After this the view's measured width and height hold its own desired size, so callers
        // can read them before layout.
        view.measure(w, h);
    }

    /**
     * Returns true if the touch is inside any point marker, lies within 20 px of any segment of a
     * drawn line, or is inside a point's annotation. Lists are walked from the end, so views added
     * last are checked first. A point-marker hit returns before any line is tested.
     */
    public static boolean touchedDragViewGroupChild(List<PointView> pointViews,
                                                    List<MarkView> childViews, float x, float y) {
        List<AnnotationView> clickAnnList = new ArrayList<>();
        // 遍历后绘制先绘制的点的id所对应的注释id
        for (int i = pointViews.size() - 1; i >= 0; i--) {
            PointView pointView = pointViews.get(i);
            AnnotationView annotationView = pointView.getAnnotationTv();
            // 选中了真的点
            if (isInViewSpace(pointView, x, y)) {
                return true;
            }
            // 选中了真的注释
            if (annotationView != null && isInViewSpace(annotationView, x, y)) {
                // Annotation hits are only collected here and are decided after all lines, so a
                // line under an annotation is found first.
                clickAnnList.add(annotationView);
            }
        }
        // 遍历后绘制线的注释id和线的id
        for (int i = childViews.size() - 1; i >= 0; i--) {
            MarkView childView = childViews.get(i);
            AnnotationView annotationView = childView.getAnnotationTv();
            LineBean lineBean = childView.getLineBean();
            // Views without line data cannot be hit as lines and are skipped.
            if (lineBean == null) {
                continue;
            }
            List<LineBean.LinePoint> linePoints = lineBean.getLinePoints();
            int count = linePoints.size();
            if (count > 0) {
                LineBean.LinePoint start = linePoints.get(0);
                // The loop starts at index 0 with start == end, so the first pass is a zero-length
                // segment measured as plain distance to the first point; each later pass covers
                // the segment from the previous point to the current one. Coordinates are
                // truncated to int before measuring.
                for (int index = 0; index < count; index++) {
                    LineBean.LinePoint end = linePoints.get(index);
                    double distance = pointToLine((int) start.getX(),
                            (int) start.getY(), (int) end.getX(),
                            (int) end.getY(), (int) x, (int) y);
                    // 20 is the hit tolerance in the same units as the line coordinates.
                    if (distance <= 20) {
                        return true;
                    }
                    start = end;
                }
            }
        }
        if (!clickAnnList.isEmpty()) {
            for (int i = 0; i < clickAnnList.size(); i++) {
                if (isInViewSpace(clickAnnList.get(i), x, y)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Uses strict comparisons, so a touch exactly on an edge counts as outside.
     */
    private static boolean isInViewSpace(View view, float x, float y) {
        return view.getLeft() < x && view.getRight() > x
                && view.getTop() < y && view.getBottom() > y;
    }

    /**
     * @param bitmapWidth  图片的宽
     * @param bitmapHeight 图片的高
     */
    public static void resetPanelWH(double bitmapWidth, double bitmapHeight, boolean configChange) {
        double deviceHeight = DensityUtil.getScreenHeightPx(FastStoreApplication.getApplication());
        double deviceWidth = DensityUtil.getScreenWidthPx(FastStoreApplication.getApplication());
        Logger.e("屏幕宽高：" + deviceWidth + "\t" + deviceHeight + "\tconfigChange:" + configChange);
        double screenHeight = 0;
        double screenWidth = 0;
        if (configChange) {
            screenHeight = deviceHeight;
            screenWidth = deviceWidth;
        } else {
            screenHeight = deviceWidth;
            screenWidth = deviceHeight;
        }
        // 图片大小小于屏幕大小
        if (bitmapWidth <= screenWidth && bitmapHeight <= screenHeight) {
            MarkConfig.PANEL_WIDTH = (int) bitmapWidth;
            MarkConfig.PANEL_HEIGHT = (int) bitmapHeight;

            Logger.e("width <= screenHeight && height <= screenWidth" + (int) bitmapWidth + "\t" + (int) bitmapHeight);
        }
        // 宽大于屏幕宽度，高小于屏幕高度
        if (bitmapWidth > screenWidth && bitmapHeight <= screenHeight) {
            double widthRate = screenWidth / bitmapWidth;
            MarkConfig.PANEL_WIDTH = (int) screenWidth;
            MarkConfig.PANEL_HEIGHT = (int) (bitmapHeight * widthRate);
            Logger.e("width > screenWidth && height <= screenHeight   " + (int) bitmapWidth + "\t" + (int) bitmapHeight);
        }
        // 高大于屏幕高度，宽小于屏幕宽带
        if (bitmapHeight > screenHeight && bitmapWidth <= screenWidth) {
            double heightRate = screenHeight / bitmapHeight;
            Logger.e("height > screenHeight && width <= screenWidth   " + (int) bitmapWidth + "\t" + (int) bitmapHeight);
            MarkConfig.PANEL_WIDTH = (int) (bitmapWidth * heightRate);
            MarkConfig.PANEL_HEIGHT = (int) screenHeight;
        }
        // 高和宽都大于屏幕
        if (bitmapHeight > screenHeight && bitmapWidth > screenWidth) {
            double finalRate;
            Logger.e("height > screenHeight && width > screenWidth   " + (int) bitmapWidth + "\t" + (int) bitmapHeight);
            double heightRate = screenHeight / bitmapHeight;
            double widthRate = screenWidth / bitmapWidth;
            // The smaller ratio is the tighter limit; using it keeps both sides within the screen.
            // Example: 3000x4000 on 1080x1920 gives heightRate 0.48 and widthRate 0.36, so the
            // panel is 1080x1440.
            if (heightRate < widthRate) {
                finalRate = heightRate;
                MarkConfig.PANEL_WIDTH = (int) (bitmapWidth * finalRate);
                MarkConfig.PANEL_HEIGHT = (int) screenHeight;
            } else {
                finalRate = widthRate;
                MarkConfig.PANEL_WIDTH = (int) screenWidth;
                MarkConfig.PANEL_HEIGHT = (int) (bitmapHeight * finalRate);
            }

        }
        Logger.e("MarkHelper：计算后的画板宽高 width:" + MarkConfig.PANEL_WIDTH + "\t计算后的画板宽高 height:" + MarkConfig.PANEL_HEIGHT);
    }

    public static int[] initWHPre(int bitmapWidth, int bitmapHeight, int ori) {
        int deviceHeight = DensityUtil.getScreenHeightPx(FastStoreApplication.getApplication());
        int deviceWidth = DensityUtil.getScreenWidthPx(FastStoreApplication.getApplication());
        // 一加手机特殊处理
        if (ONE_PLUS.equals(SystemInfoUtil.getSystemModel())) {
            int max = Math.max(deviceHeight, deviceWidth);
            if (max == 2154) { // 去除虚拟键盘的高度
                max = max - 80;
                if (deviceHeight > deviceWidth) {
                    deviceHeight = max;
                } else {
                    deviceWidth = max;
                }
            }
        }
        int screenHeight = 0;
        int screenWidth = 0;
        // Taller-than-wide bitmaps are marked PIC_PRO; square and wider ones are marked PIC_LAND.
        // In both cases the screen's longer side becomes the width when the orientation is
        // landscape and the height otherwise.
        if (bitmapHeight > bitmapWidth) {
            MarkConfig.PIC_TYPE = MarkConfig.PIC_PRO;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 如果是横屏
                screenWidth = Math.max(deviceHeight, deviceWidth);
                screenHeight = Math.min(deviceHeight, deviceWidth);
            } else {
                screenWidth = Math.min(deviceHeight, deviceWidth);
                screenHeight = Math.max(deviceHeight, deviceWidth);
            }

        } else {
            MarkConfig.PIC_TYPE = MarkConfig.PIC_LAND;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 如果是横屏
                screenWidth = Math.max(deviceHeight, deviceWidth);
                screenHeight = Math.min(deviceHeight, deviceWidth);
            } else {
                screenWidth = Math.min(deviceHeight, deviceWidth);
                screenHeight = Math.max(deviceHeight, deviceWidth);
            }
        }
        Logger.e("屏幕宽高：" + screenWidth + "\t" + screenHeight);
        Logger.e("图片宽高：" + (double) bitmapWidth + "\t" + (double) bitmapHeight);

        // Returns {width, height} without touching MarkConfig's panel fields, unlike resetPanelWH.
        return initPanelWH(bitmapWidth, bitmapHeight, screenWidth, screenHeight);
    }

    /**
     * Uses the same fit-inside rules as resetPanelWH, but returns the result instead of storing
     * it. Example: a 2000x1000 bitmap on a 1080x1920 screen only overflows in width, so the rate
     * is 0.54 and the result is {1080, 540}.
     */
    public static int[] initPanelWH(double bitmapWidth, double bitmapHeight, double screenWidth, double screenHeight) {
        int width = 0;
        int height = 0;
        // 图片大小小于屏幕大小
        if (bitmapWidth <= screenWidth && bitmapHeight <= screenHeight) {
            width = (int) bitmapWidth;
            height = (int) bitmapHeight;
        }
        // 宽大于屏幕宽度，高小于屏幕高度
        if (bitmapWidth > screenWidth && bitmapHeight <= screenHeight) {
            double widthRate = screenWidth / bitmapWidth;
            width = (int) screenWidth;
            height = (int) (bitmapHeight * widthRate);
        }
        // 高大于屏幕高度，宽小于屏幕宽度
        if (bitmapHeight > screenHeight && bitmapWidth <= screenWidth) {
            double heightRate = screenHeight / bitmapHeight;
            width = (int) (bitmapWidth * heightRate);
            height = (int) screenHeight;
        }
        // 高和宽都大于屏幕
        if (bitmapHeight > screenHeight && bitmapWidth > screenWidth) {
            double heightRate = screenHeight / bitmapHeight;
            double widthRate = screenWidth / bitmapWidth;
            if (heightRate < widthRate) {
                width = (int) (bitmapWidth * heightRate);
                height = (int) screenHeight;
            } else {
                width = (int) screenWidth;
                height = (int) (bitmapHeight * widthRate);
            }

        }
        int[] wh = {width, height};
        return wh;
    }

    /**
     * Unlike jsonToObj, any parse failure, including input that is not a JSON array, is logged and
     * yields null, so callers must handle null.
     */
    public static List<NoteDetailInfo.NoteInfo> jsonToInfos(String imageData) {
        List<NoteDetailInfo.NoteInfo> dataBean = null;
        try {
            Gson gson = new Gson();
            JsonParser jsonParser = new JsonParser();
            JsonArray array = jsonParser.parse(imageData).getAsJsonArray();
            dataBean = gson.fromJson(array, new TypeToken<List<NoteDetailInfo.NoteInfo>>() {
            }.getType());
            Logger.e("解析成功");
        } catch (Exception e) {
            Logger.e("解析失败：" + e.getMessage());
        }
        return dataBean;
    }

    /**
     * Despite the parameter names, screenWidth and screenHeight are the content size being fitted;
     * only the resulting width from the initPanelWH rules is returned.
     */
    public static int caculatePanelWidth(int screenWidth, int screenHeight, int ori) {
        int deviceHeight = DensityUtil.getScreenHeightPx(FastStoreApplication.getApplication());
        int deviceWidth = DensityUtil.getScreenWidthPx(FastStoreApplication.getApplication());
        double screenH = 0;
        double screenW = 0;
        // For any orientation other than portrait or landscape, screenW and screenH stay 0. Any
        // positive size then falls into the both-larger branch, where both rates are 0, so the
        // result is 0.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            screenH = Math.max(deviceHeight, deviceWidth);
            screenW = Math.min(deviceHeight, deviceWidth);
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            screenH = Math.min(deviceHeight, deviceWidth);
            screenW = Math.max(deviceHeight, deviceWidth);
        }
        double heightRate = 0;
        double widthRate = 0;
        int width = 0;
        // 图片大小小于屏幕大小
        if (screenWidth <= screenW && screenHeight <= screenH) {
            width = screenWidth;
        }
        // 宽大于屏幕宽度，高小于屏幕高度
        if (screenWidth > screenW && screenHeight <= screenH) {
            width = (int) screenW;
        }

        // 高大于屏幕高度，宽小于屏幕宽带
        if (screenHeight > screenH && screenWidth <= screenW) {
            heightRate = screenH / screenHeight;
            width = (int) (screenWidth * heightRate);
        }
        // 高和宽都大于屏幕
        if (screenHeight > screenH && screenWidth > screenW) {
            heightRate = screenH / screenHeight;
            widthRate = screenW / screenWidth;
            if (heightRate < widthRate) {
                width = (int) (screenWidth * heightRate);
            } else {
                width = (int) screenW;
            }

        }
        return width;
    }
}
