/*
 * Drives the mark-preview screen: it loads a note's pages, saves them to a knowledge space, and
 * deletes, closes or extends the album. Pages come from the note-detail service (entry 1) or from
 * the edit manager's local images (entries 2 and 3); each page becomes a MarkPreItemView once
 * Glide decodes its file. Saving checks login, finds a space if needed, builds one AlbumUploadInfo
 * per current image plus one per deleted id, and hands them to AlbumUploadManager.
 * MarkPreviewEditManager's singleton and MarkPreviewActivity's static fields hold the shared
 * state, and clearData resets both when the page closes. start registers the context with
 * EventBus, and destroy unregisters it and releases the network loader.
 */
package com.baidu.eduai.faststore.markpreview.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.IDataStateCallback;
import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.data.upload.AlbumUploadInfo;
import com.baidu.eduai.faststore.data.upload.AlbumUploadManager;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumAssembleRspInfo;
import com.baidu.eduai.faststore.markpanel.PanelActivity;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.markpreview.MarkPreviewActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewContract;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.markpreview.view.MarkPreItemView;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.presenter.ArPreviewCameraPresenter;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.LoginActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.NetUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.utility.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zhihu.matisse.compress.ImageCompressUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarkPreviewPresenter implements MarkPreviewContract.Presenter {

    /**
     * The uploadNoteInfo login branch casts this to MarkPreviewActivity, so it must be that
     * activity whenever an upload can start while logged out.
     */
    private Context mContext;

    private FastStoreDataRepository mDataRepository;

    /**
     * Filled only by getLatestSpaceId, and read by checkOpenChooseSpace after an upload that began
     * outside any space.
     */
    private ArrayList<UserSpaceInfo.UserSpace> spaceList;

    /**
     * The space getLatestSpaceId picked from spaceList; when it is null the upload falls back to
     * the edit manager's space id.
     */
    private UserSpaceInfo.UserSpace latestSpaceInfo;

    private MarkPreviewContract.View mViewProxy;

    /**
     * Rebuilt by each uploadAlbumToSpace call and passed to stopUpload; it stays null until the
     * first upload.
     */
    private ArrayList<AlbumUploadInfo> albumUploadInfos;

    /**
     * Created only on the My-note path in doNoteInfoDetails, so destroy checks it for null before
     * releasing it.
     */
    private MarkPreImageLoader markPreImageLoader;

    /**
     * Number of images in the last note-detail response.
     */
    private int mNetImgCount;
    /**
     * Key for ImageDataHolder and the edit manager. It is read from the "image_list_id" extra only
     * while empty, and a network load later overwrites it with its generated id.
     */
    private String imageListId;

    /**
     * Shared by both legs of startScrollGuide; each frame passes the animator's current pixel
     * offset to the view.
     */
    ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (Integer) animation.getAnimatedValue();
            mViewProxy.scrollGuide(animatedValue);
        }
    };

    /**
     * Keeps the context for resources, toasts and Glide, and takes the repository singleton used
     * by every network call here.
     */
    public MarkPreviewPresenter(Context activity, MarkPreviewContract.View view) {
        mContext = activity;
        mViewProxy = view;
        // 初始化
        mDataRepository = FastStoreDataRepository.getInstance();
    }

    @Override public void start() {
        // Registers the context rather than the presenter, so destroy must unregister that same
        // object.
        EventBus.getDefault().register(mContext);
    }

    @Override public void destroy() {
        EventBus.getDefault().unregister(mContext);
        if (markPreImageLoader != null) {
            markPreImageLoader.onDestory();
        }
    }


    /**
     * pageFrom picks the source: 1 loads from the note-detail service, 2 returns from the paint
     * page, 3 follows the camera's finish. Any other value shows the loading tips and nothing
     * else. Only the network path uses imageView, to post its results back to the UI thread.
     */
    @Override public void loadBitmap(ImageView imageView, int pageFrom) {

        Intent intent = mViewProxy.getPreIntent();
        // Read only while empty, so an id set by a finished network load is not replaced by the
        // intent's value.
        if (TextUtils.isEmpty(imageListId)) {
            imageListId = intent.getStringExtra("image_list_id");
        }
        mViewProxy.showLoadImgTips();
        // 图片加载
        switch (pageFrom) {
        case 1:
            // 从Mynote入口进入预览页
            doFromMyNoteList(imageView);
            break;

        case 2:
            // 从paint进入预览页
            MarkPreviewEditManager.getEditManager().initEditData(imageListId, MarkPreviewEditManager.getEditManager().getJsons(),
                    MarkPreviewEditManager.getEditManager().getBitmapIds());

            // initEditData runs first with the edit manager's own jsons and bitmap ids, so the
            // lists read in initFromLocal match imageListId.
            initFromLocal(pageFrom, imageListId);
            break;
        case 3:
            // 相机点击完成进入预览页
            initFromLocal(pageFrom, imageListId);
            break;
        default:
            break;
        }
    }

    /**
     * The image list and the json list are parallel by index, so jsons must be at least as long as
     * the images or get throws. Each image gets its notes parsed from json and is drawn through
     * addMarkPreView with the path strategy and an empty bitmap id. The imageId argument is not
     * read.
     */
    private void initFromLocal(int pageFrom, String imageId) {
        ArrayList<ImageInfoFd> imageInfoFds = MarkPreviewEditManager.getEditManager().getImgListById();
        ArrayList<String> jsons = MarkPreviewEditManager.getEditManager().getJsons();
        // A null list draws nothing, and the view is never told a length.
        if (imageInfoFds != null) {
            int bitmapSize = imageInfoFds.size();
            // Sizes the view's slots before any Glide decode finishes; decodes may finish in any
            // order, and the index passed along places each one.
            mViewProxy.initMarkItemViewLength(bitmapSize);
            switch (pageFrom) {
            case 2:
            case 3:
                for (int i = 0; i < bitmapSize; i++) {
                    ImageInfoFd info = imageInfoFds.get(i);
                    String jsonStr = jsons.get(i);
                    List<NoteDetailInfo.NoteInfo> noteInfos = MarkHelper.jsonToInfos(jsonStr);
                    initDetialInfos(noteInfos);
                    addMarkPreView(MarkPreImageLoader.LoadStrategy.STRATEGY_PATH, info, noteInfos, bitmapSize, i, "");

                    // "[]" is an empty mark array, so only pages with at least one mark make the
                    // hide-all icon appear.
                    if (!TextUtils.isEmpty(jsonStr) && !"[]".equals(jsonStr)) {
                        mViewProxy.showHideAllMarkIcon();
                    }
                }
            default:
                break;
            }
        }
    }

    /**
     * The other three view calls run at once, while the guide check waits 500 ms on a Handler
     * bound to the calling thread's Looper, so this must be called on a thread that has one.
     */
    public void onAddMarkFinished() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                mViewProxy.isShowPreviewGuide();
            }
        }, 500);
        mViewProxy.isAddPhotoScrollBottom();
        mViewProxy.isHideAllMark();
        mViewProxy.initSaveOrMoreBtn();
    }

    /**
     * 复制NoteInfo及其点数据
     */

    private void initDetialInfos(List<NoteDetailInfo.NoteInfo> infos) {
        // jsonToInfos may yield null for a page without marks; that returns at once.
        if (infos == null) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {
            NoteDetailInfo.NoteInfo info = infos.get(i);
            NoteDetailInfo.NoteInfo cloneInfo = (NoteDetailInfo.NoteInfo) info.clone();

            ArrayList<LineBean.LinePoint> newlinePoints = new ArrayList<>();
            // A note whose points list is null throws here.
            ArrayList<LineBean.LinePoint> points = cloneInfo.points;
            for (int j = 0; j < points.size(); j++) {
                LineBean.LinePoint linePoint = points.get(j);
                // j always equals the new list's current size, so add(j, …) appends and keeps the
                // points in order.
                newlinePoints.add(j, new LineBean.LinePoint(linePoint.x, linePoint.y));
            }
            cloneInfo.points = newlinePoints;
        }
    }

    /**
     * A logged-in user gets the upload dialog and then either a space lookup or a direct upload.
     * Otherwise the login page opens, and onLoginMessage calls this again once the account is
     * verified.
     */
    @Override public void uploadNoteInfo() {
        UserInfo userInfo = UserContext.getUserInfo();
        if (userInfo != null && userInfo.isLogin) {
            mViewProxy.showUploadDialog();
            // 未在知识空间中时先获取最近的知识空间，否则直接保存到当前知识空间
            if (!MarkPreviewEditManager.getEditManager().isExistInSpace()) {
                getLatestSpaceId();
            } else {
                String spaceId = MarkPreviewEditManager.getEditManager().spaceId;
                String spaceName = MarkPreviewEditManager.getEditManager().spaceName;
                uploadAlbumToSpace(spaceId, spaceName);
            }
            // Stops the logged-in path from also opening the login page.
            return;
        }
        LoginActivity.startSelf((MarkPreviewActivity) mContext, "activity_from_panel");
    }

    /**
     * Builds the upload batch in index order, one record per current bitmap, then adds delete
     * records. For example, bitmap ids ["a", "", ""] and delete ids ["x", ""] give three upload
     * records plus one delete record (four in all), because the empty delete id is skipped.
     */
    private void uploadAlbumToSpace(String spaceId, String spaceName) {
        Intent markIntent = mViewProxy.getPreIntent();
        MarkPreviewEditManager editManager = MarkPreviewEditManager.getEditManager();
        albumUploadInfos = new ArrayList<>();

        if (TextUtils.isEmpty(imageListId)) {
            imageListId = markIntent.getStringExtra("image_list_id");
        }
        // 上传新增的图片
        for (int i = 0; i < editManager.getBitmapSize(); i++) {
            AlbumUploadInfo albumUploadInfo = new AlbumUploadInfo();
            // ImageDataHolder's list for imageListId must hold at least getBitmapSize entries in
            // the same order as the bitmap ids.
            albumUploadInfo.imageInfoFd = ImageDataHolder.getInstance().getData(imageListId, true).get(i);
            albumUploadInfo.imageId = editManager.getBitmapIds().get(i);
            // An empty spaceId means no space was picked (getLatestSpaceId found none), so the
            // edit manager's own space id is used.
            albumUploadInfo.spaceId = TextUtils.isEmpty(spaceId) ? editManager.spaceId : spaceId;
            albumUploadInfo.spaceName = spaceName;
            albumUploadInfo.albumId = editManager.albumId;
            albumUploadInfo.ext = editManager.getJsonByIndex(i);
            // 实际的image_id 如果上传底图，这里做为底层依赖，需要更新ImageId的List
            if (TextUtils.isEmpty(albumUploadInfo.imageId)) {
                editManager.updateUploadedImageId(albumUploadInfo);
            }
            albumUploadInfos.add(albumUploadInfo);
        }
        // 删除已经上传的图片
        if (editManager.getDeleteIds().size() > 0) {
            ArrayList<AlbumUploadInfo> deleteInfos = new ArrayList<>();
            for (int i = 0; i < editManager.getDeleteIds().size(); i++) {
                String deleteImgId = editManager.getDeleteIds().get(i);
                if (!TextUtils.isEmpty(deleteImgId)) {
                    AlbumUploadInfo albumUploadInfo = new AlbumUploadInfo();
                    albumUploadInfo.imageId = deleteImgId;
                    // -1 turns the record into a delete for an image already on the server, so it
                    // needs no file or ext.
                    albumUploadInfo.imageOperationState = -1;
                    albumUploadInfo.spaceName = spaceName;
                    albumUploadInfo.spaceId = TextUtils.isEmpty(spaceId) ? editManager.spaceId : spaceId;
                    albumUploadInfo.albumId = editManager.albumId;
                    deleteInfos.add(albumUploadInfo);
                }
            }
            albumUploadInfos.addAll(deleteInfos);
        }

        // Read before the upload starts; the success callback uses this value to choose between
        // the guide dialog and the space chooser.
        final boolean isExistInSpace = MarkPreviewEditManager.getEditManager().isExistInSpace();

        AlbumUploadManager albumUploadManager = AlbumUploadManager.getManager();
        albumUploadManager.startUpload(albumUploadInfos, new IDataStateCallback<UploadAlbumAssembleRspInfo>() {
            @Override
            public void onLoadedStop(UploadAlbumAssembleRspInfo data) {
                // A stopped upload is reported like a failed one.
                showSaveError();
            }

            @Override
            public void onLoadedSuccess(UploadAlbumAssembleRspInfo data) {
                // Success clears the compression utility's stored images, records a trace point
                // for the page the flow began on, and marks the guide upload as done when this is
                // the guide album. It then posts UpdateNoteSuccessEvent for other subscribers.
                ImageCompressUtil.getInstance().clearCompressedImages();

                if (MarkPreviewActivity.ORIGIN_FROM == MarkPreviewActivity.PAGE_FROM_MY_MARK) {
                    EventTraceLog.onTracePoint102();
                } else if (MarkPreviewActivity.ORIGIN_FROM == MarkPreviewActivity.PAGE_FROM_TAKE_PHOTO) {
                    EventTraceLog.onSaveSpaceSuccess();
                }
                if (MarkPreviewEditManager.getEditManager().isGuideAlbum) {
                    FastStorePrefUtils.saveNoteGuideUpload();
                }
                Event.UpdateNoteSuccessEvent updateNoteEvent = new Event.UpdateNoteSuccessEvent();
                EventBus.getDefault().post(updateNoteEvent);
                // An album already in a space only gets the optional guide dialog; a new one may
                // be offered a choice of space.
                if (isExistInSpace) {
                    checkOpenGuideDialog();
                } else {
                    checkOpenChooseSpace();
                }
            }

            @Override public void onLoadedFailed(UploadAlbumAssembleRspInfo data) {
                showSaveError();
            }
        });
    }

    /**
     * 获取最后看到的知识空间id
     *
     */
    private void getLatestSpaceId() {
        // Asks for the user's spaces with getSpaceList(0) and picks the latest one. If there is
        // none, it uploads with empty id and name so uploadAlbumToSpace falls back to the edit
        // manager's values. A failed lookup ends as a save error and nothing is uploaded.
        mDataRepository.getUserSpaceList(new ILoadDataCallback<DataResponseInfo<UserSpaceInfo>>() {
            @Override public void onLoadedSuccess(DataResponseInfo<UserSpaceInfo> data) {
                spaceList = data.data.getSpaceList(0);
                latestSpaceInfo = data.data.getLatestSpace(spaceList);
                if (latestSpaceInfo != null) {
                    // Concatenating with "" turns the space id into the String the upload record
                    // needs.
                    uploadAlbumToSpace(latestSpaceInfo.spaceId + "", latestSpaceInfo.name);
                } else {
                    uploadAlbumToSpace("", "");
                }
            }

            @Override public void onLoadedFailed(DataResponseInfo<UserSpaceInfo> data) {
                showSaveError();
            }
        });
    }

    /**
     * Always closes the upload dialog first. It shows the network-error text when there is no
     * network and the fixed save-failed text otherwise.
     */
    private void showSaveError() {
        mViewProxy.closeUploadDialog();
        if (!NetUtil.isNetworkAvailable(mContext)) {
            ShowToastUtil.showToast(mContext,
                    mContext.getString(com.baidu.eduai.educloud_faststore.R.string.ea_ft_network_error));
            return;
        }
        ShowToastUtil.showToast(mContext, "保存失败");
    }

    /**
     * Relies on spaceList having been filled by getLatestSpaceId earlier in the same save. With no
     * spaces left it takes the same path as an album already in a space.
     */
    private void checkOpenChooseSpace() {
        // 如果没有知识空间了，就不弹窗了
        if (spaceList.size() > 0) {
            stopUploadLoading();
            mViewProxy.onChangeAlbumSpace();
        } else {
            checkOpenGuideDialog();
        }
    }

    /**
     * 保存成功是否弹出引导dialog
     */
    private void checkOpenGuideDialog() {
        stopUploadLoading();
        boolean saveSpaceSuccessGuideShown = FastStorePrefUtils.getSaveSpaceSuccessGuideShown();
        if (!saveSpaceSuccessGuideShown) {
            mViewProxy.onShowUploadSuccessDialog();
        }
    }

    /**
     * 关闭loading动画
     */
    private void stopUploadLoading() {
        mViewProxy.closeUploadDialog();
        ShowToastUtil.showToast(mContext, formatSaveSpaceSuccessToast(MarkPreviewEditManager.getEditManager().spaceName));
    }

    /**
     * An empty name becomes "体验空间". A name ending in "空间" (space) uses the suffix template, so
     * "数学空间" takes save_space_toast_with_space_suffix while "数学" takes save_space_toast; the
     * chosen template is then formatted with the name.
     */
    private String formatSaveSpaceSuccessToast(String spaceName) {

        if (TextUtils.isEmpty(spaceName)) {
            spaceName = "体验空间";
        }
        Resources resources = mContext.getResources();
        String content;
        boolean isSpaceNameWithSpaceEnd = spaceName.endsWith("空间");
        if (isSpaceNameWithSpaceEnd) {
            content =
                    resources.getString(com.baidu.eduai.educloud_faststore.R.string.save_space_toast_with_space_suffix);
        } else {
            content = resources.getString(com.baidu.eduai.educloud_faststore.R.string.save_space_toast);
        }
        return String.format(content, spaceName);
    }

    /**
     * Runs on the main thread and restarts the save only once the account is verified; any other
     * login event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(Event.UserLoginEvent loginEvent) {
        if (UserContext.isAccountVerified()) {
            uploadNoteInfo();
        }
    }

    /**
     * Records a trace point, then blocks the camera when the image count equals
     * ArPreviewCameraPresenter.MAX_IMAGE. In that case the tip has only a right button, which just
     * dismisses it. Otherwise the camera page opens with imgKeyId so new shots join the same list.
     */
    @Override
    public void takeMorePhoto(String imgKeyId, int pageFrom) {
        EventTraceLog.onTracePoint95();
        // 判断图片的总数 超过上限 弹tips
        if (MarkPreviewEditManager.getEditManager().getBitmapSize() == ArPreviewCameraPresenter.MAX_IMAGE) {
            mViewProxy.showMarkPreviewTips(mContext.getString(com.baidu.eduai.educloud_faststore.R.string.ea_ft_preview_take_tips4), "", mContext
                    .getString(com.baidu.eduai.educloud_faststore.R.string.ea_ft_ikonw), false, true, null,
                    new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            mViewProxy.dismissMarkPreviewCloseTips();
                        }
                    });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("image_list_id", imgKeyId);
            // 跳转到相机页面
            PreviewActivity.startPreviewActivity(mContext, PreviewActivity.LIST_PAGE_SOURCE, bundle);
        }
    }


    /**
     * Unsaved edits open the confirm dialog; otherwise the page closes and all shared state is
     * reset.
     */
    @Override
    public void closePreviewPage(final int pageFrom) {
        // 判断是否有修改，如果有修改弹出tips
        boolean isModify = MarkPreviewEditManager.getEditManager().hasModify();
        if (isModify) {
            // 展示tips
            showCloseDialogChose(pageFrom);
        } else {
            mViewProxy.closePage();
            MarkPreviewActivity.ORIGIN_FROM = 0;
            clearData();
        }
    }


    /**
     * These flags are static or live on the edit manager singleton and outlast the activity, so
     * they must be reset here or the next preview inherits them.
     */
    @Override public void clearData() {
        // 退出页面后清空所有状态
        MarkPreviewEditManager.getEditManager().isMakepreviewFromGuide = false;
        MarkPreviewActivity.mHideIconIsOpen = false;
        MarkPreviewActivity.ORIGIN_FROM = 0;
        MarkPreviewEditManager.getEditManager().clearData();
    }

    /**
     * Page 1 offers give-up on the left, which closes and clears, and save on the right, which
     * starts uploadNoteInfo. Page 2 offers cancel on the left, which only dismisses, and
     * continue-close on the right, which closes and clears.
     */
    private void showCloseDialogChose(final int page) {

        int tipContent = com.baidu.eduai.educloud_faststore.R.string.ea_ft_panel_close_tips;
        int btnLeft = com.baidu.eduai.educloud_faststore.R.string.cancel;
        int btnRight = com.baidu.eduai.educloud_faststore.R.string.ea_ft_continue_close;
        if (page == 1) {
            tipContent = com.baidu.eduai.educloud_faststore.R.string.ea_ft_mark_perview_close_tips;
            btnLeft = com.baidu.eduai.educloud_faststore.R.string.ea_ft_mark_perview_close_give_up_tips;
            btnRight = com.baidu.eduai.educloud_faststore.R.string.ea_ft_panel_save_btn;
        } else if (page == 2) {
            tipContent = com.baidu.eduai.educloud_faststore.R.string.ea_ft_panel_close_tips;
            btnLeft = com.baidu.eduai.educloud_faststore.R.string.cancel;
            btnRight = com.baidu.eduai.educloud_faststore.R.string.ea_ft_continue_close;
        }
        mViewProxy.showMarkPreviewTips(mContext.getString(tipContent), mContext.getString(btnLeft), mContext
                .getString(btnRight), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (page == 2) {
                    // 继续编辑
                    mViewProxy.dismissMarkPreviewCloseTips();
                } else {
                    // 放弃编辑
                    mViewProxy.dismissMarkPreviewCloseTips();
                    mViewProxy.closePage();
                    MarkPreviewActivity.ORIGIN_FROM = 0;
                    clearData();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用户点击右侧按钮时要区分来源
                if (page == 2) {
                    mViewProxy.dismissMarkPreviewCloseTips();
                    mViewProxy.closePage();
                    MarkPreviewActivity.ORIGIN_FROM = 0;
                    clearData();
                } else {
                    // 保存
                    mViewProxy.dismissMarkPreviewCloseTips();
                    uploadNoteInfo();
                }
            }
        });
    }

    /**
     * Passes the tapped page's list id, total, index and bitmap id to the panel, plus the intent's
     * spaceId, so the panel can edit that one page. pageFrom is not read.
     */
    @Override
    public void clickMarkPreviewEmptySpace(int pageFrom, String imgListId, int bitmapSize, int index, String bitmapId) {
        Bundle bundle = new Bundle();
        bundle.putString("image_list_id", imgListId);
        bundle.putInt("bitmap_size", bitmapSize);
        bundle.putInt("bitmap_index", index);
        bundle.putString("bitmap_id", bitmapId);
        String spaceId = mViewProxy.getPreIntent().getStringExtra("spaceId");
        bundle.putString("spaceId", spaceId);
        // 从预览页进入画笔页 为pagefrom 1
        PanelActivity.startPanelActivity(mContext, PanelActivity.PAGE_FROM_PREVIEW, bundle);
    }

    @Override public void clickMarkPreviewAnnotationSpace(String msg) {
        mViewProxy.showMarkAnnotationShowView(msg);
    }

    /**
     * Passes the batch built by the last uploadAlbumToSpace call.
     */
    @Override public void stopUpload() {
        // 正在上传时BACKKEY或者关闭Dialog 需要停止上传
        AlbumUploadManager.getManager().stopUpload(albumUploadInfos);
    }

    /**
     * A guide album (the intent's "isGuide" extra) is deleted only locally: it records a trace
     * point, saves the guide-delete preference and runs the usual success steps with no network
     * call. Any other album is deleted through the repository, and a failure only shows a toast.
     */
    @Override public void onDeleteAlbum() {
        // 删除时根据是否为引导流程要做不同处理
        String albumId = MarkPreviewEditManager.getEditManager().albumId;
        boolean isGuideAlbum = mViewProxy.getPreIntent().getBooleanExtra("isGuide", false);
        String spaceId = MarkPreviewEditManager.getEditManager().spaceId;
        if (isGuideAlbum) {
            deleteGuideAlbum();
            return;
        }
        mDataRepository.deleteAlbum(albumId, spaceId, new ILoadDataCallback<DataResponseInfo<Object>>() {
            @Override public void onLoadedSuccess(DataResponseInfo<Object> data) {
                EventTraceLog.onTracePoint100();
                handleDeleteSuccess();
            }

            @Override public void onLoadedFailed(DataResponseInfo<Object> data) {
                ShowToastUtil.showToast(mContext, mContext.
                        getString(com.baidu.eduai.educloud_faststore.R.string.ea_delete_album_failure_toast));
            }
        });
    }


    /**
     * Posts UpdateNoteSuccessEvent so subscribers refresh, then toasts and tells the view the
     * album is gone.
     */
    private void handleDeleteSuccess() {
        Event.UpdateNoteSuccessEvent updateNoteEvent = new Event.UpdateNoteSuccessEvent();
        EventBus.getDefault().post(updateNoteEvent);
        ShowToastUtil.showToast(mContext, mContext.
                getString(com.baidu.eduai.educloud_faststore.R.string.ea_delete_album_success_toast));
        mViewProxy.onDeleteAlbumSuccess();
    }

    private void deleteGuideAlbum() {
        EventTraceLog.onTracePoint100();
        FastStorePrefUtils.saveNoteGuideDelete();
        handleDeleteSuccess();
    }

    /**
     * Plays a two-leg nudge. The first leg runs 0 to +15 dp (converted to pixels by DensityUtil)
     * over 500 ms after a 300 ms delay. On its end a second animator runs 0 to −15 dp over 500 ms
     * after 100 ms, and then the guide is hidden. Both legs feed the shared listener, so the view
     * receives absolute offsets from each leg's own zero.
     */
    @Override
    public void startScrollGuide() {

        ValueAnimator mValueAnimator = ValueAnimator.ofInt(0, DensityUtil.dip2px(mContext, 15));
        mValueAnimator.addUpdateListener(listener);
        mValueAnimator.setDuration(500);
        mValueAnimator.setStartDelay(300);
        mValueAnimator.start();
        // Attached after start(), but the 300 ms start delay means the end callback cannot fire
        // before the listener is in place.
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator vReverse = ValueAnimator.ofInt(0, -DensityUtil.dip2px(mContext, 15));
                // 相反地回去
                vReverse.addUpdateListener(listener);
                vReverse.setDuration(500);
                vReverse.setStartDelay(100);
                vReverse.start();
                vReverse.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        mViewProxy.hideScrollGuide();
                    }
                });
            }
        });
    }

    /**
     * Takes albumId and spaceId from the intent extras. Success hands the response to
     * doNoteInfoDetails; failure logs the error code and message and shows the load-failed tips.
     */
    private void doFromMyNoteList(final ImageView imageView) {
        String albumId = mViewProxy.getPreIntent().getStringExtra("albumId");
        String spaceId = mViewProxy.getPreIntent().getStringExtra("spaceId");
        mDataRepository.getNoteDetail(albumId, spaceId, new ILoadDataCallback<DataResponseInfo<NoteDetailInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<NoteDetailInfo> data) {
                doNoteInfoDetails(data, imageView);
            }

            @Override public void onLoadedFailed(DataResponseInfo<NoteDetailInfo> data) {
                Logger.e("获取详情接口失败:" + data.error + "\t" + data.errmsg);
                mViewProxy.showLoadImgFaildTips();
            }
        });

    }

    /**
     * Posts the single-picture album id, then stores the note's space and album ids in the edit
     * manager so later saves and deletes use them.
     */
    private void doNoteInfoDetails(DataResponseInfo<NoteDetailInfo> data, final ImageView imageView) {
        NoteDetailInfo noteDetailInfo = data.data;
        updateSinglePictureAlbumId(noteDetailInfo.album_id);
        // Generated once per detail load from the current time. It keys the loader's images and
        // later becomes imageListId.
        String imgId = System.currentTimeMillis() + "";
        MarkPreviewEditManager.getEditManager().spaceId = noteDetailInfo.space_id;
        MarkPreviewEditManager.getEditManager().albumId = noteDetailInfo.album_id;

        List<NoteDetailInfo.ImageListBean> imageList = noteDetailInfo.image_list;
        // A null image list stops here before anything is drawn or sized.
        if (imageList == null) {
            return;
        }
        mNetImgCount = imageList.size();
        // Zero images create no loader, so destroy has nothing to release.
        if (mNetImgCount > 0) {
            mViewProxy.initMarkItemViewLength(mNetImgCount);
            markPreImageLoader = new MarkPreImageLoader(mContext, mNetImgCount, imageList, imgId);
            // 设置监听
            for (int i = 0; i < mNetImgCount; i++) {
                NoteDetailInfo.ImageListBean imageListBean = imageList.get(i);
                // The CDN address wins unless it is empty; for example, cdn_url "" with bos_url
                // "b" loads "b".
                String s = TextUtils.isEmpty(imageListBean.image_info.cdn_url) ? imageListBean.image_info.bos_url
                        : imageListBean.image_info.cdn_url;
                // Set once per image, before that image's download starts, so a fast download finds
                // it. Completion runs on the ImageView's UI thread through post().
                markPreImageLoader.setmMarkPreImageLoadListener(new IMarkPreImageLoadListener() {
                    @Override public void onLoadPreImageComplete(final MarkPreImageLoader.LoadStrategy loadStrategy) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // 根据标注的数据
                                ArrayList<ImageInfoFd> imageInfoFds = MarkPreviewEditManager.getEditManager()
                                        .getImgListById();
                                ArrayList<String> jsons = MarkPreviewEditManager.getEditManager().getJsons();

                                // Reads the edit manager's lists when the completion runs, so the
                                // items drawn reflect whatever those lists hold at that moment.
                                // Null image entries are skipped.
                                for (int i = 0; i < MarkPreviewEditManager.getEditManager().getBitmapSize(); i++) {
                                    ImageInfoFd info = imageInfoFds.get(i);
                                    String jsonStr = jsons.get(i);
                                    List<NoteDetailInfo.NoteInfo> noteInfos = MarkHelper.jsonToInfos(jsonStr);
                                    if (!TextUtils.isEmpty(jsonStr) && !"[]".equals(jsonStr)) {
                                        mViewProxy.showHideAllMarkIcon();
                                    }
                                    initDetialInfos(noteInfos);
                                    // The loader's ids must line up by index with the edit
                                    // manager's image list.
                                    String bitmapId = markPreImageLoader.ids.get(i);
                                    if (info != null) {
                                        addMarkPreView(loadStrategy, info, noteInfos, MarkPreviewEditManager
                                                .getEditManager().getBitmapSize(), i, bitmapId);
                                    }
                                }
                                EventBus.getDefault().post(new Event.PanelPageEditCompletedEvent());

                                // Storing the generated id lets later loadBitmap and upload calls
                                // find these images, since both read the intent only while
                                // imageListId is empty.
                                imageListId = imgId;
                                mViewProxy.initNetImageListId(imgId);
                            }
                        });

                    }

                    @Override
                    public void onLoadPreImageFailed() {
                        mViewProxy.showLoadImgFaildTips();
                    }
                });
                markPreImageLoader.loadPreImageFromNetByUrl(s, i);
            }
        }
    }

    /**
     * 网络重新，拿到albumID，需要更新单张之前的albumID
     *
     * @param albumId
     */
    private void updateSinglePictureAlbumId(String albumId) {
        // 如果不为-1，说明为单张
        int clickIndex = MarkPreviewEditManager.getEditManager().clickNoteIndex;
        if (clickIndex != -1) {
            Event.SinglePictureAutoMountEvent event = new Event.SinglePictureAutoMountEvent();
            event.albumId = albumId;
            event.index = clickIndex;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Each call makes a new item view and has Glide decode the file at the image's source path
     * asynchronously. Only a successful decode passes the view on, through onLoadedPreImg.
     * loadStrategy is not read.
     */
    public void addMarkPreView(final MarkPreImageLoader.LoadStrategy loadStrategy, final ImageInfoFd imageInfoFd,
                               final List<NoteDetailInfo.NoteInfo> infos, final int bitmapSize, final int index,
                               final String bitmapId) {
        final MarkPreItemView markPreView = new MarkPreItemView(mContext);
        File previewBitmapFile = new File(imageInfoFd.getSourcePath());
        Glide.with(mContext).load(previewBitmapFile).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                onLoadedPreImg(resource, markPreView, infos, index, bitmapSize, bitmapId);
            }
        });
    }

    /**
     * Binds the bitmap, the notes and the index to the item, then passes size, index and bitmap id
     * so the view can place the item in its slot, whatever order the decodes finished in.
     */
    private void onLoadedPreImg(Bitmap resource, MarkPreItemView markPreView, List<NoteDetailInfo.NoteInfo> infos,
                                int index, int bitmapSize, String bitmapId) {
        markPreView.setMarkPreviewBitmap(resource, infos, index);
        mViewProxy.loadPreImgFromLocalPathCompleted(markPreView, bitmapSize, index, bitmapId);
    }

}
