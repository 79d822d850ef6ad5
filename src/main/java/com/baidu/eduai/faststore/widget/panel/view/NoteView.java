/*
 * Inflates a marker layout into this RelativeLayout and makes its point image pulse by scaling it
 * on X and Y together, looping between 1.0 and 1.2. The animator set has no children until
 * setNoteText adds the two scale animators and starts it. Attaching the view restarts the pulse if
 * it was set up but is not running, and detaching cancels it. toggle flips a selection flag and
 * reports the new value to an optional listener.
 */
package com.baidu.eduai.faststore.widget.panel.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * 标注view
 */
public class NoteView extends RelativeLayout {

    private ImageView mMarkerView, mCircleView;
    private TextView mTextTv;
    private AnimatorSet mAnimatorSet;
    private ObjectAnimator mXScaleAnimator, mYScaleAnimator;
    private OnPointViewSelectedListener mOnSelectedListener;
    /**
     * Selection flag kept only by toggle; it is never passed to the View's own setSelected.
     */
    private boolean isSelected;

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context,
                    AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public NoteView(Context context,
                    @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ea_faststore_note_view_layout, this);

        mMarkerView = (ImageView) findViewById(R.id.ea_faststore_note_marker_view);
        mCircleView = (ImageView) findViewById(R.id.ea_faststore_note_marker_point);
        mTextTv = (TextView) findViewById(R.id.ea_faststore_note_marker_text_view);

        // REVERSE with INFINITE means scale goes 1.0 to 1.2 in 800 ms and back in another 800 ms,
        // so one pulse takes 1600 ms and repeats until cancelled.
        mXScaleAnimator = ObjectAnimator.ofFloat(mCircleView, View.SCALE_X, 1f, 1.2f);
        mXScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mXScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mXScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mXScaleAnimator.setDuration(800);

        mYScaleAnimator = ObjectAnimator.ofFloat(mCircleView, View.SCALE_Y, 1f, 1.2f);
        mYScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mYScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mYScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mYScaleAnimator.setDuration(800);

        // Left empty here, so onAttachedToWindow can tell whether setNoteText has run yet.
        mAnimatorSet = new AnimatorSet();
    }

    public void setNoteText(String text) {
        mTextTv.setText(text);

        // The point only starts pulsing once text has been set.
        mAnimatorSet.playTogether(mXScaleAnimator, mYScaleAnimator);
        mAnimatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Empty children means setNoteText has not run, so nothing starts; after a detach cancel,
        // reattaching restarts the pulse.
        if (!mAnimatorSet.getChildAnimations().isEmpty() && !mAnimatorSet.isStarted()) {
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so the infinite animators stop once the view leaves the window.
        mAnimatorSet.cancel();
        super.onDetachedFromWindow();
    }

    public void setOnSelectedListener(OnPointViewSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public void toggle() {
        if (isSelected) {
            invalidate();
            isSelected = false;
        } else {
            invalidate();
            isSelected = true;
        }

        // Gets the new value, so a false-to-true flip calls onSelected(true).
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(isSelected);
        }
    }

    public interface OnPointViewSelectedListener {
        void onSelected(boolean isSelect);
    }
}
