/*
 * Checks that UserSpaceListAdapter fills each row with a space name and shows the current-space
 * marker only on the row whose id matches the given id string. It also checks that tapping a row
 * reports that row's space object to the click listener.
 */
package com.baidu.eduai.faststore.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.model.UserSpaceInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSpaceListAdapterTest {

    @Test
    public void rowsShowSpacesMarkTheCurrentOneAndReportClicks() {
        // A real activity under Robolectric gives the adapter a themed context for inflating rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<UserSpaceInfo.UserSpace> spaces = new ArrayList<>();
        spaces.add(space(9, "物理"));
        spaces.add(space(7, "数学"));
        // The one-slot array lets the anonymous listener record the click, since captured locals
        // must be effectively final.
        final UserSpaceInfo.UserSpace[] clicked = new UserSpaceInfo.UserSpace[1];
        UserSpaceListAdapter adapter = new UserSpaceListAdapter(activity);
        adapter.setSpaceItemClickListener(new UserSpaceListAdapter.OnSpaceItemClickListener() {
            @Override
            public void onSpaceItemClick(UserSpaceInfo.UserSpace userSpace) {
                clicked[0] = userSpace;
            }
        });
        // The current id is passed as the string "9" while spaceId is an int, so the adapter must
        // match them across types.
        adapter.setSpaceInfoList(spaces, "9");
        ListView list = new ListView(activity);

        // A null convertView makes each row inflate fresh, so the two views are independent.
        View current = adapter.getView(0, null, list);
        View other = adapter.getView(1, null, list);

        assertEquals("物理", ((TextView) current.findViewById(R.id.ea_ft_space_name)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.ea_ft_space_current).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.ea_ft_space_current).getVisibility());
        other.performClick();
        // assertSame requires the listener to get the very object from the list, not a copy.
        assertSame(spaces.get(1), clicked[0]);
    }

    private static UserSpaceInfo.UserSpace space(int id, String name) {
        UserSpaceInfo.UserSpace space = new UserSpaceInfo.UserSpace();
        space.spaceId = id;
        space.name = name;
        return space;
    }
}
