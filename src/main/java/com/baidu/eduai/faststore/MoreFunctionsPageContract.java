package com.baidu.eduai.faststore;

/**
 * The more-functions popup of a note: change its space or delete it.
 */
public interface MoreFunctionsPageContract {

    interface IMoreFunctionsView extends IView<IMoreFunctionsPresenter> {

        void onDismiss();

        void onChangeAlbumSpaceClick(int status);
    }

    interface IMoreFunctionsPresenter extends IPresenter {

        void onDeleteAlbum();

        void onChangeNoteSpace();
    }
}
