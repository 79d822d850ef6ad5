/*
 * Builds an ArFaceCaseStickerView in a real activity and polls the main looper until its grid gets
 * an adapter. The adapter must hold 14 entries. The first entry has id "-1"; the local cases
 * follow. Each case has a resource path under case/ and a thumbnail drawable whose resource entry
 * name equals its thumbLocalName.
 */
package com.baidu.eduai.faststore.preview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.preview.adapter.ArFaceStickerAdapter;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArFaceCaseStickerViewTest {

    @Test
    public void stickerPanelListsTheLocalCasesWithTheirThumbnails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new ArFaceCaseStickerView(activity).findViewById(R.id.ea_ft_face_case_stickter_list);
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ArFaceStickerAdapter adapter = (ArFaceStickerAdapter) grid.getAdapter();
        assertNotNull(adapter);
        assertEquals(14, adapter.getCount());
        assertEquals("-1", adapter.getItem(0).id);
        ArFaceCaseResInfo first = adapter.getItem(1);
        assertEquals("case/" + first.id, first.resPath);
        assertEquals(R.drawable.ea_faststore_ar_case_baoshihuangguan, first.thumbnail);
        // Starts at 1 so only the local cases are checked against their thumbnail names.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals(adapter.getItem(i).thumbLocalName, activity.getResources().getResourceEntryName(adapter.getItem(i).thumbnail));
        }
    }
}
