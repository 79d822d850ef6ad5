/*
 * Custom title bar that inflates its own layout into itself and exposes a left icon, a title and a
 * status-bar spacer. Every constructor stores the context and runs init. init finds the child
 * views, forwards left-icon clicks to an optional listener, and sets the spacer's visibility from
 * the platform version. The public setters only touch views found in init, so they can be called
 * any time after construction.
 */
package com.baidu.eduai.faststore.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * 标准导航栏
 */
public class CommonNaviBar extends RelativeLayout {
    private Context mContext;

    /**
     * Read at click time rather than captured, so a listener set or replaced after construction
     * takes effect. While it is null, a click does nothing.
     */
    private OnLeftClickListener mLeftClickListener;
    private ImageView mLeftView;
    private TextView mTitleView;
    private View mStatusBarHolderView;

    public interface OnLeftClickListener{
        void onLeftClick(View view);
    }

    public CommonNaviBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CommonNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CommonNaviBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's views under this RelativeLayout, so the
        // findViewById calls below search the inflated children.
        inflate(mContext, R.layout.ea_faststore_default_navi_bar_layout,this);

        mStatusBarHolderView = findViewById(R.id.ea_ft_common_navi_status_bar_holder);
        mLeftView = (ImageView) findViewById(R.id.ea_ft_left_view);
        mTitleView = (TextView) findViewById(R.id.ea_ft_navi_title_view);

        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onLeftClick(v);
                }
            }
        });

        compatStatusBar();
    }

    /**
     * 兼容状态栏的显示
     */
    private void compatStatusBar() {
        // Below API 21 the spacer is GONE and takes no room. From API 21 on it is shown and keeps
        // its space.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarHolderView.setVisibility(GONE);
        } else {
            mStatusBarHolderView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置导航标题
     * @param title 标题
     */
    public void setNaviTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 设置左侧点击事件监听器
     * @param clickListener
     */
    public void setOnLeftClickListener(OnLeftClickListener clickListener) {
        mLeftClickListener = clickListener;
    }

    /**
     * 设置左侧icon
     * @param drawableId
     */
    public void setLeftIcon(int drawableId) {
        // Expects a drawable resource id, which replaces the icon the layout set.
        mLeftView.setImageResource(drawableId);
    }

    /**
     * 设置左侧View的显示属性
     * @param isVisible 是否显示
     */
    public void setLeftViewVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden icon also gives up its layout space.
        mLeftView.setVisibility(isVisible ? VISIBLE : GONE);
    }

}
