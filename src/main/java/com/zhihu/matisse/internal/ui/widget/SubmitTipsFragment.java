/*
 * Shows a title-less tip dialog with a message and up to two buttons. Setters store the text,
 * visibility, rotation and outside-touch flag, and onCreateView copies them into the views once,
 * so configure the dialog before showing it. Button taps pass through wrappers that read the
 * current listener at click time. The show and dismiss overrides track whether the fragment was
 * added, and fall back to a commit that allows state loss when a normal show throws.
 */
package com.zhihu.matisse.internal.ui.widget;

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

import com.baidu.eduai.utility.DensityUtil;
import com.zhihu.matisse.R;

public class SubmitTipsFragment extends DialogFragment {

    private View mRootView;
    private View.OnClickListener mLeftButtonListener;
    private TextView mLeftClickView;
    private View.OnClickListener mRightButtonListener;
    /**
     * Set at the start of show, before the transaction commits, so true means an add was
     * attempted, not that the dialog is visible yet.
     */
    private boolean mHasAdd;
    private TextView mRightClickView;
    private TextView mTipsView;
    /**
     * When true, the dialog becomes cancelable and its window is made non-focusable and keeps the
     * screen on.
     */
    private boolean mOutsideTouchable = false;
    private int mViewRotation = 0;
    /**
     * Empty defaults mean unset strings show as blank text rather than null.
     */
    private String mTips = "";
    private String mLeftText = "";
    private String mRightText = "";
    private boolean mLeftClickVisible = true;
    private boolean mRightClickVisible = true;

    public static SubmitTipsFragment newInstance() {
        return new SubmitTipsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The content behind is dimmed by 0.3 on the 0 to 1 scale.
        params.dimAmount = 0.3f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A fixed square size given in dp and converted to pixels for the device.
        window.setLayout(DensityUtil.dip2px(getContext(), 315), DensityUtil.dip2px(getContext(), 315));
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // When the fragment is not shown as a dialog there is no dialog window to set up, so no
        // view is created.
        if (dialog == null) {
            return null;
        }
        // A window feature must be requested before content is set, and DialogFragment sets the
        // content only after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mOutsideTouchable) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Back-key cancelling follows the same flag as the window changes above.
        setCancelable(mOutsideTouchable);
        mRootView = inflater.inflate(R.layout.ea_faststore_submit_tips_dialog_layout_copy, container);
        mRootView.setRotation(mViewRotation);

        mTipsView = (TextView) mRootView.findViewById(R.id.ea_ft_tips_title);
        mLeftClickView = (TextView) mRootView.findViewById(R.id.ea_ft_btn1);
        mRightClickView = (TextView) mRootView.findViewById(R.id.ea_ft_btn2);

        // Because the wrappers read the listener on each tap, listeners set after the view exists
        // still take effect; a null listener ignores the tap.
        mLeftClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftButtonListener != null) {
                    mLeftButtonListener.onClick(v);
                }
            }
        });
        mRightClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightButtonListener != null) {
                    mRightButtonListener.onClick(v);
                }
            }
        });
        // These values are copied once, so setter calls after this point do not change what is
        // shown.
        mTipsView.setText(mTips);
        mLeftClickView.setText(mLeftText);
        mRightClickView.setText(mRightText);
        mLeftClickView.setVisibility(mLeftClickVisible ? View.VISIBLE : View.GONE);
        mRightClickView.setVisibility(mRightClickVisible ? View.VISIBLE : View.GONE);
        return mRootView;
    }

    @Override
    public void dismiss() {
        // Routes through dismissAllowingStateLoss, so a dismiss after state is saved does not
        // fail. Any other exception is printed, and mHasAdd is cleared either way.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        mHasAdd = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the normal show throws, for example because state was already saved, the fragment
            // is added directly with a commit that allows state loss. mHasAdd is reset only if
            // that also fails.
            mHasAdd = true;
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mHasAdd = true;
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
                mHasAdd = false;
            }
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Unlike dismiss, exceptions from the base call propagate here and leave mHasAdd
        // unchanged.
        super.dismissAllowingStateLoss();
        mHasAdd = false;
    }

    /**
     * Rotation in degrees applied to the root view; for example, 90 turns the layout a quarter
     * turn. It is read only in onCreateView.
     */
    public void setRotation(int rotation) {
        mViewRotation = rotation;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.mOutsideTouchable = outsideTouchable;
    }

    /**
     * Null until onCreateView has run, and also when it returned early without a dialog.
     */
    public View getRootView() {
        return mRootView;
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftButtonListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        mRightButtonListener = listener;
    }

    public void setLeftButtonVisible(boolean visible) {
        mLeftClickVisible = visible;
    }

    public void setRightButtonVisible(boolean visible) {
        mRightClickVisible = visible;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public void setLeftButtonText(String text) {
        mLeftText = text;
    }

    public void setRightButtonText(String text) {
        mRightText = text;
    }

    /**
     * Reset by dismiss(), dismissAllowingStateLoss or a failed fallback.
     */
    public boolean hasAdd() {
        return mHasAdd;
    }
}
