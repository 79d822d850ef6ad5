/*
 * Defines the contract between the marking page's view and its presenter. View holds the callbacks
 * the presenter uses to drive the screen: load results, dialogs, upload progress, closing, panel
 * sizing and menu selection. Presenter holds the requests the view makes: load the bitmap, set the
 * aspect ratio, upload, delete the page and create mark views. MarkPageUiPresenter repeats
 * Presenter's panel-sizing and mark-creation methods and adds configuration and menu callbacks, so
 * a page-event handler can be typed without the load and upload methods.
 */
package com.baidu.eduai.faststore.markpanel;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.eduai.faststore.app.component.IPresenter;
import com.baidu.eduai.faststore.app.component.IView;
import com.baidu.eduai.faststore.markpanel.mark.DoMarkView;
import com.baidu.eduai.faststore.markpanel.mark.DragViewGroup;
import com.baidu.eduai.faststore.markpanel.mark.MarkView;

/**
 * Only groups the three nested interfaces; it declares no members of its own.
 */
public class MarkPageContract {

    /**
     * The IView type parameter binds this view to the Presenter declared below.
     */
    public interface View extends IView<Presenter> {
        void loadSuccess(Bitmap bitmap, int orientation); //加载成功

        void loadError(); //加载失败

        void closePage(); //关闭当前页面

        void delayClosePage(int time); //延迟关闭当前页面

        void showCloseDialog(); //展示是否放弃标记提示弹框

        void showUploadDialog(); //展示上传进度条

        void uploadNoteInfo(); //收集当前的标注并保存到空间

        void dismissUploadDialog(); //隐藏上传进度条

        void onShowUploadSuccessDialog(); //展示上传成功弹框

        void onCreatedMarkView(MarkView markView, FrameLayout.LayoutParams lp); //生成涂鸦内容载体

        void onChangeAlbumSpace(); //切换相册,处理标记显示触发

        Intent getMarkIntent(); //获取外层页面传递的intent

        void onConfigChangedCaculateResult(double panelW, double panelH, Configuration newConfig); //配置重置相关计算

        void startLoad(); //开始加载

        void resetPanelWH(); //重置画板大小

        /**
         * The colour arrives as a string value, while index and menuType together say which
         * control in which menu to mark as selected.
         */
        void setSelectPaintControlMenu(boolean isSelected, String colorValue, int index, int menuType); //默认选中指定按钮

        void showMarkPreviewTips(String title, String content, String actionName, boolean hasCancel,
                boolean canceledOnTouchOutside, android.view.View.OnClickListener actionListener,
                android.view.View.OnClickListener actionCancel); //展示通用弹窗

        void dismissMarkPreviewTips(); //隐藏通用弹窗
    }

    /**
     * initPanelPreWH, initPanelWH and createMarkView have the same signatures as in
     * MarkPageUiPresenter, so a class implementing both interfaces supplies a single body for
     * each.
     */
    public interface Presenter extends IPresenter {
        void loadBitmap(Intent intent, ImageView bitmapView, DragViewGroup dragViewGroup); //主动请求加载初始图片

        void initAspectRate(int orientation, int bitW, int bitH); //初始化长宽比

        void uploadNoteInfo(int subjectCode, int bookId, String fileName); //上传笔记

        void stopUpload(); //停止上传

        void takeMorePhoto(String fileName); //页面切换后照相逻辑处理

        /**
         * Orientation and bookId are passed as strings here, while checkCloseFragment takes an int
         * orientation and uploadNoteInfo an int bookId, so callers convert before calling.
         */
        void deleteCurPage(String orientation, String bookId, int fragmentCode); //点击删除按钮删除当前页逻辑处理

        /**
         * The ratio is an int, unlike the bitmap width and height given separately to
         * initAspectRate.
         */
        void checkCloseFragment(int orientation, int ratio); //检测是否需要关闭fragment

        void createMarkView(DoMarkView doMarkView, int type); //用于生成涂鸦内容

        /**
         * The "pre" sizing call takes the same arguments as initPanelWH, which suggests it runs
         * first with provisional dimensions.
         */
        void initPanelPreWH(int orientation, int width, int height); //初始准备的宽度高度pre准备

        void initPanelWH(int orientation, int width, int height); //初始画板宽度高度

    }

    //页面view注册的操作事件处理接口
    public interface MarkPageUiPresenter {

        void initPanelPreWH(int orientation, int width, int height); //初始准备的宽度高度pre准备

        void initPanelWH(int orientation, int width, int height); //初始画板宽度高度

        void createMarkView(DoMarkView doMarkView, int type); //用于生成涂鸦内容

        void onConfigurationChanged(int screenWidth, int screenHeight, Configuration newConfig); //手机横竖屏切换逻辑处理

        void onMenuItemClicked(int menuType);//顶部菜单命令点击

    }


}
