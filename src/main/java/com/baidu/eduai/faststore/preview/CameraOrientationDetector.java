/*
 * Turns the raw device angle from Android's orientation sensor into one of four 90-degree steps
 * and tells registered listeners only when the step changes. As with any OrientationEventListener,
 * readings arrive only after enable() is called on the detector. The latest step is also kept so
 * callers can poll it instead of listening.
 */
package com.baidu.eduai.faststore.preview;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

public class CameraOrientationDetector extends OrientationEventListener {

    private List<IOrientationListener> mOrientationListeners = new ArrayList<>();

    /**
     * Last reported step. It stays -1 until the first known reading, so the first valid angle
     * always notifies listeners, and getLastOrientation returns -1 before then.
     */
    private int mLastRange = -1;


    public CameraOrientationDetector(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int curRange = 0;


        // Each step covers 45 degrees either side of its centre: 44 and 315 both give 0, 100 gives
        // 90, 300 gives 270.
        if (orientation >= 315 || orientation < 45) {
            curRange = 0;
        } else if (orientation >= 45 && orientation < 135) {
            curRange = 90;
        } else if (orientation >= 135 && orientation < 225) {
            curRange = 180;
        } else if (orientation >= 225 && orientation < 315) {
            curRange = 270;
        }


        // Small wobbles inside one step send nothing; listeners hear only a move to a new step.
        if (mLastRange != curRange) {
            mLastRange = curRange;
            // A copy, since a listener may unregister itself while it is told.
            for (IOrientationListener listener : new ArrayList<>(mOrientationListeners)) {
                listener.onOrientationChanged(mLastRange);
            }
        }
    }

    public int getLastOrientation() {
        return mLastRange;
    }

    public void registerOrientationListener(IOrientationListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mOrientationListeners) {
            mOrientationListeners.add(listener);
        }
    }

    public void unregisterOrientationListener(IOrientationListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mOrientationListeners) {
            mOrientationListeners.remove(listener);
        }
    }

    public interface IOrientationListener {
        int ORIENTATION_0 = 0;
        int ORIENTATION_90 = 90;
        int ORIENTATION_180 = 180;
        int ORIENTATION_270 = 270;

        void onOrientationChanged(int orientation);
    }
}
