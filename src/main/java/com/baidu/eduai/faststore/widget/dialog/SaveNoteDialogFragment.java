/*
 * Builds a full-screen dialog from an inflated layout whose cancel control is shown or hidden by a
 * flag, with taps forwarded to an optional listener. The flag is read once, when the dialog is
 * created, so it must be set before the fragment is shown. The listener is looked up on each tap.
 */
package com.baidu.eduai.faststore.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.eduai.educloud_faststore.R;

public class SaveNoteDialogFragment extends DialogFragment {
    private boolean cancelButtonEnable;
    private OnCancelClickListener onCancelClickListener;

    public SaveNoteDialogFragment() {
    }

    /**
     * Read only in onCreateDialog, so a change after the dialog exists has no effect; the default
     * false hides the cancel control.
     */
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
        View cancelView = view.findViewById(R.id.ea_faststore_save_note_cancel);
        // GONE rather than INVISIBLE, so a hidden control takes no layout space.
        cancelView.setVisibility(cancelButtonEnable ? View.VISIBLE : View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancelClick();
                }
            }
        });
        // The window is stretched over the whole screen, and touches outside the content do not
        // close it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
