/*
 * Checks the first-run copy of the bundled AR assets by ArResourceInit. Storage permissions are
 * granted and checkArResReady starts false. initArLocalSdResource then runs while the test waits
 * for the init state to leave 1. The test expects state 2, the ready preference set, the case
 * config, filter config and both beauty check files on disk, and checkArResReady true.
 */
package com.baidu.eduai.faststore.preview.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.baidu.eduai.faststore.utils.FastStorePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArResourceInitTest {

    @Test
    public void firstRunCopiesTheArAssetsToStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArResourceInit init = ArResourceInit.getInstance();
        assertEquals(false, init.checkArResReady());

        init.initArLocalSdResource(app);
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so that
        // results posted to it are delivered.
        for (int i = 0; i < 500 && init.getIfArResInitState() == 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, init.getIfArResInitState());
        assertTrue(FastStorePrefUtils.getArResourceReadyState());
        assertTrue(new File(ArConfig.AR_SOURCE_ROOT_PATH, "ar_case_local_res_conf").isFile());
        assertTrue(new File(ArConfig.AR_FILTER_RES_FILE_PATH + ArConfig.AR_FILTER_CONFIG_FILE_PATH).isFile());
        assertTrue(new File(ArConfig.AR_SOURCE_SDK_BEAUTY_FILE_CHECK_PATH_1).isFile());
        assertTrue(new File(ArConfig.AR_SOURCE_SDK_BEAUTY_FILE_CHECK_PATH_2).isFile());
        assertTrue(init.checkArResReady());
    }
}
