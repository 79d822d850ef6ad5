/*
 * Turns pose-model output into a PoseResult for the detector callback. The pixel reader produces
 * 320x180 BGR frames. setInitParam derives scale factors and a centring offset from the target
 * size. The callback from createCallback then uses them through mapPoint to rescale the 18
 * keypoints in place. For the front camera it first swaps left and right keypoints and flips y.
 * Until setInitParam runs, both scales stay 1 and points pass through unscaled apart from that
 * flip.
 */
package com.baidu.ar.pose;

import android.graphics.PointF;

import com.baidu.ar.gldraw2d.models.FrameSize;
import com.baidu.ar.glreader.PixelReadParams;
import com.baidu.ar.glreader.PixelType;
import com.baidu.ar.mdlcontrol.MdlController;
import com.baidu.ar.mdlcontrol.detector.MdlDetector;

import java.util.HashMap;

public class PoseDetector extends MdlDetector {
    private static final String TAG = PoseDetector.class.getSimpleName();

    /**
     * Half the overshoot, in target pixels, on the axis where the scaled 320x180 frame exceeds the
     * target; zero when the aspect ratios match.
     */
    private float mOffset = 0;

    float mScaleY = 1;

    float mScaleX = 1;

    /**
     * Target size with w kept as the larger side, set by setInitParam.
     */
    int w;
    int h;

    // indices of the keypoints swapped between the left and right side
    int[] leftNo = {2, 3, 4, 8, 9, 10, 14, 16};

    /**
     * Paired by position with leftNo; both need eight entries because swapLandmarkSides walks
     * indices 0 to 7.
     */
    int[] rightNo = {5, 6, 7, 11, 12, 13, 15, 17};

    /**
     * mapPoint and setInitParam assume this 320x180 read size.
     */
    public PoseDetector() {
        mReadParams = new PixelReadParams(PixelType.BGR);
        mReadParams.setOutputFrameSize(new FrameSize(320, 180));
    }

    /**
     * Only the cropped axis is remapped: with w=1280, h=960, mScaleY is 5.33 and mOffset is 213.3,
     * so y=0.5 stays 0.5 and y=0 becomes -213.3/1280, about -0.17.
     */
    private PointF mapPoint(float x, float y, boolean front) {
        PointF point;
        if (front) {
            y = 1 - y;
        }

        point = new PointF(x, y);

        if (mScaleY > mScaleX) {
            point.y = (y * 320 * mScaleY - mOffset) / w;
        }
        if (mScaleY < mScaleX) {
            point.x = (x * mScaleX * 180 - mOffset) / h;
        }

        return point;
    }

    /**
     * Swaps all three floats of each left keypoint with its right partner in place; landmarks
     * needs at least 3*18 entries.
     */
    private void swapLandmarkSides(float[] landmarks) {
        for (int i = 0; i < 8; i++) {
            float tempX = landmarks[3 * leftNo[i]];
            float tempY = landmarks[3 * leftNo[i] + 1];
            float tempZ = landmarks[3 * leftNo[i] + 2];

            landmarks[3 * leftNo[i]] = landmarks[3 * rightNo[i]];
            landmarks[3 * leftNo[i] + 1] = landmarks[3 * rightNo[i] + 1];
            landmarks[3 * leftNo[i] + 2] = landmarks[3 * rightNo[i] + 2];

            landmarks[3 * rightNo[i]] = tempX;
            landmarks[3 * rightNo[i] + 1] = tempY;
            landmarks[3 * rightNo[i] + 2] = tempZ;

        }

    }

    @Override
    protected MdlController.MdlCallback createCallback() {
        return new MdlController.MdlCallback() {
            @Override
            public void onResult(HashMap t, long time) {
                float[] landmark = (float[]) t.get("poses");

                boolean front = (Boolean) t.get("isFrontCamera");
                int predictTime = (int) t.get("predictTime");

                // The swap runs on the raw model values, before the per-point mapping below.
                if (front && landmark != null) {
                    swapLandmarkSides(landmark);
                }

                PointF point;
                // Only x and y of each of the 18 triples are rewritten and the third value is
                // kept; a null array skips the loop and is passed on as null.
                for (int i = 0; landmark != null && i < 18; i++) {
                    point = mapPoint(landmark[3 * i], landmark[3 * i + 1], front);

                    landmark[3 * i] = point.x;
                    landmark[3 * i + 1] = point.y;

                }

                PoseResult poseResult = new PoseResult(getName(), landmark, time, predictTime);
                mDetectorCallback.onDetected(poseResult);

            }
        };
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void setInitParam(Object initParam) {
        super.setInitParam(initParam);
        w = params.getTargetWidth();
        h = params.getTargerHeight();

        // Keeps w as the longer side, so a portrait 720x1280 target is handled as 1280x720.
        if (h > w) {
            w = params.getTargerHeight();
            h = params.getTargetWidth();
        }

        mScaleY = h * 1f / 180;
        mScaleX = w * 1f / 320;

        // For example, 1280x960 gives (320*5.33-1280)/2 = 213.3.
        if (mScaleY > mScaleX) {
            mOffset = 320 * mScaleY - w;
            mOffset /= 2;
        } else if (mScaleY < mScaleX) {
            mOffset = 180 * mScaleX - h;
            mOffset /= 2;
        }

    }
}
