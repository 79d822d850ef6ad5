package com.baidu.eduai.faststore.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * Dialog with a title and two buttons. Title and buttons are set before show; a button only calls
 * its listener, so the listener dismisses the dialog when it should close.
 */
public class CommonDialogFragment extends DialogFragment {

    private String mTitle;
    private String mNegativeText;
    private String mPositiveText;
    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mPositiveListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.ea_faststore_common_dialog_layout, container, false);
        ((TextView) rootView.findViewById(R.id.ea_ft_dialog_title)).setText(mTitle);
        bindButton((TextView) rootView.findViewById(R.id.ea_ft_dialog_negative), mNegativeText, mNegativeListener);
        bindButton((TextView) rootView.findViewById(R.id.ea_ft_dialog_positive), mPositiveText, mPositiveListener);
        onBindView(rootView);
        return rootView;
    }

    /**
     * Lets a subclass fill the extra views of the shared layout.
     */
    protected void onBindView(View rootView) {
    }

    private void bindButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
