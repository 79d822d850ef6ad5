/*
 * Stacks annotated preview items vertically and chooses this layout's gravity inside its
 * FrameLayout parent from the item count, the bitmap shapes, the measured height and the screen
 * orientation. Items come in one of two ways. addMarkView(itemView) attaches an item at once.
 * Otherwise initMarkItemViewList sizes a slot list, addMarkView(item, order) fills the slots, and
 * showMarkPreImgInMarkItemViewList attaches the filled slots, each followed by a 20 px Space.
 * marItemViews feeds every gravity rule, and getMarkLinearLayoutHeight sums the child heights for
 * MarkPreScrollView, which hosts this layout as its first child.
 */
package com.baidu.eduai.faststore.markpreview.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.utility.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：包含标注和答案的linearlayout 布局
 */
public class MarkLinearLayoutView extends LinearLayout {

    private Context mContext;

    //图片和答案的集合
    public List<MarkPreItemView> marItemViews = new ArrayList<>();

    public MarkLinearLayoutView(Context context) {
        this(context, null);
    }

    public MarkLinearLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkLinearLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * 监听横竖屏切换，并做相对应的处理,做短暂的延迟处理
     *
     * @param newConfig
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int delay = 300;

        // The check runs 300 ms after the configuration callback. With exactly two landscape
        // bitmaps the gravity follows the new orientation, with one item the portrait/height rule
        // applies, and with any other count the layout params stay as they are.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置位置
                if (marItemViews.size() == 2 &&
                        marItemViews.get(0).getmBitmap().getWidth() > marItemViews.get(0).getmBitmap().getHeight() &&
                        marItemViews.get(1).getmBitmap().getWidth() > marItemViews.get(1).getmBitmap().getHeight()) {
                    resetParams(newConfig);
                } else if (marItemViews.size() == 1) {
                    // The cast assumes the parent is a FrameLayout; params from any other parent
                    // would throw ClassCastException.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    MarkPreItemView itemView = marItemViews.get(0);
                    MarkHelper.measureView(itemView);
                    // A bitmap no wider than it is tall, e.g. 800x1200, goes to the top only when
                    // the measured item is at least the screen height. Shorter items and landscape
                    // bitmaps are centered.
                    if (itemView.getmBitmap().getWidth() <= itemView.getmBitmap().getHeight()) {

                        if (itemView.getMeasuredHeight() >= DensityUtil.getScreenHeightPx(mContext)) {
                            params.gravity = Gravity.TOP;
                        } else {
                            params.gravity = Gravity.CENTER;
                        }

                    } else {
                        params.gravity = Gravity.CENTER;
                    }
                    setLayoutParams(params);
                }
            }
        }, delay);
    }

    /**
     * Reached only in the two-landscape-bitmap case: landscape orientation puts the pair at the
     * top and portrait centers it.
     */
    private void resetParams(Configuration newConfig) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        //横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.CENTER;
        }
        setLayoutParams(params);
    }

    /**
     * 获取整个MarkLinearLayout的高度
     *
     * @return
     */
    public int getMarkLinearLayoutHeight() {
        // Counts every child, so both items and spaces go into the sum.
        int childViewCount = getChildCount();
        return getMarkLinearLayoutHeight(childViewCount);
    }

    /**
     * 获取不同view数目的markPreView高度
     *
     * @param viewCount 不同view数目
     * @return
     */
    public int getMarkLinearLayoutHeight(int viewCount) {
        // Sums the first viewCount children: a MarkPreItemView adds its preview height, a Space
        // adds 20, and any other view adds nothing. A count larger than the child count gives 0.
        // Example: children item(500), space, item(400), space give 940 for viewCount 4 and 920
        // for viewCount 3.
        int childViewHeight = 0;
        int childViewCount = getChildCount();
        if (viewCount > childViewCount) {
            return 0;
        }
        for (int i = 0; i < viewCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof MarkPreItemView) {
                MarkPreItemView itemView = (MarkPreItemView) childView;
                childViewHeight += itemView.getMarkPreviewHeight();
            }

            if (childView instanceof Space) {
                childViewHeight += 20;
            }

        }
        return childViewHeight;
    }

    public List<MarkPreItemView> markPreImgOrderList;

    /**
     * Creates one null slot per expected bitmap, so addMarkView(item, order) can place items by
     * index whatever order they arrive in. A size of 0 returns early and leaves the field as it
     * was.
     */
    public void initMarkItemViewList(int bitmapListSize) {
        if (bitmapListSize == 0) {
            return;
        }

        markPreImgOrderList = new ArrayList<>();
        for (int i = 0; i < bitmapListSize; i++) {
            markPreImgOrderList.add(null);
        }
    }

    public void addMarkView(MarkPreItemView markItem, int order) {
        // order must lie within the slot list built by initMarkItemViewList, or set throws. A null
        // item clears its slot and is not tracked. The item is not attached to the layout here.
        markPreImgOrderList.set(order, markItem);

        if (markItem != null && marItemViews != null) {
            marItemViews.add(markItem);
        }
    }

    /**
     * 把markPreview加入到线性布局中
     *
     * @param itemView
     */
    public void addMarkView(MarkPreItemView itemView) {

        // Attaches the item at once, unlike the ordered overload, and adds no Space after it.
        addView(itemView);
        marItemViews.add(itemView);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        Bitmap bitmap = itemView.getmBitmap();

        //测量高度
        if (bitmap == null) {
            return;
        }

        // With two items, the first is checked for a bitmap before both are read here.
        if (marItemViews.size() == 2 &&
                marItemViews.get(0).getmBitmap() != null &&
                marItemViews.get(0).getmBitmap().getWidth() > marItemViews.get(0).getmBitmap().getHeight() &&
                marItemViews.get(1).getmBitmap().getWidth() > marItemViews.get(1).getmBitmap().getHeight()) {
            params.gravity = Gravity.CENTER;
        } else if (marItemViews.size() == 1) {
            // With a single item it is the one just added, so the local bitmap belongs to the
            // first item.
            MarkPreItemView itemViewFirst = marItemViews.get(0);
            MarkHelper.measureView(itemViewFirst);
            if (bitmap.getWidth() <= bitmap.getHeight()) {

                if (itemViewFirst.getMeasuredHeight() >= DensityUtil.getScreenHeightPx(mContext)) {
                    params.gravity = Gravity.TOP;
                } else {
                    params.gravity = Gravity.CENTER;
                }

            } else {
                params.gravity = Gravity.CENTER;
            }
        } else {
            // Two items that are not both landscape, or three or more items, start at the top.
            params.gravity = Gravity.TOP;
        }
        setLayoutParams(params);
    }

    /**
     * 检测是横竖屏与横屏高度的适应
     */
    public void checkeIsResetParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Same rules as addMarkView(itemView), except that the two-landscape pair is centered only
        // in portrait; in landscape it falls through to TOP.
        if (marItemViews.size() == 2 &&
                marItemViews.get(0).getmBitmap() != null &&
                marItemViews.get(0).getmBitmap().getWidth() > marItemViews.get(0).getmBitmap().getHeight() &&
                marItemViews.get(1).getmBitmap().getWidth() > marItemViews.get(1).getmBitmap().getHeight() &&
                mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.gravity = Gravity.CENTER;
        } else if (marItemViews.size() == 1) {
            MarkPreItemView itemView = marItemViews.get(0);
            MarkHelper.measureView(itemView);
            Bitmap bitmap = itemView.getmBitmap();
            // This branch reads the bitmap with no null check, so the single item must already
            // have one.
            if (bitmap.getWidth() <= bitmap.getHeight()) {

                if (itemView.getMeasuredHeight() >= DensityUtil.getScreenHeightPx(mContext)) {
                    params.gravity = Gravity.TOP;
                } else {
                    params.gravity = Gravity.CENTER;
                }

            } else {
                params.gravity = Gravity.CENTER;
            }

        } else {
            params.gravity = Gravity.TOP;
        }
        setLayoutParams(params);
    }

    public void onDestory() {
        for (int i = 0; i < getChildCount(); i++) {
        }
    }

    public void showMarkPreImgInMarkItemViewList() {

        // Slots are visited in index order and null slots are skipped, so unfilled positions leave
        // no gap.
        for (int i = 0; i < markPreImgOrderList.size(); i++) {
            MarkPreItemView preView = markPreImgOrderList.get(i);
            if (preView != null) {
                addView(preView);
                addView(addSpaceView());
            }
        }
    }

    private Space addSpaceView() {
        Space space = new Space(getContext());
        // This 20 px height is the constant that getMarkLinearLayoutHeight adds for each Space.
        LayoutParams spaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
        space.setLayoutParams(spaceParams);
        return space;
    }

}
