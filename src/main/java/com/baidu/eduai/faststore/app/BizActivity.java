package com.baidu.eduai.faststore.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class BizActivity extends FragmentActivity {
}
