package com.baidu.eduai.faststore.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.eduai.educloud_faststore.R;

/**
 * One-time guide shown after the first save to a space. Its button closes it; however it closes,
 * the dismiss listener is told, so the caller can record the guide as shown.
 */
public class SpaceSaveSuccessDialogFragment extends DialogFragment {

    private View.OnClickListener mDismissListener;

    public void setDismissListener(View.OnClickListener listener) {
        mDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.ea_faststore_space_save_success_dialog_layout, container, false);
        rootView.findViewById(R.id.ea_ft_save_success_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onClick(getView());
        }
    }
}
