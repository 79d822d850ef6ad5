package com.baidu.eduai.faststore.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the part of the window it covers.
 */
public class KeyBoardMonitor implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardStateListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final Activity mActivity;
    private final View mDecorView;
    private KeyBoardStateListener mListener;
    private int mOrientation;
    private boolean mShown;

    public KeyBoardMonitor(Activity activity, View decorView) {
        mActivity = activity;
        mDecorView = decorView;
    }

    /**
     * A new orientation changes the window's height, so the keyboard state is read afresh.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        mShown = false;
    }

    public void monitorKeyBoard(KeyBoardStateListener listener) {
        mListener = listener;
        mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (mListener == null || mActivity.isFinishing()) {
            return;
        }
        Rect visible = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mDecorView.getRootView().getHeight();
        int keyboardHeight = rootHeight - visible.bottom;
        if (keyboardHeight > rootHeight / 4) {
            if (!mShown) {
                mShown = true;
                mListener.onKeyboardShown(keyboardHeight);
            }
        } else if (mShown) {
            mShown = false;
            mListener.onKeyboardHidden();
        }
    }
}
