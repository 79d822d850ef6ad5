/*
 * Drives the camera preview page UI: it reacts to permission results, camera callbacks, AR toolbar
 * taps and the close, album and finish buttons, and hands captured images on to the marking pages
 * through ImageDataHolder. start() reads the launch extras and registers on EventBus, and
 * destroy() unregisters. The cache proxy is injected through setCacheImageProxy, and several paths
 * use it without a null check, so it has to be set before they run. mFrom decides which tip texts
 * show and which finish flow runs. mIsTakeFinishEndingState gates repeat finish clicks and
 * thumbnail updates until the page resumes.
 */
package com.baidu.eduai.faststore.preview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.album.AlbumCtr;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.markpanel.PanelActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewActivity;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.PreviewPageContract;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.BitmapUtil;
import com.baidu.eduai.faststore.utils.ClickUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.faststore.utils.SysSettingJumpUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewUiPresenter extends PreviewPageContract.PreviewOperationPresenter
        implements PermissionPresenter.PermissionCheckListener, ArPreviewCameraPresenter.ICameraStateCallback {

    /**
     * Caps captured plus album-picked images; with 95 already counted, the album is opened
     * allowing 4 more.
     */
    private static final int PIC_LIMIT = 99; // 最大拍照数量为99
    private CacheImagePresenter.CacheImageProxy mCacheImageProxy;
    private PreviewPageContract.View mViewProxy;
    /**
     * Holds the display rotation read in start(), then the latest value from onOrientationChanged.
     */
    private int mLastRotation;
    /**
     * Edge length in pixels of the square thumbnail, converted from 35dp in start() and used for
     * both width and height.
     */
    private int mThumbnailWH;
    /**
     * Launch source read from the extras in start(); the note source picks its own tip texts and
     * single-or-batch marking, and other sources also count the images already stored under the
     * list id.
     */
    private int mFrom;
    private Bundle mExtras;
    private WindowManager mWm;
    /**
     * Stays false until the first runtime request is made; after that, a denied permission with no
     * rationale leads to the settings tips instead of another request.
     */
    private boolean mFirstCheckPermission = false;
    /**
     * Set once a finish click passes its checks, blocking further finish clicks and thumbnail
     * updates; only onPageResume clears it, and onPageStop reads it to reset the note-source UI.
     */
    private volatile boolean mIsTakeFinishEndingState = false;
    /**
     * Camera facing from the last onSwitchCamera, passed along with every tips update.
     */
    private boolean mCurrentIsFrontCamera = false;

    public PreviewUiPresenter(Context context, PreviewPageContract.View viewProxy) {
        super(context);
        mViewProxy = viewProxy;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void start() {
        // mExtras must be read before mFrom, which comes from it; the same bundle is later read
        // again by getTakeCacheSize.
        mLastRotation = mWm.getDefaultDisplay().getRotation();
        mExtras = mViewProxy.getExtrasData();
        mFrom = mExtras.getInt(PreviewActivity.KEY_FROM_SOURCE);
        // Registration lets the @Subscribe methods below receive events on the main thread;
        // destroy() undoes it.
        EventBus.getDefault().register(this);
        mThumbnailWH = DensityUtil.dip2px(mContext, 35.0F);
        // The note source starts with one tip text and every other source with a second one.
        if (mFrom == PreviewActivity.NOTE_PAGE_SOURCE) {
            mViewProxy.showPreviewTipsView(mContext.getString(R.string.ea_ft_preview_take_tips), mCurrentIsFrontCamera);
        } else {
            mViewProxy.showPreviewTipsView(mContext.getString(R.string.ea_ft_preview_take_tips2), mCurrentIsFrontCamera);
        }
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPageResume() {
        Logger.i("--->>>PreviewUiPresenter onPageResume...");
        // Clearing here re-enables finish clicks and thumbnail updates when the user comes back
        // from a marking page.
        mIsTakeFinishEndingState = false;
        // With nothing cached on the note source, the first tip is shown again; the cache proxy is
        // dereferenced here when mFrom is the note source.
        if (mFrom == PreviewActivity.NOTE_PAGE_SOURCE && mCacheImageProxy.getCacheImageCount() == 0) {
            mViewProxy.showPreviewTipsView(mContext.getString(R.string.ea_ft_preview_take_tips), mCurrentIsFrontCamera);
        }
    }

    @Override
    protected void onPageStop() {
        Logger.i("--->>>PreviewUiPresenter onPageStop...");
        // A stop after a finish click from the note source hides the thumbnail and restores the
        // first tip, so returning shows a fresh page; the other sources close the page on finish
        // instead.
        if (mIsTakeFinishEndingState && mFrom == PreviewActivity.NOTE_PAGE_SOURCE) {
            resetUiInitState();
        }
    }

    @Override
    public void onPermissionResult(int result, List<String> needPermissions) {
        // The result is ignored while the view reports a fragment back handler.
        if (mViewProxy.getFragmentBackHandler() == null) {
            // Only results 1 and 3 are handled; any other value does nothing.
            if (result == 3 || result == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When a permission was already requested once and now is neither granted nor
                    // has a rationale to show, the user gets a tips fragment whose button
                    // dismisses it and opens the app's detail settings page.
                    if (needSetPermissionTips() && mFirstCheckPermission) {
                        mViewProxy.showSettingPermissionTipsFragment(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 关闭提示并跳转到应用设置页
                                mViewProxy.dismissSettingPermissionTipsFragment();
                                SysSettingJumpUtil.jumpSettingAppDetailPage(mContext);
                            }
                        });
                    } else {
                        // First pass: mark the request as made and ask for the listed permissions
                        // through the activity with the shared request code, so mContext must be a
                        // FragmentActivity.
                        mFirstCheckPermission = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissionArr = new String[needPermissions.size()];
                            needPermissions.toArray(permissionArr);
                            ((FragmentActivity) mContext).requestPermissions(permissionArr,
                                    PermissionPresenter.REQUEST_CODE_PERMISSION);
                        }
                    }
                } else {
                    // Below API 23 there is no runtime request, so the settings tips are shown
                    // directly.
                    mViewProxy.showSettingPermissionTipsFragment(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 关闭提示并跳转到应用设置页
                            mViewProxy.dismissSettingPermissionTipsFragment();
                            SysSettingJumpUtil.jumpSettingAppDetailPage(mContext);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRejectPermission(int result, List<String> needPermissions) {
        // Rejections with result 1 or 3 always lead to the settings tips; other values are
        // ignored.
        if (result == 1 || result == 3) {
            mViewProxy.showSettingPermissionTipsFragment(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭提示并跳转到应用设置页
                    mViewProxy.dismissSettingPermissionTipsFragment();
                    SysSettingJumpUtil.jumpSettingAppDetailPage(mContext);
                }
            });
        }
    }

    @Override
    public void onTakeFinishClick() {
        // ClickUtil debounces rapid taps, and the ending flag stops a second run while the first
        // one's navigation is under way.
        if(!ClickUtil.isFastClick() && !mIsTakeFinishEndingState) {
            // With nothing captured, a toast is shown and the flag stays false, so the user can
            // retry.
            if (mCacheImageProxy == null || mCacheImageProxy.getCacheImageCount() == 0) {
                ShowToastUtil.showToast(mContext, "无拍照内容，请重试...");
                return;
            }
            mIsTakeFinishEndingState = true;
            Bundle extras = mViewProxy.getExtrasData();
            // A missing list id gets the current time in milliseconds as a fresh key, so the new
            // captures are stored under a new list.
            String imageId = extras.getString("image_list_id");
            if (TextUtils.isEmpty(imageId)) {
                imageId = "" + System.currentTimeMillis();
            }
            // Previously stored images under this key come first and the new captures are
            // appended: 2 stored plus 3 cached saves 5.
            ArrayList<ImageInfoFd> oldImageInfoFds = ImageDataHolder.getInstance().getData(imageId, false);
            if (oldImageInfoFds == null) {
                oldImageInfoFds = new ArrayList<>();
            }
            oldImageInfoFds.addAll(mCacheImageProxy.getCacheImageFd());
            ImageDataHolder.getInstance().saveData(imageId, oldImageInfoFds);
            // Falls back to the note source when the extras carry no source key.
            int from = extras.getInt(PreviewActivity.KEY_FROM_SOURCE, PreviewActivity.NOTE_PAGE_SOURCE);
            switch (from) {
                case PreviewActivity.NOTE_PAGE_SOURCE:
                    // The id is written back into the extras bundle that is passed to the next
                    // page.
                    extras.putString("image_list_id", imageId);
                    // The count includes older stored images, so one stored image plus one new
                    // capture goes to the batch page.
                    if (oldImageInfoFds.size() == 1) {
                        // 进入单张图片打标页面
                        PanelActivity.startPanelActivity(mContext, PanelActivity.PAGE_FROM_TAKE_PHOTO, extras);
                    } else {
                        // 进入多张图片批量打标页面
                        MarkPreviewActivity.startMarkPreviewActivity(mContext,
                                MarkPreviewActivity.PAGE_FROM_TAKE_PHOTO, extras);
                    }
                    // 拍摄完成
                    EventTraceLog.onTracePoint94(oldImageInfoFds.size());
                    break;
                // Edit and list sources open the batch page, post TakeMorePhotoCompletedEvent and
                // close this page.
                case PreviewActivity.EDIT_PAGE_SOURCE:
                case PreviewActivity.LIST_PAGE_SOURCE:
                    MarkPreviewActivity.startMarkPreviewActivity(mContext,
                            MarkPreviewActivity.PAGE_FROM_TAKE_PHOTO, extras);
                    Event.TakeMorePhotoCompletedEvent takeMorePhotoCompletedEvent = new Event.TakeMorePhotoCompletedEvent();
                    EventBus.getDefault().post(takeMorePhotoCompletedEvent);
                    mViewProxy.closePage();
                    EventTraceLog.onTracePoint96();
                    break;
                default:
                    break;
            }
            // Posted for every source once the checks pass, including unknown sources that start
            // no page.
            EventBus.getDefault().post(new Event.PreviewTakeFinishClickEvent());
        }
    }

    /**
     * 复位到初始化状态
     */
    private void resetUiInitState() {
        // Hides the thumbnail and count and restores the first note-source tip text.
        mViewProxy.dismissTakeFinishView();
        mViewProxy.showPreviewTipsView(mContext.getString(R.string.ea_ft_preview_take_tips), mCurrentIsFrontCamera);
    }

    @Override
    public void onCloseViewClick() {
        // With nothing captured the page closes at once; otherwise a dialog offers cancel, which
        // only dismisses, or continue, which dismisses and closes.
        if (mCacheImageProxy == null || mCacheImageProxy.getCacheImageCount() == 0) {
            mViewProxy.closePage();
        } else {
            mViewProxy.showSubmitTipsFragment(mContext.getString(R.string.ea_ft_preview_close_tips),
                    mContext.getString(R.string.ea_ft_cancel),
                    mContext.getString(R.string.ea_ft_continue_close),
                    true, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 弹出提示框,点击取消关闭提示框
                            mViewProxy.dismissSubmitTipsFragment();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 弹出提示框,点击继续关闭,直接关闭相机页面
                            mViewProxy.dismissSubmitTipsFragment();
                            mViewProxy.closePage();
                        }
                    });
        }
    }

    @Override
    public void onAlbumViewClick() {
        // The count includes images stored under the list id for non-note sources; at 99 or more a
        // one-button notice is shown, and its button clears the tip text.
        if (getTakeCacheSize() >= PIC_LIMIT) {
            mViewProxy.showSubmitTipsFragment(mContext.getString(R.string.ea_ft_preview_take_tips4), "",
                    mContext.getString(R.string.ea_ft_ikonw), false, true,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 弹出提示框,点击我知道了后关闭提示框
                            mViewProxy.dismissSubmitTipsFragment();
                            mViewProxy.showPreviewTipsView("", mCurrentIsFrontCamera);
                        }
                    });
        } else {
            // 点击跳转相册
            EventTraceLog.onTracePoint107();
            // The remaining quota is passed to the album; with 90 counted it allows 9, and the
            // selection comes back under REQUEST_CODE_PREVIEW_ALBUM_SELECTED.
            new AlbumCtr().enterAlbum((Activity) mContext,
                    CacheImagePresenter.REQUEST_CODE_PREVIEW_ALBUM_SELECTED, PIC_LIMIT - getTakeCacheSize());
        }
    }

    @Override
    public void onArFilterViewClick() {
        // Tapping the same AR button again hides its panel, and a tap on another AR button shows
        // that button's panel; the trace point is logged either way.
        if (mViewProxy.arToolkitViewShown(PreviewPageContract.View.AR_FILTER_VIEW)) {
            mViewProxy.hiddenArToolkitView();
        } else {
            mViewProxy.showArToolkitView(PreviewPageContract.View.AR_FILTER_VIEW);
        }
        // ar 滤镜
        EventTraceLog.onTracePoint115();
    }

    @Override
    public void onArCaseViewClick() {
        // Same toggle as the filter button, for the case panel.
        if (mViewProxy.arToolkitViewShown(PreviewPageContract.View.AR_CASE_VIEW)) {
            mViewProxy.hiddenArToolkitView();
        } else {
            mViewProxy.showArToolkitView(PreviewPageContract.View.AR_CASE_VIEW);
        }
        // ar 道具
        EventTraceLog.onTracePoint113();
    }

    @Override
    public void onArBeautyViewClick() {
        // Same toggle as the filter button, for the beauty panel.
        if (mViewProxy.arToolkitViewShown(PreviewPageContract.View.AR_BEAUTY_VIEW)) {
            mViewProxy.hiddenArToolkitView();
        } else {
            mViewProxy.showArToolkitView(PreviewPageContract.View.AR_BEAUTY_VIEW);
        }
        // ar 美化
        EventTraceLog.onTracePoint117();
    }

    /**
     * 判断缓存照片的数量
     */
    private int getTakeCacheSize() {
        // For non-note sources the list stored under the launch id is added: 10 cached plus 40
        // stored gives 50.
        int size = mCacheImageProxy.getCacheImageCount();
        if (mFrom != PreviewActivity.NOTE_PAGE_SOURCE) {
            String imageId = mExtras.getString("image_list_id");
            if (!TextUtils.isEmpty(imageId)) {
                ArrayList<ImageInfoFd> imageInfoFds = ImageDataHolder.getInstance().getData(imageId, true);
                if (imageInfoFds != null) {
                    size += imageInfoFds.size();
                }
            }
        }
        return size;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Stores the value as received.
        mLastRotation = orientation;
    }

    @Override
    public void onFlashChanged(int flashState) {
        mViewProxy.setFlashViewState(flashState);
    }

    @Override
    public void onTakePictureStarting() {
        // 当拍照开始时，显示Cover动画，模拟效果
        mViewProxy.showTakeCoverAnimator();
    }

    @Override
    public void onTakePictureFinished(ImageInfoFd imageInfoFd) {
        // 当拍照结束后，更新缩略图状态
        if (imageInfoFd != null && !mIsTakeFinishEndingState) {
                // A null image is skipped, and after a finish click late captures no longer touch
                // the thumbnail.
                showPreviewThumbnailState(imageInfoFd);
            }
    }

    @Override
    public void onSwitchCamera(boolean isFrontCamera) {
        mCurrentIsFrontCamera = isFrontCamera;
        // The tips view is refreshed for the new facing, and a switch to the front camera sets the
        // flash view to state 0.
        mViewProxy.showPreviewTipsView(isFrontCamera);
        if(isFrontCamera) {
            mViewProxy.setFlashViewState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumSelectedCompleted(Event.PreviewAlbumSelectedCompletedEvent event) {
        Logger.i("---->>>PreviewUiPresenter###PreviewAlbumSelectedCompletedEvent");
        // Shows the last cached image as the thumbnail after an album pick; the value is
        // dereferenced, so it must be non-null.
        showPreviewThumbnailState(mCacheImageProxy.getLastImageFd());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveAlbumSuccess(Event.UpdateNoteSuccessEvent event) {
        // Only logs; no UI changes.
        Logger.i("---->>>PreviewUiPresenter###onSaveAlbumSuccess");
    }

    private void showPreviewThumbnailState(ImageInfoFd imageInfoFd) {
        // The badge shows only the cached count, not older stored images; the bitmap is scaled to
        // the 35dp square.
        mViewProxy.showTakeFinishView(mCacheImageProxy.getCacheImageCount(),
                BitmapUtil.getImageThumbnail(imageInfoFd.getData(), mThumbnailWH, mThumbnailWH));
        // The note source switches to its after-capture tip.
        if (mFrom == PreviewActivity.NOTE_PAGE_SOURCE) {
            mViewProxy.showPreviewTipsView(mContext.getString(R.string.ea_ft_preview_take_tips1), mCurrentIsFrontCamera);
        }
    }

    /**
     * Swaps 90 and 270 and returns any other value unchanged, so 0 stays 0 and 180 stays 180.
     */
    private int getAdapterRotation(int rotation) {
        // 对于反向横向拍摄做兼容处理
        if(rotation == 90) {
            rotation = 270;
        } else if(rotation == 270) {
            rotation = 90;
        }
        return rotation;
    }

    private boolean needSetPermissionTips() {
        // Each flag is true when the permission is granted or a rationale can still be shown;
        // camera granted and storage denied with a rationale makes all three true, so the method
        // returns false.
        boolean camera = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity)mContext,
                android.Manifest.permission.CAMERA);
        boolean readSd = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity)mContext,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean writeSd = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity)mContext,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.i("---->>>needSetPermissionTips camera:" + camera
                + " readSd:" + readSd + " writeSd:" + writeSd);
        // True when any one of the three missing permissions has no rationale to show; a granted
        // one is not counted.
        return !camera || !readSd || !writeSd;
    }

    /**
     * The presenter does not create the cache proxy itself; the caller supplies it here.
     */
    public void setCacheImageProxy(CacheImagePresenter.CacheImageProxy proxy) {
        mCacheImageProxy = proxy;
    }
}
