/*
 * Does the layout and menu work for the annotation page and reports results to the view interface
 * it is given. Menu clicks become a color, selected id and index for the view; a finished stroke
 * becomes a mark view positioned by its bounding rectangle; size calculations write shared static
 * fields in MarkHelper and MarkConfig that other classes read. initPanelPreWH fills the initial
 * size that MarkPagePresenter.initAspectRate divides by, while initPanelWH sets the current panel
 * size and asks the view to reset.
 */
package com.baidu.eduai.faststore.markpanel.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.baidu.eduai.faststore.markpanel.MarkPageContract;
import com.baidu.eduai.faststore.markpanel.mark.DoMarkView;
import com.baidu.eduai.faststore.markpanel.mark.MarkView;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

public class MarkpageUiPresenter implements MarkPageContract.MarkPageUiPresenter {

    private MarkPageContract.View mViewProxy;
    private Context mContext;


    public MarkpageUiPresenter(Context context, MarkPageContract.View viewProxy) {
        mContext = context;
        mViewProxy = viewProxy;
    }

    @Override
    public void onMenuItemClicked(int id) {
        //笔画大小菜单的重新选择，控制图标发生变化
        String color = "";
        int selectedId;
        int index = -1;
        boolean isColorMenu = false;
        // Ids 1000 to 1003, 1008 and 1009 carry a color and mark the menu as a color menu; 1004 to
        // 1007 set only an index and leave the color empty; any other id passes index -1.
        switch (id) {
            case 1000:
                color = "#E24A4A";
                index = 0;
                isColorMenu = true;
                break;
            case 1001:
                color = "#000000";
                index = 1;
                isColorMenu = true;
                break;
            case 1002:
                color = "#E2DF4A";
                index = 2;
                isColorMenu = true;
                break;
            case 1003:

                color = "#4AE286";
                index = 3;
                isColorMenu = true;
                break;
            case 1008:
                color = "#FFFFFF";
                index = 5;
                isColorMenu = true;
                break;
            case 1009:
                color = "#4A90E2";
                index = 4;
                isColorMenu = true;
                break;
            case 1004:
                index=4;
                break;
            case 1005:
                index=6;
                break;
            case 1006:
                index=8;
                break;
            case 1007:
                index=12;
                break;
            default:
                break;
        }
        // The clicked id is always passed on as the selected id, even when no case matched.
        selectedId = id;
        mViewProxy.setSelectPaintControlMenu(isColorMenu,color,selectedId,index);
    }

    /**
     * 创建批注view，将正在绘制的view转交给批注view
     *
     * @param markView
     */
    @Override
    public void createMarkView(DoMarkView markView, int ori) {
        MarkView markChildView = new MarkView(mContext);
        RectF rectF = markView.getLineBean().getRectF();
        Path path = markView.getPath();
        // Shifts the stroke path so its coordinates start at the bounding rectangle's top-left
        // corner. Example: a rectangle from (100, 50) to (300, 150) moves the path by (-100, -50),
        // and the params below give a 200 by 100 view at margins 100 and 50.
        path.offset(-rectF.left, -rectF.top);
        markChildView.updatePanelCreatedState(ori);
        markChildView.createMarkView(path, markView.getLineBean());

        // Fractional bounds are truncated by the int casts for both size and position.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (rectF.right - rectF.left),
                (int) (rectF.bottom - rectF.top));
        params.leftMargin = (int) rectF.left;
        params.topMargin = (int) rectF.top;

        mViewProxy.onCreatedMarkView(markChildView,params);
    }

    @Override
    public void onConfigurationChanged(int bitmapWidth, int bitmapHeight, Configuration newConfig) {
        double photoWidth = 0;
        double photoHeight = 0;
        // Bitmaps taller than wide take this branch; square and wider bitmaps take the other,
        // which also marks the picture type as landscape in shared config. An orientation that is
        // neither portrait nor landscape leaves both sizes at 0.
        if (bitmapHeight > bitmapWidth) { //竖屏流程
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 变横屏
                int screenHeight = DensityUtil.getScreenHeightPx(FastStoreApplication.getApplication());

                if (bitmapHeight <= screenHeight) {
                    photoWidth = bitmapWidth;
                    photoHeight = bitmapHeight;
                } else if (bitmapHeight > screenHeight) {
                    // Scales a too-tall bitmap to the screen height, keeping its ratio. Example:
                    // 1000 by 2000 on a 1080-pixel-high screen gives a zoom of 0.54, so 540 by
                    // 1080.
                    int height = screenHeight;
                    double widthZoom = height / (double) bitmapHeight;
                    photoWidth = bitmapWidth * widthZoom;
                    photoHeight = height;
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoWidth = bitmapWidth;
                photoHeight = bitmapHeight;
            }

        } else { //横屏流程
            MarkConfig.PIC_TYPE = MarkConfig.PIC_LAND;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                photoWidth = bitmapWidth;
                photoHeight = bitmapHeight;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int screenWidth = DensityUtil.getScreenWidthPx(FastStoreApplication.getApplication());
                if (bitmapWidth > screenWidth) { //图片比屏幕宽
                    // A too-wide bitmap is shrunk to the screen width, and its height comes from
                    // the shared ASPECT_RADIO rather than the bitmap's own ratio, truncated to an
                    // int.
                    int width = screenWidth;
                    photoWidth = width;
                    photoHeight = (int) (photoWidth / MarkConfig.ASPECT_RADIO);
                } else if (bitmapWidth <= screenWidth) {
                    photoWidth = bitmapWidth;
                    photoHeight = bitmapHeight;
                }
            }
        }

        mViewProxy.onConfigChangedCaculateResult(photoWidth, photoHeight, newConfig);
    }

    @Override
    public void initPanelPreWH(int bitmapWidth, int bitmapHeight, int mCurOrientation) {
        // Uses the same MarkHelper calculation as initPanelWH but stores the result as the initial
        // size that later aspect-rate calculations divide by.
        int[] arrs = MarkHelper.initWHPre(bitmapWidth, bitmapHeight, mCurOrientation);
        MarkHelper.INIT_WIDTH = arrs[0];
        MarkHelper.INIT_HEIGHT = arrs[1];
        Logger.e("初始化宽高：" + MarkHelper.INIT_WIDTH + "\t" + MarkHelper.INIT_HEIGHT);
    }

    @Override
    public void initPanelWH(int bitmapWidth, int bitmapHeight, int mCurOrientation) {
        // Stores the result as the current panel size, then lets the view re-apply it.
        int[] arrs = MarkHelper.initWHPre(bitmapWidth, bitmapHeight, mCurOrientation);
        MarkConfig.PANEL_WIDTH = arrs[0];
        MarkConfig.PANEL_HEIGHT = arrs[1];
        mViewProxy.resetPanelWH();
    }
}
