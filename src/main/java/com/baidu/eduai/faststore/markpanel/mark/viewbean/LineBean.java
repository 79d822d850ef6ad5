/*
 * Holds one drawn line: its path, paint, bounding rectangle, start and stop points, and the list
 * of points it passed through. Plain getters and setters expose each field. The nested LinePoint
 * stores a single coordinate pair that Gson reads and writes under the keys x and y.
 */
package com.baidu.eduai.faststore.markpanel.mark.viewbean;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LineBean implements Serializable {

    private Path mPath;
    private RectF rectF;
    private Paint mPaint;
    private LinePoint startPoint;
    private LinePoint stopPoint;
    private List<LinePoint> mLinePoints;

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    /**
     * getLinePoint/setLinePoint and getLinePoints/setLinePoints read and write the same
     * mLinePoints list.
     */
    public List<LinePoint> getLinePoint() {
        return mLinePoints;
    }

    public void setLinePoint(List<LinePoint> mLinePoint) {
        this.mLinePoints = mLinePoint;
    }

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path mPath) {
        this.mPath = mPath;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public LinePoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LinePoint startPoint) {
        this.startPoint = startPoint;
    }

    public LinePoint getStopPoint() {
        return stopPoint;
    }

    public void setStopPoint(LinePoint stopPoint) {
        this.stopPoint = stopPoint;
    }

    public List<LinePoint> getLinePoints() {
        return mLinePoints;
    }

    public void setLinePoints(List<LinePoint> mLinePoints) {
        this.mLinePoints = mLinePoints;
    }

    @Override
    public String toString() {
        return "LineBean{" +
                "mPath=" + mPath +
                ", rectF=" + rectF +
                ", mPaint=" + mPaint +
                ", startPoint=" + startPoint +
                ", stopPoint=" + stopPoint +
                ", mLinePoints=" + mLinePoints +
                '}';
    }

    /**
     * A mutable coordinate pair. Its fields are public and can also be reached through the
     * accessors.
     */
    public static class LinePoint implements Serializable, Cloneable {
        /**
         * Keeps the JSON key fixed at "x" even if the field is renamed.
         */
        @SerializedName(value = "x")
        public float x;
        @SerializedName(value = "y")
        public float y;

        public LinePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "LinePoint{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }

        @Override
        public Object clone() {
            return new LinePoint(x, y);
        }
    }
}
