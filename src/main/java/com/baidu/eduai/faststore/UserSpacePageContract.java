package com.baidu.eduai.faststore;

import com.baidu.eduai.faststore.model.UserSpaceInfo;

import java.util.ArrayList;

/**
 * Choosing a space: the view lists the user's spaces, the presenter loads them and mounts the
 * album into the chosen one.
 */
public interface UserSpacePageContract {

    interface IUserSpaceView extends IView<IUserSpacePresenter> {

        void onGetUserSpaceInfo(ArrayList<UserSpaceInfo.UserSpace> userSpaceInfo);

        void onGetUserSpaceInfoFailure();

        void onNetError();

        void onUploadNoteInfoSuccess();

        void onUploadNoteInfoFailure();

        void onChangeNoteSpaceSuccess();

        void onChangeNoteSpaceFailure();
    }

    interface IUserSpacePresenter extends IPresenter {

        void setAlbumMountInfo(String albumId, String originSpaceId);

        void onSpaceItemClick(UserSpaceInfo.UserSpace selectedSpace);

        void onRequestUserSpaceInfo();

        void onCreateDefaultSpaceInfo();

        void onMountAlbumToSpace(UserSpaceInfo.UserSpace selectedSpace);
    }
}
