/*
 * Splash screen that sets up notch handling and drops a duplicate launcher start when the app's
 * task already holds other activities. Otherwise it shows the splash layout for two seconds, then
 * opens the history note page and finishes. Back presses are swallowed while it waits, and
 * onDestroy removes the pending delayed start.
 */
package com.baidu.eduai.faststore.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.home.view.HistoryNotePageActivity;
import com.baidu.eduai.faststore.utils.NotchUtil;

public class LaunchActivity extends BizActivity {

    private Handler mH;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchUtil.init(getWindow());
        // On a duplicate launch the activity finishes with no content view, and mH stays null.
        if (!checkLaunch()) {
            return;
        }

        setContentView(R.layout.ea_faststore_splash_layout);
        mH = new Handler(getMainLooper());
        checkGuide();
    }


    /**
     * 避免重复打开多个Activity
     */
    private boolean checkLaunch() {

        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                // Only a launcher-style start (MAIN action with LAUNCHER category) on a non-root
                // activity counts as a duplicate; any other intent proceeds normally.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return false;
                }
            }
        }
        return true;

    }

    private void checkGuide() {
        mH.postDelayed(new Runnable() {
            @Override
            public void run() {
                HistoryNotePageActivity.startHistoryNotePageActivity(LaunchActivity.this);
                finish();
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // mH is null when checkLaunch finished early. Removing its callbacks stops the delayed
        // history page start from firing after this activity is gone.
        if (mH != null) {
            mH.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
