/*
 * Provides the shared base for the panel's editing views. It holds an edit switch, a draw-finished
 * listener, the owning DragViewGroup, a stroke bean, a scale value, and a clamping box that
 * subclasses use to keep touch points inside the panel. The box is taken from MarkConfig's panel
 * size minus a fixed inset. It is computed when the view's size changes and again on demand
 * through updateEdgeValue.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.imark.IChildDrawFinishedListener;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;

public class DoEditorParentView extends View {

    /**
     * When false, the subclasses' onTouchEvent returns true at once, so touches are consumed
     * without drawing.
     */
    public boolean isCanEditor = true;

    protected LineBean mLineBean;
    protected IChildDrawFinishedListener mListener;
    protected float mMinX;
    protected float mMaxX;
    protected float mMinY;
    protected float mMaxY;
    protected DragViewGroup mGroup;
    /**
     * Starts at 1 and is only stored here, for subclasses to read.
     */
    protected float mScaleValue = 1;

    /**
     * Inset in pixels kept between a drawn point and each panel edge.
     */
    private int reduceValue = 13;

    public DoEditorParentView(Context context) {
        this(context, null);
    }

    public DoEditorParentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoEditorParentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCanEditor() {
        return isCanEditor;
    }

    public void setCanEditor(boolean canEditor) {
        isCanEditor = canEditor;
    }

    public void setListener(IChildDrawFinishedListener listener) {
        this.mListener = listener;
    }

    public void setGroup(DragViewGroup group) {
        this.mGroup = group;
    }

    public LineBean getLineBean() {
        return mLineBean;
    }

    public void setScaleValue(float scaleValue) {
        this.mScaleValue = scaleValue;
    }


    /**
     * The bounds come from MarkConfig.PANEL_WIDTH/PANEL_HEIGHT, not from w and h. For a 1000-wide
     * panel, x is clamped to the range 13 to 987.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mMinX = reduceValue;
        mMaxX = MarkConfig.PANEL_WIDTH - reduceValue;
        mMinY = reduceValue;
        mMaxY = MarkConfig.PANEL_HEIGHT - reduceValue;
    }

    /**
     * Recomputes the box from the current MarkConfig values. Callers use it after the panel size
     * there changes and no onSizeChanged follows.
     */
    public void updateEdgeValue() {
        mMinX = reduceValue;
        mMaxX = MarkConfig.PANEL_WIDTH - reduceValue;
        mMinY = reduceValue;
        mMaxY = MarkConfig.PANEL_HEIGHT - reduceValue;
    }
}
