/*
 * Expandable floating menu made of a toggle button and two containers: portrait items stacked
 * vertically and landscape items spread horizontally. setMenuList fills both from MenuBean lists.
 * Items start invisible at the parent's bottom, and toggle fans them out or collapses them with
 * fade and translate animations, telling the listener whether the menu is open. Clicking any item
 * after the first reports its MenuBean id and collapses the menu. Colour and size codes passed to
 * updateControlViewResource and updateSizeResource choose drawables for the button and the
 * portrait size items. The chosen colour is remembered so a rebuilt menu is recoloured.
 * setMenuRules must be called before setMenuList because the rules are applied while items are
 * created.
 */
package com.baidu.eduai.faststore.widget.mark;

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
import com.baidu.eduai.faststore.widget.mark.viewbean.MenuBean;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends RelativeLayout {

    public static final int MENU_DEFAULT_ID = -1000;
    /**
     * Pixel step between fanned-out items; item i moves i*150, so index 0 stays at its base
     * position.
     */
    private static int DISTANCE = 150;/*子菜单span间距*/
    /**
     * Length in ms of each animation, and also the delay before the close callback.
     */
    private static final int ANIMATOR_TIME = 400;/*动画时间*/

    /**
     * Extra RelativeLayout rule verbs added to every item's layout params.
     */
    private int[] menuRules;
    private List<MenuBean> menuList;
    private List<MenuBean> landscapeMenuList;
    private List<ImageView> menuViewList;
    private List<ImageView> menuViewLandscapList;
    private Context mContext;
    private boolean isOpen;
    /**
     * -1 means no colour has been chosen; otherwise it holds the code last passed to
     * updateControlViewResource.
     */
    private int selectColor = -1; //1000 1001 1002 1003 1008 1009

    /**
     * Size-item drawables for each colour, indexed 0 to 3 for the four sizes. resetImgResource
     * maps portrait item i to index i-1.
     */
    public int[] redResources = {R.drawable.ea_faststore_marker_size_red_4, R.drawable.ea_faststore_marker_size_red_6,
            R.drawable.ea_faststore_marker_size_red_8, R.drawable.ea_faststore_marker_size_red_12};
    public int[] yellowResources = {R.drawable.ea_faststore_marker_size_yellow_4, R.drawable.ea_faststore_marker_size_yellow_6,
            R.drawable.ea_faststore_marker_size_yellow_8, R.drawable.ea_faststore_marker_size_yellow_12};
    public int[] blackResources = {R.drawable.ea_faststore_marker_size_black_4, R.drawable.ea_faststore_marker_size_black_6,
            R.drawable.ea_faststore_marker_size_black_8, R.drawable.ea_faststore_marker_size_black_12};
    public int[] greenResources = {R.drawable.ea_faststore_marker_size_green_4, R.drawable.ea_faststore_marker_size_green_6,
            R.drawable.ea_faststore_marker_size_green_8, R.drawable.ea_faststore_marker_size_green_12};
    public int[] whiteResources = {R.drawable.ea_faststore_marker_size_white_4, R.drawable.ea_faststore_marker_size_white_6,
            R.drawable.ea_faststore_marker_size_white_8, R.drawable.ea_faststore_marker_size_white_12};
    public int[] blueResources = {R.drawable.ea_faststore_marker_size_blue_4, R.drawable.ea_faststore_marker_size_blue_6,
            R.drawable.ea_faststore_marker_size_blue_8, R.drawable.ea_faststore_marker_size_blue_12};

    /**
     * Menu-button drawables for each colour, indexed by the size index worked out in
     * updateControlViewResource.
     */
    public int[] redControlResource = {R.drawable.ea_faststore_marker_menu_contro_red_4, R.drawable.ea_faststore_marker_menu_contro_red_6,
            R.drawable.ea_faststore_marker_menu_contro_red_8, R.drawable.ea_faststore_marker_menu_contro_red_12};

    public int[] yellowControlResource = {R.drawable.ea_faststore_marker_menu_contro_yellow_4, R.drawable.ea_faststore_marker_menu_contro_yellow_6,
            R.drawable.ea_faststore_marker_menu_contro_yellow_8, R.drawable.ea_faststore_marker_menu_contro_yellow_12};

    public int[] blackControlResource = {R.drawable.ea_faststore_marker_menu_contro_black_4, R.drawable.ea_faststore_marker_menu_contro_black_6,
            R.drawable.ea_faststore_marker_menu_contro_black_8, R.drawable.ea_faststore_marker_menu_contro_black_12};

    public int[] greenControlResource = {R.drawable.ea_faststore_marker_menu_contro_green_4, R.drawable.ea_faststore_marker_menu_contro_green_6,
            R.drawable.ea_faststore_marker_menu_contro_green_8, R.drawable.ea_faststore_marker_menu_contro_green_12};

    public int[] whiteControlResource = {R.drawable.ea_faststore_marker_menu_contro_white_4, R.drawable.ea_faststore_marker_menu_contro_white_6,
            R.drawable.ea_faststore_marker_menu_contro_white_8, R.drawable.ea_faststore_marker_menu_contro_white_12};

    public int[] blueControlResource = {R.drawable.ea_faststore_marker_menu_contro_blue_4, R.drawable.ea_faststore_marker_menu_contro_blue_6,
            R.drawable.ea_faststore_marker_menu_contro_blue_8, R.drawable.ea_faststore_marker_menu_contro_blue_12};

    private OnMenuViewSeletedListener menuViewSeletedListener;

    private RelativeLayout relaHorizontalContainer, verticalContainer;
    private ImageView menuBtn;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attach set to true adds the layout to this view, so the lookups below
        // find the containers and button.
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

        menuViewList = new ArrayList<>();

        menuViewLandscapList = new ArrayList<>();

        mContext = context;

        setPadding(20, 0, 0, 54);

        // A tap on the root view also toggles; because clickability follows isOpen, this acts as
        // tap-outside-to-close.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // setOnClickListener makes the view clickable, so it is reset here. The root then catches
        // taps only once the menu is open.
        setClickable(false);
    }


    /**
     * 选中事件
     */
    public interface OnMenuViewSeletedListener {
        /**
         * Receives the clicked item's view id, which is its MenuBean id.
         */
        void onItemClicked(int menuId);

        /**
         * Called with true right after opening, and with false after the close animation has run.
         */
        void onMenuOpen(boolean isExpand);
    }

    /**
     * Flips isOpen and animates every child of both containers in or out. The last step syncs the
     * root's clickability with the new state.
     */
    public void toggle() {
        if (!isOpen) {
            isOpen = true;
            /*竖屏砌墙*/
            for (int i = 0; i < verticalContainer.getChildCount(); i++) {
                View view = verticalContainer.getChildAt(i);
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                        .setDuration(ANIMATOR_TIME)
                        .start();

                // Item i rises i*DISTANCE; for example, i=3 ends at translationY -450.
                int distance = i * DISTANCE;
                ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                        "translationY", 0f, -distance);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
            }
            /*横屏砌墙*/
            for (int i = 0; i < relaHorizontalContainer.getChildCount(); i++) {
                View view = relaHorizontalContainer.getChildAt(i);
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                        .setDuration(ANIMATOR_TIME)
                        .start();

                // Landscape items slide right instead; i=2 ends at translationX 300.
                int distance = i * DISTANCE;
                ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                        "translationX", 0f, distance);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
            }
            if (menuViewSeletedListener != null) {
                menuViewSeletedListener.onMenuOpen(isOpen);
            }
        } else {
            isOpen = false;
            /*竖屏*/
            for (int i = 0; i < verticalContainer.getChildCount(); i++) {
                View view = verticalContainer.getChildAt(i);
                int distance = i * DISTANCE;
                ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                        "translationY", -distance, 0f);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
                        .setDuration(ANIMATOR_TIME)
                        .start();
            }
            /*横屏*/
            for (int i = 0; i < relaHorizontalContainer.getChildCount(); i++) {
                View view = relaHorizontalContainer.getChildAt(i);
                int distance = i * DISTANCE;
                ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                        "translationX", distance, 0f);
                translationY.setDuration(ANIMATOR_TIME);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
                        .setDuration(ANIMATOR_TIME)
                        .start();
            }

            // The close callback waits ANIMATOR_TIME so the collapse can finish first. It reads
            // isOpen when it runs, so reopening within that time reports true.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (menuViewSeletedListener != null) {
                        menuViewSeletedListener.onMenuOpen(isOpen);
                    }
                }
            }, ANIMATOR_TIME);
        }
        setClickable(isOpen);
    }


    /**
     * 设置监听器
     */
    public void setOnMenuViewSeletedListener(OnMenuViewSeletedListener listener) {
        menuViewSeletedListener = listener;
    }


    /**
     * 设置竖屏菜单数据
     * 设置横屏菜单数据
     */
    public void setMenuList(List<MenuBean> menuList, List<MenuBean> landscapeMenuList) {
        this.menuList = menuList;
        this.landscapeMenuList = landscapeMenuList;
        // Old items and tracking lists are cleared before rebuilding, so each call replaces the
        // menu rather than adding to it.
        verticalContainer.removeAllViews();
        relaHorizontalContainer.removeAllViews();
        menuViewList.clear();
        menuViewLandscapList.clear();
        updateMenu();
    }

    private void updateMenu() {
        /*竖屏*/
        if (menuList != null && menuList.size() > 0) {
            for (int i = 0, size = menuList.size(); i < size; i++) {
                MenuBean menuBean = menuList.get(i);
                ImageView imageView = createMenu(menuBean);
                verticalContainer.addView(imageView);
                menuViewList.add(imageView);
            }
        }
        /*横屏*/
        if (landscapeMenuList != null && landscapeMenuList.size() > 0) {
            int size = landscapeMenuList.size();
            for (int i = 0; i < size; i++) {
                MenuBean menuBean = landscapeMenuList.get(i);
                ImageView imageView = createMenu(menuBean);
                relaHorizontalContainer.addView(imageView);
                menuViewLandscapList.add(imageView);
            }
        }

        //color
        if (selectColor != -1) {
            // New items carry their bean drawables, so the size drawables for an already chosen
            // colour are reapplied here.
            updateSizeResource(selectColor);
        }
        //listener
        setChildClickListener();

    }

    @NonNull
    private ImageView createMenu(MenuBean menuBean) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(menuBean.getMenuResource());
        // The view id is the bean's menu id, and it is what onItemClicked reports.
        imageView.setId(menuBean.getMenuId());
        imageView.setClickable(true);
        /*默认隐藏*/
        imageView.setAlpha(0f);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (menuRules != null) {
            for (int i = 0; i < menuRules.length; i++) {
                layoutParams.addRule(menuRules[i]);
            }
        }
        // Bottom alignment is always added after the custom rules, so all items overlap at the
        // bottom until toggle offsets them.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * 内部子View点击事件
     */
    private void setChildClickListener() {
        /*index=0不设置点击事件,菜单从1开始*/
        for (int i = 1; i < verticalContainer.getChildCount(); i++) {
            View childAt = verticalContainer.getChildAt(i);
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuViewSeletedListener != null) {
                        // Collapsing is tied to the listener; with no listener set, tapping an
                        // item does nothing.
                        menuViewSeletedListener.onItemClicked(v.getId());
                        toggle();
                    }
                }
            });
        }
        for (int i = 1; i < relaHorizontalContainer.getChildCount(); i++) {
            View childAt = relaHorizontalContainer.getChildAt(i);
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuViewSeletedListener != null) {
                        menuViewSeletedListener.onItemClicked(v.getId());
                        toggle();
                    }
                }
            });
        }
    }

    /**
     * 设置布局结构
     */
    public void setMenuRules(int... menuRules) {
        // Only stored here; createMenu reads it, so it affects only items built after this call.
        this.menuRules = menuRules;
    }


    public void updateControlViewResource(int colorId, int sizeId) {
        int[] data = null;
        // Colour codes: 1000 red, 1001 black, 1002 yellow, 1003 green, 1008 white, 1009 blue, the
        // same mapping as updateSizeResource.
        switch (colorId) {
            case 1000:
                data = redControlResource;
                break;
            case 1001:
                data = blackControlResource;
                break;
            case 1002:
                data = yellowControlResource;
                break;
            case 1003:
                data = greenControlResource;
                break;
            case 1008:
                data = whiteControlResource;
                break;
            case 1009:
                data = blueControlResource;
                break;
        }
        int dataId = -1;
        // Size codes map to array indexes: 1004→0, 1005→1, 1006→2, 1007→3. For example, colour
        // 1002 with size 1005 shows yellowControlResource[1] on the button.
        switch (sizeId) {
            case 1007:
                dataId = 3;
                break;
            case 1004:
                dataId = 0;
                break;
            case 1005:
                dataId = 1;
                break;
            case 1006:
                dataId = 2;
                break;
        }
        // Remembered so that updateMenu recolours items after a rebuild.
        selectColor = colorId;
        menuBtn.setImageResource(data[dataId]);
    }

    public void updateSizeResource(int resourceId) {
        // Codes other than the six listed leave the items unchanged.
        switch (resourceId) {
            case 1000: /*红色*/
                resetImgResource(redResources);
                break;
            case 1002:  /*黄色*/
                resetImgResource(yellowResources);
                break;
            case 1001:  /*黑色*/
                resetImgResource(blackResources);
                break;
            case 1003:   /*绿色*/
                resetImgResource(greenResources);
                break;
            case 1008: /*白色*/
                resetImgResource(whiteResources);
                break;
            case 1009: /*蓝色*/
                resetImgResource(blueResources);
                break;
        }
    }

    /*重置图片资源*/
    public void resetImgResource(int[] resources) {
        // Only the portrait container is updated, and only when a portrait list has been set.
        // Portrait item i (from 1) takes resources[i-1]; item 0 keeps its bean drawable.
        if (menuList != null) {
            for (int i = 1; i < menuList.size(); i++) {
                ImageView menuImage = (ImageView) verticalContainer.getChildAt(i);
                menuImage.setImageResource(resources[i - 1]);
            }
        }
    }

}
