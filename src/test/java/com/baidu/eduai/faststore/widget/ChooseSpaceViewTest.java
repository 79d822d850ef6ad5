/*
 * Checks that choosing the fallback space, which is offered when the user has no spaces, creates
 * that space on the server and moves the note into it. A BDUSS built from System.nanoTime gives
 * each run a user of its own. An album is created first through the repository, and the edit
 * manager's space name is cleared so that its later value proves the move. The view is shown in a
 * bare FragmentActivity. The test waits for the view's own list, feeds it the fallback-only list
 * and clicks the single row.
 */
package com.baidu.eduai.faststore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.ServerRule.await;
import static stubserver.ServerRule.load;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.user.UserContext;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ChooseSpaceViewTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void choosingTheOfferedFallbackSpaceCreatesItAndMovesTheNoteThere() throws Exception {
        UserContext.logOut();
        UserContext.setBDUSS("user" + System.nanoTime());
        // load blocks until the repository's callback fires, on success or failure, and the album
        // id is then taken from its data.
        String albumId = load(FastStoreDataRepository.getInstance()::albumCreate).data.album_id;
        MarkPreviewEditManager.getEditManager().spaceName = null;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChooseSpaceView view = new ChooseSpaceView(activity, null);
        view.setVisibility(View.GONE);
        activity.setContentView(view);

        view.show(albumId, "");
        final ListView list = (ListView) view.findViewById(R.id.ea_faststore_choose_space_list);
        // Waits for the presenter's first list, with one row, to arrive before the test replaces
        // it.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // the list the presenter hands on when the server sends no spaces: only the fallback
        view.onGetUserSpaceInfo(new Gson().fromJson("{}", UserSpaceInfo.class).getSpaceList(0));
        UserSpaceInfo.UserSpace offered = (UserSpaceInfo.UserSpace) list.getAdapter().getItem(0);
        // The offered fallback has id 0; after the click, the space id must no longer be "0",
        // which shows that a real space was made.
        assertEquals(0, offered.spaceId);
        // Clicks the row view that the adapter builds, so the row's own click handler runs.
        list.getAdapter().getView(0, null, list).performClick();

        await(() -> "掌上助教".equals(MarkPreviewEditManager.getEditManager().spaceName));
        assertNotEquals("0", MarkPreviewEditManager.getEditManager().spaceId);
        // The view's fragments are expected to be gone once the move completes.
        await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
