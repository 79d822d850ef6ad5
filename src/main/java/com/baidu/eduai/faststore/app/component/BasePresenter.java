package com.baidu.eduai.faststore.app.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A presenter with the page's lifecycle; a PresenterGroup hands it its arguments and lifecycle.
 */
public abstract class BasePresenter implements IPresenter {
    protected Context mContext;
    Bundle mArguments;
    PresenterGroup mParent;

    public BasePresenter(Context context) {
        mContext = context;
    }

    public PresenterGroup getParent() {
        return mParent;
    }

    void setParent(PresenterGroup parent) {
        mParent = parent;
    }

    protected void onAdd(Bundle args) {
    }

    protected void onRemove() {
    }

    protected void onPageStart() {
    }

    protected void onPageResume() {
    }

    protected void onPagePause() {
    }

    protected void onPageStop() {
    }

    protected void onPageShow() {
    }

    protected void onPageHide() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Inside a group the group encodes this presenter's index in the request code, so the result
     * comes back to it.
     */
    protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (mParent != null) {
            mParent.startActivityForChild(intent, requestCode, options, this);
        } else {
            ((FragmentActivity) mContext).startActivityForResult(intent, requestCode, options);
        }
    }
}
