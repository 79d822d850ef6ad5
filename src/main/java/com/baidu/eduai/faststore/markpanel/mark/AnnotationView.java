/*
 * Shows one annotation on the marking panel: a marker icon, a short label and a pulsing dot that
 * can sit above or below the label. The layout is inflated into this RelativeLayout, and the dot
 * pulses through a scale animation that is cancelled on detach and started again on attach. The
 * full note text is kept apart from the shortened label. A selection flag is flipped by toggle,
 * which reports the new state to a listener. The view also keeps a reference to a MarkParentView,
 * stored for callers to read back.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * @description 批注View
 */
public class AnnotationView extends RelativeLayout {

    //标记图标
    private ImageView mMarkerView;

    //批注内容
    private TextView mTextTv;

    //原点，发散的圈圈
    private ImageView mCircleView;
    /**
     * Inner white point drawn with the top circle; it is shown and hidden together with
     * mCircleView.
     */
    private View whitePointTop;
    //原点，发散的圈圈
    private ImageView mCircleViewBelow;
    /**
     * Inner white point for the lower circle; it is shown and hidden together with
     * mCircleViewBelow.
     */
    private View whitePoint;

    /**
     * Selection state, changed only by toggle; it starts false.
     */
    private boolean isSelected;

    //点击监听
    private OnPointViewSelectedListener mOnSelectedListener;
    private OnTextClickedListener mTextListener;

    /**
     * Scale animators for the visible circle; startAnimator rebuilds them each time it targets a
     * circle.
     */
    private ObjectAnimator mXScaleAnimator;
    private ObjectAnimator mYScaleAnimator;
    private AnimatorSet mAnimatorSet;

    /**
     * Untruncated note text. setNoteText stores it, and getText returns it, because the TextView
     * may hold a shortened form.
     */
    private String mOriginalNote;

    /**
     * Parent mark view this annotation belongs to; it is only stored and returned here.
     */
    private MarkParentView masterView;

    private boolean isShowInCenter;

    public AnnotationView(Context context) {
        this(context, null);
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public AnnotationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates with this view as the root, so the child ids looked up below belong to this
        // instance.
        layoutInflater.inflate(R.layout.ea_faststore_note_view_layout, this);

        mMarkerView = (ImageView) findViewById(R.id.ea_faststore_note_marker_view);
        mTextTv = (TextView) findViewById(R.id.ea_faststore_note_marker_text_view);
        // Sets end ellipsizing on the label, in addition to the manual six-character cut in
        // setNoteText.
        mTextTv.setEllipsize(TextUtils.TruncateAt.END);
        mCircleView = (ImageView) findViewById(R.id.ea_faststore_note_marker_point);
        whitePointTop = findViewById(R.id.ea_faststore_note_marker_inner_point);
        mCircleViewBelow = (ImageView) findViewById(R.id.ea_faststore_note_marker_point_below);
        whitePoint = findViewById(R.id.ea_faststore_note_marker_inner_point_below);
        setClickable(false);//本身不消耗点击事件
        // The top circle is visible by default, so the pulse starts on it at construction.
        startAnimator(mCircleView);
    }

    //根据位置对 批注点位置 更新
    public void updateCirclePosition(boolean isShoowOnTop) {
        // When the annotation is shown on top, the dot moves below it. Both views of one pair are
        // hidden and the other pair shown, then the pulse is moved to the visible circle.
        if (isShoowOnTop) {
            mCircleView.setVisibility(GONE);
            whitePointTop.setVisibility(GONE);
            mCircleViewBelow.setVisibility(VISIBLE);
            whitePoint.setVisibility(VISIBLE);
            startAnimator(mCircleViewBelow);
        } else {
            whitePointTop.setVisibility(VISIBLE);
            mCircleView.setVisibility(VISIBLE);
            mCircleViewBelow.setVisibility(GONE);
            whitePoint.setVisibility(GONE);
            startAnimator(mCircleView);
        }

    }

    public void setShowInCenter(boolean showInCenter) {
        isShowInCenter = showInCenter;
    }

    public boolean isShowInCenter() {
        return isShowInCenter;
    }

    private void setAnimator(ImageView iv) {

        mXScaleAnimator = ObjectAnimator.ofFloat(iv, View.SCALE_X, 1f, 2f);
        mXScaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mXScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mXScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mXScaleAnimator.setDuration(800);

        mYScaleAnimator = ObjectAnimator.ofFloat(iv, View.SCALE_Y, 1f, 2f);
        mYScaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mYScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mYScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mYScaleAnimator.setDuration(800);

        mAnimatorSet = new AnimatorSet();
    }

    /**
     * Cancels any running set first, so only one circle pulses at a time. Each axis scales from 1
     * to 2 and back over 800 ms per direction, repeating forever, and the X and Y animators are
     * played together so the circle grows evenly.
     */
    private void startAnimator(ImageView iv) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mXScaleAnimator = ObjectAnimator.ofFloat(iv, View.SCALE_X, 1f, 2f);
        mXScaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mXScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mXScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mXScaleAnimator.setDuration(800);

        mYScaleAnimator = ObjectAnimator.ofFloat(iv, View.SCALE_Y, 1f, 2f);
        mYScaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mYScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mYScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mYScaleAnimator.setDuration(800);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mXScaleAnimator, mYScaleAnimator);
        mAnimatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the set, so reattaching restarts it. The isStarted check avoids
        // restarting a set that is already running.
        if (mAnimatorSet != null && !mAnimatorSet.isStarted()) {
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animators repeat forever, so they are cancelled before the view leaves the window.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Texts longer than six characters are cut, for example "abcdefgh" becomes "abcdef...". A null
     * text throws on length(). The original is saved first either way.
     */
    public void setNoteText(String text) {
        mOriginalNote = text;
        if (text.length() > 6) {
            mTextTv.setText(text.substring(0, 6) + "...");
        } else {
            mTextTv.setText(text);
        }
    }

    /**
     * Returns the stored original, which is null until setNoteText runs. The empty string is
     * returned only when the TextView is missing.
     */
    public String getText() {
        return mTextTv == null ? "" : mOriginalNote;
    }

    public void setOnSelectedListener(OnPointViewSelectedListener selectedListener) {
        this.mOnSelectedListener = selectedListener;
    }

    /**
     * Flips the flag, invalidates, then passes the new value to the listener if one is set.
     */
    public void toggle() {
        if (isSelected) {
            invalidate();
            isSelected = false;
        } else {
            invalidate();
            isSelected = true;
        }
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(isSelected);
        }
    }

    public void setTextClickedListener(OnTextClickedListener listener) {
        this.mTextListener = listener;
    }

    public void setMasterView(MarkParentView view) {
        this.masterView = view;
    }

    public MarkParentView getMasterView() {
        return masterView;
    }

    public interface OnTextClickedListener {
        void onTextClicked(String text);
    }

    public interface OnPointViewSelectedListener {
        void onSelected(boolean selected);
    }

}
