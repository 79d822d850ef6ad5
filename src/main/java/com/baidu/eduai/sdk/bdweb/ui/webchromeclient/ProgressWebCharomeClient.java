/*
 * WebChromeClient that copies page load progress into a given ProgressBar. When progress reaches
 * 100, the bar fades out and is then hidden, with its alpha restored.
 */
package com.baidu.eduai.sdk.bdweb.ui.webchromeclient;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 采用progress作为进度条的WebChromeClient
 */

public class ProgressWebCharomeClient extends WebChromeClient {

    /**
     * May be null, in which case progress updates are ignored.
     */
    public ProgressBar mProgressbar;


    public ProgressWebCharomeClient(ProgressBar progressBar) {
        mProgressbar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if(mProgressbar != null){
            mProgressbar.setProgress(newProgress);

            // At 100, alpha animates from 1 to 0 over 1000 ms; on end the bar is set to GONE and
            // alpha back to 1, so it is fully opaque the next time it is shown.
            if(newProgress == 100){
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(mProgressbar, "alpha", 1.0f, 0.0f).setDuration(1000);
                ofFloat.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressbar.setVisibility(View.GONE);
                        mProgressbar.setAlpha(1.0f);
                    }
                });
                ofFloat.start();
            }
        }
    }
}
