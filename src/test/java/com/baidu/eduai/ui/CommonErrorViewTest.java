/*
 * Compares three ids from the library R classes with the app's R, then builds a CommonErrorView
 * and checks that two error types hide the submit button and show the custom loading view.
 */
package com.baidu.eduai.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.eduai.educloud_faststore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's checked-in R ids are the ids of the app's resource table.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonErrorViewTest {

    @Test
    public void pinnedIdsInflateTheErrorLayout() {
        assertEquals(R.id.ea_error_img, com.baidu.eduai.lib.ui.R.id.ea_error_img);
        assertEquals(R.layout.ea_common_error_layout, com.baidu.eduai.lib.ui.R.layout.ea_common_error_layout);
        assertEquals(R.drawable.ea_faststore_ar_case_mao, com.baidu.eduai.res_ar.R.drawable.ea_faststore_ar_case_mao);

        // Built on the application context, with no activity, since the view only needs to inflate
        // its layout.
        CommonErrorView view = new CommonErrorView(RuntimeEnvironment.getApplication());
        // This type must hide the submit button, and the custom loading type must show its loading
        // view.
        view.setErrorType(CommonErrorView.ErrorType.NOT_RES_NOT_REFRESH_TYPE);
        assertEquals(View.GONE, view.findViewById(R.id.ea_error_submit).getVisibility());
        view.setErrorType(CommonErrorView.ErrorType.CUSTOM_LOADING);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ea_custom_loading).getVisibility());
    }
}
