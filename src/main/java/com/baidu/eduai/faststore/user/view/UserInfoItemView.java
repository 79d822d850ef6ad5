/*
 * A clickable row with an icon and a title, built by inflating its layout into itself. Each of the
 * three constructors stores the context and runs init, so the setters can be called right after
 * construction.
 */
package com.baidu.eduai.faststore.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

public class UserInfoItemView extends RelativeLayout {
    private Context mContext;
    private ImageView mIconView;
    private TextView mTitleView;

    public UserInfoItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public UserInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public UserInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflates with this view as root, so the layout's children become children of this
        // RelativeLayout and the findViewById calls below can find them.
        inflate(mContext, R.layout.ea_faststore_user_item_layout, this);
        mIconView = (ImageView) findViewById(R.id.ea_ft_user_item_icon);
        mTitleView = (TextView) findViewById(R.id.ea_ft_user_item_title);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        // The listener goes on the whole row, not only on the icon or the title.
        setOnClickListener(listener);
    }
}
