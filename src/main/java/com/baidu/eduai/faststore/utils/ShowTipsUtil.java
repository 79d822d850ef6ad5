/*
 * Shows dialog fragments through a FragmentManager, and skips show when the fragment's dialog
 * already exists and is showing. The permission tips variant builds a new fragment whose OK button
 * dismisses it before passing the click on to the caller's listener.
 */
package com.baidu.eduai.faststore.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.baidu.eduai.faststore.view.PermissionTipsFragment;

public class ShowTipsUtil {
    public static PermissionTipsFragment showPermissionTipsView(FragmentManager fm, final View.OnClickListener listener) {
        final PermissionTipsFragment tipsFragment = PermissionTipsFragment.newInstance();
        tipsFragment.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the caller's listener runs after the tips close; with a
                // null listener the click only closes them.
                tipsFragment.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        if (tipsFragment.getDialog() == null || !tipsFragment.getDialog().isShowing()) {
            tipsFragment.show(fm, null);

        }
        return tipsFragment;
    }

    public static void showDialogFragment(FragmentManager fm, DialogFragment dialogFragment) {
        if (dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing()) {
            dialogFragment.show(fm, null);
        }
    }
}
