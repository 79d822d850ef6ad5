/*
 * Pairs the presenter and view interfaces of the history note page. The presenter receives page
 * resume, refresh, paging and item clicks. The view receives loading, error, refresh, load-more
 * and logout display calls, permission tip control, and per-position album id updates.
 */
package com.baidu.eduai.faststore.home;

import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.app.component.IPresenter;
import com.baidu.eduai.faststore.app.component.IView;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;

public class HistoryNotePageContact {

    public interface Presenter extends IPresenter{
        void onPageResume();

        void onRefresh();

        void onLoadMore(int pageNum);

        void onNoteItemClick(int position, HistoryNoteInfo.AlbumSummaryInfo albumSummaryInfo);
    }

    public interface View extends IView<Presenter>{

        void onLoadingStart();

        void onLoadingEnd();

        void onShowErrorTipsView(int errorCode,int type);

        void onRefreshPage(HistoryNoteInfo historyNoteInfo);

        void onShowPullRefresh();

        void onHidePullRefresh();

        void onShowLogoutPage();

        void onLoadMorePage(HistoryNoteInfo historyNoteInfo);

        IFragmentBackHandler getFragmentBackHandler();

        /**
         * Takes the row position together with the new album id, matching the adapter's
         * updateAlbumSummaryInfo parameters.
         */
        void notifyNoteAlbumIdChanged(int position, String albumId);

        void showPermissionTipsFragment(android.view.View.OnClickListener onClickListener);

        void dismissPermissionTipsFragment();
    }
}
