/*
 * Builds an expandable floating menu with one main button and two stacks of image items, one
 * vertical and one horizontal, each built from a list of MenuBean ids and drawables. The items
 * start invisible and stacked at the bottom, and toggle fans them out or folds them back by
 * animating alpha and translation. Clicking an item reports its id through the listener and closes
 * the menu. The host passes the chosen color and size ids back through updateControlViewResource,
 * which repaints the main button and remembers the color so later rebuilds re-skin the size items.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MenuBean;
import com.baidu.eduai.utility.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展按钮其他View
 */
public class MenuView extends RelativeLayout {

    /**
     * Id of the first entry in the built-in lists; that first child gets no click listener and,
     * with translation i * mDistance at i = 0, stays at the anchor spot when opened.
     */
    public static final int MENU_DEFAULT_ID = -1000; //默认ID
    /**
     * Spacing between neighbouring items, given in dp; the constructor replaces it with the pixel
     * value, so item i moves i times this distance.
     */
    private int mDistance = 47;
    /**
     * Duration in milliseconds of every open and close animation, and also the delay before the
     * close callback fires.
     */
    private static final int ANIMATOR_TIME = 400;
    /**
     * Extra RelativeLayout rules added to each item's layout params at the moment the item is
     * built.
     */
    private int[] menuRules;
    private ImageView menuBtn;
    private Context mContext;
    private List<ImageView> menuViewList;
    private List<ImageView> menuViewLandscapList;
    /**
     * True from an opening toggle until the next closing one; it decides which direction toggle
     * animates.
     */
    private boolean isOpen;
    private RelativeLayout relaHorizontalContainer;
    private RelativeLayout verticalContainer;
    private OnMenuViewSeletedListener menuViewSeletedListener;
    /**
     * Id of the color last passed to updateControlViewResource, or -1 before any; when set,
     * rebuilt size items take that color's drawables.
     */
    private int selectColor = -1; //记录选择的颜色

    //竖直和水平菜单items
    private List<MenuBean> menuList;
    private List<MenuBean> landscapeMenuList;

    //绘图模式的颜色和尺色资源
    //尺寸小（中，大，特）
    public int[] redResources = {R.drawable.ea_faststore_marker_size_red_4, R.drawable.ea_faststore_marker_size_red_6, R.drawable.ea_faststore_marker_size_red_8, R.drawable.ea_faststore_marker_size_red_12};
    /**
     * As with red above, each color's size array holds four images whose indexes 0 to 3 are the
     * size indexes from updateControlViewResource, in the order 4, 6, 8, 12 of their drawable
     * names.
     */
    public int[] yellowResources = {R.drawable.ea_faststore_marker_size_yellow_4, R.drawable.ea_faststore_marker_size_yellow_6, R.drawable.ea_faststore_marker_size_yellow_8, R.drawable.ea_faststore_marker_size_yellow_12};
    public int[] blackResources = {R.drawable.ea_faststore_marker_size_black_4, R.drawable.ea_faststore_marker_size_black_6, R.drawable.ea_faststore_marker_size_black_8, R.drawable.ea_faststore_marker_size_black_12};
    public int[] greenResources = {R.drawable.ea_faststore_marker_size_green_4, R.drawable.ea_faststore_marker_size_green_6, R.drawable.ea_faststore_marker_size_green_8, R.drawable.ea_faststore_marker_size_green_12};
    public int[] whiteResources = {R.drawable.ea_faststore_marker_size_white_4, R.drawable.ea_faststore_marker_size_white_6, R.drawable.ea_faststore_marker_size_white_8, R.drawable.ea_faststore_marker_size_white_12};
    public int[] blueResources = {R.drawable.ea_faststore_marker_size_blue_4, R.drawable.ea_faststore_marker_size_blue_6, R.drawable.ea_faststore_marker_size_blue_8, R.drawable.ea_faststore_marker_size_blue_12};

    //点击按钮颜色
    public int[] redControlResource = {R.drawable.ea_faststore_marker_menu_contro_red_4, R.drawable.ea_faststore_marker_menu_contro_red_6, R.drawable.ea_faststore_marker_menu_contro_red_8, R.drawable.ea_faststore_marker_menu_contro_red_12};
    /**
     * Control arrays hold the main-button image for pencil mode, indexed by the same size index 0
     * to 3.
     */
    public int[] yellowControlResource = {R.drawable.ea_faststore_marker_menu_contro_yellow_4, R.drawable.ea_faststore_marker_menu_contro_yellow_6, R.drawable.ea_faststore_marker_menu_contro_yellow_8, R.drawable.ea_faststore_marker_menu_contro_yellow_12};
    public int[] blackControlResource = {R.drawable.ea_faststore_marker_menu_contro_black_4, R.drawable.ea_faststore_marker_menu_contro_black_6, R.drawable.ea_faststore_marker_menu_contro_black_8, R.drawable.ea_faststore_marker_menu_contro_black_12};
    public int[] greenControlResource = {R.drawable.ea_faststore_marker_menu_contro_green_4, R.drawable.ea_faststore_marker_menu_contro_green_6, R.drawable.ea_faststore_marker_menu_contro_green_8, R.drawable.ea_faststore_marker_menu_contro_green_12};
    public int[] whiteControlResource = {R.drawable.ea_faststore_marker_menu_contro_white_4, R.drawable.ea_faststore_marker_menu_contro_white_6, R.drawable.ea_faststore_marker_menu_contro_white_8, R.drawable.ea_faststore_marker_menu_contro_white_12};
    public int[] blueControlResource = {R.drawable.ea_faststore_marker_menu_contro_blue_4, R.drawable.ea_faststore_marker_menu_contro_blue_6, R.drawable.ea_faststore_marker_menu_contro_blue_8, R.drawable.ea_faststore_marker_menu_contro_blue_12};

    //画点颜色
    public int[] colorsResources = {R.drawable.ea_faststore_marker_color_red, R.drawable.ea_faststore_marker_color_yellow, R.drawable.ea_faststore_marker_color_green, R.drawable.ea_faststore_marker_color_blue, R.drawable.ea_faststore_marker_color_white, R.drawable.ea_faststore_marker_color_black};

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attach set to true makes the layout's containers and button children of
        // this view, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.menu_view, this, true);
        relaHorizontalContainer = (RelativeLayout) findViewById(R.id.horizontalContainer);
        verticalContainer = (RelativeLayout) findViewById(R.id.verticalContainer);
        menuBtn = (ImageView) findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        menuViewList = new ArrayList<ImageView>();
        menuViewLandscapList = new ArrayList<ImageView>();
        mContext = context;
        // Left and bottom padding, converted from 10 and 18 dp to pixels.
        setPadding(DensityUtil.dip2px(mContext,10), 0, 0, DensityUtil.dip2px(mContext,18));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // setOnClickListener makes a view clickable, so this must come after it to keep the closed
        // menu from catching taps.
        setClickable(false);
        // Converts the dp spacing to pixels once, before any toggle uses it.
        mDistance = DensityUtil.dip2px(mContext, mDistance);
    }

    /**
     * Flips isOpen and animates every child of both containers: opening fades each child in and
     * moves vertical child i up and horizontal child i right by i * mDistance; closing runs the
     * same moves backwards. Example: if mDistance is 141 px, the third vertical child (i = 2)
     * rises 282 px.
     */
    public void toggle() {
        //打开
        if (!isOpen) {
            isOpen = true;
            for (int i = 0; i < verticalContainer.getChildCount(); i++) {
                View child = verticalContainer.getChildAt(i);
                ObjectAnimator.ofFloat(child, "alpha", 0f, 1.0f).setDuration(ANIMATOR_TIME).start();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "translationY", 0f, -i * mDistance);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
            }
            for (int i = 0; i < relaHorizontalContainer.getChildCount(); i++) {
                View child = relaHorizontalContainer.getChildAt(i);
                ObjectAnimator.ofFloat(child, "alpha", 0f, 1.0f).setDuration(ANIMATOR_TIME).start();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "translationX", 0f, i * mDistance);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
            }
            // The open callback fires at once, while the items are still animating in.
            if (menuViewSeletedListener != null) {
                menuViewSeletedListener.onMenuOpen(isOpen);
            }
        } else {
            isOpen = false;
            for (int i = 0; i < verticalContainer.getChildCount(); i++) {
                View child = verticalContainer.getChildAt(i);
                ObjectAnimator translationY = ObjectAnimator.
                        ofFloat(child, "translationY", -i * mDistance, 0f);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
                ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0f).setDuration(ANIMATOR_TIME).start();
            }
            for (int i = 0; i < relaHorizontalContainer.getChildCount(); i++) {
                View child = relaHorizontalContainer.getChildAt(i);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "translationX", i * mDistance, 0f);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
                ObjectAnimator.ofFloat(child, "alpha", 1f, 0f).setDuration(ANIMATOR_TIME).start();
            }
            // The close callback waits for the animation length, so the listener hears of the
            // close only after the items have faded out.
            postDelayed(new Runnable() {
                public void run() {
                    if (menuViewSeletedListener != null) {
                        menuViewSeletedListener.onMenuOpen(isOpen);
                    }
                }
            }, ANIMATOR_TIME);
        }
        // The view is clickable only while open, so a tap on it outside the items closes the menu;
        // while closed it does not consume taps.
        setClickable(isOpen);
    }

    //设置回调
    public void setOnMenuViewSeletedListener(OnMenuViewSeletedListener onMenuViewSeletedListener) {
        this.menuViewSeletedListener = onMenuViewSeletedListener;
    }

    public interface OnMenuViewSeletedListener {
        /**
         * 点击了某个item; 参数：对应的itemId
         */
        void onItemClicked(int itemId);
        /**
         * 打开/关闭菜单; 参数：是否打开(true:打开，false:关闭)
         */
        void onMenuOpen(boolean isOpen);
    }

    //设置菜单集合
    public void setMenuList(List<MenuBean> menuList, List<MenuBean> landscapeMenuList) {
        // Replaces both lists and drops all items built before, so calling this again does not
        // duplicate items.
        this.menuList = menuList;
        this.landscapeMenuList = landscapeMenuList;
        verticalContainer.removeAllViews();
        relaHorizontalContainer.removeAllViews();
        menuViewList.clear();
        menuViewLandscapList.clear();
        updateMenu();
    }

    private void updateMenu() {
        // Vertical items are added in list order, so list index equals child index, which sets
        // each item's translation distance and the image that resetImgResource gives it.
        if (menuList != null && menuList.size() > 0) {
            int size = menuList.size();
            for (int i = 0; i < size; i++) {
                MenuBean menuBean = menuList.get(i);
                ImageView btn = createMenu(menuBean);
                verticalContainer.addView(btn);
                menuViewList.add(btn);
            }
        }

        if (landscapeMenuList != null && landscapeMenuList.size() > 0) {
            int size = landscapeMenuList.size();
            for (int i = 0; i < size; i++) {
                MenuBean menuBean = landscapeMenuList.get(i);
                ImageView btn = createMenu(menuBean);
                relaHorizontalContainer.addView(btn);
                menuViewLandscapList.add(btn);
            }
        }

        // Reapplies the remembered color to the size items after a rebuild, since createMenu uses
        // each bean's own drawable.
        if (selectColor != -1) {
            //重置资源
            updateSizeResource(selectColor);
        }
        //添加点击事件
        setChildClickListener();
    }

    @NonNull
    private ImageView createMenu(MenuBean menuBean) {
        // Items start fully transparent; only toggle makes them visible.
        ImageView btn = new ImageView(mContext);
        btn.setImageResource(menuBean.getMenuResource());
        // The view id is the bean's menu id, which is the value onItemClicked later receives.
        btn.setId(menuBean.getMenuId());
        btn.setClickable(true);
        btn.setAlpha(0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (menuRules != null) {
            for (int i = 0; i < menuRules.length; i++) {
                layoutParams.addRule(menuRules[i]);
            }
        }
        // Every item is pinned to the container bottom, so all start on the same spot and only the
        // toggle translations spread them apart.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        btn.setLayoutParams(layoutParams);
        return btn;
    }

    //将监听添加到所有的item里面去
    private void setChildClickListener() {
        // Index 0 is skipped in both containers, so the first bean of each list acts as an anchor
        // that reports no click.
        for (int index = 1; index < verticalContainer.getChildCount(); index++) {
            View childAt = verticalContainer.getChildAt(index);
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuViewSeletedListener != null) {
                        // The report and the closing toggle both run only when a listener is set;
                        // without one a click leaves the menu open.
                        menuViewSeletedListener.onItemClicked(v.getId());
                        //选择了一个条目
                        toggle();
                    }
                }
            });
        }

        for (int index = 1; index < relaHorizontalContainer.getChildCount(); index++) {
            View childAt = relaHorizontalContainer.getChildAt(index);
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuViewSeletedListener != null) {
                        menuViewSeletedListener.onItemClicked(v.getId());
                        //选择了一个条目
                        toggle();
                    }
                }
            });
        }
    }


    //设置菜单布局规则
    public void setMenuRules(int... menuRules) {
        // Rules are applied only to items built afterwards, so call this before setMenuList.
        this.menuRules = menuRules;
    }

    //更新绘图模式下的颜色，尺寸的资源
    public void updateControlViewResource(MarkType mode, int menuId, int menuId1) {
        // Maps the color id to its control drawables and a color index, and the size id to a size
        // index, then sets the main button. Example: ids 1002 and 1006 give
        // yellowControlResource[2], the yellow 8 image, in pencil mode, while point mode uses
        // colorsResources[1], yellow.
        int[] resources = null;
        int color = -1;
        int size = -1;

        // Remembered even when the id matches no color case.
        selectColor = menuId;
        //颜色
        switch (menuId) {
            case 1000:
                //红色
                resources = redControlResource;
                color = 0;
                break;
            case 1002:
                //黄色
                resources = yellowControlResource;
                color = 1;
                break;
            case 1003:
                //绿色
                resources = greenControlResource;
                color = 2;
                break;
            case 1009:
                //蓝色
                resources = blueControlResource;
                color = 3;
                break;
            case 1008:  //白色
                resources = whiteControlResource;
                color = 4;
                break;
            case 1001:  //黑色
                resources = blackControlResource;
                color = 5;
                break;
        }

        //大小
        switch (menuId1) {
            case 1004:
                size = 0;
                break;
            case 1005:
                size = 1;
                break;
            case 1006:
                size = 2;
                break;
            case 1007:
                size = 3;
                break;
        }

        // An id with no matching case leaves resources null or an index at -1, which throws when
        // the current mode needs that value; other modes leave the button unchanged.
        if (mode == MarkType.PENCIL) {
            menuBtn.setImageResource(resources[size]);
        } else if (mode == MarkType.POINT) {
            menuBtn.setImageResource(colorsResources[color]);
        }
    }

    /**
     * 更新尺寸资源图片
     */
    public void updateSizeResource(int menuId) {

        // Ids not listed here leave the size items unchanged.
        switch (menuId) {
            case 1000:
                //红色
                resetImgResource(redResources);
                break;
            case 1002:
                //黄色
                resetImgResource(yellowResources);
                break;
            case 1003:
                //绿色
                resetImgResource(greenResources);
                break;
            case 1009:
                //蓝色
                resetImgResource(blueResources);
                break;
            case 1008:
                resetImgResource(whiteResources);
                break;
            case 1001:
                resetImgResource(blackResources);
                break;
        }
    }

    public void resetImgResource(int[] resouces) {
        //遍历替换图片
        if (menuList != null) {
            // Starts at 1 to skip the anchor child, and child i gets resouces[i - 1]; with the
            // five-entry initSizeBeans list as the vertical list, children 1 to 4 get indexes 0 to
            // 3. A vertical list of more than five entries runs past the four-entry array and
            // throws.
            for (int i = 1; i < menuList.size(); i++) {
                ImageView imageView = (ImageView) verticalContainer.getChildAt(i);
                imageView.setImageResource(resouces[i - 1]);
            }
        }
    }

    /**
     * 初始化颜色组件
     */
    public List<MenuBean> initColorBeans() {
        // After the anchor entry with the default id, these ids are the color cases handled by
        // updateControlViewResource and updateSizeResource.
        List<MenuBean> list = new ArrayList<MenuBean>();
        list.add(new MenuBean(MenuView.MENU_DEFAULT_ID, R.drawable.ea_faststore_marker_menu_contro_red_6));
        list.add(new MenuBean(1000, R.drawable.ea_faststore_marker_color_red));
        list.add(new MenuBean(1002, R.drawable.ea_faststore_marker_color_yellow));
        list.add(new MenuBean(1003, R.drawable.ea_faststore_marker_color_green));
        list.add(new MenuBean(1009, R.drawable.ea_faststore_marker_color_blue));
        list.add(new MenuBean(1008, R.drawable.ea_faststore_marker_color_white));
        list.add(new MenuBean(1001, R.drawable.ea_faststore_marker_color_black));

        return list;
    }

    /**
     * 初始化大小组件
     */
    public List<MenuBean> initSizeBeans() {
        // After the anchor entry, ids 1004 to 1007 map to size indexes 0 to 3 in
        // updateControlViewResource.
        List<MenuBean> list = new ArrayList<MenuBean>();
        list.add(new MenuBean(MenuView.MENU_DEFAULT_ID, R.drawable.ea_faststore_marker_menu_contro_red_6));
        list.add(new MenuBean(1004, R.drawable.ea_faststore_marker_size_red_4));
        list.add(new MenuBean(1005, R.drawable.ea_faststore_marker_size_red_6));
        list.add(new MenuBean(1006, R.drawable.ea_faststore_marker_size_red_8));
        list.add(new MenuBean(1007, R.drawable.ea_faststore_marker_size_red_12));
        return list;
    }


}
