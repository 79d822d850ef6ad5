/*
 * Turns a tap on the editable overlay into a new point marker, or into selection of an existing
 * mark when the tap hits one. On lift it asks the group whether anything lies under the finger. If
 * nothing does, it clears all selections, builds a PointView centred on the tap and kept inside
 * the right and bottom edges, and hands it to the listener as a POINT mark.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.eduai.faststore.widget.mark.constant.MarkType;

/**
 * 提供点击事件的View
 */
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
        if (isCanEditor) {
            // Only the lift is handled; down and move still reach the final return true, and
            // consuming the down is what lets the up arrive here.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float downX = event.getX();
                float downY = event.getY();
                if (!mGroup.querySelect(downX, downY)) {
                    mGroup.unSelectAllMarkView();
                    mGroup.unSelectAllPointView();
                    final int x = (int) downX;
                    final int y = (int) downY;

                    final PointView pointView = new PointView(mContext);
                    pointView.setXY(downX, downY);
                    pointView.setBackgroundColor(Color.TRANSPARENT);
                    // Measuring with UNSPECIFIED gives the point view its natural size, needed to
                    // centre it before any layout pass.
                    pointView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Centres the marker on the tap, e.g. tap x 1070 and width 40 gives 1050,
                    // clamped to 1040 when this view is 1080 wide.
                    int leftMargin = x - pointView.getMeasuredWidth() / 2;
                    int topMargin = y - pointView.getMeasuredHeight() / 2;
                    if (leftMargin > getMeasuredWidth() - pointView.getMeasuredWidth()) {
                        leftMargin = getMeasuredWidth() - pointView.getMeasuredWidth();
                    }
                    if (topMargin > getMeasuredHeight() - pointView.getMeasuredHeight()) {
                        topMargin = getMeasuredHeight() - pointView.getMeasuredHeight();
                    }
                    params.setMargins(leftMargin, topMargin, 0, 0);
                    pointView.setLayoutParams(params);
                    pointView.setOnSelectedListener(new PointView.OnPointViewSelectedListener() {

                        @Override
                        public void onSelected(boolean isSelect) {
                            // Any selection callback from the marker re-selects it.
                            pointView.select();
                        }
                    });

                    // The marker is not added to any parent here; without a listener it is built
                    // and then dropped, and neither selected nor registered with the group.
                    if (mListener != null) {
                        mListener.onDrawFinished(MarkType.POINT, pointView);
                        pointView.select();
                        mGroup.setSelectedPointView(pointView);
                    }
                } else {
                    mGroup.querySelect(event.getX(), event.getY());
                }
            }
        }
        // Every event is consumed, even when editing is off.
        return true;

    }
}
