package com.zhihu.matisse.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhihu.matisse.R;

/**
 * Full-screen dialog showing the compress-loading layout; built in onCreateDialog, not
 * onCreateView.
 */
public class SaveNoteDialogFragment extends DialogFragment {
    private boolean cancelButtonEnable;
    private OnCancelClickListener onCancelClickListener;

    public SaveNoteDialogFragment() {
    }

    public void enableCancelButton(boolean enable){
        cancelButtonEnable = enable;
    }

    public void setCancelClickListener(OnCancelClickListener listener){
        onCancelClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dialog = new Dialog(getActivity(), R.style.FavoriteDialog);
        View view = inflater.inflate(R.layout.matisse_compress_loading_dialog, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(view);
        // Set after the content so the window fills the screen both ways, whatever size the theme
        // gives.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside taps are ignored; the back key still cancels, since cancelable is never turned
        // off here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
