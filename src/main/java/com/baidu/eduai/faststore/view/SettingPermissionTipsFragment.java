package com.baidu.eduai.faststore.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.utility.DensityUtil;

/**
 * 自定义提示弹窗
 *
 */

public class SettingPermissionTipsFragment extends DialogFragment implements IFragmentBackHandler {

    /**
     * Also passed to setCancelable. When false, neither back nor a tap outside cancels the dialog.
     */
    private boolean mOutsideTouchable = false;
    private View.OnClickListener mOkListener;

    public SettingPermissionTipsFragment() {
        // Required empty public constructor
    }

    public static SettingPermissionTipsFragment newInstance() {
        SettingPermissionTipsFragment fragment = new SettingPermissionTipsFragment();
        return fragment;
    }

    /**
     * The dialog window exists by now, so size and dim are applied here. The size is a fixed 315 x
     * 170 dp, converted to pixels.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 30% dim behind the dialog. FLAG_DIM_BEHIND is required for dimAmount to have any effect.
        params.dimAmount = 0.3f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        int widthSpec = DensityUtil.dip2px(getContext(), 315);
        int heightSpec = DensityUtil.dip2px(getContext(), 170);
        window.setLayout(widthSpec, heightSpec);
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        Dialog dlg = getDialog();
        // There is no dialog when the fragment is not shown as one, so there is no window to set
        // up.
        if (dlg == null) {
            return null;
        }

        // Must run before the dialog's content view is set, which happens after onCreateView
        // returns.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout's own drawing shows.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_FOCUSABLE also lets touches outside the dialog reach the window behind it.
        if (mOutsideTouchable) {
            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setCancelable(mOutsideTouchable);

        v = inflater.inflate(R.layout.ea_faststore_setting_permission_dialog_layout, container);
        TextView but = (TextView) v.findViewById(R.id.positiveButton);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }
            }
        });

        return v;
    }

    /**
     * Allowing state loss avoids the throw when dismissing after state is saved. Any other
     * exception is logged and dropped.
     */
    public void dismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.show throws once the host's state is saved. The fallback adds the fragment with a
     * commit that allows state loss.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public void setOkListener(View.OnClickListener okListener) {
        mOkListener = okListener;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        mOutsideTouchable = outsideTouchable;
    }

    /**
     * Returning true reports the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
