/*
 * Shows album-space actions in a full-screen PopupWindow and dims the host activity's window while
 * it is open. show() builds a new popup each time and decides from account verification and the
 * space id whether the change-space row appears. The dismiss listener restores the window's alpha
 * and dim flag. Row clicks go to an OnMoreActionListener, while the top placeholder dismisses the
 * popup. dismiss() and onDismiss() rely on show() having created mPopupWindow.
 */
package com.baidu.eduai.faststore.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.MoreFunctionsPageContract;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.UserContext;

public class MoreFunctionsView extends RelativeLayout implements View.OnClickListener, MoreFunctionsPageContract.IMoreFunctionsView{
    private static final String TAG = "MoreFunctionsView";
    private View mTopPlaceView;
    private View mChangeSpaceView;
    private View mDeleteView;
    private View mRootView;
    /**
     * Replaced on each show(); the dismiss paths close whichever popup was built last.
     */
    private PopupWindow mPopupWindow;
    private OnMoreActionListener mMoreActionListener;

    public MoreFunctionsView(Context context) {
        this(context, null);
    }
    public MoreFunctionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.ea_faststore_more_fuctions_layout, this);
        mTopPlaceView = findViewById(R.id.ea_faststore_more_functions_place_holder);
        mChangeSpaceView = findViewById(R.id.ea_faststore_more_functions_change_space);
        mDeleteView = findViewById(R.id.ea_faststore_more_functions_delete_space);
        // Shown here for verified accounts, then re-evaluated with the space id on every show().
        if (UserContext.isAccountVerified()) {
            mChangeSpaceView.setVisibility(VISIBLE);
        }

        mTopPlaceView.setOnClickListener(this);
        mChangeSpaceView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
    }

    /**
     * The popup is full screen and focusable, so a tap on the transparent placeholder above the
     * rows reaches onClick and closes it.
     */
    public void show(final Activity activity, String spaceId) {
        // 展示之前 首先检查id
        updateChangeSpaceItemVisible(spaceId);
        final Window window = activity.getWindow();

        //设置popwindow的宽高
        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // A transparent background drawable is set so that touches outside the content can dismiss
        // the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied in show() whenever the popup closes, whatever closed
                // it.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setAttributes(lp);
            }
        });

        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Dimming is applied after the popup is shown: the activity window drops to 30% alpha
        // until the dismiss listener sets it back to 1.
        lp.alpha = 0.3f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    @Override
    public void setPresenter(MoreFunctionsPageContract.IMoreFunctionsPresenter presenter) {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onDismiss() {
        mPopupWindow.dismiss();
    }

    @Override
    public void onChangeAlbumSpaceClick(int status) {
        if (mMoreActionListener != null) {
            mMoreActionListener.onChangeAlbumSpaceClick(status);
        }
    }

    public void setOnMoreActionListener(OnMoreActionListener onDimissListener) {
        this.mMoreActionListener = onDimissListener;
    }

    private void updateChangeSpaceItemVisible(String spaceId) {
        // Hidden for unverified accounts or space id "0". For a verified account, any other id,
        // including null, shows the row.
        if (!UserContext.isAccountVerified() || "0".equals(spaceId)) {
            mChangeSpaceView.setVisibility(GONE);
        } else {
            mChangeSpaceView.setVisibility(VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ea_faststore_more_functions_change_space) {
            EventTraceLog.onTracePoint97();
            // Neither action row dismisses the popup; the listener or a call to dismiss() or
            // onDismiss() has to close it.
            onChangeAlbumSpaceClick(ChooseSpaceView.TYPE_CHANGE_SPACE_SUCCESS);
        } else if (i == R.id.ea_faststore_more_functions_delete_space) {
            if (mMoreActionListener != null) {
                mMoreActionListener.onDeleteSpace();
            }
        } else if (i == R.id.ea_faststore_more_functions_place_holder) {
            mPopupWindow.dismiss();
        }
    }

    // 接口
    public interface OnMoreActionListener {
        /**
         * Receives the status passed by onClick, which is always
         * ChooseSpaceView.TYPE_CHANGE_SPACE_SUCCESS from this view; onDeleteSpace carries no data.
         */
        public void onChangeAlbumSpaceClick(int status);
        public void onDeleteSpace();
    }
}
