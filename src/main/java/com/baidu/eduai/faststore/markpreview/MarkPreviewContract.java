/*
 * Groups the two interfaces of the mark-preview screen. The presenter takes user actions: deleting
 * the album, uploading notes, taking more photos, loading page images and closing the page. The
 * view shows tips, dialogs, guides and loaded images, and closes the page when the presenter calls
 * it. Data also flows back the other way, for example the launching Intent through getPreIntent.
 */
package com.baidu.eduai.faststore.markpreview;

import android.content.Intent;
import android.widget.ImageView;

import com.baidu.eduai.faststore.app.component.IPresenter;
import com.baidu.eduai.faststore.app.component.IView;
import com.baidu.eduai.faststore.markpanel.MarkPageContract;
import com.baidu.eduai.faststore.markpreview.view.MarkPreItemView;

public class MarkPreviewContract {

    public interface Presenter extends IPresenter {
        void startScrollGuide();

        void onDeleteAlbum();

        void stopUpload();

        void clickMarkPreviewEmptySpace(int from, String content, int page, int oldIndex, String str);

        void clickMarkPreviewAnnotationSpace(String imageSizeInfo);

        void takeMorePhoto(String imgListId, int clickNoteIndex);

        /**
         * Loads the page image for the given list position into the supplied ImageView.
         */
        void loadBitmap(ImageView iv, int position);

        void uploadNoteInfo();

        void clearData();

        void closePreviewPage(int from);
    }


    public interface View extends IView<MarkPageContract.Presenter> {

        void initSaveOrMoreBtn();

        void scrollGuide(int position);

        void closePage();

        void showHideAllMarkIcon();

        void hideLoadImgTips();

        void showLoadImgTips();

        void showLoadImgFaildTips();

        /**
         * Receives the item view together with its page index, the image count and the local file
         * path of that page's image.
         */
        void loadPreImgFromLocalPathCompleted(MarkPreItemView itemView, int pageIndex, int imageNum, String path);

        void initMarkItemViewLength(int length);

        void showMarkAnnotationShowView(String imageSizeInfo);

        void dismissMarkPreviewCloseTips();

        /**
         * The two listeners are the click handlers for the negative and positive buttons. The
         * boolean flags decide whether the title is shown and whether the dialog has one button or
         * two.
         */
        void showMarkPreviewTips(String tipsTitle, String tipsContent, String cancelStr, boolean isVisibilityTitle,
                                 boolean isOneButton, android.view.View.OnClickListener negativeBtnOnClick, android.view.View.OnClickListener positiveOnClickLis);

        Intent getPreIntent();

        void onDeleteAlbumSuccess();

        void onChangeAlbumSpace();

        void checkIsFistOpenPreviewShowGuide();

        void isAddPhotoScrollBottom();

        /**
         * The delay is given in milliseconds.
         */
        void delayClosePage(int timeMillis);

        void showUploadDialog();

        void closeUploadDialog();

        void onShowUploadSuccessDialog();

        void initNetImageListId(String imgListId);

        void isHideAllMark();

        void isShowPreviewGuide();

        void hideScrollGuide();
    }
}
