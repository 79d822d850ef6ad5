/*
 * Declares the contract between the camera preview screen and its presenters. View lists what the
 * screen offers presenters: AR tool panels, the preview surface, flash state, tips and permission
 * dialogs, the take-finish view and closing the page. IPreviewOperation lists the user actions and
 * system callbacks a presenter receives. Presenter is the page-level presenter built on
 * PresenterGroup, while PreviewOperationPresenter is a BasePresenter with empty bodies for every
 * operation, so a presenter for one concern overrides only its own callbacks.
 */
package com.baidu.eduai.faststore.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.baidu.ar.face.FaceAr;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.app.component.BasePresenter;
import com.baidu.eduai.faststore.app.component.IView;
import com.baidu.eduai.faststore.app.component.PresenterGroup;
import com.baidu.eduai.faststore.preview.ar.draw.PreviewView;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;
import com.baidu.eduai.faststore.preview.model.ArFilterResInfo;

public class PreviewPageContract {

    /**
     * Implemented by the screen; presenters call it to change what the user sees.
     */
    public interface View extends IView<Presenter> {
        ViewGroup getArBottomContainer();

        IFragmentBackHandler getFragmentBackHandler();

        PreviewView getPreview();

        void dismissSettingPermissionTipsFragment();

        void showSettingPermissionTipsFragment(android.view.View.OnClickListener listener);

        void showTakeFinishView(int pictureCount, Bitmap picture);

        void dismissTakeFinishView();

        /**
         * The two listeners handle the support and refuse actions. The flags show the left
         * (support) and the right (refuse) button; false hides that button.
         */
        void showSubmitTipsFragment(String title,
                                    String supportContent,
                                    String refuseContent,
                                    boolean showLeftButton,
                                    boolean showRightButton,
                                    android.view.View.OnClickListener supportListener,
                                    android.view.View.OnClickListener refuseListener);

        void setFlashViewState(int state);

        void showPreviewTipsView(boolean isLeft);

        void showPreviewTipsView(String type, boolean isLeft);

        void closePage();

        Bundle getExtrasData();

        void dismissSubmitTipsFragment();

        void showTakeCoverAnimator();


        /**
         * 显示面具列表
         *
         * @param curIndex
         */
        void showArToolkitView(int curIndex);

        /**
         * 隐藏面具view
         */
        void hiddenArToolkitView();


        /**
         * 判断当前是否在显示某工具
         *
         * @param arViewType
         */
        boolean arToolkitViewShown(int arViewType);

        /**
         * view通知切换面具
         */
        void onChangeCase();


        void onRefreshArStickerView();

        void onShowArStickerDownLoading(ArFaceCaseResInfo res);

        void onShowArStickerDownLoadSucceed(ArFaceCaseResInfo index, boolean result);

        /**
         * Interface fields are implicitly public static final; these three name the filter, case
         * and beauty tool panels and are the values the arViewType parameter of arToolkitViewShown
         * is declared against.
         */
        static final int AR_FILTER_VIEW = 0;
        static final int AR_CASE_VIEW = 1;
        static final int AR_BEAUTY_VIEW = 2;
    }

    /**
     * Implemented by both Presenter and PreviewOperationPresenter, so both expose the same set of
     * action and callback methods to whoever holds them.
     */
    public interface IPreviewOperation {
        void onTakePicClick();

        void onFlashClick(android.view.View view);

        int getFlashState();

        void onTakeFinishClick();

        void onCloseViewClick();

        void onAlbumViewClick();

        void onOrientationChanged(int orientation);

        /**
         * Same parameters as the Android Activity permission callback, with both arrays marked
         * non-null.
         */
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void onCameraConvertViewClick();

        void onArFilterViewClick();

        void onArCaseViewClick();

        void onArBeautyViewClick();

        void onArFilterItemClick(ArFilterResInfo info);


        void onBeautyProgressChanged(FaceAr.FaceBeautyType mode, float value);

        void onMaskClicked(ArFaceCaseResInfo info);
    }

    /**
     * Abstract and with no method bodies here, so the IPreviewOperation methods come from
     * PresenterGroup or subclasses; its constructor hands the page's extra Bundle on to
     * PresenterGroup.
     */
    public static abstract class Presenter extends PresenterGroup implements IPreviewOperation {

        public Presenter(Context context, Bundle extraData) {
            super(context, extraData);
        }

    }

    /**
     * Every IPreviewOperation method has an empty body here and getFlashState returns 0, so a
     * subclass overrides only the callbacks it cares about; the class stays abstract and cannot be
     * created directly.
     */
    public abstract static class PreviewOperationPresenter extends BasePresenter implements IPreviewOperation {

        public PreviewOperationPresenter(Context context) {
            super(context);
        }


        public void onTakePicClick() {

        }

        ;

        public void onFlashClick(android.view.View view) {

        }

        ;

        public int getFlashState() {
            return 0;
        }

        ;

        public void onTakeFinishClick() {

        }

        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        }

        public void onCloseViewClick() {
        }

        public void onAlbumViewClick() {
        }

        public void onOrientationChanged(int orientation) {
        }

        public void onCameraConvertViewClick() {
        }


        @Override
        public void onArFilterViewClick() {

        }

        @Override
        public void onArCaseViewClick() {
        }

        @Override
        public void onArBeautyViewClick() {
        }

        @Override
        public void onArFilterItemClick(ArFilterResInfo info) {
        }

        @Override
        public void onBeautyProgressChanged(FaceAr.FaceBeautyType mode, float value) {
        }

        @Override
        public void onMaskClicked(ArFaceCaseResInfo info) {
        }
    }
}
