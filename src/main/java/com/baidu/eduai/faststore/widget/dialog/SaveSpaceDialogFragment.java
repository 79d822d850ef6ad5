package com.baidu.eduai.faststore.widget.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;

/**
 * Asks whether to save the marks to a space before closing: a title, a message and two buttons.
 */
public class SaveSpaceDialogFragment extends CommonDialogFragment {

    private String mMessage;

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    protected void onBindView(View rootView) {
        TextView messageView = (TextView) rootView.findViewById(R.id.ea_ft_dialog_message);
        messageView.setText(mMessage);
        messageView.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
    }
}
