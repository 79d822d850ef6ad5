/*
 * Wraps a SwipeToLoadLayout, inflated from a layout together with the custom refresh header, a
 * footer and a RecyclerView as its scroll target. Callers register refresh and load-more
 * listeners, switch the two states on and off, and fetch the RecyclerView to attach an adapter.
 * The refresh_enabled and load_more_enabled XML attributes are applied right after inflation.
 */
package com.baidu.eduai.faststore.view.pull2push;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.utility.DensityUtil;

public class PullToRefreshView extends FrameLayout {
    private Context mContext;
    private SwipeToLoadLayout mSwip2LoadView;
    private PullToRefreshHeaderView mRefreshHeaderView;
    private PullToRefreshFooterView mLoadFootrView;
    private RecyclerView mRecycleView;

    public PullToRefreshView(@NonNull Context context) {
        // Both shorter constructors chain into the three-argument one with defStyleAttr 0, so
        // inflation and attribute handling run in one place.
        this(context, null);
    }

    public PullToRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init must run first, because initAttr calls setRefreshEnabled and setLoadMoreEnabled,
        // which use mSwip2LoadView.
        init();
        initAttr(context, attrs, defStyleAttr);

    }

    private void initAttr(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshView, defStyleAttr, 0);
        try {
            // Only attributes that resolved to a value are visited. An attribute left out of the
            // XML keeps whatever setting the inflated layout already gave.
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.PullToRefreshView_refresh_enabled) {
                    boolean refreshEnabled = a.getBoolean(attr, true);
                    setRefreshEnabled(refreshEnabled);
                } else if (attr == R.styleable.PullToRefreshView_load_more_enabled) {
                    boolean loadMoreEnabled = a.getBoolean(attr, true);
                    setLoadMoreEnabled(loadMoreEnabled);
                }

            }
        } finally {
            // The array is recycled in finally, so it is released even if a setter throws.
            a.recycle();
        }
    }

    private void init() {
        View view = inflate(mContext, R.layout.ea_faststore_pull_2_refresh_layout, this);
        mSwip2LoadView = (SwipeToLoadLayout) view.findViewById(R.id.ea_pull_2_refresh_root);
        mRefreshHeaderView = (PullToRefreshHeaderView) view.findViewById(R.id.swipe_refresh_header);
        mLoadFootrView = (PullToRefreshFooterView) view.findViewById(R.id.swipe_load_more_footer);
        mRecycleView = (RecyclerView) view.findViewById(R.id.swipe_target);
    }

    public RecyclerView getScrollView() {
        return mRecycleView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mSwip2LoadView.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mSwip2LoadView.setOnLoadMoreListener(listener);
    }

    public void setRefreshState(boolean state) {
        // Only a change reaches the layout. For example, true while already refreshing, or false
        // while idle, makes no call.
        if (mSwip2LoadView.isRefreshing()) {
            if (!state) {
                mSwip2LoadView.setRefreshing(state);
            }
        } else {
            if (state) {
                mSwip2LoadView.setRefreshing(state);
            }
        }
    }

    public void setLoadingMoreState(boolean state) {
        // Load-more follows the same rule as setRefreshState: the layout is called only when the
        // requested state differs from the current one.
        if (mSwip2LoadView.isLoadingMore()) {
            if (!state) {
                mSwip2LoadView.setLoadingMore(state);
            }
        } else {
            if (state) {
                mSwip2LoadView.setLoadingMore(state);
            }
        }
    }

    public void smoothScrollByDefault() {
        // new Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Posting delays the scroll until the current message has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Scrolls the list by 30dp, converted to pixels for this screen, in the positive
                // direction over 200ms.
                mRecycleView.smoothScrollBy(DensityUtil.dip2px(mContext, 30), 200);
            }
        });
    }

    public boolean isRefreshEnabled() {
        return mSwip2LoadView.isRefreshEnabled();
    }

    public void setRefreshEnabled(boolean enable) {
        mSwip2LoadView.setRefreshEnabled(enable);
    }

    public boolean isLoadMoreEnabled() {
        return mSwip2LoadView.isLoadMoreEnabled();
    }

    public void setLoadMoreEnabled(boolean enable) {
        mSwip2LoadView.setLoadMoreEnabled(enable);
    }

    public void setRefreshTips(String refreshHeaderTips) {
        // Forwards the text to the header view, which shows it immediately.
        mRefreshHeaderView.setRefreshHeaderTips(refreshHeaderTips);
    }
}
