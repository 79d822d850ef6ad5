/*
 * Stand-in for the SwipeToLoadLayout library: a vertical layout of header (id swipe_refresh_header),
 * target (swipe_target) and footer (swipe_load_more_footer). The header shows while refreshing and
 * the footer while loading more; a drag past the header's height at the top of the target starts
 * a refresh, a drag up at its bottom loads more.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the header above the target and the footer below it, shifting all three by the header's
 * or footer's measured height while refreshing or loading more; setRefreshing and setLoadingMore
 * run the whole SwipeTrigger sequence at once, call the listener straight away and request a
 * layout. Unlike the library, which scrolls the views and calls the listener when that scroll
 * ends, nothing is animated here: positions jump on the next layout.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private View mHeader;
    private View mTarget;
    private View mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private float mDownY;
    private int mDragY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        mHeader = findViewById(context.getResources().getIdentifier("swipe_refresh_header", "id", context.getPackageName()));
        mTarget = findViewById(context.getResources().getIdentifier("swipe_target", "id", context.getPackageName()));
        mFooter = findViewById(context.getResources().getIdentifier("swipe_load_more_footer", "id", context.getPackageName()));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    public void setRefreshEnabled(boolean enable) {
        mRefreshEnabled = enable;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enable) {
        mLoadMoreEnabled = enable;
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing || (refreshing && !mRefreshEnabled)) {
            return;
        }
        mRefreshing = refreshing;
        drive(mHeader, refreshing);
        if (refreshing) {
            if (mHeader instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) mHeader).onRefresh();
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (mLoadingMore == loadingMore || (loadingMore && !mLoadMoreEnabled)) {
            return;
        }
        mLoadingMore = loadingMore;
        drive(mFooter, loadingMore);
        if (loadingMore) {
            if (mFooter instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) mFooter).onLoadMore();
            }
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        }
    }

    private void drive(View view, boolean start) {
        if (view instanceof SwipeTrigger) {
            SwipeTrigger trigger = (SwipeTrigger) view;
            if (start) {
                trigger.onPrepare();
                trigger.onMove(view.getMeasuredHeight(), true, true);
                trigger.onRelease();
            } else {
                trigger.onComplete();
                trigger.onReset();
            }
        }
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragY = 0;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTarget != null) {
            float dy = ev.getY() - mDownY;
            return (dy > 0 && !mTarget.canScrollVertically(-1))
                    || (dy < 0 && !mTarget.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragY = (int) (event.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
                // Example: with a 120 px header, a release 130 px below the down point refreshes,
                // 130 px above loads more, and 50 px either way does nothing; a header measured at
                // 0 px still needs 1 px.
                int threshold = mHeader == null ? 0 : Math.max(mHeader.getMeasuredHeight(), 1);
                if (mDragY >= threshold) {
                    setRefreshing(true);
                } else if (-mDragY >= threshold) {
                    setLoadingMore(true);
                }
                mDragY = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (View child : new View[]{mHeader, mFooter}) {
            if (child != null) {
                child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (mTarget != null) {
            mTarget.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int top = mRefreshing && mHeader != null ? mHeader.getMeasuredHeight() : 0;
        int bottom = mLoadingMore && mFooter != null ? mFooter.getMeasuredHeight() : 0;
        if (mHeader != null) {
            mHeader.layout(0, top - mHeader.getMeasuredHeight(), width, top);
        }
        if (mTarget != null) {
            mTarget.layout(0, top - bottom, width, height + top - bottom);
        }
        if (mFooter != null) {
            mFooter.layout(0, height - bottom, width, height - bottom + mFooter.getMeasuredHeight());
        }
    }
}
