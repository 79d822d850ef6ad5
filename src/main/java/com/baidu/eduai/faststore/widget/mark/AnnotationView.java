package com.baidu.eduai.faststore.widget.mark;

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
 * 标注view
 *
 */
public class AnnotationView extends RelativeLayout {
    private ImageView mMarkerView;
    private TextView mTextTv;
    private ImageView mCircleView;

    private boolean isSelected;//标识当前注释是否选中

    private ImageView mCircleViewBelow;
    private View whitePoint;
    private boolean isShowInCenter;
    private ObjectAnimator mXScaleAnimator;
    private ObjectAnimator mYScaleAnimator;
    private AnimatorSet mAnimatorSet;

    private OnPointViewSelectedListener mOnSelectedListener;
    private OnTextClickedListener mTextListener;
    private String mOriginalNote;//原始标注文本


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

    /**
     * Inflates the children into this layout. The view itself takes no clicks, and the upper
     * circle starts pulsing at once.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ea_faststore_note_view_layout, this);
        mMarkerView = (ImageView) findViewById(R.id.ea_faststore_note_marker_view);
        mCircleView = (ImageView) findViewById(R.id.ea_faststore_note_marker_point);
        mTextTv = (TextView) findViewById(R.id.ea_faststore_note_marker_text_view);
        mTextTv.setEllipsize(TextUtils.TruncateAt.END);
        mCircleViewBelow = (ImageView) findViewById(R.id.ea_faststore_note_marker_point_below);
        whitePoint = findViewById(R.id.ea_faststore_note_marker_inner_point_below);
        setClickable(false);
        startAnimator(mCircleView);
    }

    /**
     * Exactly one circle is visible. showOnTop selects the lower circle plus the white point. Each
     * call starts a new pulse on the visible circle, and the earlier pulse is cancelled.
     */
    public void updateCirclePosition(boolean showOnTop) {
        if (showOnTop) {
            mCircleView.setVisibility(GONE);
            mCircleViewBelow.setVisibility(VISIBLE);
            whitePoint.setVisibility(VISIBLE);
            startAnimator(mCircleViewBelow);
        } else {
            mCircleView.setVisibility(VISIBLE);
            mCircleViewBelow.setVisibility(GONE);
            whitePoint.setVisibility(GONE);
            startAnimator(mCircleView);
        }
    }

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    public void setShowInCenter(boolean showInCenter) {
        this.isShowInCenter = showInCenter;
    }

    public boolean isShowInCenter() {
        return this.isShowInCenter;
    }


    private void setAnimator(ImageView circleView) {
        mXScaleAnimator = ObjectAnimator.ofFloat(circleView, View.SCALE_X, 1f, 2f);
        mXScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mXScaleAnimator.setRepeatCount(-1);
        mXScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mXScaleAnimator.setDuration(800);

        mYScaleAnimator = ObjectAnimator.ofFloat(circleView, View.SCALE_Y, 1f, 2f);
        mYScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mYScaleAnimator.setRepeatCount(-1);
        mYScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mYScaleAnimator.setDuration(800);

        mAnimatorSet = new AnimatorSet();
    }

    /**
     * Scales the circle from 1x to 2x and back on both axes together, 800 ms each way, repeating
     * forever (-1 means infinite). One full pulse takes 1.6 s.
     */
    private void startAnimator(ImageView circleView) {
        ObjectAnimator mXScaleAnimator = ObjectAnimator.ofFloat(circleView, View.SCALE_X, 1f, 2f);
        mXScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mXScaleAnimator.setRepeatCount(-1);
        mXScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mXScaleAnimator.setDuration(800);

        ObjectAnimator mYScaleAnimator = ObjectAnimator.ofFloat(circleView, View.SCALE_Y, 1f, 2f);
        mYScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mYScaleAnimator.setRepeatCount(-1);
        mYScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mYScaleAnimator.setDuration(800);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mXScaleAnimator, mYScaleAnimator);
        mAnimatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimatorSet != null && !mAnimatorSet.isStarted()) {
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The full text is kept for getText, and at most 6 characters are shown, then "...". For
     * example, "abcdefgh" shows as "abcdef...". text must not be null.
     */
    public void setNoteText(String text) {
        mOriginalNote = text;
        if (text.length() > 6) {
            text = text.substring(0, 6) + "...";
        }
        mTextTv.setText(text);
    }


    /**
     * Returns the untruncated note rather than the displayed text. It is null before setNoteText
     * is called.
     */
    public String getText() {
        return mTextTv != null ? mOriginalNote : "";
    }

    public void setOnSelectedListener(OnPointViewSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    /**
     * 标注选中时取消选中，未选中时选中
     */
    public void toggle() {
        // The listener receives the state after the flip.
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
        mTextListener = listener;
    }

    public interface OnPointViewSelectedListener {
        void onSelected(boolean isSelected);
    }

    public interface OnTextClickedListener {
        void onTextClicked(String note);
    }

    public MarkParentView getMasterView() {
        return masterView;
    }

    public void setMasterView(MarkParentView masterView) {
        this.masterView = masterView;
    }

    /**
     * Null until setMasterView is called.
     */
    private MarkParentView masterView;
}
