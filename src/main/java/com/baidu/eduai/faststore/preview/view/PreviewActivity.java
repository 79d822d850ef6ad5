/*
 * Hosts the camera preview screen: it binds the capture, flash, album, camera-switch and AR
 * controls, and forwards every click, lifecycle step, permission result and activity result to a
 * PreviewPagePresenter. The presenter calls back through the PreviewPageContract.View methods to
 * update the UI: capture flash, thumbnail badge, flash icon, tips dialog and the AR bottom panels.
 * One FrameLayout holds at most one AR panel at a time (filter, face-case sticker or beauty). Each
 * panel is built lazily and then reused. A CameraOrientationDetector feeds device rotation to the
 * presenter and to OrientationAnimationOperation, which turns the controls and any open tips
 * dialog to match.
 */
package com.baidu.eduai.faststore.preview.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ar.face.FaceAr;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.preview.CameraOrientationDetector;
import com.baidu.eduai.faststore.preview.OrientationAnimationOperation;
import com.baidu.eduai.faststore.preview.PreviewPageContract;
import com.baidu.eduai.faststore.preview.adapter.ArFilterStyleAdapter;
import com.baidu.eduai.faststore.preview.ar.draw.PreviewView;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;
import com.baidu.eduai.faststore.preview.model.ArFilterResInfo;
import com.baidu.eduai.faststore.preview.presenter.PreviewPagePresenter;
import com.baidu.eduai.faststore.utils.NotchUtil;
import com.baidu.eduai.faststore.utils.ShowTipsUtil;
import com.baidu.eduai.faststore.view.SubmitTipsFragment;
import com.baidu.eduai.logger.Logger;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 *  相机预览页面
 */
public class PreviewActivity extends BizActivity implements PreviewPageContract.View,
        CameraOrientationDetector.IOrientationListener{

    /**
     * Extra key under which startPreviewActivity stores the caller's source code; finish() reads
     * it back to pick the exit animation.
     */
    public static final String KEY_FROM_SOURCE = "from_source";
    /**
     * finish() tests for this value only; EDIT_PAGE_SOURCE, LIST_PAGE_SOURCE and any other value
     * all get the right-to-left exit animation.
     */
    public static final int NOTE_PAGE_SOURCE = 1;
    public static final int EDIT_PAGE_SOURCE = 2;
    public static final int LIST_PAGE_SOURCE = 3;

    private PreviewView mCameraPreview;
    private ImageView mCloseView;
    private ImageView mFlashView;
    private ImageView mAlbumEnterView;
    private Button mTakePicView;
    private View mTakeFinishView;
    private View mCameraConvertView;
    private View mArFilterClickView;
    private View mArCaseClickView;
    private View mArBeautyClickView;
    private FrameLayout mArBottomContainer;
    private TextView mPreviewTipsView;
    private ArFilterListView mArFilterBottomView;
    private ArFaceCaseStickerView mArFaceCaseStickerBottomView;
    private ArBeautyView mArBeautyBottomView;
    private PreviewPageContract.Presenter mPresenter;
    /**
     * Single tips dialog instance. It is created on first show and set to null on dismiss, so the
     * next show builds a new one.
     */
    private SubmitTipsFragment mSubmitTipsFragment;
    /**
     * Back-key handler consulted first by onKeyDown; it points at the tips fragment while that
     * fragment exists and is null otherwise.
     */
    private IFragmentBackHandler mCurrentFragmentBackHandler;
    private CameraOrientationDetector mOrientationDetector;
    private OrientationAnimationOperation mOrientationAnimationOperation;

    /**
     * Overlay whose alpha is pulsed by mTakeCoverAlphaAnimator to give a brief flash when a
     * picture is taken.
     */
    private View mTakeCoverView;
    private ObjectAnimator mTakeCoverAlphaAnimator;

    /**
     * Scale animators that grow the finish/thumbnail container from 0 to full size; they are built
     * once in init and replayed on every capture.
     */
    private ObjectAnimator mThumbnailScaleXAnimator;
    private ObjectAnimator mThumbnailScaleYAnimator;
    private TextView mPicCountView;
    private RoundedImageView mLastPicThumbnailView;

    /**
     * The context must be a FragmentActivity, because it is cast to one to apply the enter
     * animation. A null bundle is replaced by an empty one so the source code can always be
     * stored.
     */
    public static void startPreviewActivity(Context context, int fromChoosePage, Bundle bundle) {
        Intent intent = new Intent(context, PreviewActivity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(KEY_FROM_SOURCE, fromChoosePage);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((FragmentActivity)(context)).overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
    }

    /**
     * Order matters. init must find the views before OrientationAnimationOperation receives them,
     * and initData creates the presenter. The presenter is told the page is created only after the
     * orientation detector exists, because showSubmitTipsFragment and onOrientationChanged both
     * use the detector.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ea_faststore_preview_layout);
        init();
        initData();

        mOrientationAnimationOperation = new OrientationAnimationOperation(this);
        mOrientationAnimationOperation.setAnimationView(mFlashView, mTakeFinishView,
                mPreviewTipsView, mAlbumEnterView, mCameraConvertView,
                mArFilterClickView, mArCaseClickView, mArBeautyClickView);

        mOrientationDetector = new CameraOrientationDetector(this);
        // The listener is registered before enable() so the first reported orientation already
        // reaches onOrientationChanged.
        mOrientationDetector.registerOrientationListener(this);
        mOrientationDetector.enable();

        mPresenter.dispatchPageCreate();
    }

    /**
     * Looks up all views and wires each control to its presenter callback. The listeners read
     * mPresenter only when clicked, so it can still be null here; initData assigns it right after.
     */
    private void init() {
        mCameraPreview =  findViewById(R.id.ea_ft_preview);
        mCloseView =  findViewById(R.id.ea_ft_preview_close);
        mFlashView =  findViewById(R.id.ea_ft_preview_flash);
        mAlbumEnterView =  findViewById(R.id.ea_ft_preview_album_icon);
        mTakeFinishView =  findViewById(R.id.ea_ft_preview_finish_container);

        mPicCountView =  findViewById(R.id.ea_ft_take_pic_count);

        mLastPicThumbnailView =  findViewById(R.id.ea_ft_last_take_thumbnai);
        mPreviewTipsView =  findViewById(R.id.ea_ft_preview_take_tips);
        mTakePicView =  findViewById(R.id.ea_ft_take_picture);
        mTakeCoverView =  findViewById(R.id.ea_ft_take_cover);

        mCameraConvertView =  findViewById(R.id.ea_ft_preview_camera_convert);
        mArFilterClickView =  findViewById(R.id.ea_ft_preview_camera_ar_filter);
        mArCaseClickView =  findViewById(R.id.ea_ft_preview_camera_ar_case);
        mArBeautyClickView =  findViewById(R.id.ea_ft_preview_camera_ar_beauty);
        mArBottomContainer =  findViewById(R.id.ea_ft_preview_ar_container);


        mFlashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onFlashClick(v);
            }
        });
        mAlbumEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onAlbumViewClick();
            }
        });
        mTakePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onTakePicClick();
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCloseViewClick();
            }
        });
        mTakeFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onTakeFinishClick();
            }
        });
        mCameraConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCameraConvertViewClick();
            }
        });
        mArFilterClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onArFilterViewClick();
            }
        });
        mArCaseClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onArCaseViewClick();
            }
        });
        mArBeautyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onArBeautyViewClick();
            }
        });

        // Tapping the preview only closes an open AR panel; the tap does nothing while no panel is
        // shown.
        mCameraPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArBottomContainer.isShown()) {
                    hiddenArToolkitView();
                }
            }
        });
        // Alpha runs 0 to 0.3 and back to 0 over 100 ms, so the overlay ends transparent after
        // each shot.
        mTakeCoverAlphaAnimator = ObjectAnimator.ofFloat(mTakeCoverView, "alpha", 0f, 0.3f, 0f);
        mTakeCoverAlphaAnimator.setDuration(100);

        mThumbnailScaleXAnimator = ObjectAnimator.ofFloat(mTakeFinishView, "scaleX", 0f, 1f);
        mThumbnailScaleYAnimator = ObjectAnimator.ofFloat(mTakeFinishView, "scaleY", 0f, 1f);
        mThumbnailScaleXAnimator.setDuration(100);
        mThumbnailScaleYAnimator.setDuration(100);

        if (NotchUtil.hasCutout()) {

        }
    }

    /**
     * The activity is passed to the presenter twice, presumably as both context and contract view,
     * and start() runs before any lifecycle dispatch.
     */
    private void initData() {
        mPresenter = new PreviewPagePresenter(this, this, null);
        mPresenter.start();
    }

    /**
     * 展示需要权限的提示框
     */
    @Override
    public void showSettingPermissionTipsFragment(View.OnClickListener settingClickListener) {
        // Only the right button is shown, and its click is delegated to the given listener; the
        // left text is empty and hidden.
        showSubmitTipsFragment(getString(R.string.ea_ft_need_perm_tips), "",
                getString(R.string.ea_ft_go_setting), false, true,
                null, settingClickListener);
    }

    /**
     * 隐藏权限提示框
     */
    @Override
    public void dismissSettingPermissionTipsFragment() {
        dismissSubmitTipsFragment();
    }

    @Override
    public IFragmentBackHandler getFragmentBackHandler() {
        return mCurrentFragmentBackHandler;
    }

    /**
     * May be called off the UI thread, so the work is posted with runOnUiThread; when the caller
     * is already on the UI thread, it runs at once.
     */
    @Override
    public void showTakeFinishView(final int picCount, final Bitmap lastThum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is concatenated into a String because setText(int) would treat the
                // number as a resource id.
                mPicCountView.setText("" + picCount);
                mLastPicThumbnailView.setImageBitmap(lastThum);
                mTakeFinishView.setVisibility(View.VISIBLE);
                // Tag 0 records that the container should be visible;
                // setBottomTakeViewVisible(true) restores it only when the tag is 0.
                mTakeFinishView.setTag(0);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(mThumbnailScaleXAnimator).with(mThumbnailScaleYAnimator);
                // The set's 100 ms duration applies to both child animators, so they scale X and Y
                // together from 0 to 1.
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        });

    }

    @Override
    public void dismissTakeFinishView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTakeFinishView.setVisibility(View.GONE);
                // Tag View.GONE is not 0, so reopening the bottom bar after an AR panel keeps the
                // container hidden.
                mTakeFinishView.setTag(View.GONE);
            }
        });
    }

    @Override
    public void showTakeCoverAnimator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTakeCoverAlphaAnimator.start();
            }
        });
    }

    @Override
    public void showPreviewTipsView(String tips, boolean isFrontCamera) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void showPreviewTipsView(boolean isFrontCamera) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public Bundle getExtrasData() {
        // The extras carry KEY_FROM_SOURCE plus any bundle given to startPreviewActivity; they are
        // null only if no extras were attached.
        Intent intent = getIntent();
        return intent.getExtras();
    }

    /**
     * 关闭页面
     */
    @Override
    public void closePage() {
        finish();
    }

    /**
     * 显示提交提示框
     */
    @Override
    public void showSubmitTipsFragment(String tipsStr, String leftStr, String rightStr,
                                        boolean showLeftButton, boolean showRightButton,
                                        View.OnClickListener onLeftClickListener,
                                        View.OnClickListener onRightClickListener) {
        // The fragment is created once and kept as the back handler until
        // dismissSubmitTipsFragment clears both references.
        if (mSubmitTipsFragment == null) {
            mSubmitTipsFragment = SubmitTipsFragment.newInstance();
            mCurrentFragmentBackHandler = mSubmitTipsFragment;
        }

        // The dialog is set up and shown only when the activity is still alive and the fragment is
        // not already added; a repeat call while the dialog is showing changes no text or
        // listeners.
        if (!isActivityDead() && !mSubmitTipsFragment.hasAdd()) {
            int rotationV = mOrientationDetector.getLastOrientation();
            // -1 means the detector has not reported an orientation yet, so the display's current
            // rotation is used instead.
            if (rotationV == -1){
                rotationV = getWindowManager().getDefaultDisplay().getRotation();
            }
            // getAdapterRotation swaps 90 and 270, so a reported 90 rotates the dialog by 270.
            mSubmitTipsFragment.setRotation(getAdapterRotation(rotationV));

            mSubmitTipsFragment.setTips(tipsStr);
            mSubmitTipsFragment.setLeftButtonText(leftStr);
            mSubmitTipsFragment.setRightButtonText(rightStr);
            mSubmitTipsFragment.setLeftButtonVisible(showLeftButton);
            mSubmitTipsFragment.setRightButtonVisible(showRightButton);
            mSubmitTipsFragment.setLeftClickListener(onLeftClickListener);
            mSubmitTipsFragment.setRightClickListener(onRightClickListener);

            ShowTipsUtil.showDialogFragment(getSupportFragmentManager(),
                    mSubmitTipsFragment);
        }
        // Runs even when nothing was shown, so the layer view state is reset on every call.
        mOrientationAnimationOperation.resetSubmitTipsLayerView();
    }

    /**
     * 关闭提交提示框
     */
    @Override
    public void dismissSubmitTipsFragment() {
        if (mSubmitTipsFragment != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state, for example when the presenter reacts during onStop.
            mSubmitTipsFragment.dismissAllowingStateLoss();
            // The back handler is cleared only if it still refers to this fragment, so a handler
            // set some other way is left in place.
            if (mSubmitTipsFragment == mCurrentFragmentBackHandler) {
                mCurrentFragmentBackHandler = null;
            }
            mSubmitTipsFragment = null;
        }
    }

    @Override
    public ViewGroup getArBottomContainer() {
        return mArBottomContainer;
    }

    /**
     * Every known panel type also hides the capture, album and finish controls; an unknown type
     * changes nothing.
     */
    @Override
    public void showArToolkitView(int actionType) {
        switch (actionType) {
            case AR_FILTER_VIEW:
                showArFilterView();
                setBottomTakeViewVisible(false);
                break;
            case AR_CASE_VIEW:
                showArFaceCaseStickerBottomView();
                setBottomTakeViewVisible(false);
                break;
            case AR_BEAUTY_VIEW:
                showArBeautyView();
                setBottomTakeViewVisible(false);
                break;
            default:

                break;
        }
    }

    /**
     * Returns true only when the container is shown (isShown also requires every ancestor to be
     * visible) and the requested panel is currently a child of it; a panel never created gives
     * false.
     */
    @Override
    public boolean arToolkitViewShown(int actionType) {
        boolean result = false;
        if (mArBottomContainer.isShown()) {
            switch (actionType) {
                case AR_FILTER_VIEW:
                    if (mArFilterBottomView == null) {
                    } else {
                        if (mArBottomContainer.indexOfChild(mArFilterBottomView) == -1) {

                        } else {
                            result = true;
                        }
                    }
                    break;
                case AR_CASE_VIEW:
                    if (mArFaceCaseStickerBottomView == null) {
                    } else {
                        if (mArBottomContainer.indexOfChild(mArFaceCaseStickerBottomView) == -1) {

                        } else {
                            result = true;
                        }
                    }
                    break;
                case AR_BEAUTY_VIEW:
                    if (mArBeautyBottomView == null) {
                    } else {
                        if (mArBottomContainer.indexOfChild(mArBeautyBottomView) == -1) {

                        } else {
                            result = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * The filter panel is created on first use with its item listener and reused afterwards. The
     * container is reduced to just this panel: if it already holds this panel as its only child it
     * is left alone, otherwise it is cleared and the panel added. For example, with the beauty
     * panel showing, childCount is 1 and that child is not the filter panel, so the container is
     * cleared and the filter panel added.
     */
    private void showArFilterView() {
        if (mArFilterBottomView == null) {
            mArFilterBottomView = new ArFilterListView(this);
            mArFilterBottomView.setOnItemClickListener(new ArFilterStyleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ArFilterResInfo resInfo) {
                    mPresenter.onArFilterItemClick(resInfo);
                }
            });
        }
        int childCount = mArBottomContainer.getChildCount();
        if (childCount > 0) {
            if (childCount == 1) {
                View currentChild = mArBottomContainer.getChildAt(0);
                if (mArFilterBottomView != currentChild) {
                    mArBottomContainer.removeAllViews();
                    mArBottomContainer.addView(mArFilterBottomView);
                }
            } else {
                mArBottomContainer.removeAllViews();
                mArBottomContainer.addView(mArFilterBottomView);
            }
        } else {
            mArBottomContainer.addView(mArFilterBottomView);
        }
        mArBottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same single-child swap as showArFilterView. The beauty listener passes each type/progress
     * change straight to the presenter.
     */
    private void showArBeautyView() {
        if (mArBeautyBottomView == null) {
            mArBeautyBottomView = new ArBeautyView(this);
            mArBeautyBottomView.setBeautyChangedListener(new ArBeautyView.OnBeautyChangeListener() {
                @Override
                public void onBeautyProgressChanged(FaceAr.FaceBeautyType beautyType, float progress) {
                    mPresenter.onBeautyProgressChanged(beautyType, progress);
                }
            });
        }
        int childCount = mArBottomContainer.getChildCount();
        if (childCount > 0) {
            if (childCount == 1) {
                View currentChild = mArBottomContainer.getChildAt(0);
                if (mArBeautyBottomView != currentChild) {
                    mArBottomContainer.removeAllViews();
                    mArBottomContainer.addView(mArBeautyBottomView);
                }
            } else {
                mArBottomContainer.removeAllViews();
                mArBottomContainer.addView(mArBeautyBottomView);
            }
        } else {
            mArBottomContainer.addView(mArBeautyBottomView);
        }
        mArBottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same single-child swap as the other panels. Here, on every show after the first, onShown()
     * is also called on the reused sticker panel before it is attached.
     */
    private void showArFaceCaseStickerBottomView() {
        if (mArFaceCaseStickerBottomView == null) {
            mArFaceCaseStickerBottomView = new ArFaceCaseStickerView(this);
            mArFaceCaseStickerBottomView.setFaceStickerChangeListener(new ArFaceCaseStickerView.OnFaceStickerChangeListener() {
                @Override
                public void onMaskClicked(ArFaceCaseResInfo arFaceCaseResInfo) {
                    mPresenter.onMaskClicked(arFaceCaseResInfo);
                }
            });
        } else {
            mArFaceCaseStickerBottomView.onShown();
        }
        int childCount = mArBottomContainer.getChildCount();
        if (childCount > 0) {
            if (childCount == 1) {
                View currentChild = mArBottomContainer.getChildAt(0);
                if (mArFaceCaseStickerBottomView != currentChild) {
                    mArBottomContainer.removeAllViews();
                    mArBottomContainer.addView(mArFaceCaseStickerBottomView);
                }
            } else {
                mArBottomContainer.removeAllViews();
                mArBottomContainer.addView(mArFaceCaseStickerBottomView);
            }
        } else {
            mArBottomContainer.addView(mArFaceCaseStickerBottomView);
        }
        mArBottomContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenArToolkitView() {
        // Only the container is hidden; the panel stays its child, so arToolkitViewShown returns
        // false until the container is visible again.
        mArBottomContainer.setVisibility(View.GONE);
        setBottomTakeViewVisible(true);
    }

    /**
     * Each sticker callback below is ignored while the sticker panel has never been opened.
     */
    @Override
    public void onChangeCase() {
        if (mArFaceCaseStickerBottomView != null) {
            mArFaceCaseStickerBottomView.setSelected(true);
        }
    }

    @Override
    public void onShowArStickerDownLoadSucceed(ArFaceCaseResInfo mResInfo, boolean isSucceed) {
        if (mArFaceCaseStickerBottomView != null) {
            mArFaceCaseStickerBottomView.setResDownloadState(mResInfo, isSucceed);
        }
    }

    @Override
    public void onShowArStickerDownLoading(ArFaceCaseResInfo mResInfo) {
        if (mArFaceCaseStickerBottomView != null) {
            mArFaceCaseStickerBottomView.showCaseDonwnLoadingView(mResInfo);
        }
    }

    @Override
    public void onRefreshArStickerView() {
        if (mArFaceCaseStickerBottomView != null) {
            mArFaceCaseStickerBottomView.refreshStickerView();
        }
    }

    /**
     * When hiding, the finish container is forced GONE without touching its tag, so its earlier
     * state survives the AR panel session.
     */
    private void setBottomTakeViewVisible(boolean visible) {
        if (visible) {
            // the finish view's tag holds the visibility it had before being hidden
            Object tag = mTakeFinishView.getTag();
            // A null tag (no capture yet) or View.GONE (after dismissTakeFinishView) both keep the
            // container hidden.
            mTakeFinishView.setVisibility((tag != null && (Integer)tag == 0) ? View.VISIBLE : View.GONE);
        } else {
            mTakeFinishView.setVisibility(View.GONE);
        }

        mAlbumEnterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTakePicView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * isDestroyed is checked as well as isFinishing, because a fragment transaction on a destroyed
     * activity would throw.
     */
    private boolean isActivityDead() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.d("---->>PreviewActivity onConfigurationChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then notifies the presenter of the
        // matching page state.
        mPresenter.dispatchPageStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("---->>PreviewActivity onResume");
        mPresenter.dispatchPageResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("---->>PreviewActivity onPause");
        mPresenter.dispatchPagePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("---->>PreviewActivity onStop");
        mPresenter.dispatchPageStop();
    }

    @Override
    protected void onDestroy() {
        // The detector is unregistered and disabled so no orientation callback reaches a destroyed
        // page; the presenter gets the destroy event before its own destroy().
        super.onDestroy();

        mOrientationDetector.unregisterOrientationListener(this);
        mOrientationDetector.disable();

        mPresenter.dispatchPageDestroy();
        mPresenter.destroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Picks the exit animation from the source stored by startPreviewActivity: the note page
        // gets the push-in/out pair, every other source gets the right-to-left pair.
        if (getIntent().getExtras().getInt(KEY_FROM_SOURCE) == NOTE_PAGE_SOURCE) {
            overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
        } else {
            overridePendingTransition(R.anim.ea_faststore_push_in_from_right, R.anim.ea_faststore_push_out_from_left);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is handled here; repeats and other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mCurrentFragmentBackHandler != null) {
                // An open tips dialog gets the first chance to consume Back.
                if (mCurrentFragmentBackHandler.onBackPressed()) {
                    return true;
                }
            }
            // With no fragment on the back stack, Back is treated as the close button so the
            // presenter decides how to leave, rather than the activity finishing directly.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                mPresenter.onCloseViewClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("--->>>PreviewActivity onRequestPermissionsResult requestCode:" + requestCode);
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("--->>>PreviewActivity onActivityResult requestCode:" + requestCode);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The state is stored in the view's tag. Only state 4 shows the open icon; 0 and every other
     * value show the off icon.
     */
    @Override
    public void setFlashViewState(int flashState) {
        mFlashView.setTag(flashState);
        switch (flashState) {
            case 0:
                mFlashView.setImageResource(R.drawable.ea_faststore_preview_flash_off);
                break;
            case 4:
                mFlashView.setImageResource(R.drawable.ea_faststore_preview_flash_open);
                break;
            default:
                mFlashView.setImageResource(R.drawable.ea_faststore_preview_flash_off);
                break;
        }
    }

    @Override
    public PreviewView getPreview() {
        return mCameraPreview;
    }

    @Override
    public void setPresenter(PreviewPageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View getView() {
        return null;
    }

    /**
     * The presenter is notified first. If a tips dialog exists, its root view is then handed to
     * the animation operation so it turns along with the on-screen controls.
     */
    @Override
    public void onOrientationChanged(int orientationDegree) {
        Logger.i("--->>>onOrientationChanged orientation:" + orientationDegree);
        mPresenter.onOrientationChanged(orientationDegree);
        if (mSubmitTipsFragment != null) {
            mOrientationAnimationOperation.setAnimationSubmitTipsLayerView(mSubmitTipsFragment.getRootView());
        }
        mOrientationAnimationOperation.onOrientationChanged(orientationDegree);
    }

    // swaps 90 and 270 degrees, other values are returned unchanged
    private int getAdapterRotation(int rotationV){
        if (rotationV == 90){
            rotationV = 270;
        } else if (rotationV == 270){
            rotationV = 90;
        }
        return rotationV;
    }
}
