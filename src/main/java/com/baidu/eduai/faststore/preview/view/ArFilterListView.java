/*
 * Horizontal list of filter styles. It connects an ArFilterStyleAdapter to a RecyclerView spaced
 * by FilterSpaceItemDecoration. Each item click is passed to an outside listener, and the clicked
 * filter id is then stored in preferences as the last used filter.
 */
package com.baidu.eduai.faststore.preview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.preview.adapter.ArFilterStyleAdapter;
import com.baidu.eduai.faststore.preview.model.ArFilterResInfo;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;

/**
 * AR滤镜列表控件
 */

public class ArFilterListView extends RelativeLayout {
    private RecyclerView mRecyclerView;
    private ArFilterStyleAdapter mAdapter;


    /**
     * Outside click receiver. It may be null, in which case clicks only update the stored filter
     * id.
     */
    private ArFilterStyleAdapter.OnItemClickListener mItemListener;

    private Context mContext;

    public ArFilterListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ArFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ArFilterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    private void init() {
        View v = inflate(mContext, R.layout.ea_faststore_preview_ar_filter_layout, this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.ea_ft_ar_filter_list);

        mAdapter = new ArFilterStyleAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // 0 is LinearLayoutManager.HORIZONTAL, so the items scroll sideways.
        linearLayoutManager.setOrientation(0);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new FilterSpaceItemDecoration(mContext));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new ArFilterStyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArFilterResInfo itemInfo) {
                // The outside listener is called even for a null item. The id is saved only for a
                // non-null item, after the listener has run.
                if(mItemListener != null) {
                    mItemListener.onItemClick(itemInfo);
                }

                if(itemInfo != null) {
                    FastStorePrefUtils.saveArLastFilterIdValue(itemInfo.filterId);
                }
            }
        });
    }


    public void setOnItemClickListener(ArFilterStyleAdapter.OnItemClickListener listener) {
        mItemListener = listener;
    }


    /**
     * Delegates to the adapter. The adapter is created in init, so this can be called right after
     * construction.
     */
    public void resetInitState() {
        mAdapter.resetInitState();
    }

}
