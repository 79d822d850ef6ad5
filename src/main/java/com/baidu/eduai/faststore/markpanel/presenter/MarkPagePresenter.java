/*
 * Backs the annotation page: loads the picture to annotate, rebuilds saved marks on it, and saves,
 * deletes or discards the page's edits. Image and mark data live in the shared
 * MarkPreviewEditManager singleton, which this presenter reads and updates; other pages learn of
 * changes through EventBus events. Saving to a space is a chain of calls: uploadNoteInfo caches
 * the intent and mark JSON, uploadInfoToServer may first fetch the space list, and
 * uploadSinglePictureAlbum then uploads and routes success to the space chooser or the guide
 * dialog. Layout and menu work is passed on to MarkpageUiPresenter.
 */
package com.baidu.eduai.faststore.markpanel.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.IDataStateCallback;
import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.data.upload.AlbumUploadInfo;
import com.baidu.eduai.faststore.data.upload.AlbumUploadManager;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumAssembleRspInfo;
import com.baidu.eduai.faststore.markpanel.MarkPageContract;
import com.baidu.eduai.faststore.markpanel.PanelActivity;
import com.baidu.eduai.faststore.markpanel.mark.AnnotationView;
import com.baidu.eduai.faststore.markpanel.mark.DoMarkView;
import com.baidu.eduai.faststore.markpanel.mark.DragViewGroup;
import com.baidu.eduai.faststore.markpanel.mark.MarkView;
import com.baidu.eduai.faststore.markpanel.mark.OtherView;
import com.baidu.eduai.faststore.markpanel.mark.PointView;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MenuResource;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.markpreview.MarkPreviewActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.NetUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.zhihu.matisse.compress.ImageCompressUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 批注页面的功能实现
 */

public class MarkPagePresenter implements MarkPageContract.Presenter{

    /**
     * Passed to the view's loadSuccess on both load paths in loadBitmap.
     */
    public static final int MARK_FROM_PHOTO = 1;

    /**
     * Position of the picture in the edit manager, set only on the preview path of loadBitmap.
     */
    private int bitmapIndex;

    private Context mContext;
    private MarkPageContract.View mViewProxy;
    /**
     * Receives the layout, menu and mark-view work this presenter passes on unchanged.
     */
    private MarkpageUiPresenter mUiPresenter;
    //笔记信息
    private AlbumUploadInfo albumUploadInfo;
    /**
     * Cached by uploadNoteInfo because uploadSinglePictureAlbum may run later, inside the
     * space-list callback, and reads the upload's extras from it.
     */
    private Intent markIntent;
    private String markJson;

    /**
     * Kept from loadBitmap; reverseMarks adds rebuilt mark views into it.
     */
    private DragViewGroup mDragViewGroup;

    private FastStoreDataRepository mDataRepository;
    /**
     * Filled only by getSpaceList; checkOpenChooseSpace counts it after an upload that started
     * outside any space.
     */
    private ArrayList<UserSpaceInfo.UserSpace> spaceList;
    private UserSpaceInfo.UserSpace latestSpaceInfo;


    public MarkPagePresenter(Context context, MarkPageContract.View viewProxy) {
        mContext = context;
        mViewProxy = viewProxy;
        mDataRepository = FastStoreDataRepository.getInstance();

        mUiPresenter = new MarkpageUiPresenter(context, viewProxy);
    }

    @Override
    public void start() {
        // Must be paired with the unregister in destroy, so start has to run before destroy.
        EventBus.getDefault().register(mContext);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(mContext);
        // These are static and shared by every page instance, so they are reset here for the next
        // page to start with the first menu color and no pending modification.
        MarkConfig.PAINT_COLOR = "#E24A4A";
        PanelActivity.curComeInModify = false;
    }

    @Override
    public void takeMorePhoto(String imgKeyId) {
        //打点统计
        EventTraceLog.onTracePoint95();
        Bundle bundle = new Bundle();
        bundle.putString("image_list_id", imgKeyId);
        Logger.e("imgListId:" + imgKeyId);
        PreviewActivity.startPreviewActivity(mContext, PreviewActivity.EDIT_PAGE_SOURCE, bundle);
    }

    @Override
    public void loadBitmap(Intent intent, ImageView view, DragViewGroup dragViewGroup) {
        mDragViewGroup = dragViewGroup;
        Bitmap bitmap = null;

        // getExtras() is dereferenced without a check, so the intent must carry extras; a source
        // value matching neither branch loads nothing and calls neither loadSuccess nor loadError.
        if (PanelActivity.PAGE_FROM_TAKE_PHOTO == intent.getExtras().getInt(PanelActivity.KEY_FROM_SOURCE)) {
            String imageId = intent.getExtras().getString("image_list_id");
            // Re-initialises the manager for this image list using the JSON and bitmap ids it
            // already holds, then the first image of that list is shown.
            MarkPreviewEditManager.getEditManager().initEditData(imageId, MarkPreviewEditManager.getEditManager().getJsons(),
                    MarkPreviewEditManager.getEditManager().getBitmapIds());

            ArrayList<ImageInfoFd> bitmapList = MarkPreviewEditManager.getEditManager().getImgListById();

            if (bitmapList != null && bitmapList.size() > 0) {
                bitmap = bitmapList.get(0).getBitmap();
            }
            if (bitmap != null) {
                mViewProxy.loadSuccess(bitmap, MARK_FROM_PHOTO);
            } else {
                mViewProxy.loadError();
            }
        } else if (PanelActivity.PAGE_FROM_PREVIEW == intent.getExtras().getInt(PanelActivity.KEY_FROM_SOURCE)) {
            bitmapIndex = intent.getExtras().getInt("bitmap_index");
            bitmap = MarkPreviewEditManager.getEditManager().getBitmapByIndex(bitmapIndex);
            if (bitmap != null) {
                mViewProxy.loadSuccess(bitmap, MARK_FROM_PHOTO);
                // Saved marks are rebuilt only after the bitmap has been handed to the view, and
                // only on the preview path; the take-photo path starts without marks.
                reverseMarks(MarkHelper.jsonToInfos(MarkPreviewEditManager.getEditManager().getJsonByIndex(bitmapIndex)), mDragViewGroup);
            } else {
                mViewProxy.loadError();
            }
        }
    }

    @Override
    public void uploadNoteInfo(int uploadTo, int index, String json) {
        // Stored in fields because the upload may continue asynchronously after this method
        // returns.
        markIntent = mViewProxy.getMarkIntent();
        markJson = json;

        if (uploadTo == PanelActivity.UPLOAD_FLAG_TO_SERVER) {
            //保存到个人空间
            //打点统计
            EventTraceLog.onSaveSpaceClick();
            uploadInfoToServer();

        } else if (uploadTo == PanelActivity.UPLOAD_FLAG_TO_LOCAL) {

            // With no modification, the local path just closes the page without touching the
            // stored JSON or notifying the preview page.
            if (MarkPreviewEditManager.getEditManager().hasModify) {
                if (PanelActivity.curComeInModify) {
                    // curComeInModify is set by updateHasChanged and cleared in destroy.
                    MarkPreviewActivity.mHideIconIsOpen = false;
                }
                MarkPreviewEditManager.getEditManager().updateJsonByIndex(index, json);
                //通知预览页 已经对图片完成了批注
                EventBus.getDefault().post(new Event.PanelPageEditCompletedEvent());
            }
            mViewProxy.closePage();
        } else if (uploadTo == PanelActivity.UPLOAD_FLAG_TO_TAKE_MORE_PHOTO) {
            //根据index 更新对应图片的批注信息
            MarkPreviewEditManager.getEditManager().updateJsonByIndex(index, json);
            updateHasChanged();
        }
    }

    private void uploadInfoToServer() {
        // The dialog is dismissed later by showSaveError or stopUploadLoading, whichever the
        // upload outcome reaches.
        mViewProxy.showUploadDialog();
        if (!MarkPreviewEditManager.getEditManager().isExistInSpace()) {
            // Pages not yet in a space need the space list first; the upload then starts from its
            // callback.
            getSpaceList();
        } else {
            String spaceId = MarkPreviewEditManager.getEditManager().spaceId;
            String spaceName = MarkPreviewEditManager.getEditManager().spaceName;

            uploadSinglePictureAlbum(spaceId, spaceName);
        }
    }

    private void getSpaceList() {
        //拉取空间列表，并进行处理
        mDataRepository.getUserSpaceList(new ILoadDataCallback<DataResponseInfo<UserSpaceInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UserSpaceInfo> spaceInfo) {
                // The list is kept in a field so checkOpenChooseSpace can later decide whether the
                // user must pick a space.
                spaceList = spaceInfo.data.getSpaceList(0);

                latestSpaceInfo = spaceInfo.data.getLatestSpace(spaceList);
                if (null != latestSpaceInfo) {
                    uploadSinglePictureAlbum(latestSpaceInfo.spaceId + "", latestSpaceInfo.name);
                } else { // 最近空间为 null
                    // With no latest space the upload is still started, with an empty space id and
                    // name.
                    uploadSinglePictureAlbum("", "");
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<UserSpaceInfo> spaceInfo) {
                // data request fail
                showSaveError();
            }
        });
    }

    /**
     * Builds the upload request from the first image in the edit manager, the cached intent extras
     * and the cached mark JSON, then starts it and handles the three outcomes.
     */
    private void uploadSinglePictureAlbum(final String spaceId, final String spaceName) {
        albumUploadInfo = new AlbumUploadInfo();

        // Only the first image is attached; with an empty or null list imageInfoFd stays unset.
        ArrayList<ImageInfoFd> imgInfoList = MarkPreviewEditManager.getEditManager().getBitmaps();

        if (imgInfoList != null && imgInfoList.size() > 0) {
            albumUploadInfo.imageInfoFd = imgInfoList.get(0);
        }

        albumUploadInfo.spaceId = spaceId;
        albumUploadInfo.spaceName = spaceName;

        Bundle bundle = markIntent.getExtras();
        if (null != bundle) {
            albumUploadInfo.imageId = bundle.getString("bitmap_id");
            albumUploadInfo.categoryId = bundle.getString("resourceId");
        }
        albumUploadInfo.albumId = MarkPreviewEditManager.getEditManager().albumId;

        albumUploadInfo.ext = markJson;

        // 图片 id 为空时重新生成一个 id
        if (TextUtils.isEmpty(albumUploadInfo.imageId)) {
            MarkPreviewEditManager.getEditManager().updateUploadedImageId(albumUploadInfo);
        }

        // 开始上传
        final boolean isExistInSpace = MarkPreviewEditManager.getEditManager().isExistInSpace();
        AlbumUploadManager.getManager().startUpload(albumUploadInfo, new IDataStateCallback<UploadAlbumAssembleRspInfo>(){

            @Override
            public void onLoadedStop(UploadAlbumAssembleRspInfo uploadAlbumAssembleRspInfo) {
               showSaveError();
            }

            @Override
            public void onLoadedSuccess(UploadAlbumAssembleRspInfo uploadAlbumAssembleRspInfo) {
                // 清除压缩过的图片
                ImageCompressUtil.getInstance().clearCompressedImages();

                //上传成功后发送通知
                Event.UpdateNoteSuccessEvent updateNoteSuccessEvent = new Event.UpdateNoteSuccessEvent();
                EventBus.getDefault().post(updateNoteSuccessEvent);

                // A page saved outside a space may need the user to pick a space; one already in a
                // space goes straight to the guide check.
                if (!isExistInSpace) {
                    checkOpenChooseSpace();
                } else {
                    checkOpenGuideDialog();
                }
            }

            @Override
            public void onLoadedFailed(UploadAlbumAssembleRspInfo uploadAlbumAssembleRspInfo) {
                showSaveError();
            }
        });

    }

    /**
     * Closes the upload dialog and picks the toast: the network-error string when no network is
     * available, otherwise a generic save-failed text.
     */
    private void showSaveError() {
        mViewProxy.dismissUploadDialog();
        if (!NetUtil.isNetworkAvailable(mContext)) {
            ShowToastUtil.showToast(mContext, mContext.getString(R.string.ea_ft_network_error));
        } else {
            ShowToastUtil.showToast(mContext, "保存失败");
        }
    }

    /**
     * The success toast names the space stored in the edit manager, formatted by
     * formatSaveSpaceSuccessToast.
     */
    private void stopUploadLoading() {
        mViewProxy.dismissUploadDialog();
        ShowToastUtil.showToast(mContext, formatSaveSpaceSuccessToast(MarkPreviewEditManager.getEditManager().spaceName));
    }

    /**
     * Reached only after a save that began outside a space, the path that filled spaceList in
     * getSpaceList. With more than one space, the loading dialog closes and the view is asked to
     * change the album's space; otherwise the guide check runs.
     */
    private void checkOpenChooseSpace() {
        // 个人空间数量校验
        if (spaceList.size() > 1) {

            stopUploadLoading();

            mViewProxy.onChangeAlbumSpace();
        } else {
            checkOpenGuideDialog();
        }
    }

    /**
     * The success toast is always shown; the guide dialog appears only while the stored preference
     * says it has not been shown.
     */
    private void checkOpenGuideDialog() {
        stopUploadLoading();

        //当 值为false 意味着引导弹窗没有显示过，则显示 显示引导提示弹窗的方法
        if (!FastStorePrefUtils.getSaveSpaceSuccessGuideShown()) {
            mViewProxy.onShowUploadSuccessDialog();
        }
    }

    /**
     * Example: "数学空间" ends with "空间" and gets the with-suffix template; an empty name becomes
     * "体验空间", which also ends with "空间" and so takes the same template. Any other name uses the
     * plain template.
     */
    private String formatSaveSpaceSuccessToast(String spaceName) {
        if (TextUtils.isEmpty(spaceName)) {
            spaceName = "体验空间";
        }
        String successToast = mContext.getResources().getString(R.string.save_space_toast);
        boolean isSpaceNameWithSpaceEnd = spaceName.endsWith("空间");
        if (isSpaceNameWithSpaceEnd) {
            successToast = mContext.getResources().getString(R.string.save_space_toast_with_space_suffix);
        }
        return String.format(successToast, spaceName);
    }

    @Override
    public void deleteCurPage(String imgListId, String bitmapId, final int index) {
        // Deletion waits for confirmation: cancel only closes the tip, confirm removes the image
        // at index.
        mViewProxy.showMarkPreviewTips(mContext.getString(R.string.ea_ft_panel_delete_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.sure), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewProxy.dismissMarkPreviewTips();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkPreviewEditManager.getEditManager().deleteData(index);
                // Posted so the preview page refreshes after the image is removed, the same event
                // used after a local save.
                EventBus.getDefault().post(new Event.PanelPageEditCompletedEvent());
                mViewProxy.closePage();
            }
        });
    }

    @Override
    public void initAspectRate(int mCurOrientation, int imgType, int picType) {

    }

    /**
     * Chooses imgType 1 for wider-than-tall bitmaps and 2 otherwise, asks MarkHelper for the panel
     * width, and sets X_RATE and Y_RATE from that width over MarkHelper.INIT_WIDTH, so
     * initPanelPreWH must have run first.
     */
    public void initAspectRate(int bitmapWidth, int bitmapHeight) {
        int imgType = 2;
        if (bitmapWidth > bitmapHeight) {
            imgType = 1;
        }
        int width = MarkHelper.caculatePanelWidth(bitmapWidth, bitmapHeight, imgType);
        if (bitmapWidth > bitmapHeight) {
            // The rates are set once per PanelActivity.INIT_COUNT cycle: after the first call
            // increments the counter, later calls only log; a square bitmap matches neither branch
            // and never sets them.
            if (PanelActivity.INIT_COUNT == 0) {
                MarkConfig.X_RATE = width / MarkHelper.INIT_WIDTH;
                MarkConfig.Y_RATE = width / MarkHelper.INIT_WIDTH;
                PanelActivity.INIT_COUNT++;
            }
        } else if (bitmapHeight > bitmapWidth) {
            if (PanelActivity.INIT_COUNT == 0) {
                MarkConfig.X_RATE = width / MarkHelper.INIT_WIDTH;
                MarkConfig.Y_RATE = width / MarkHelper.INIT_WIDTH;
                PanelActivity.INIT_COUNT++;
            }
        }
        Logger.e("MarkPagePresenter ：横竖屏转化比例，X_RATE:" + MarkConfig.X_RATE + "\tY_RATE:" + MarkConfig.Y_RATE);
    }

    @Override
    public void checkCloseFragment(int from, int portraitSelectedTab) {
        // Prompts only when leaving with from equal to 2, a selected tab above 0 and unsaved
        // changes; a page already in a space is offered a save, one outside a space is warned
        // before discarding.
        if (2 == from
                && portraitSelectedTab > 0 && MarkPreviewEditManager.getEditManager().hasModify()) {
            //判断是属于我的笔记还是体验空间
            if (MarkPreviewEditManager.getEditManager().isExistInSpace()) {
                showSaveNoteDialog();
            } else {
                showContinueCloseDialog();
            }
        } else {
            if (2 == from) {
                // Closing without a prompt still differs by source: from 2 drops all edit data,
                // from 1 only clears the modified flag.
                MarkPreviewEditManager.getEditManager().clearData();
            } else if (1 == from) {
                MarkPreviewEditManager.getEditManager().hasModify = false;
            }
            mViewProxy.closePage();
        }
    }

    /**
     * Confirming closes after dropping all edit data; cancel keeps the page open.
     */
    private void showContinueCloseDialog() {
        mViewProxy.showMarkPreviewTips(mContext.getString(R.string.ea_ft_panel_close_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.ea_ft_continue_close), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewProxy.dismissMarkPreviewTips();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewProxy.dismissMarkPreviewTips();
                MarkPreviewEditManager.getEditManager().clearData();
                mViewProxy.closePage();
            }
        });
    }

    /**
     * Here the left button discards the edits and closes, while the right one starts a save
     * through the view.
     */
    private void showSaveNoteDialog() {
        mViewProxy.showMarkPreviewTips(mContext.getString(R.string.ea_ft_panel_close_not_save_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.ea_ft_save_now), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewProxy.dismissMarkPreviewTips();
                MarkPreviewEditManager.getEditManager().clearData();
                mViewProxy.closePage();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewProxy.dismissMarkPreviewTips();
                // The marks are collected as they are now, as the save button does.
                mViewProxy.uploadNoteInfo();
            }
        });
    }

    @Override
    public void stopUpload() {
        // Stops the request built by the latest uploadSinglePictureAlbum call, since each upload
        // replaces albumUploadInfo.
        AlbumUploadManager.getManager().stopUpload(albumUploadInfo);
    }

    //创建批注view，将正在绘制的view转交给批注view
    @Override
    public void createMarkView(DoMarkView view, int ori) {
        mUiPresenter.createMarkView(view, ori);
    }

    @Override
    public void initPanelPreWH(int bitmapWidth, int bitmapHeight, int mCurOrientation) {
        mUiPresenter.initPanelPreWH(bitmapWidth, bitmapHeight, mCurOrientation);
    }

    @Override
    public void initPanelWH(int bitmapWidth, int bitmapHeight, int mCurOrientation) {
        mUiPresenter.initPanelWH(bitmapWidth, bitmapHeight, mCurOrientation);
    }


    // 根据批注信息还原批注view：1 划线，2 点，其他类型
    private void reverseMarks(List<NoteDetailInfo.NoteInfo> infos, DragViewGroup dragViewGroup) {
        if (infos == null || infos.size() <= 0) {
            return;
        }
        int size = infos.size();
        NoteDetailInfo.NoteInfo noteInfo;
        for (int i = 0; i < size; i++) {
            noteInfo = infos.get(i);
            if (noteInfo.markType == MarkConfig.MARK_TYPE_PENCIL) {
                // The line view is restored from the note before its annotation view and then the
                // line itself are added to the group.
                MarkView markView = new MarkView(mContext);
                markView.reverse(noteInfo);
                AnnotationView annotationTv = markView.getAnnotationTv();
                if (annotationTv != null) {
                    dragViewGroup.addView(annotationTv);
                }
                dragViewGroup.addMarkChildView(markView);
            } else if (noteInfo.markType == MarkConfig.MARK_TYPE_PONINT) {
                PointView pointView = new PointView(mContext);
                // A point view is measured and added to the group before it is restored, and its
                // image is chosen from the note's pen color.
                MarkHelper.measureView(pointView);
                dragViewGroup.addPointView(pointView);
                pointView.reverse(noteInfo);
                pointView.setImageResource(MenuResource.getPointResource(noteInfo.penColor));
                AnnotationView annotationTv = pointView.getAnnotationTv();
                if (annotationTv != null) {
                    dragViewGroup.addView(annotationTv);
                }
            } else {
                OtherView otherView = new OtherView(mContext);
                otherView.reverse(noteInfo);
                dragViewGroup.addOtherView(otherView);
            }
        }
    }


    public void onMenuItemClicked(int id) {
        mUiPresenter.onMenuItemClicked(id);
    }

    public void onConfigurationChanged(int bitmapWidth, int bitmapHeight, Configuration newConfig) {
        mUiPresenter.onConfigurationChanged(bitmapWidth, bitmapHeight, newConfig);
    }

    /**
     * Both flags are read elsewhere: hasModify gates the local save and close prompts,
     * curComeInModify resets the preview's hide-icon state on a local save.
     */
    public void updateHasChanged(){
        MarkPreviewEditManager.getEditManager().hasModify=true;
        PanelActivity.curComeInModify=true;
    }
}
