package com.baidu.eduai.faststore.widget.mark;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.eduai.faststore.widget.mark.imark.IChildDrawFinishedListener;
import com.baidu.eduai.faststore.widget.mark.viewbean.LineBean;

/**
 * 作业线条移动的特殊容器
 *
 */
public class DoEditorParentView extends View {

    /**
     * Never assigned in this class, so getLineBean returns null unless it is set elsewhere.
     */
    protected LineBean mLineBean;

    protected DragViewGroup mGroup;

    protected IChildDrawFinishedListener mListener;

    /**
     * Public field, also exposed through the getter and setter. Defaults to editable.
     */
    public boolean isCanEditor = true;

    /**
     * Defaults to 1, meaning no scaling. It is stored without any range check.
     */
    protected float mScaleValue = 1;

    public DoEditorParentView(Context context) {
        this(context, null);
    }

    public DoEditorParentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoEditorParentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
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

    public float getScaleValue() {
        return mScaleValue;
    }

}
