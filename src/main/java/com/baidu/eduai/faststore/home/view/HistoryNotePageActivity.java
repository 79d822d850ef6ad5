/*
 * Home screen that lists the user's saved notes in a pull-to-refresh list, handing data loading to
 * one presenter and permission and camera prompts to a second one. Pull gestures and retry taps go
 * to the note presenter, which calls back into the view methods here; those stop the spinners and
 * then fill the adapter, show a toast or show a full-page tips view. Activity lifecycle events and
 * permission results are passed on to the permission presenter. Creation sets up the login refresh
 * manager and an app-state listener, and destruction releases both along with the presenters.
 */
package com.baidu.eduai.faststore.home.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.ActivityLifecycleManager;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.app.LoginRefreshManager;
import com.baidu.eduai.faststore.home.HistoryNotePageContact;
import com.baidu.eduai.faststore.home.adapter.HistoryNotePageAdapter;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.presenter.HistoryNotePagePresenter;
import com.baidu.eduai.faststore.home.presenter.HomePermissionPresenter;
import com.baidu.eduai.faststore.home.utils.NoteGuideUtil;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfoActivity;
import com.baidu.eduai.faststore.user.utils.UserInfoUtil;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.ShowTipsUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.faststore.view.CommonTipsView;
import com.baidu.eduai.faststore.view.PermissionTipsFragment;
import com.baidu.eduai.faststore.view.pull2push.PullToRefreshView;
import com.baidu.eduai.logger.Logger;

public class HistoryNotePageActivity extends BizActivity implements HistoryNotePageContact.View,
        OnRefreshListener, OnLoadMoreListener, ActivityLifecycleManager.AppStateListener {

    /**
     * Assigned in initData and also through setPresenter; the null checks on refresh paths guard
     * calls that arrive while it is unset.
     */
    private HistoryNotePageContact.Presenter mPresenter;
    private HomePermissionPresenter mPermissionPresenter;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private HistoryNotePageAdapter mAdapter;
    private CommonTipsView mTipsView;
    private ImageView mTakePictureView;
    private TextView mNoNoteView;
    private ImageView mNoteGuideTextView;
    private ImageView mUserGuideView;
    private ImageView mUserView;
    /**
     * Kept after creation so repeated show requests reuse the same fragment until
     * dismissPermissionTipsFragment clears it.
     */
    private PermissionTipsFragment mPermissionTipsFragment;
    /**
     * Points at the permission fragment while that fragment exists, so onKeyDown can offer it the
     * back key first.
     */
    private IFragmentBackHandler mCurrentFragmentBackHandler;

    public static void startHistoryNotePageActivity(Context context) {
        Intent intent = new Intent(context, HistoryNotePageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setupView runs after setContentView because it looks views up in that layout, and before
        // initData because the view callbacks the presenters invoke use the fields setupView fills
        // without null checks.
        super.onCreate(savedInstanceState);
        LoginRefreshManager.getInstance().init();
        setContentView(R.layout.ea_faststore_history_note_layout);
        setupView();
        initData();
        ActivityLifecycleManager.getInstance().addAppStateListener(this);
        EventTraceLog.onAppStart();
    }

    private void setupView() {
        mTipsView = (CommonTipsView) findViewById(R.id.ea_error_view);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ea_ft_pulltorefreshview);
        mPullToRefreshView.setOnRefreshListener(this);
        mPullToRefreshView.setOnLoadMoreListener(this);

        mRecyclerView = mPullToRefreshView.getScrollView();
        // A span count of 1 makes the grid behave as a single-column vertical list.
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new HistoryNotePageAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new HistoryNotePageAdapter.OnNoteItemClickListener() {
            @Override
            public void onNoteItemClick(int index, final HistoryNoteInfo.AlbumSummaryInfo item) {
                mPresenter.onNoteItemClick(index, item);
            }

            @Override
            public void onNoteItemDelete(int pos) {
                // After a delete, the guide entrance is animated, and if that removed the last
                // item the no-note tip appears.
                HistoryNotePageActivity.this.startGuideIconAnimation();
                HistoryNotePageActivity.this.checkShowEmptyTip();
            }
        });

        View.OnClickListener retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the no-note tip is ignored because there is no failed load to retry;
                // any other tip type triggers a fresh refresh.
                if (mPresenter == null || mTipsView.getTipsType() == CommonTipsView.TipsType.NOT_NOTE_TYPE) {
                    return;
                }
                mPresenter.onRefresh();
            }
        };
        mUserView = (ImageView) findViewById(R.id.ea_faststore_user_center_entrance);
        mUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoActivity.startUserInfoActivity(HistoryNotePageActivity.this);
            }
        });
        mUserGuideView = (ImageView) findViewById(R.id.ea_faststore_user_guide_entrance);
        // The guide entrance is shown at start only once the new-user guide has been closed;
        // otherwise it keeps its layout visibility until startGuideIconAnimation reveals it.
        if (FastStorePrefUtils.isNewGuideClose()) {
            mUserGuideView.setVisibility(View.VISIBLE);
        }
        mUserGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTraceLog.onTracePoint110();
                // Opens the guide through the same path as a real note, with index 0 and a
                // synthetic item built by NoteGuideUtil.
                mPresenter.onNoteItemClick(0, NoteGuideUtil.createNoteGuideItem());
            }
        });
        mTakePictureView = (ImageView) findViewById(R.id.ea_faststore_take_picture_entrance);
        mTakePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared edit data is cleared before the preview opens, so the new capture starts
                // from empty edit state.
                MarkPreviewEditManager.getEditManager().clearData();
                PreviewActivity.startPreviewActivity(HistoryNotePageActivity.this,
                        PreviewActivity.NOTE_PAGE_SOURCE, null);
            }
        });
        mNoNoteView = (TextView) findViewById(R.id.ea_faststore_no_note_tip);
        // The retry listener is attached to the whole tips view root, so a tap anywhere on it
        // counts.
        mTipsView.setRootViewClickListener(retryClickListener);
        mNoteGuideTextView = (ImageView) findViewById(R.id.ea_faststore_user_guide_text);
    }

    private void initData() {
        mPresenter = new HistoryNotePagePresenter(this, this);
        mPresenter.start();

        mPermissionPresenter = new HomePermissionPresenter(this, this);
        mPermissionPresenter.start();

        tryRefreshToken();
    }

    /**
     * Fades the hint image from fully opaque to transparent over 1500 ms; it stays VISIBLE with
     * alpha 0 afterwards.
     */
    private void startGuideIconAnimation() {
        mNoteGuideTextView.setVisibility(View.VISIBLE);
        ObjectAnimator fade = ObjectAnimator.ofFloat(mNoteGuideTextView, "alpha", 1.0F, 0.0F);
        fade.setDuration(1500);
        fade.start();

        mUserGuideView.setVisibility(View.VISIBLE);
        // Seven keyframes give six segments of about 250 ms each, shaking the entrance 10 px to
        // either side before it returns to 0.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mUserGuideView, View.TRANSLATION_X, 0.0f, 10.0f, -10.0f,10.0f, -10.0f, 10.0f, 0.0f);
        translationAnimator.setDuration(1500);
        translationAnimator.start();

    }

    private void tryRefreshToken() {
        // The refresh call is made only when a refresh is due and the token has not yet expired,
        // and user info is resynced after it succeeds. Otherwise, user info is synced directly if
        // a BDUSS value is present; with neither condition, nothing is done.
        if (UserContext.needRefreshToken() && !UserContext.isExpiresToken()) {
            UserInfoUtil.refreshToken(UserContext.getUserToken(), UserContext.getRefreshToken(),
                    new UserInfoUtil.TokenRefreshListener() {
                        @Override
                        public void onTokenRefreshSuccess() {
                            UserInfoUtil.forceSyncUserInfo(false);
                        }
                    });
        }else if (!TextUtils.isEmpty(UserContext.getBDUSS())){
            UserInfoUtil.forceSyncUserInfo(false);

        }
    }

    private void checkShowEmptyTip() {
        // This only ever shows the tip and never hides it; hiding happens in hideTipsView.
        if (mAdapter.getItemCount() == 0) {
            showErrorTipsView(CommonTipsView.TipsType.NOT_NOTE_TYPE);
        }
    }

    @Override
    public void onLoadMore() {
        // The tips view is hidden first so an earlier error does not stay over the list while the
        // next page loads.
        hideTipsView();
        if (mPresenter != null) {
            // The number of rows from the server is the offset for the next page.
            mPresenter.onLoadMore(mAdapter.getNoteCount());
        }
    }

    @Override
    public void onRefresh() {
        hideTipsView();
        if (mPresenter != null) {
            mPresenter.onRefresh();
        }
    }

    @Override
    public void setPresenter(HistoryNotePageContact.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onRefreshPage(HistoryNoteInfo data) {
        hidePullToRefreshStatusView();
        // A non-empty result replaces the adapter data and scrolls back to the top. A null or
        // empty result shows the no-note tip and leaves the existing adapter data in place.
        if (data != null && data.list!= null && !data.list.isEmpty()) {
            mNoNoteView.setVisibility(View.GONE);
            Logger.i("HistoryNotePageActivity onRefreshPage is data size: " + data.list.size());
            mAdapter.setData(data.list);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            showErrorTipsView(CommonTipsView.TipsType.NOT_NOTE_TYPE);
            Logger.i("HistoryNotePageActivity onRefreshPage is data is null ");
        }
    }

    @Override
    public void onLoadMorePage(HistoryNoteInfo data) {
        hidePullToRefreshStatusView();
        // An empty page only stops the spinners; a non-empty page is handed to the adapter's
        // list-taking notify overload.
        if (data != null && data.list!= null && !data.list.isEmpty()) {
            mAdapter.notifyDataSetChanged(data.list);
        }
    }

    @Override
    public void onShowPullRefresh() {
        mPullToRefreshView.setRefreshState(true);
    }

    @Override
    public void onHidePullRefresh() {
        hidePullToRefreshStatusView();
    }

    @Override
    public void onShowErrorTipsView(int errOp, int errType) {
        // Spinners stop first in every case. For example, errType 100 gives a toast whatever the
        // list holds. Any other error gives a toast if items are already shown, so the list stays
        // visible. With an empty list it gives the full-page tips view, whose type comes from
        // errType.
        hidePullToRefreshStatusView();
        if (100 == errType) {
            ShowToastUtil.showToast(HistoryNotePageActivity.this, "没有更多数据");
        } else if (mAdapter.getItemCount() > 0) {
            ShowToastUtil.showToast(HistoryNotePageActivity.this, "获取标注数据异常...");
        } else {
            showErrorTipsView(CommonTipsView.TipsType.valueOf(errType));
        }
    }

    @Override
    public void onLoadingStart() {
        // Both loading start and loading end hide the tips view; neither one shows it.
        hideTipsView();
    }

    @Override
    public void onLoadingEnd() {
        hideTipsView();
    }

    @Override
    public IFragmentBackHandler getFragmentBackHandler() {
        return mCurrentFragmentBackHandler;
    }

    @Override
    public void showPermissionTipsFragment(View.OnClickListener cameraPermissionDialog_onClickListener) {
        // The listener is set only when the fragment is created, so a later call with a different
        // listener keeps the first one until a dismiss clears the fragment.
        if (mPermissionTipsFragment == null) {
            mPermissionTipsFragment = PermissionTipsFragment.newInstance();
            mCurrentFragmentBackHandler = mPermissionTipsFragment;
            mPermissionTipsFragment.setOkListener(cameraPermissionDialog_onClickListener);
        }
        // When the activity is finishing or destroyed the dialog is not shown, but the fragment
        // stays held for the next call.
        if (!isActivityDead()) {
            ShowTipsUtil.showDialogFragment(getSupportFragmentManager(), mPermissionTipsFragment);
        }
    }

    private boolean isActivityDead() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void dismissPermissionTipsFragment() {
        if (mPermissionTipsFragment != null) {
            // dismissAllowingStateLoss lets the dismiss go through even after state has been
            // saved. The back handler is cleared only if it still points at this fragment, and
            // nulling the field makes the next show build a new fragment.
            mPermissionTipsFragment.dismissAllowingStateLoss();
            if (mPermissionTipsFragment == mCurrentFragmentBackHandler) {
                mCurrentFragmentBackHandler = null;
            }
            mPermissionTipsFragment = null;
        }
    }

    @Override
    public void onShowLogoutPage() {
        // On logout the no-note tip is shown and the list is emptied, so no earlier user's notes
        // remain visible.
        showErrorTipsView(CommonTipsView.TipsType.NOT_NOTE_TYPE);
        mAdapter.clearAdapter();
    }

    @Override
    public void notifyNoteAlbumIdChanged(int index, String albumId) {
        mAdapter.updateAlbumSummaryInfo(index, albumId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPermissionPresenter.onPageStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPermissionPresenter.onPageResume();
        // The permission presenter is told first, then the note presenter.
        mPresenter.onPageResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPermissionPresenter.onPagePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPermissionPresenter.onPageStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager set up in onCreate and the app-state listener are both released here, and
        // the presenters are destroyed only if they were created.
        LoginRefreshManager.getInstance().destroy();
        ActivityLifecycleManager.getInstance().removeAppStateListener(this);
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        if (mPermissionPresenter != null) {
            mPermissionPresenter.destroy();
        }
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionPresenter != null) {
            mPermissionPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 权限提示框back键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        // Only the first back press is handled here, since repeats and other keys go to super. The
        // fragment handler gets the first chance. If it does not consume the press and the back
        // stack is empty, the task moves to the background instead of the activity finishing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mCurrentFragmentBackHandler != null && mCurrentFragmentBackHandler.onBackPressed()) {
                return isHandled;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                moveTaskToBack(true);
                return isHandled;
            }
        }
        isHandled = super.onKeyDown(keyCode, event);
        return isHandled;
    }

    private void hideTipsView() {
        mTipsView.setVisibility(View.GONE);
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one was running.
     */
    public void hidePullToRefreshStatusView() {
        mPullToRefreshView.setRefreshState(false);
        mPullToRefreshView.setLoadingMoreState(false);
    }

    private void showErrorTipsView(CommonTipsView.TipsType tipsType) {
        mTipsView.setTipsType(tipsType);
        mTipsView.setVisibility(View.VISIBLE);
        // The no-note text is shown only alongside NOT_NOTE_TYPE and hidden for every other tip
        // type.
        if (CommonTipsView.TipsType.NOT_NOTE_TYPE == tipsType) {
            mNoNoteView.setVisibility(View.VISIBLE);
        }else {
            mNoNoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Each return to the foreground records an app start, as onCreate does on first launch.
        if (state == ActivityLifecycleManager.STATE_FOREGROUND) {
            EventTraceLog.onAppStart();
        }
    }
}
