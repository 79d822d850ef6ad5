/*
 * Counter-rotates a set of on-screen views when the device turns, acting as a listener of
 * CameraOrientationDetector. Each new step is queued as a message on a main-thread Handler with a
 * 500 ms delay, and a newer step cancels the pending one, so only an angle that holds for half a
 * second is animated. handleMessage then turns every registered view, plus the optional
 * submit-tips layer, from the first view's current rotation to the target together in 200 ms.
 */
package com.baidu.eduai.faststore.preview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 控件旋转动画工具类
 *
 */

public class OrientationAnimationOperation implements CameraOrientationDetector.IOrientationListener, Handler.Callback {

    private int mLastOrientation;
    private Context mContext;
    private List<View> mAnimationViewList;
    private static final int MSG_START_ANIM = 1;
    private Handler mAnimationH;
    /**
     * Static, so it is shared by every instance of this class.
     */
    private static long sLastChangedTime;
    private View mSubmitTipsLayerView;   // 提交tips

    public OrientationAnimationOperation(Context context) {
        mContext = context;
        mLastOrientation = 0;
        mAnimationViewList = new ArrayList<>();
        mAnimationH = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != mLastOrientation) {
            sLastChangedTime = System.currentTimeMillis();
            int tmpLastOrientation = mLastOrientation;
            mLastOrientation = orientation;
            // Dropping the pending message first means a burst of changes within 500 ms yields one
            // animation, toward the last angle stored in mLastOrientation rather than the message
            // arguments.
            mAnimationH.removeMessages(MSG_START_ANIM);
            Message msg = Message.obtain(mAnimationH, MSG_START_ANIM, tmpLastOrientation, mLastOrientation);
            mAnimationH.sendMessageDelayed(msg, 500);
        }
    }

    public void setAnimationView(View ... view) {
        if (view != null) {
            // Replaces the whole list; Arrays.asList gives a fixed-size list backed by the passed
            // array.
            mAnimationViewList = Arrays.asList(view);
        }
    }

    public void setAnimationSubmitTipsLayerView(View view) {
        if (view != null) {
            mSubmitTipsLayerView = view;
        }
    }

    public void resetSubmitTipsLayerView() {
        mSubmitTipsLayerView = null;
    }

    /**
     * Maps a device step to the view rotation that counters it, equal to (360 - rotation) % 360:
     * 90 and 270 swap, while 0 and 180 stay the same.
     */
    private int getAnimationRotation(int rotation) {
        if (rotation == 90) {
            rotation = 270;
        } else if (rotation == 270) {
            rotation = 90;
        }
        return rotation;
    }

    /**
     * 距上次方向变化是否不足200毫秒
     */
    private static boolean isFastChanged() {
        long curTime = System.currentTimeMillis();
        return curTime - sLastChangedTime < 200;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_ANIM:
                if (mAnimationViewList != null && !mAnimationViewList.isEmpty()) {
                    AnimatorSet as = new AnimatorSet();
                    // The first view's rotation is the shared starting angle for all views,
                    // reduced modulo 360 so a view left at 360 counts as 0.
                    int startRotation = ((int) mAnimationViewList.get(0).getRotation()) % 360;
                    int endRotation = getAnimationRotation(mLastOrientation);
                    // A 270-degree gap becomes a 90-degree turn the short way: from 0 to 270 the
                    // start becomes 360, animating 360 to 270; from 270 to 0 the end becomes 360,
                    // animating 270 to 360.
                    if (Math.abs(startRotation - endRotation) == 270) {
                        if (startRotation > endRotation) {
                            //右偏移270度改为左偏移90度
                            endRotation = startRotation + 90;
                        } else {
                            //左偏移270度改为右偏移90度
                            startRotation = endRotation + 90;
                        }
                    }
                    Logger.i("---->>OrientationAnimationOperation startRotation:" + startRotation + " endRotation:" + endRotation);
                    AnimatorSet.Builder builder = as.play(ObjectAnimator.ofFloat(mAnimationViewList.get(0), "rotation", startRotation,
                            endRotation));
                    for (int i = 1; i < mAnimationViewList.size(); i++) {
                        builder.with(ObjectAnimator.ofFloat(mAnimationViewList.get(i), "rotation", startRotation,
                                endRotation));
                    }
                    if (mSubmitTipsLayerView != null) {
                        builder.with(ObjectAnimator.ofFloat(mSubmitTipsLayerView, "rotation", startRotation,
                                endRotation));
                    }
                    // All animators play together and share this 200 ms duration.
                    as.setDuration(200);
                    as.start();
                }
                break;
        }
        return true;
    }
}
