/*
 * One filter tile showing an icon and a title, with a cover and a check mark that appear only
 * while the tile is selected. Callers set its content with setFilterInfo and toggle selection with
 * setFilterSelectedState.
 */
package com.baidu.eduai.faststore.preview.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * AR滤镜列表项目控件
 *
 */

public class ArFilterItemView extends RelativeLayout {

    /**
     * Last applied selection state. It starts as false, so a first call with false changes
     * nothing.
     */
    private boolean mFilterSelected = false;

    private ImageView mIconView;
    private TextView mTitleView;
    private ImageView mSelectedView;
    private View mCoverView;

    private Context mContext;

    public ArFilterItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ArFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ArFilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    private void init() {
        View v = inflate(mContext, R.layout.ea_faststore_preview_ar_filter_item_layout, this);
        mIconView = (ImageView) v.findViewById(R.id.ea_ft_ar_filter_item_icon);

        mCoverView = v.findViewById(R.id.ea_ft_ar_filter_item_cover);
        mSelectedView = (ImageView) v.findViewById(R.id.ea_ft_ar_filter_item_selected);
        mTitleView = (TextView) v.findViewById(R.id.ea_ft_ar_filter_item_title);

        setFilterSelectedState(false);
    }

    /**
     * 设置滤镜项目内容
     */
    public void setFilterInfo(int icon, String title) {
        // icon is a drawable resource id.
        mIconView.setImageResource(icon);
        mTitleView.setText(title);
    }

    /**
     * 设置单个滤镜项目选择状态
     */
    public void setFilterSelectedState(boolean selected) {
        // Views are updated only when the state actually changes; repeated calls with the same
        // value leave colors and visibility as they are.
        if(mFilterSelected != selected) {
            mFilterSelected = selected;
            ColorStateList textColor = getResources().getColorStateList(selected ? R.color.ea_00b377 : R.color.ea_999999);
            mTitleView.setTextColor(textColor);

            // The cover and the check mark always share visibility, so the tile shows both or
            // neither.
            if(selected) {
                mCoverView.setVisibility(VISIBLE);
                mSelectedView.setVisibility(VISIBLE);
            } else {
                mCoverView.setVisibility(GONE);
                mSelectedView.setVisibility(GONE);
            }
        }
    }

}
