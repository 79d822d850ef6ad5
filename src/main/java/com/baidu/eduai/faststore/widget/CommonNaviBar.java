package com.baidu.eduai.faststore.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * 自定义导航栏
 */
public class CommonNaviBar extends RelativeLayout {

    private TextView mTitleView;

    private View mLeftView;

    private View mStatusBarHolderView;
    private OnLeftClickListener mLeftClickListener;
    private Context mContext;

    public CommonNaviBar(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CommonNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public CommonNaviBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Shared by all constructors. It inflates the bar into this layout, so the ids below must
     * exist in that layout.
     */
    private void init() {
        View.inflate(mContext, R.layout.ea_faststore_default_navi_bar_layout, this);
        mStatusBarHolderView = findViewById(R.id.ea_ft_common_navi_status_bar_holder);
        mLeftView = findViewById(R.id.ea_ft_left_view);
        mTitleView = (TextView) findViewById(R.id.ea_ft_navi_title_view);
        // Clicks are forwarded to the listener, and ignored while none is set.
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onLeftClick(v);
                }
            }
        });

        setBackgroundColor(Color.WHITE);
        compatStatusBar();
    }

    /**
     * The status-bar holder takes space only from Lollipop (API 21) on. On earlier versions it is
     * GONE.
     */
    private void compatStatusBar() {
        final int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarHolderView.setVisibility(GONE);
        } else {
            mStatusBarHolderView.setVisibility(VISIBLE);
        }
    }

    /**
     * A null title shows as empty text.
     */
    public void setNaviTitle(String naviTitle) {
        mTitleView.setText(naviTitle);
    }

    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        this.mLeftClickListener = onLeftClickListener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden left view frees its space.
     */
    public void setLeftViewVisible(boolean visible) {
        mLeftView.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface OnLeftClickListener {
        void onLeftClick(View view);
    }
}
