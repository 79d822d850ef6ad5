package com.baidu.eduai.faststore.view.pull2push;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.baidu.eduai.educloud_faststore.R;

/**
 * Load-more footer for SwipeToLoadLayout: its frame animation runs from loading until completion.
 */
public class PullToRefreshFooterView extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {

    private AnimationDrawable mLoadingDrawable;

    public PullToRefreshFooterView(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ea_faststore_pull_2_load_more_footer_layout, this);
        ImageView loadingView = (ImageView) findViewById(R.id.ea_home_footer_loading_gif);
        mLoadingDrawable = (AnimationDrawable) loadingView.getDrawable();
    }

    @Override
    public void onLoadMore() {
        mLoadingDrawable.start();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        mLoadingDrawable.stop();
    }

    @Override
    public void onReset() {

    }
}
