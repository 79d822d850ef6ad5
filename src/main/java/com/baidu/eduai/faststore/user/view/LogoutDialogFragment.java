/*
 * Shows a confirmation sheet pinned to the bottom of the screen, with a submit and a cancel
 * button, and passes taps to an OnLogoutClickListener. Setup is split across the lifecycle: the
 * dialog style in onCreate, inflation and button wiring in onCreateView, and window size, dimming,
 * animation and gravity in onStart, once the dialog window exists. Taps are only forwarded;
 * nothing here dismisses the dialog.
 */
package com.baidu.eduai.faststore.user.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.utility.DensityUtil;

public class LogoutDialogFragment extends DialogFragment {
    private OnLogoutClickListener mListener;
    private TextView mSubmitView;
    private TextView mCancelView;
    private View mRootView;
    private View mLogoutContainer;

    /**
     * Takes no arguments; set the listener with setOnLogoutClickListener, or taps on either button
     * are ignored.
     */
    public static LogoutDialogFragment createInstance() {
        LogoutDialogFragment alertDialogFragment = new LogoutDialogFragment();
        return alertDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Drops the title bar and clears the window background so that only the layout's own
            // background shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mRootView = inflater.inflate(R.layout.ea_faststore_logout_check_layout, container);
        // init reads its views from mRootView, so it must run after this inflation.
        init();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            // Spans the full width, with a fixed height of 170 passed through DensityUtil.dip2px.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 170));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.7f;
            // dimAmount 0.7 only takes effect with FLAG_DIM_BEHIND set; the flag is OR-ed in so
            // that existing flags are kept.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            windowParams.windowAnimations = R.style.BottomDialogAnimation;
            windowParams.gravity = Gravity.BOTTOM;
            // Edits to the fetched attributes are applied to the window by this call.
            window.setAttributes(windowParams);
        }
    }

    private void init() {
        mLogoutContainer = mRootView.findViewById(R.id.ea_ft_logout_container);
        mSubmitView = (TextView) mRootView.findViewById(R.id.ea_ft_logout_submit);
        mCancelView = (TextView) mRootView.findViewById(R.id.ea_ft_logout_cancel);

        mSubmitView.setOnClickListener(mButtonClickListener);
        mCancelView.setOnClickListener(mButtonClickListener);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * One listener serves both buttons and tells them apart by view identity; taps are dropped
     * while no OnLogoutClickListener is set.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (v == mSubmitView) {
                    mListener.onSubmitClick(v);
                } else if (v == mCancelView) {
                    mListener.onCancelClick(v);
                }
            }
        }
    };

    public void setOnLogoutClickListener(OnLogoutClickListener listener) {
        this.mListener = listener;
    }

    public interface OnLogoutClickListener {
        void onSubmitClick(View view);
        void onCancelClick(View view);
    }
}
