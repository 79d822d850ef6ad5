/*
 * Places point markers on the marking panel with a single tap. Only the lift of a touch acts. If
 * the tap misses every child of the DragViewGroup, every mark and point is deselected and a new
 * PointView is measured and positioned with its bottom centre at the tap. It is then handed to the
 * listener and selected. A tap on an existing child is passed to the group to select that child.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.utils.LogUtil;

public class DoPointView extends DoEditorParentView {

    private Context mContext;

    public DoPointView(Context context) {
        this(context, null);
    }

    public DoPointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //首先通过坐标查询pointView是否存在，不存在则绘画
        if (!isCanEditor) {
            return true;
        }
        // Down and move events are consumed but ignored; all work happens on the lift.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // mGroup must be set before touches arrive, since it is dereferenced here without a
            // check.
            boolean flag = mGroup.hasTouchedChild(x, y);
            if (!flag) {
                mGroup.unSelectAllMarkView();
                mGroup.unSelectAllPointView();
                int bx = (int) x;
                int by = (int) y; //point view 只关注底部中央的center点

                final PointView pointView = new PointView(mContext);
                // Measuring first gives the width and height needed for the margins below.
                MarkHelper.measureView(pointView);//测量以确定大小
                pointView.setBackgroundColor(Color.TRANSPARENT);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                LogUtil.loge("点击的位置：" + bx + "\t" + by);
                pointView.setXY(bx, by);
                // For a tap at (50, 30) with a 40 x 60 marker, the left margin is 30 and the top
                // margin is -30, which is clamped to 0. The max checks run after the zero checks,
                // so a marker larger than this view can still end up with a negative margin.
                int leftMargin = bx - pointView.getMeasuredWidth() / 2;
                int topMargin = by - pointView.getMeasuredHeight();
                if (leftMargin < 0) {
                    leftMargin = 0;
                }
                if (leftMargin > getMeasuredWidth() - pointView.getMeasuredWidth()) {
                    leftMargin = getMeasuredWidth() - pointView.getMeasuredWidth();
                }
                if (topMargin < 0) {
                    topMargin = 0;
                }
                if (topMargin > getMeasuredHeight() - pointView.getMeasuredHeight()) {
                    topMargin = getMeasuredHeight() - pointView.getMeasuredHeight();
                }
                lp.setMargins(leftMargin, topMargin, 0, 0);
                pointView.setLayoutParams(lp);
                // Any selection callback re-selects the marker instead of toggling it off.
                pointView.setOnSelectedListener(new PointView.OnPointViewSelectedListener() {
                    @Override
                    public void onSelected(boolean flag) {
                        pointView.select();
                    }
                });
                // Without a listener the marker is built but never added or selected.
                if (mListener != null) {
                    mListener.onDrawFinished(MarkType.POINT, pointView);
                    pointView.select();
                    mGroup.setSelectedPointView(pointView);
                }
            } else {
                mGroup.querySelect(event.getX(), event.getY());
            }
        }
        return true;
    }

    public void drawPoint(MotionEvent ev) {
        onTouchEvent(ev);
    }
}
