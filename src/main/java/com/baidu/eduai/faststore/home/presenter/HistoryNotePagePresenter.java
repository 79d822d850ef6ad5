/*
 * Drives the history-notes page: it chooses between a logout page, a single guide entry or a
 * server-loaded paged note list, and sends item taps to the mark-preview screen. start() registers
 * with EventBus, and destroy() unregisters. The subscribed update event only sets a flag, which
 * onPageResume() consumes to run the initial page decision again. Refresh and load-more both go
 * through getLastNoteList. Its callback keeps the latest response in mHistoryNoteInfo, so the next
 * load-more can compare its start index with the reported total.
 */
package com.baidu.eduai.faststore.home.presenter;

import android.content.Context;
import android.os.Bundle;

import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.HistoryNotePageContact;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.utils.NoteGuideUtil;
import com.baidu.eduai.faststore.markpreview.MarkPreviewActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.view.CommonTipsView;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryNotePagePresenter implements HistoryNotePageContact.Presenter {
    /**
     * Page size sent to the repository, and the divisor getPn uses to turn an item index into a
     * page number.
     */
    public static final int DEFAULT_RN = 20;
    public static final int FT_OP_REFRESH = 1;
    public static final int FT_OP_MORE = 2;

    /**
     * Tip type sent with FT_OP_MORE when load-more is refused because the start index has reached
     * the reported total.
     */
    public static final int ERROR_NOT_DATA_TYPE = 100;
    private HistoryNotePageContact.View mViewProxy;
    private Context mContext;
    private volatile int mCurrentBeginIndex = 0;
    private FastStoreDataRepository mDataRepository;
    private HistoryNoteInfo mHistoryNoteInfo;
    /**
     * Set by the update event and cleared on the next onPageResume, so there is one reload per
     * resume however many events arrived.
     */
    private boolean mShouldRefresh;


    public HistoryNotePagePresenter(Context context, HistoryNotePageContact.View view) {
        mContext = context;
        mViewProxy = view;
        mViewProxy.setPresenter(this);
        mDataRepository = FastStoreDataRepository.getInstance();
        NoteGuideUtil.createNoteGuide();
    }

    @Override
    public void start() {
        Logger.i("LastNotePagePresenter start...");
        EventBus.getDefault().register(this);

        getHistoryNote();
    }

    private void getHistoryNote() {

        if (UserContext.isUserLogin()) {
            mViewProxy.onShowPullRefresh();
        } else {
            // When logged out, the logout page is shown once the guide item has been inserted or
            // the guide was closed. Otherwise a one-item list holding the guide entry is built and
            // shown, replacing any earlier page info.
            if (NoteGuideUtil.hasNoteGuideInsert() || FastStorePrefUtils.isNewGuideClose()) {
                mViewProxy.onShowLogoutPage();
            } else {
                mHistoryNoteInfo = new HistoryNoteInfo();
                mHistoryNoteInfo.list = new ArrayList<>();
                mHistoryNoteInfo.list.add(0, NoteGuideUtil.createNoteGuideItem());
                mViewProxy.onRefreshPage(mHistoryNoteInfo);
            }
        }
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        if (!UserContext.isUserLogin()) {
            mViewProxy.onHidePullRefresh();
            return;
        }
        Logger.i("LastNotePagePresenter onRefresh...");
        // Refresh always restarts from index 0, which makes the callback replace the page rather
        // than append to it.
        mCurrentBeginIndex = 0;
        getLastNoteList(mCurrentBeginIndex);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onUpdateNoteMessage(Event.UpdateNoteSuccessEvent event) {
        Logger.i("----->>>LastNotePagePresenter onUpdateNoteMessage");
        mShouldRefresh = true;

    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onAlbumAutoMountMessage(Event.SinglePictureAutoMountEvent event) {
        Logger.i("----->>>LastNotePagePresenter onAlbumAutoMountMessage");
        mViewProxy.notifyNoteAlbumIdChanged(event.index, event.albumId);

    }

    @Override
    public void onLoadMore(int beginIndex) {
        if (!UserContext.isUserLogin()) {
            mViewProxy.onHidePullRefresh();
            return;
        }
        mCurrentBeginIndex = beginIndex;
        // The total check applies only after a successful load; before that the request goes out
        // unchecked. Example: with total 40 and beginIndex 40, the no-data tip is shown and no
        // request is made.
        if (mHistoryNoteInfo != null && mHistoryNoteInfo.pageInfo != null) {
            Integer total = Integer.valueOf(mHistoryNoteInfo.pageInfo.total);
            if (total <= beginIndex) {
                mViewProxy.onShowErrorTipsView(FT_OP_MORE, ERROR_NOT_DATA_TYPE);
                return;
            }
        }

        getLastNoteList(mCurrentBeginIndex);
    }

    @Override
    public void onNoteItemClick(int index, final HistoryNoteInfo.AlbumSummaryInfo noteInfo) {
        // Edit-manager state is cleared before either branch fills it for the new preview.
        MarkPreviewEditManager.getEditManager().clearData();
        Bundle bundle = new Bundle();

        // An album id of "-1" is handled as the guide entry. Its images are stored in
        // ImageDataHolder under a key built from the update time times 1000, and the edit manager
        // is loaded with the guide marks and image ids. The preview then opens as if from the
        // take-photo entry.
        if (noteInfo.album_id.equals("-1")) {

            EventTraceLog.onTracePoint93();
            String imageListId = "" +  Integer.valueOf(noteInfo.notes_update_time) * 1000;
            ImageDataHolder.getInstance().saveData(imageListId, NoteGuideUtil.createNoteGuide());
            bundle.putString("image_list_id", imageListId);
            bundle.putBoolean("isGuide", true);
            MarkPreviewEditManager.getEditManager().isMakepreviewFromGuide = true;
            bundle.putString("spaceName", "体验空间");
            bundle.putString("spaceId", "0");
            MarkPreviewEditManager.getEditManager().initJsons(NoteGuideUtil.createNoteGuideMarkInfos());
            MarkPreviewEditManager.getEditManager().initBitmapIds(NoteGuideUtil.createGuideImageMarkIds());
            MarkPreviewEditManager.getEditManager().isGuideAlbum = true;
            MarkPreviewEditManager.getEditManager().spaceId = "0";

            MarkPreviewActivity.startMarkPreviewActivity(mContext, MarkPreviewActivity.PAGE_FROM_TAKE_PHOTO, bundle);


        } else {
            bundle.putString("albumId", noteInfo.album_id);
            bundle.putString("spaceId", noteInfo.space_id);
            bundle.putString("spaceName", noteInfo.space_name);
            // The tapped list index is recorded only for notes with exactly one image.
            if (noteInfo.images != null && noteInfo.images.length == 1) {
                MarkPreviewEditManager.getEditManager().clickNoteIndex = index;
            }
            MarkPreviewEditManager.getEditManager().spaceName = noteInfo.space_name;
            MarkPreviewActivity.startMarkPreviewActivity(mContext, MarkPreviewActivity.PAGE_FROM_MY_MARK, bundle);
        }
        EventTraceLog.onTracePoint90();
    }

    @Override
    public void onPageResume() {
        if (mShouldRefresh) {
            mShouldRefresh = false;
            getHistoryNote();
        }
    }


    private void getLastNoteList(final int beginIndex) {
        mViewProxy.onLoadingStart();
        mDataRepository.getNotesList(getPn(beginIndex), DEFAULT_RN, "", "", new ILoadDataCallback<DataResponseInfo<HistoryNoteInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<HistoryNoteInfo> dataRsp) {
                // Each success overwrites the stored info with just this page, so the load-more
                // total check uses the latest response's page info.
                mHistoryNoteInfo = dataRsp.data;
                mViewProxy.onLoadingEnd();

                // Start index 0 means a refresh, which replaces the list; any other index appends
                // to it.
                if (beginIndex == 0) {
                    mViewProxy.onRefreshPage(dataRsp.data);
                } else {
                    mViewProxy.onLoadMorePage(dataRsp.data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<HistoryNoteInfo> errRsp) {
                mViewProxy.onLoadingEnd();
                // Defaults to a service error. Only an unknown-host response code becomes a
                // network error, and a null response keeps the default.
                int errType = CommonTipsView.TipsType.SERVICE_ERROR_TYPE.getTipId();
                if (errRsp != null) {
                    if (errRsp.error == ResponseCodeEnum.UNKNOWN_HOST.code()) {
                        errType = CommonTipsView.TipsType.NET_ERROR_TYPE.getTipId();
                    }
                }

                int type = FT_OP_MORE;
                if (beginIndex == 0) {
                    type = FT_OP_REFRESH;
                }

                mViewProxy.onShowErrorTipsView(type, errType);
            }
        });
    }

    /**
     * Converts a zero-based item index into the page that contains it, with pages of DEFAULT_RN
     * items. Index 0 gives 1/20 = 0 plus a remainder, so page 1. Index 19 gives 20/20 = 1 with no
     * remainder, so page 1. Index 20 gives 21/20 = 1 plus a remainder, so page 2.
     */
    protected int getPn(int beginIndex) {
        beginIndex = beginIndex + 1; //计算 pn 时是从1开始算
        int pn = beginIndex / DEFAULT_RN;
        if (beginIndex % DEFAULT_RN != 0) {
            pn++;
        }
        Logger.i("--->>>getPn index:" + beginIndex + " pn:" + pn);
        return pn;
    }
}
