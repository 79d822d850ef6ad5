/*
 * Shows a vertical, scrolling list of marked-up images and hands loading, saving, deleting and
 * closing to MarkPreviewPresenter, which calls back into this screen through the
 * MarkPreviewContract.View methods. onCreate reads the source from the intent, binds views and
 * starts the presenter. Each onResume clears the list and asks for images again;
 * initMarkItemViewLength then one loadPreImgFromLocalPathCompleted call per image fill it, and the
 * last one unlocks scrolling. The static ORIGIN_FROM, mHideIconIsOpen and isByTakeMore carry state
 * from one instance of this screen to the next. The portrait lock is released after the first
 * change in device orientation.
 */
package com.baidu.eduai.faststore.markpreview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.markpanel.MarkPageContract;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpreview.presenter.MarkPreviewPresenter;
import com.baidu.eduai.faststore.markpreview.view.MarkLinearLayoutView;
import com.baidu.eduai.faststore.markpreview.view.MarkPreItemView;
import com.baidu.eduai.faststore.markpreview.view.MarkPreScrollView;
import com.baidu.eduai.faststore.markpreview.view.MarkPreview;
import com.baidu.eduai.faststore.preview.CameraOrientationDetector;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.ShowTipsUtil;
import com.baidu.eduai.faststore.view.CommonTipsView;
import com.baidu.eduai.faststore.view.SubmitTipsFragment;
import com.baidu.eduai.faststore.widget.ChooseSpaceView;
import com.baidu.eduai.faststore.widget.CommentInputView;
import com.baidu.eduai.faststore.widget.MoreFunctionsView;
import com.baidu.eduai.faststore.widget.dialog.SaveNoteDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SpaceSaveSuccessDialogFragment;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves as the view, the more-menu listener, the space chooser's dismiss and change
 * listener and the orientation listener, so all those callbacks land in this class.
 */
public class MarkPreviewActivity extends BizActivity implements MarkPreviewContract.View, MoreFunctionsView.OnMoreActionListener,
        ChooseSpaceView.OnDismissListener, CameraOrientationDetector.IOrientationListener
        , ChooseSpaceView.OnChangeSpaceListener {

    /**
     * Static, so the hide-marks toggle lives on across instances; initSaveOrMoreBtn and
     * isHideAllMark restore the icon and the marks from it.
     */
    public static boolean mHideIconIsOpen = false;

    /**
     * Intent extra holding one of the PAGE_FROM_* values; the value 0 is none of them, and
     * ORIGIN_FROM treats 0 as not yet set.
     */
    public static final String KEY_FROM_SOURCE = "MarkPreviewActivity_from_source";
    public static final int PAGE_FROM_MY_MARK = 1;
    public static final int PAGE_FROM_TAKE_PHOTO = 2;
    public static final int PAGE_FROM_PANEL = 3;

    /**
     * Static, and set only by the first instance that finds it at 0. Every later instance keeps
     * that first origin for button layout, close handling and exit animation, whatever its own
     * pageFrom is, until the presenter's clearData resets it on leaving the preview.
     */
    public static int ORIGIN_FROM = 0;

    /**
     * Of these keys, only INTENT_KEY_IS_GUIDE is read in this class.
     */
    public static final String INTENT_KEY_ALBUM_ID = "albumId";
    public static final String INTENT_KEY_SPACE_ID = "spaceId";
    public static final String INTENT_KEY_SPACE_NAME = "spaceName";
    public static final String INTENT_KEY_IS_GUIDE = "isGuide";

    private ImageView ivLoadingBack;
    private ImageView defaultIv;
    private MarkLinearLayoutView llMarkpreviewContainer;
    private MarkPreviewPresenter mPresenter;
    private CommonTipsView commonTipsView;
    private ImageView mCloseIcon;
    private ImageView mAddMorePhoto;
    private ImageView mHideIcon;
    private ImageView mSaveView;
    private ImageView mMoreView;
    private CommentInputView commentInputView;
    private ImageView mGuideIv;
    private MarkPreScrollView markPreScrollView;
    private ChooseSpaceView mChooseSpaceView;
    private MoreFunctionsView mMoreFunctionsView;

    private SubmitTipsFragment mSubmitTipsFragment;

    /**
     * Source of this instance; handed to the presenter for loading, retry, take-more and
     * empty-space clicks, and switched to PAGE_FROM_TAKE_PHOTO by PanelPageEditCompletedEvent.
     */
    private int pageFrom;
    /**
     * Starts from the "image_list_id" extra and is replaced when the presenter calls
     * initNetImageListId.
     */
    private String imgListId;
    private SaveNoteDialogFragment mSaveNoteDialogFragment;

    /**
     * Points at the tips fragment while it exists and is cleared in dismissMarkPreviewCloseTips
     * when it still refers to that fragment.
     */
    private IFragmentBackHandler mCurrentFragmentBackHandler;

    /**
     * Becomes true once isShowPreviewGuide has run, so onConfigurationChanged re-checks the guide
     * only after the images are in place.
     */
    private boolean addMarkFinished;
    /**
     * Static one-shot flag: set by the take-more event before this instance closes, then used and
     * cleared by a later instance in isAddPhotoScrollBottom.
     */
    public static boolean isByTakeMore;

    private CameraOrientationDetector mOrientationDetector;

    /**
     * Creates a Bundle when data is null, so the source key is always present for initFrom.
     * mContext must be a FragmentActivity, or the cast below throws after the activity has already
     * been started.
     */
    public static void startMarkPreviewActivity(Context mContext, int from, Bundle data) {
        Intent intent = new Intent(mContext, MarkPreviewActivity.class);
        if (data == null) {
            data = new Bundle();
        }
        data.putInt(MarkPreviewActivity.KEY_FROM_SOURCE, from);
        intent.putExtras(data);
        mContext.startActivity(intent);
        if (from == PAGE_FROM_PANEL) {
            ((FragmentActivity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            ((FragmentActivity) mContext).overridePendingTransition(R.anim.ea_faststore_push_in_from_right,
                    R.anim.ea_faststore_push_out_from_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_preview);
        // Portrait is locked at first; onOrientationChanged unlocks it to sensor on the first real
        // orientation change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initFrom();
        initView();
        // The presenter is created after initView, and the click listeners set there read
        // mPresenter when clicked, not when built.
        mPresenter = new MarkPreviewPresenter(this, this);
        mPresenter.start();
        Logger.e("MarkPreviewActivity onCreate");
    }

    @Override
    protected void onResume() {
        // initData runs on every resume, before super.onResume, so coming back from another screen
        // rebuilds the full list.
        initData();
        super.onResume();
        Logger.e("MarkPreviewActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markPreScrollView.onResume, which runs only after every image has loaded.
        markPreScrollView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The orientation detector may already be disabled by onOrientationChanged; here it is
        // unregistered and disabled again.
        mPresenter.destroy();
        llMarkpreviewContainer.onDestory();
        mOrientationDetector.unregisterOrientationListener(this);
        mOrientationDetector.disable();
        Logger.e("MarkPreviewActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 17 starts an upload; requestCode is not checked and every other result
        // is ignored.
        if (17 == resultCode) {
            mPresenter.uploadNoteInfo();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is passed to the space chooser only while it is showing.
        if (mChooseSpaceView.isShown()) {
            mChooseSpaceView.setOrientation(newConfig.orientation);
        }
        // After a rotation, the guide check repeats 300 ms later on mHideIcon, because
        // isShowPreviewGuide compares content height with the screen height, which rotation
        // changes.
        if (!FastStorePrefUtils.firstMarkPreviewScrollGuide() && addMarkFinished) {
            mHideIcon.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isShowPreviewGuide();
                }
            }, 300);
        }

    }

    private void initFrom() {
        Intent intent = getIntent();
        // getExtras() is non-null when started through startMarkPreviewActivity; a missing key
        // reads as 0.
        pageFrom = intent.getExtras().getInt(MarkPreviewActivity.KEY_FROM_SOURCE);
        if (ORIGIN_FROM == 0) {
            ORIGIN_FROM = pageFrom;
        }
        // Null when the extra is absent.
        imgListId = intent.getExtras().getString("image_list_id");

    }

    private void initView() {
        ivLoadingBack = (ImageView) findViewById(R.id.ea_markimg_loading_back);
        ivLoadingBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This loading-screen back button clears presenter data and finishes at once,
                // skipping closePreviewPage.
                mPresenter.clearData();
                MarkPreviewActivity.this.closePage();
            }
        });
        commonTipsView = (CommonTipsView) findViewById(R.id.ea_markpreview_loading);
        // Tapping the tips view runs loadBitmap again; this is the retry path after
        // showLoadImgFaildTips.
        commonTipsView.setRootViewClickListener(retryClickListener);

        mGuideIv = (ImageView) findViewById(R.id.ea_guide_scroll_up_show_more);
        commentInputView = (CommentInputView) findViewById(R.id.ea_faststore_markpreview_comment_view);

        mCloseIcon = (ImageView) findViewById(R.id.ea_fastore_markpreview_close_icon);
        mCloseIcon.setOnClickListener(mCloseClickListener);

        mAddMorePhoto = (ImageView) findViewById(R.id.ea_fastore_preview_add_photo_icon);

        mAddMorePhoto.setOnClickListener(mTakeMorePhotoClickListener);

        mHideIcon = (ImageView) findViewById(R.id.ea_fastore_preview_hide_mark_icon);
        mHideIcon.setOnClickListener(mHideMarkClickListener);
        mSaveView = (ImageView) findViewById(R.id.ea_fastore_preview_save_note_view);
        mSaveView.setOnClickListener(mSaveMarkListener);
        mMoreView = (ImageView) findViewById(R.id.ea_fastore_more_function_view);
        mMoreView.setOnClickListener(mMoreViewListener);
        defaultIv = (ImageView) findViewById(R.id.defaultIv);
        ViewGroup.LayoutParams mLayoutParams = defaultIv.getLayoutParams();
        // defaultIv is sized to the full screen in pixels before it goes to loadBitmap.
        mLayoutParams.width = DensityUtil.getScreenWidthPx(this);
        mLayoutParams.height = DensityUtil.getScreenHeightPx(this);
        defaultIv.setLayoutParams(mLayoutParams);

        llMarkpreviewContainer = (MarkLinearLayoutView) this.findViewById(R.id.ea_ll_markpreview_container);
        markPreScrollView = (MarkPreScrollView) findViewById(R.id.ea_scroll_markpreview);

        mChooseSpaceView = (ChooseSpaceView) findViewById(R.id.ea_faststore_choose_space_view);
        mChooseSpaceView.setOnDimissListener(this);
        mChooseSpaceView.setOnChangeSpaceListener(this);
        // Registered here; removed either in onOrientationChanged or in onDestroy.
        mOrientationDetector = new CameraOrientationDetector(this);
        mOrientationDetector.registerOrientationListener(this);
        mOrientationDetector.enable();
    }

    private void initData() {
        // Views, the item list and the order list (when not null) are all cleared, so each resume
        // starts from an empty container and items are not doubled.
        llMarkpreviewContainer.removeAllViews();
        llMarkpreviewContainer.marItemViews.clear();
        if (llMarkpreviewContainer.markPreImgOrderList != null) {
            llMarkpreviewContainer.markPreImgOrderList.clear();
        }
        mPresenter.loadBitmap(defaultIv, pageFrom);
    }

    @Override
    public void setPresenter(MarkPageContract.Presenter presenter) {

    }

    @Override
    public View getView() {
        // Returns null; nothing in this class calls it.
        return null;
    }

    @Override
    public void showLoadImgTips() {
        commonTipsView.setVisibility(View.VISIBLE);
        ivLoadingBack.setVisibility(View.VISIBLE);
        commonTipsView.setTipsType(CommonTipsView.TipsType.LOADING_IMG_TYPE);
    }

    @Override
    public void hideLoadImgTips() {
        // Hiding is posted 50 ms later on mSaveView's queue, not done at once.
        mSaveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                commonTipsView.setVisibility(View.GONE);
                ivLoadingBack.setVisibility(View.GONE);
            }
        }, 50);
    }

    @Override
    public void showLoadImgFaildTips() {
        // Only the tip type changes; the tips view stays visible, so a tap on it triggers
        // retryClickListener.
        commonTipsView.setTipsType(CommonTipsView.TipsType.NET_ERROR_TYPE);
    }

    @Override
    public Intent getPreIntent() {
        return getIntent();
    }

    @Override
    public void showMarkPreviewTips(String tips, String btnLeft, String btnRight, boolean leftVisible, boolean rightVisible, View.OnClickListener leftListener, View.OnClickListener rightListener) {

        // A single fragment is reused until dismissMarkPreviewCloseTips nulls it; each call
        // overwrites its text, visibility and listeners.
        if (mSubmitTipsFragment == null) {
            mSubmitTipsFragment = SubmitTipsFragment.newInstance();
            mCurrentFragmentBackHandler = mSubmitTipsFragment;
        }

        // When the activity is finishing or destroyed, the fragment is still created but nothing
        // is shown.
        if (!isActivityDead()) {
            mSubmitTipsFragment.setTips(tips);
            mSubmitTipsFragment.setLeftButtonText(btnLeft);
            mSubmitTipsFragment.setRightButtonText(btnRight);
            mSubmitTipsFragment.setLeftButtonVisible(leftVisible);
            mSubmitTipsFragment.setRightButtonVisible(rightVisible);
            mSubmitTipsFragment.setLeftClickListener(leftListener);
            mSubmitTipsFragment.setRightClickListener(rightListener);

            ShowTipsUtil.showDialogFragment(getSupportFragmentManager(), mSubmitTipsFragment);
        }
    }

    @Override
    public void dismissMarkPreviewCloseTips() {
        if (mSubmitTipsFragment != null) {
            // dismissAllowingStateLoss also works after the activity state has been saved.
            mSubmitTipsFragment.dismissAllowingStateLoss();
            if (mSubmitTipsFragment == mCurrentFragmentBackHandler) {
                mCurrentFragmentBackHandler = null;
            }
            mSubmitTipsFragment = null;
        }
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void delayClosePage(int delayDuration) {
        // Runs on the main looper; the isActivityDead check keeps finish from being called twice.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDead()) {
                    MarkPreviewActivity.this.finish();
                }
            }
        }, delayDuration);
    }

    @Override
    public void finish() {
        // The exit animation depends on ORIGIN_FROM, not pageFrom: panel fades; take-photo slides
        // with push_in/push_out unless the edit manager's album is a guide album; any other
        // origin, 0 included, slides from the right.
        super.finish();
        if (ORIGIN_FROM == PAGE_FROM_PANEL) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (ORIGIN_FROM == PAGE_FROM_TAKE_PHOTO) {
            if (MarkPreviewEditManager.getEditManager().isGuideAlbum) {
                overridePendingTransition(R.anim.ea_faststore_push_in_from_right,
                        R.anim.ea_faststore_push_out_from_left);
            } else {
                overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
            }
        } else {
            overridePendingTransition(R.anim.ea_faststore_push_in_from_right, R.anim.ea_faststore_push_out_from_left);
        }
    }

    @Override
    public void showMarkAnnotationShowView(String hostoryAnno) {
        // The stored note goes in with false before the input view is shown.
        commentInputView.setHistoryNote(hostoryAnno, false);
        commentInputView.show();
    }

    private boolean isActivityDead() {
        // Counts both finishing and destroyed as dead; delayed tasks and dialogs check this before
        // touching the UI.
        return isFinishing() || isDestroyed();
    }

    @Override
    public void showUploadDialog() {
        // Each call builds a new dialog and replaces the field; cancel stops the upload first,
        // then dismisses it.
        mSaveNoteDialogFragment = new SaveNoteDialogFragment();

        mSaveNoteDialogFragment.enableCancelButton(true);

        mSaveNoteDialogFragment.setCancelClickListener(new SaveNoteDialogFragment.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                mPresenter.stopUpload();
                mSaveNoteDialogFragment.dismiss();
                mSaveNoteDialogFragment = null;
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        mSaveNoteDialogFragment.show(supportFragmentManager, null);
    }

    @Override
    public void onDeleteAlbumSuccess() {
        mPresenter.clearData();
        closePage();
    }

    @Override
    public void closeUploadDialog() {
        // Null-safe, so a second call or one after cancel does nothing.
        if (mSaveNoteDialogFragment != null) {
            mSaveNoteDialogFragment.dismiss();
            mSaveNoteDialogFragment = null;
        }
    }

    @Override
    public void initNetImageListId(String imageListId) {
        // The new id is used by later take-more and empty-space clicks.
        this.imgListId = imageListId;
    }

    @Override
    public void isShowPreviewGuide() {
        // Set even when no guide is shown, so rotations re-check it. Example: a 1920 px screen
        // height needs content taller than 2496 px before the guide appears.
        addMarkFinished = true;
        if (!FastStorePrefUtils.firstMarkPreviewScrollGuide() && llMarkpreviewContainer.getMarkLinearLayoutHeight() > DensityUtil.getScreenHeightPx(this) * 1.3) {
            mGuideIv.setVisibility(View.VISIBLE);
            mPresenter.startScrollGuide();
        }
    }

    @Override
    public void scrollGuide(int value) {
        // Scroll view and guide image move by the same amount, so the hint follows the content.
        markPreScrollView.scrollBy(0, value);
        mGuideIv.scrollBy(0, value);
    }

    @Override
    public void hideScrollGuide() {
        // After 500 ms the hint is hidden and completion is saved, so the guide checks do not show
        // it again.
        mGuideIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGuideIv.setVisibility(View.GONE);
                FastStorePrefUtils.saveFirstMarkPreviewScrollGuideFinish();
            }
        }, 500);
    }

    @Override
    public void checkIsFistOpenPreviewShowGuide() {
        if (!FastStorePrefUtils.firstMarkPreviewScrollGuide()) {
            mGuideIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isAddPhotoScrollBottom() {
        // Consumes the static flag so only the first load after take-more scrolls to the added
        // images.
        if (isByTakeMore) {
            markPreScrollView.scrollToFirstAdded();
            isByTakeMore = false;
        }
    }

    @Override
    public void onShowUploadSuccessDialog() {
        // The success guide appears 1500 ms later, and not at all if the activity has died by
        // then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDead()) {
                    showSaveSpaceSuccessGuide();
                }
            }
        }, 1500);

    }

    @Override
    public void showHideAllMarkIcon() {
        mHideIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void isHideAllMark() {

        // Applies the static toggle to every item, then posts checkeIsResetParams to run after the
        // current layout pass.
        if (mHideIconIsOpen) {
            hideAllView(true);
        } else {
            hideAllView(false);
        }
        if (llMarkpreviewContainer != null) {
            llMarkpreviewContainer.post(new Runnable() {
                @Override
                public void run() {
                    llMarkpreviewContainer.checkeIsResetParams();
                }
            });
        }
    }

    @Override
    public void initSaveOrMoreBtn() {
        // My-mark origin or guide launch: Save shows only when the edit manager has modifications,
        // otherwise More. Take-photo origin always shows Save. Panel origin leaves both as they
        // are.
        if (ORIGIN_FROM == PAGE_FROM_MY_MARK || getIntent().getBooleanExtra(INTENT_KEY_IS_GUIDE, false)) {
            mSaveView.setVisibility(View.GONE);
            mMoreView.setVisibility(View.VISIBLE);
            if (MarkPreviewEditManager.getEditManager().hasModify) {
                mSaveView.setVisibility(View.VISIBLE);
                mMoreView.setVisibility(View.GONE);
                mHideIcon.setSelected(false);
            } else {
                mSaveView.setVisibility(View.GONE);
                mMoreView.setVisibility(View.VISIBLE);
                mHideIcon.setSelected(mHideIconIsOpen);
            }
        } else if (ORIGIN_FROM == PAGE_FROM_TAKE_PHOTO) {
            mSaveView.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.GONE);
        }
        // A guide launch hides More, whichever branch ran above.
        if (getIntent().getBooleanExtra(INTENT_KEY_IS_GUIDE, false)) {
            mMoreView.setVisibility(View.GONE);
        }

        // The back-arrow image is used for the my-mark origin or a guide preview, the close-paint
        // image otherwise.
        if (ORIGIN_FROM == PAGE_FROM_MY_MARK || MarkPreviewEditManager.getEditManager().isMakepreviewFromGuide) {
            mCloseIcon.setImageResource(R.drawable.ea_fastatore_no_img_loading_back);
        } else {
            mCloseIcon.setImageResource(R.drawable.ea_faststore_close_paint_icon);
        }

        // Whatever the branches above chose, the hide icon ends up matching mHideIconIsOpen.
        mHideIcon.setSelected(mHideIconIsOpen);
        isHideAllMark();
    }

    /**
     * Counts loaded images for the current load; reset in initMarkItemViewLength.
     */
    private int loadedPreImgFromPathCount = 0;

    @Override
    public void initMarkItemViewLength(int size) {
        loadedPreImgFromPathCount = 0;
        llMarkpreviewContainer.initMarkItemViewList(size);
    }

    @Override
    public synchronized void loadPreImgFromLocalPathCompleted(MarkPreItemView markPreView, final int bitmapSize, final int index, final String mBotImgId) {
        markPreView.setOnAnnotationClickListener(new MarkPreview.OnAnnotationClickListener() {
            @Override
            public void onAnnotationClicked(String annotation) {
                mPresenter.clickMarkPreviewAnnotationSpace(annotation);
            }

            @Override
            public void onMarkBgClicked() {
                // pageFrom and imgListId are read when clicked, so later changes to them apply.
                mPresenter.clickMarkPreviewEmptySpace(pageFrom, imgListId, bitmapSize, index, mBotImgId);
            }
        });
        llMarkpreviewContainer.addMarkView(markPreView, index);
        loadedPreImgFromPathCount++;
        if (loadedPreImgFromPathCount == bitmapSize) {
            //所有的批注图片均加载完成后才允许滑动
            llMarkpreviewContainer.showMarkPreImgInMarkItemViewList();
            markPreScrollView.onResume();
            hideLoadImgTips();
            mPresenter.onAddMarkFinished();
        }
    }

    private void showSaveSpaceSuccessGuide() {
        SpaceSaveSuccessDialogFragment spaceSaveSuccessGuideDialogFragment = new SpaceSaveSuccessDialogFragment();
        spaceSaveSuccessGuideDialogFragment.setDismissListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the success guide was shown, so onDismiss and onChangeSpaceSuccess
                // do not show it again.
                FastStorePrefUtils.setSaveSpaceSuccessGuideShown();
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        spaceSaveSuccessGuideDialogFragment.show(supportFragmentManager, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakeMorePhotoFinish(Event.TakeMorePhotoCompletedEvent event) {
        // These flags are set before closing, so the next preview instance scrolls to the added
        // photos and treats the album as modified.
        isByTakeMore = true;
        MarkPreviewEditManager.getEditManager().hasModify = true;
        MarkPreviewEditManager.getEditManager().takeMorePhotoModify = true;
        closePage();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakeMorePhotoFinish(Event.PanelPageEditCompletedEvent event) {
        // Only this instance's pageFrom changes; ORIGIN_FROM keeps the first origin.
        pageFrom = PAGE_FROM_TAKE_PHOTO;
    }

    private void hideAllView(boolean toHiden) {
        int childCount = llMarkpreviewContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only MarkPreItemView children get toggled; other children are skipped.
            if (llMarkpreviewContainer.getChildAt(i) instanceof MarkPreItemView) {
                MarkPreItemView child = (MarkPreItemView) llMarkpreviewContainer.getChildAt(i);
                child.hideAllMark(toHiden);
            }
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.loadBitmap(defaultIv, pageFrom);
        }
    };

    private OnClickListener mCloseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.closePreviewPage(ORIGIN_FROM);
        }
    };

    private OnClickListener mTakeMorePhotoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.takeMorePhoto(imgListId, pageFrom);
        }
    };

    private OnClickListener mHideMarkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon's selected state is the source of truth, copied into the static flag and
            // then applied to every item.
            mHideIcon.setSelected(!mHideIcon.isSelected());
            mHideIconIsOpen = mHideIcon.isSelected();
            hideAllView(mHideIconIsOpen);
        }
    };

    private OnClickListener mSaveMarkListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The trace event depends on origin; panel origin logs none but still uploads.
            if (ORIGIN_FROM == PAGE_FROM_MY_MARK) {
                EventTraceLog.onTracePoint101();
            } else if (ORIGIN_FROM == PAGE_FROM_TAKE_PHOTO) {
                EventTraceLog.onSaveSpaceClick();
            }
            mPresenter.uploadNoteInfo();
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the presenter decides whether to confirm or close.
        mPresenter.closePreviewPage(ORIGIN_FROM);
    }

    @Override
    public void onDeleteSpace() {
        EventTraceLog.onTracePoint99();
        // A new confirmation fragment is used each time, not tracked in mSubmitTipsFragment; its
        // confirm button asks the presenter to delete, and success comes back through
        // onDeleteAlbumSuccess.
        final SubmitTipsFragment submitTipsFragment = new SubmitTipsFragment();
        submitTipsFragment.setTips("\u786e\u5b9a\u5220\u9664\u8be5\u6587\u4ef6");
        submitTipsFragment.setLeftButtonText("\u53d6\u6d88");
        submitTipsFragment.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTipsFragment.dismiss();
            }
        });
        submitTipsFragment.setRightButtonText("\u786e\u5b9a\u5220\u9664");
        submitTipsFragment.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //**删除文件**
                mPresenter.onDeleteAlbum();
            }
        });

        submitTipsFragment.show(this.getSupportFragmentManager(), null);
    }

    @Override
    public void onChangeAlbumSpace() {
        // Opens the space chooser in the save-success mode.
        onChangeAlbumSpaceClick(ChooseSpaceView.TYPE_SAVE_SPACE_SUCCESS);
    }

    @Override
    public void onChangeAlbumSpaceClick(final int showType) {
        // albumId and spaceId are read now, before the 500 ms delay that lets the more menu close
        // before the chooser opens.
        if (mMoreFunctionsView != null) {
            mMoreFunctionsView.dismiss();
        }
        Handler mHandler = new Handler(Looper.getMainLooper());
        final String albumId = MarkPreviewEditManager.getEditManager().albumId;
        final String spaceId = MarkPreviewEditManager.getEditManager().spaceId;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MarkPreviewActivity.this.mChooseSpaceView.setShowType(showType);
                MarkPreviewActivity.this.mChooseSpaceView.show(albumId, spaceId);
            }
        }, 500);
    }

    @Override
    public void onDismiss() {
        // The chooser's dismissal shows the save-success guide only until it has been recorded as
        // shown.
        if (!FastStorePrefUtils.getSaveSpaceSuccessGuideShown()) {
            showSaveSpaceSuccessGuide();
        }
    }

    @Override
    public void onChangeSpaceSuccess() {
        // The first time, the delayed success guide is shown and hasModify is left as it is; later
        // successes just clear hasModify.
        if (!FastStorePrefUtils.getSaveSpaceSuccessGuideShown()) {
            onShowUploadSuccessDialog();
        } else {
            MarkPreviewEditManager.getEditManager().hasModify = false;
        }
    }

    private View.OnClickListener mMoreViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new menu is built on each tap and kept in mMoreFunctionsView, so
            // onChangeAlbumSpaceClick can dismiss it.
            mMoreFunctionsView = new MoreFunctionsView(MarkPreviewActivity.this);
            mMoreFunctionsView.setOnMoreActionListener(MarkPreviewActivity.this);
            mMoreFunctionsView.show(MarkPreviewActivity.this, MarkPreviewEditManager.getEditManager().spaceId);
        }
    };

    @Override
    public void onOrientationChanged(int orientation) {
        // -2 means no reading yet; the first callback only records the orientation. Example: first
        // 0, then 90 differs, so the screen unlocks to sensor and stops listening, which makes
        // this a one-shot.
        if (preOri == -2) {
            preOri = orientation;// 首次重力拖动只赋值,不做处理
        }
        if (preOri != orientation) {
            MarkConfig.INIT_CONFIGCHANGED = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mOrientationDetector.unregisterOrientationListener(this);
            mOrientationDetector.disable();
        }
    }

    /**
     * Starts at the sentinel -2, which the first orientation callback replaces.
     */
    private int preOri = -2;
}
