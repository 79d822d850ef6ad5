/*
 * Presenter for choosing the space (notebook) that an album is moved into. start checks the
 * network, then fetches the user's spaces, leaves out the album's current space and hands the rest
 * to the view. A click on a space mounts the album there, or first creates a default space when
 * the clicked entry has id 0. On a successful mount it posts an UpdateNoteSuccessEvent, writes the
 * new space id and name into the global MarkPreviewEditManager and tells the view.
 * setAlbumMountInfo must run before start and before any click, because both the filter and the
 * mount request read the ids it stores.
 */
package com.baidu.eduai.faststore.presenter;

import com.baidu.eduai.faststore.UserSpacePageContract;
import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.model.MountAlbumRspInfo;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.NetUtil;
import com.baidu.eduai.faststore.utils.StringParseUtil;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UserSpacePresenter implements UserSpacePageContract.IUserSpacePresenter {

    private UserSpacePageContract.IUserSpaceView mViewController;
    /**
     * The same list instance is reused: it is cleared and refilled on each successful load and
     * handed to the view each time.
     */
    private ArrayList<UserSpaceInfo.UserSpace> userSpaceList = new ArrayList<>();
    private FastStoreDataRepository mDataRepository;

    /**
     * Stays null until setAlbumMountInfo is called.
     */
    private String mAlbumId;
    private String mOriginSpaceId; // 原来笔记所在的笔记本ID

    public UserSpacePresenter(UserSpacePageContract.IUserSpaceView viewController) {
        this.mDataRepository = FastStoreDataRepository.getInstance();
        this.mViewController = viewController;
    }

    @Override
    public void setAlbumMountInfo(String mAlbumId, String mOriginSpaceId) {
        this.mAlbumId = mAlbumId;
        this.mOriginSpaceId = mOriginSpaceId;
    }

    @Override
    public void start() {
        // When offline, no request is sent; the view gets only onNetError and no list.
        if (!NetUtil.isNetworkAvailable(FastStoreApplication.getApplication())) {
            mViewController.onNetError();
        } else {
            //请求用户的空间列表
            mDataRepository.getUserSpaceList(new ILoadDataCallback<DataResponseInfo<UserSpaceInfo>>() {
                @Override
                public void onLoadedSuccess(DataResponseInfo<UserSpaceInfo> data) {
                    assembleSpaceInfoList(data.data);
                }

                @Override
                public void onLoadedFailed(DataResponseInfo<UserSpaceInfo> data) {
                    //TODO 获取空间列表不成功的处理逻辑
                    mViewController.onGetUserSpaceInfoFailure();
                }
            });
        }

    }


    // 剪枝：去掉过滤笔记原有所在的笔记本
    private void assembleSpaceInfoList(UserSpaceInfo userSpaceInfo) {
        // Clearing first keeps a repeated fetch, for example through onRequestUserSpaceInfo, from
        // appending the same spaces a second time.
        userSpaceList.clear();
        // The origin id is stored as a string, but spaceId is an int, so it is parsed before it is
        // handed to getSpaceList.
        userSpaceList.addAll(userSpaceInfo.getSpaceList(StringParseUtil.parseInt(mOriginSpaceId)));
        mViewController.onGetUserSpaceInfo(userSpaceList);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onSpaceItemClick(UserSpaceInfo.UserSpace selectedSpace) {
        // The trace point is logged before branching, so a click is counted whether it mounts
        // directly or creates a space first.
        EventTraceLog.onTracePoint111();
        // A space id of 0 is the fallback space offered when the user has none: it is created
        // first, and the album is mounted into it once it exists.
        if (selectedSpace.spaceId != 0) {
            //选择非默认的笔记本
            onMountAlbumToSpace(selectedSpace);
        } else {
            createSpace();
        }
    }


    // 创建默认的笔记本，成功后把笔记保存到其中
    private void createSpace() {
        // The mount uses the space returned by the server, so the target is the new space's real
        // id, not the placeholder 0.
        mDataRepository.createDefaultSpace(new ILoadDataCallback<DataResponseInfo<UserSpaceInfo.UserSpace>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UserSpaceInfo.UserSpace> data) {
                onMountAlbumToSpace(data.data);
            }

            // When creating the space fails, no mount is tried and the view gets
            // onUploadNoteInfoFailure.
            @Override
            public void onLoadedFailed(DataResponseInfo<UserSpaceInfo.UserSpace> data) {
                //TODO 创建默认的笔记本不成功的处理逻辑
                mViewController.onUploadNoteInfoFailure();
            }
        });
    }

    @Override
    public void onRequestUserSpaceInfo() {
        // A refresh repeats the network check and the fetch that start performs.
        start();
    }

    @Override
    public void onCreateDefaultSpaceInfo() {

    }

    @Override
    public void onMountAlbumToSpace(UserSpaceInfo.UserSpace selectedSpace) {
        // 把笔记保存到指定的笔记本
        final String targetSpaceId = "" + selectedSpace.spaceId;
        // The target id is the int spaceId turned into a string, so 42 becomes "42"; this same
        // string is written to the edit manager on success. The origin id from setAlbumMountInfo
        // is passed as the last id argument, and the two empty strings are sent as they are.
        mDataRepository.mountAlbumToSpace(mAlbumId, targetSpaceId, "", "", mOriginSpaceId, new ILoadDataCallback<DataResponseInfo<MountAlbumRspInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<MountAlbumRspInfo> data) {
                EventTraceLog.onTracePoint98();

                // 修改笔记成功，发送修改笔记本的事件
                Event.UpdateNoteSuccessEvent updateNoteEvent = new Event.UpdateNoteSuccessEvent();
                // The event is posted before the edit manager fields change, so a subscriber that
                // runs synchronously during post still reads the old space id and name.
                EventBus.getDefault().post(updateNoteEvent);
                //修改全局笔记空间id, 笔记空间name
                MarkPreviewEditManager.getEditManager().spaceId = targetSpaceId;
                // The name comes from the server response while the id comes from the local target
                // string, so data.data must be non-null at this point.
                MarkPreviewEditManager.getEditManager().spaceName = data.data.spaceName;

                mViewController.onChangeNoteSpaceSuccess();
            }

            // On failure the event is not posted and the edit manager is left unchanged; only the
            // view is told.
            @Override
            public void onLoadedFailed(DataResponseInfo<MountAlbumRspInfo> data) {
                //TODO 修改笔记到指定的笔记本不成功的处理逻辑
                mViewController.onChangeNoteSpaceFailure();
            }
        });
    }
}
