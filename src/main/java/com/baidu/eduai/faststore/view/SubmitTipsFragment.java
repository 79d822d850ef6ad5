/*
 * Shows a confirmation dialog with a tips text and up to two buttons, as a dimmed 315dp square
 * window with a transparent background. Callers set the texts, button visibility, rotation and
 * cancelability before showing, because onCreateView copies them into the views once. The two
 * click listeners are looked up at click time instead. show, dismiss and dismissAllowingStateLoss
 * keep mHasAdd in step, so a caller can use hasAdd to skip showing an instance that is already
 * added or still pending.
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

public class SubmitTipsFragment extends DialogFragment implements IFragmentBackHandler {

    private boolean mOutsideTouchable = false;
    private int mViewRotation = 0;
    private View mRootView;

    private TextView mTipsView;
    private TextView mLeftClickView;
    private TextView mRightClickView;

    private String mTips = "";
    private String mLeftText = "";
    private String mRightText = "";

    /**
     * True from the moment show is attempted until the dialog is dismissed. It lets callers
     * avoid adding the same dialog twice, even before the show transaction has executed.
     */
    private boolean mHasAdd=false;

    private View.OnClickListener mLeftButtonListener;
    private View.OnClickListener mRightButtonListener;

    private  boolean mLeftClickVisible = true;

    private boolean mRightClickVisible = true;

    public static SubmitTipsFragment newInstance() {
        SubmitTipsFragment fragment = new SubmitTipsFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists by onStart, so its size and 30% dim are set here. Equal width and
        // height keep a view rotated by 90 degrees inside the window.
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
        // produced.
        if (dialog == null) {
            return null;
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (mOutsideTouchable) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The dialog is cancelable only when outside touch is enabled. By default, the back key
        // and outside taps leave it open.
        setCancelable(mOutsideTouchable);

        mRootView = inflater.inflate(R.layout.ea_faststore_submit_tips_dialog_layout, container);
        mRootView.setRotation(mViewRotation);

        mTipsView = (TextView) mRootView.findViewById(R.id.ea_ft_tips_title);
        mLeftClickView = (TextView) mRootView.findViewById(R.id.ea_ft_btn1);
        mRightClickView = (TextView) mRootView.findViewById(R.id.ea_ft_btn2);

        mLeftClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both button listeners are read at click time, so one set after the view exists
                // still takes effect. With no listener set, the click is ignored.
                if (mLeftButtonListener != null) {
                    mLeftButtonListener.onClick(view);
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

        // The texts are copied only here, so setters called after the view exists don't change
        // what is shown. Texts that were never set show as empty strings.
        mTipsView.setText(mTips);
        mLeftClickView.setText(mLeftText);
        mRightClickView.setText(mRightText);

        // GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
        mLeftClickView.setVisibility(mLeftClickVisible ? View.VISIBLE : View.GONE);
        mRightClickView.setVisibility(mRightClickVisible ? View.VISIBLE : View.GONE);
        return mRootView;
    }

    public void dismiss() {
        // Calls the superclass method directly, then clears mHasAdd so a new show can be
        // attempted.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared even when the dismissal threw, so hasAdd reports false afterwards in
        // both cases.
        mHasAdd=false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The flag is set before the transaction, so hasAdd already returns true while the
            // show is still queued.
            mHasAdd=true;
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            try{
                mHasAdd=true;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }catch (Exception ie){
                ie.printStackTrace();
                // The flag goes back to false only when the fallback add also fails, since nothing
                // was added.
                mHasAdd=false;
            }
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Keeps the flag in step when a caller uses this method instead of dismiss. Unlike
        // dismiss, an exception here propagates, and the flag then stays set.
        super.dismissAllowingStateLoss();
        mHasAdd=false;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, whatever state the dialog is in.
        return true;
    }

    public void setRotation(int rotation) {
        mViewRotation = rotation;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        mOutsideTouchable = outsideTouchable;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setLeftClickListener(View.OnClickListener leftButtonListener) {
        mLeftButtonListener = leftButtonListener;
    }

    public void setRightClickListener(View.OnClickListener rightButtonListener) {
        mRightButtonListener = rightButtonListener;
    }

    public void setLeftButtonVisible(boolean leftClickState) {
        mLeftClickVisible = leftClickState;
    }

    public void setRightButtonVisible(boolean rightClickButton) {
        mRightClickVisible = rightClickButton;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public void setLeftButtonText(String leftButtonText) {
        mLeftText = leftButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        mRightText = rightButtonText;
    }

    /**
     * Returns true between a show attempt and the next dismiss. It does not tell whether the
     * dialog is actually visible.
     */
    public boolean hasAdd(){
        return mHasAdd;
    }
}
