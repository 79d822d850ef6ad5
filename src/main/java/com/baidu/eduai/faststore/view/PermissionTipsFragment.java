/*
 * Shows a fixed permission tips dialog as a dimmed 315dp square window with a transparent
 * background, and forwards clicks on its one acknowledge text view to a listener set by the
 * caller. Rotation and cancelability are read only while the view is created, so setRotation and
 * setOutsideTouchable must be called before the show transaction runs. The ok listener is read at
 * click time, so it can be set at any point. Showing and dismissing both fall back to paths that
 * tolerate state loss.
 */
package com.baidu.eduai.faststore.view;

import android.app.Dialog;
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

public class PermissionTipsFragment extends DialogFragment implements IFragmentBackHandler {

    private boolean mOutsideTouchable = false;
    private int mViewRotation = 0;
    private View mRootView;
    private View.OnClickListener mOkListener;

    public static PermissionTipsFragment newInstance() {
        PermissionTipsFragment fragment = new PermissionTipsFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists by onStart, so it is sized here. A 0.30 dim darkens what lies behind
        // by 30%, and because both sides are 315dp, a 90 degree turn from setRotation still fits
        // inside the window.
        Window window = getDialog().getWindow();
        android.view.WindowManager.LayoutParams window_params = window.getAttributes();
        window_params.dimAmount = 0.30f;
        window_params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setLayout(DensityUtil.dip2px(getContext(), 315f),
                DensityUtil.dip2px(getContext(), 315f));
        window.setAttributes(window_params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then no view is
        // created.
        if (dialog == null) {
            return null;
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (mOutsideTouchable) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // With the default false, neither the back key nor a tap outside cancels the dialog.
        setCancelable(mOutsideTouchable);

        mRootView = inflater.inflate(R.layout.ea_faststore_permissions_dialog_tips_layout,
                container);
        mRootView.setRotation(mViewRotation);
        TextView setView = (TextView) mRootView.findViewById(R.id.ea_ft_perm_ikonw);
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time. With no listener set, the click does nothing
                // and the dialog stays open.
                if (mOkListener != null) {
                    mOkListener.onClick(view);
                }
            }
        });
        return mRootView;
    }

    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the normal show throws, the fragment is added again with commitAllowingStateLoss. An
        // exception from this second attempt is not caught.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void setRotation(int rotation) {
        mViewRotation = rotation;
    }

    public void setOkListener(View.OnClickListener okListener) {
        mOkListener = okListener;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        mOutsideTouchable = outsideTouchable;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    public View getRootView() {
        return mRootView;
    }
}
