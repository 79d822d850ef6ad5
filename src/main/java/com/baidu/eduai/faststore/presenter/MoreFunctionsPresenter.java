/*
 * Presenter for a page of extra actions on one album, built around an album id and the id of the
 * space that holds it. Both ids are fixed in the constructor and sent to the shared
 * FastStoreDataRepository singleton when a delete is requested. start and destroy do no work, so
 * no call order is needed around them.
 */
package com.baidu.eduai.faststore.presenter;

import com.baidu.eduai.faststore.MoreFunctionsPageContract;
import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.ArrayList;

public class MoreFunctionsPresenter implements MoreFunctionsPageContract.IMoreFunctionsPresenter {

    private MoreFunctionsPageContract.IMoreFunctionsView mViewController;
    private ArrayList<UserSpaceInfo.UserSpace> userSpaceList = new ArrayList<>();
    private FastStoreDataRepository mDataRepository;

    /**
     * These ids are set only in the constructor and passed unchanged to deleteAlbum; nothing here
     * checks them for null.
     */
    private String mAlbumId;
    private String mSpaceId;

    public MoreFunctionsPresenter(MoreFunctionsPageContract.IMoreFunctionsView viewController, String albumId, String spaceId) {
        this.mDataRepository = FastStoreDataRepository.getInstance();
        this.mViewController = viewController;
        this.mAlbumId = albumId;
        this.mSpaceId = spaceId;
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }

    /**
     * The delete runs asynchronously through the repository, so this method returns at once and
     * the outcome arrives only in the callback.
     */
    @Override
    public void onDeleteAlbum() {
        //调用删除笔记的接口
        mDataRepository.deleteAlbum(mAlbumId, mSpaceId, new ILoadDataCallback<DataResponseInfo<Object>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<Object> data) {
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<Object> data) {
                //TODO 删除笔记不成功的处理逻辑
            }
        });
    }

    @Override
    public void onChangeNoteSpace() {

    }
}
