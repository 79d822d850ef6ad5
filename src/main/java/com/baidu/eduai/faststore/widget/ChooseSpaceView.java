/*
 * Shows a bottom panel that lists the user's spaces so a note can be moved to one of them, with a
 * dimmed backdrop. show() gives the presenter the album and original space id and starts it; the
 * panel only appears when the presenter calls back with a list, a failure or a network error. Each
 * of these switches the panel between list, loading and refresh states. Tapping a space opens a
 * progress dialog and passes the space to the presenter. The change success or failure callback
 * then dismisses that dialog, slides the panel out and shows a toast. The constructor's context
 * must be a FragmentActivity.
 */
package com.baidu.eduai.faststore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.UserSpacePageContract;
import com.baidu.eduai.faststore.adapter.UserSpaceListAdapter;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.presenter.UserSpacePresenter;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.utils.NetUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.faststore.widget.dialog.SaveNoteDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SpaceSaveSuccessDialogFragment;

import java.util.ArrayList;

/**
 * Serves as the view side of the user-space contract, as the click listener for its own backdrop,
 * close icon and refresh text, and as the item listener of its list adapter.
 */
public class ChooseSpaceView extends RelativeLayout implements UserSpacePageContract.IUserSpaceView,View.OnClickListener,
        UserSpaceListAdapter.OnSpaceItemClickListener {

    /**
     * Values for setShowType, whose IntRange annotation limits it to these two; the save type adds
     * a formatted space-name title and the list subtitle.
     */
    public static int TYPE_SAVE_SPACE_SUCCESS = 0;
    public static int TYPE_CHANGE_SPACE_SUCCESS = 1;
    private final static String TAG = "ChooseSpaceView";
    private FragmentActivity mActivity;
    private ImageView mCloseIcon;
    private TextView mSpaceTitle;
    private TextView mSpaceListTitle;
    private ListView mSpaceListView;
    private View mLoadingLayoutContainer;
    private ImageView mLoadingView;
    private View mRefreshLayoutContainer;
    private TextView mRefreshTv;
    private OnDismissListener mDismissListener;
    private OnChangeSpaceListener mChangeSpaceListener;
    private SaveNoteDialogFragment mSaveNoteDialogFragment;
    private UserSpaceListAdapter mSpaceListAdapter;
    private UserSpacePageContract.IUserSpacePresenter mPresenter;
    /**
     * Local copy of the latest list; addSetMaxShowHeightFlag uses only its size to decide whether
     * the list height is capped.
     */
    private ArrayList<UserSpaceInfo.UserSpace> mUserSpaceInfo = new ArrayList<>();
    private AnimatorSet mTranslateInAnimatorSet;
    private AnimatorSet mTranslateOutAnimatorSet;
    private Animator mTranslateOutAnimator;
    private Animator mTranslateInAnimator;
    private View mRootView;
    private View mContentView;
    private int mOrientation;
    private View mSpaceHolder;
    private boolean isSpaceListShouldSetMaxHeight;
    /**
     * The space tapped last, read later by the delayed success toast, so it must be set before the
     * presenter reports back.
     */
    private UserSpaceInfo.UserSpace mClickSpace;
    /**
     * Defaults to the change type, so show() sets the change title unless setShowType was called
     * first.
     */
    private int mShowType = TYPE_CHANGE_SPACE_SUCCESS;
    /**
     * Passed to the adapter with each list, alongside the space entries.
     */
    private String mOriginalSpaceId;

    public ChooseSpaceView(final Context context, AttributeSet attrs) {

        super(context,attrs);
        init(context);
    }

    /**
     * Setting the adapter again makes the list rebuild its rows for the new orientation; the
     * height cap is then recomputed, because the row threshold depends on orientation.
     */
    public void setOrientation(int orientation) {

        mOrientation = orientation;
        mSpaceListAdapter.setOrientation(mOrientation);
        mSpaceListView.setAdapter(mSpaceListAdapter);
        addSetMaxShowHeightFlag();
    }

    private void init(Context context) {

        // Throws ClassCastException for any other context; the activity supplies the fragment
        // manager for dialogs and is the context for toasts.
        mActivity = (FragmentActivity) context;
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated into this view, so rootView is this view and the lookups below
        // search its new children.
        View rootView = layoutInflater.inflate(R.layout.ea_faststore_choose_space_layout, this);
        mRootView = rootView.findViewById(R.id.choose_space_root_view);
        mContentView = rootView.findViewById(R.id.content_container);
        mCloseIcon = (ImageView) rootView.findViewById(R.id.ea_faststore_choose_space_close_view);
        mLoadingLayoutContainer = rootView.findViewById(R.id.ea_faststore_choose_space_loading_layout);
        mLoadingView = (ImageView) rootView.findViewById(R.id.ea_faststore_choose_space_loading_view);
        mRefreshLayoutContainer = rootView.findViewById(R.id.ea_faststore_choose_space_refresh_layout);
        mRefreshTv = (TextView) rootView.findViewById(R.id.ea_faststore_choose_space_refresh_view);
        mSpaceListView = (ListView) rootView.findViewById(R.id.ea_faststore_choose_space_list);
        mSpaceTitle = (TextView) findViewById(R.id.ea_faststore_choose_space_title);
        mSpaceListTitle = (TextView) rootView.findViewById(R.id.ea_faststore_change_space_list_title);
        // Initial value only; show() reads the orientation again because the device may rotate
        // between construction and display.
        mOrientation = getResources().getConfiguration().orientation;
        mSpaceListAdapter = new UserSpaceListAdapter(getContext());
        mSpaceListAdapter.setOrientation(mOrientation);
        // Tapping the backdrop closes the panel, the same as the close icon (see onClick).
        mRootView.setOnClickListener(this);
        mSpaceListAdapter.setSpaceItemClickListener(this);
        mRefreshTv.setOnClickListener(this);
        mCloseIcon.setOnClickListener(this);
        initPresenter();
        // Must run after the views are found, because the animators target mRootView and
        // mContentView.
        initAnimation();
    }

    private void initAnimation() {

        // Slide-in: the backdrop fades from 0 to 1 while the content moves up from one screen
        // height below to 0, both over 200 ms; on a 1920 px screen the content starts 1920 px
        // down.
        mTranslateInAnimator = ObjectAnimator.ofFloat(mRootView,View.ALPHA,0,1f);
        mTranslateInAnimator.setDuration(200);
        Animator contentTranslateInAnimator = ObjectAnimator.ofFloat(mContentView,View.TRANSLATION_Y,MetricUtil.getScreenHeight(getContext()),0);
        contentTranslateInAnimator.setDuration(200);
        mTranslateInAnimatorSet = new AnimatorSet();
        mTranslateInAnimatorSet.playTogether(mTranslateInAnimator,contentTranslateInAnimator);
        mTranslateOutAnimatorSet=new AnimatorSet();
        Animator alphaDismissAnimator=ObjectAnimator.ofFloat(mRootView, View.ALPHA, 1f, 0);
        alphaDismissAnimator.setDuration(200);
        mTranslateOutAnimator = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_Y,0, MetricUtil.getScreenHeight(getContext()));
        mTranslateOutAnimator.setDuration(200);
        mTranslateOutAnimatorSet.playTogether(alphaDismissAnimator,mTranslateOutAnimator);
        // Only the slide-out set has a listener; the panel becomes GONE and the dismiss listener
        // fires after the 200 ms animation ends, not when close() is called.
        mTranslateOutAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                ChooseSpaceView.this.setVisibility(GONE);
                if(mDismissListener!=null){
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    private void setListViewMaxHeight() {

        // The cast assumes the list sits directly in a FrameLayout; portrait and landscape use
        // separate dimension resources for the cap.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSpaceListView.getLayoutParams();
        lp.height = mOrientation== Configuration.ORIENTATION_PORTRAIT?
                getResources().getDimensionPixelOffset(R.dimen.ea_name_space_list_max_height):
                getResources().getDimensionPixelOffset(R.dimen.ea_name_space_list_max_horizontal_height);
        mSpaceListView.setLayoutParams(lp);
    }

    private void resetListViewHeight(){

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSpaceListView.getLayoutParams();
        // WRAP_CONTENT lets a short list shrink to its rows once a cap from an earlier, longer
        // list is no longer needed.
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        mSpaceListView.setLayoutParams(lp);
    }

    private void initPresenter() {

        mPresenter = new UserSpacePresenter(this);
    }

    /**
     * Does not make the panel visible; visibility and the slide-in come from the presenter's first
     * callback.
     */
    public void show(String albumId, String orignialSpaceId) {

        // Only the change type is handled here; the save type's title needs the space name and is
        // set when the list arrives.
        if(mShowType==TYPE_CHANGE_SPACE_SUCCESS){
            mSpaceTitle.setText(getContext().getString(R.string.change_space_list_title));
            mSpaceListTitle.setVisibility(GONE);
        }
        mOrientation= getResources().getConfiguration().orientation;
        mOriginalSpaceId = orignialSpaceId;
        mPresenter.setAlbumMountInfo(albumId,orignialSpaceId);
        mPresenter.start();
    }

    private String getFormatedSpaceName() {

        // The space name comes from the shared edit manager. A name ending in 空间 takes
        // change_space_prefix_2 and any other name takes change_space_prefix; in both cases the
        // full name is filled into the format's placeholder.
        String spaceName = MarkPreviewEditManager.getEditManager().spaceName;
        boolean isSpaceNameWithSpaceEnd = spaceName.endsWith("空间");
        String format = isSpaceNameWithSpaceEnd? getResources().getString(R.string.change_space_prefix_2):
                getResources().getString(R.string.change_space_prefix);
        spaceName = String.format(format, spaceName);
        return spaceName;
    }

    public void setShowType(@IntRange(from = 0,to = 1) int showType) {

        mShowType = showType;
    }

    public void setOnDimissListener(OnDismissListener dimissListener) {

        mDismissListener = dimissListener;
    }

    public void setOnChangeSpaceListener(OnChangeSpaceListener listener){

        mChangeSpaceListener = listener;
    }

    public interface OnChangeSpaceListener{

        void onChangeSpaceSuccess();
    }

    /**
     * Only starts the slide-out; hiding and notifying the dismiss listener happen in the
     * animation's end callback.
     */
    public void close(){

        mTranslateOutAnimatorSet.start();
    }

    private void showLoading(){

        // The list is made INVISIBLE rather than GONE, so it keeps its layout space while the
        // spinner shows; the loading image's drawable must be an AnimationDrawable for the cast to
        // work.
        mSpaceListView.setVisibility(INVISIBLE);
        mRefreshLayoutContainer.setVisibility(GONE);
        mLoadingLayoutContainer.setVisibility(VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {

        // The close icon and the backdrop both close the panel; refresh switches to loading and
        // asks the presenter for the list again.
        final int id = v.getId();
        if(id==R.id.ea_faststore_choose_space_close_view){
            close();
        }else if(id==R.id.ea_faststore_choose_space_refresh_view){
            showLoading();
            mPresenter.onRequestUserSpaceInfo();
        }else if(id==R.id.choose_space_root_view){
            close();
        }
    }
    @Override
    public void setPresenter(UserSpacePageContract.IUserSpacePresenter presenter) {

    }

    @Override
    public View getView() {

        return null;
    }

    @Override
    public void onGetUserSpaceInfo(ArrayList<UserSpaceInfo.UserSpace> userSpaceInfo) {

        // Only the first result plays the slide-in; later results such as a refresh update a panel
        // that is already visible without animating again.
        if(getVisibility()!=VISIBLE){
            setVisibility(VISIBLE);
            mTranslateInAnimatorSet.start();
        }
        mUserSpaceInfo.clear();
        // The copy must be updated before addSetMaxShowHeightFlag, which counts rows from it.
        mUserSpaceInfo.addAll(userSpaceInfo);
        mLoadingLayoutContainer.setVisibility(GONE);
        mRefreshLayoutContainer.setVisibility(GONE);
        // The title and subtitle are chosen again on every result, so a later setShowType takes
        // effect on the next load.
        mSpaceTitle.setText(mShowType==TYPE_SAVE_SPACE_SUCCESS? getFormatedSpaceName():
                getContext().getString(R.string.change_space_list_title));
        mSpaceListTitle.setVisibility(mShowType==TYPE_SAVE_SPACE_SUCCESS?VISIBLE:GONE);
        mSpaceListView.setVisibility(VISIBLE);
        mSpaceListAdapter.setOrientation(mOrientation);
        // The original space id is passed along with the entries, so the adapter receives it each
        // time the list is rebuilt.
        mSpaceListAdapter.setSpaceInfoList(userSpaceInfo, mOriginalSpaceId);
        // Setting the adapter again forces the list to redraw with the new data and orientation.
        mSpaceListView.setAdapter(mSpaceListAdapter);
        addSetMaxShowHeightFlag();
    }

    private void addSetMaxShowHeightFlag() {

        boolean isPortrait = mOrientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // A portrait list is capped above 7 entries, so 8 spaces give a fixed height and 7
            // wrap. Landscape is capped above 3 entries.
            isSpaceListShouldSetMaxHeight = mUserSpaceInfo.size() > 7;
        } else {
            isSpaceListShouldSetMaxHeight = mUserSpaceInfo.size() > 3;
        }
        if (isSpaceListShouldSetMaxHeight) {
            setListViewMaxHeight();
        } else {
            resetListViewHeight();
        }
    }

    @Override
    public void onGetUserSpaceInfoFailure() {

        // A failed request and a network error lead to the same state: the list is hidden and the
        // refresh prompt is shown.
        if(getVisibility()!=VISIBLE){
            setVisibility(VISIBLE);
            mTranslateInAnimatorSet.start();
        }
        mSpaceListView.setVisibility(GONE);
        mLoadingLayoutContainer.setVisibility(GONE);
        mRefreshLayoutContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onNetError() {

        if(getVisibility()!=VISIBLE){
            setVisibility(VISIBLE);
            mTranslateInAnimatorSet.start();
        }
        mSpaceListView.setVisibility(GONE);
        mLoadingLayoutContainer.setVisibility(GONE);
        mRefreshLayoutContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onUploadNoteInfoSuccess() {


    }

    private String formatSaveSpaceSuccessToast() {

        String spaceName = mClickSpace.name;
        if(mClickSpace.spaceTag.equals("4")){
            //体验空间固定使用统一名称
            spaceName = "体验空间";
        }
        String format;
        boolean isSpaceNameWithSpaceEnd = spaceName.endsWith("空间");
        format = isSpaceNameWithSpaceEnd? getResources().getString(R.string.save_space_toast_with_space_suffix):
                getResources().getString(R.string.save_space_toast);
        spaceName = String.format(format,spaceName);
        return spaceName;
    }

    /**
     * 显示保存到空间指引
     */
    private void showSaveSpaceSuccessGuide() {

        final SpaceSaveSuccessDialogFragment noPermissionDialog = new SpaceSaveSuccessDialogFragment();
        noPermissionDialog.setDismissListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FastStorePrefUtils.setSaveSpaceSuccessGuideShown();
            }
        });
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        noPermissionDialog.show(fragmentManager, null);
    }

    @Override
    public void onUploadNoteInfoFailure() {

        // Hides at once without the slide-out animation. The toast wording depends on whether the
        // network is available, and the toast and dialog dismissal are skipped once the activity
        // is finishing or destroyed.
        setVisibility(GONE);
        if(!isActivityDead()){
            if(!NetUtil.isNetworkAvailable(mActivity)){
                ShowToastUtil.showToast(mActivity,getResources().getString(R.string.network_error));
            }else{
                ShowToastUtil.showToast(mActivity,getResources().getString(R.string.ea_upload_note_failure));
            }
            mSaveNoteDialogFragment.dismiss();
        }
    }

    @Override
    public void onChangeNoteSpaceSuccess() {

        // Dismisses the progress dialog, starts the slide-out and notifies the listener right
        // away. The toast with the tapped space's name is posted 200 ms later, which matches the
        // slide-out duration.
        mSaveNoteDialogFragment.dismiss();
        close();
        if(mChangeSpaceListener!=null){
            mChangeSpaceListener.onChangeSpaceSuccess();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the delayed task, because the activity may finish during
                // the 200 ms wait.
                if(!isActivityDead()){
                    ShowToastUtil.showChangeSpaceSuccessToast(mActivity, mClickSpace.name);
                }
            }
        },200);
    }

    @Override
    public void onChangeNoteSpaceFailure() {

        Log.d(TAG,"change note space failure");
        // Unlike the success path, no listener is notified, and the toast is shown without
        // checking whether the activity is still alive.
        mSaveNoteDialogFragment.dismiss();
        close();
        ShowToastUtil.showToast(mActivity,mActivity.getString(R.string.ea_upload_note_failure));
    }

    @Override
    public void onSpaceItemClick(UserSpaceInfo.UserSpace userSpace) {

        // Records the space before the dialog opens and the presenter is called, so later
        // callbacks can read its name.
        mClickSpace = userSpace;
        showUploadDialog();
        mPresenter.onSpaceItemClick(userSpace);
    }

    private void showUploadDialog() {

        // Each tap creates a new dialog; the field keeps only the latest one, which is the one the
        // upload and change callbacks dismiss.
        mSaveNoteDialogFragment = new SaveNoteDialogFragment();
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        mSaveNoteDialogFragment.show(fragmentManager, null);
    }

    public interface OnDismissListener{

        void onDismiss();
    }

    private boolean isActivityDead()
    {
        // True when there is no activity or it is finishing or destroyed; callers use it to skip
        // toasts and dialog work.
        return (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed());
    }

}
