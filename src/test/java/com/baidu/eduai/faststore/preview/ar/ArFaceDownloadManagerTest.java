/*
 * Runs ArFaceDownloadManager.faceDownloadResource on the first sticker case in the bundled AR
 * config. The download goes to the stub server rule and lands in a fresh temporary folder per
 * test. A matching archive is downloaded, checked and unzipped, so ar/case.json appears in the
 * case folder. With another expected MD5 the call returns false and leaves neither the zip nor the
 * ar folder behind.
 */
package com.baidu.eduai.faststore.preview.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.eduai.faststore.preview.model.ArCaseLocalInfo;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ArFaceDownloadManagerTest {
    @Rule
    public ServerRule mServer = new ServerRule();
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void stickerIsDownloadedCheckedAndUnzipped() throws Exception {
        ArFaceCaseResInfo res = firstLocalCase();
        File caseDir = new File(mFolder.getRoot(), res.id);

        assertTrue(ArFaceDownloadManager.getInstance().faceDownloadResource(res, caseDir.getPath()));
        assertTrue(new File(caseDir, "ar/case.json").isFile());
    }

    @Test
    public void stickerWithAnotherMd5IsRejected() throws Exception {
        ArFaceCaseResInfo res = firstLocalCase();
        // Replaces the expected digest on the parsed case, so the downloaded archive no longer
        // matches it.
        res.resMD5 = "00000000000000000000000000000000";
        File caseDir = new File(mFolder.getRoot(), res.id);

        assertFalse(ArFaceDownloadManager.getInstance().faceDownloadResource(res, caseDir.getPath()));
        assertFalse(new File(caseDir, res.id + ".zip").exists());
        assertFalse(new File(caseDir, "ar").exists());
    }

    private static ArFaceCaseResInfo firstLocalCase() throws Exception {
        InputStreamReader reader = new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("arsource/ar_case_local_res_conf"));
        // Parses the bundled case config from the assets with Gson and takes its first case.
        return new Gson().fromJson(reader, ArCaseLocalInfo.class).mArCaseList.get(0);
    }
}
