/*
 * Receives pull callbacks through the SwipeToLoadLayout trigger interfaces and drives its
 * animations from them. onPrepare re-arms the entrance, so the first onMove of each pull plays
 * three 300ms image animations together. onRelease starts the loading frame animation and
 * onComplete stops it. The three ObjectAnimators are built once in init and reused on every pull.
 * The header text can be changed at any time through setRefreshHeaderTips.
 */
package com.baidu.eduai.faststore.view.pull2push;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.baidu.eduai.educloud_faststore.R;

/**
 * Refresh header for SwipeToLoadLayout. It plays an entrance animation once per pull and runs a
 * frame animation from release until completion.
 */
public class PullToRefreshHeaderView extends FrameLayout
        implements SwipeRefreshTrigger, SwipeTrigger {

    private Context mContext;
    private TextView mHeaderTips;
    private ImageView mLoadingBg;
    private ImageView mLoadingBook;
    private ImageView mLoadingGif;
    private View mLoadingContainer;
    private int mRefreshContainerHeight;
    private boolean isRefresh;
    private boolean mEntrancePlayed;
    private AnimationDrawable mLoadingDrawable;

    ObjectAnimator mBgAnimator;
    ObjectAnimator mBookAnimator;
    ObjectAnimator mGifAnimator;

    /**
     * All three constructors store the context and run init, so each one builds the same children.
     */
    public PullToRefreshHeaderView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PullToRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PullToRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();

    }

    private void init() {
        // With this view as the root, the layout is attached to this view and this view is
        // returned, so the lookups below search its children.
        View eaHomeRefresenHeader = inflate(mContext, R.layout.ea_faststore_pull_2_refresh_header_layout, this);
        mLoadingContainer = eaHomeRefresenHeader.findViewById(R.id.ea_home_header_loading_container);
        mLoadingBg = (ImageView) eaHomeRefresenHeader.findViewById(R.id.ea_home_header_loading_bg);
        mLoadingBook = (ImageView) eaHomeRefresenHeader.findViewById(R.id.ea_home_header_loading_book);
        mHeaderTips = (TextView) eaHomeRefresenHeader.findViewById(R.id.ea_home_header_text);
        mLoadingGif = (ImageView) eaHomeRefresenHeader.findViewById(R.id.ea_home_header_loading_gif);
        // The gif image's drawable in the layout must be an AnimationDrawable, or this cast fails
        // during construction.
        mLoadingDrawable = (AnimationDrawable) mLoadingGif.getDrawable();
        mRefreshContainerHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.ea_faststore_refresh_height);

        // The background fades from 20% to full opacity.
        mBgAnimator = ObjectAnimator.ofFloat(mLoadingBg, "alpha",  0.2f, 1f);
        mBgAnimator.setDuration(300);

        // The book slides down 200 pixels (not dp) into its layout position, while the gif below
        // rises 200 pixels into its own.
        mBookAnimator = ObjectAnimator.ofFloat(mLoadingBook, "translationY", -200f, 0f);
        mBookAnimator.setDuration(300);

        mGifAnimator = ObjectAnimator.ofFloat(mLoadingGif, "translationY", 200f, 0f);
        mGifAnimator.setDuration(300);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPrepare() {
        // Clearing the flag lets the next onMove play the entrance again.
        mEntrancePlayed = false;
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {

        // Called repeatedly while dragging. Only the first call of a pull builds the set around
        // the three animators and starts them from their start values.
        if (mEntrancePlayed) {
            return;
        }
        mEntrancePlayed = true;
        AnimatorSet set = new AnimatorSet();
        // A new set is built each pull, but it holds the shared animators from init. Each start
        // therefore replays them from their start values.
        set.play(mBgAnimator).with(mBookAnimator).with(mGifAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    @Override
    public void onRelease() {
        isRefresh = false;
        // The frame loop keeps running until onComplete stops it.
        mLoadingDrawable.start();
    }

    @Override
    public void onComplete() {
        mLoadingDrawable.stop();
    }

    @Override
    public void onReset() {

    }

    public void setRefreshHeaderTips(String refreshHeaderTips) {
        // The text changes immediately, because the view was inflated during construction.
        mHeaderTips.setText(refreshHeaderTips);
    }

}
