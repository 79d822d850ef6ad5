/*
 * Horizontal spacing for the filter list: 15dp after each item, 20dp before the first item and
 * 20dp after the last item.
 */
package com.baidu.eduai.faststore.preview.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 滤镜间距控件
 */

public class FilterSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    private int mLastRightPadding;
    private int mFirstLeftPadding;

    public FilterSpaceItemDecoration(Context context) {
        mSpace = dp2px(context, 15);
        mLastRightPadding = dp2px(context, 20);
        mFirstLeftPadding = dp2px(context, 20);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //Add left padding or right padding should judge the child position of recyclerView

        if (parent.getChildAdapterPosition(view) == 0) {
            // A single-item list takes this branch, so its only item gets 20dp on the left and
            // 15dp on the right, not the 20dp end padding.
            outRect.right = mSpace;
            outRect.left = mFirstLeftPadding;
        } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = mLastRightPadding;
        } else {
            outRect.right = mSpace;
        }

    }

    /**
     * Converts dp to pixels for the current display density and truncates the result, so 15dp at
     * density 3 gives 45px.
     */
    private int dp2px(Context context, int value) {
        int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
        return dp;
    }


}
