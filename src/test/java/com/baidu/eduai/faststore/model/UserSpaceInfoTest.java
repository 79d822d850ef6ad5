/*
 * Checks how UserSpaceInfo, parsed by Gson, orders and filters spaces in getSpaceList. The fixture
 * holds a latest space with id 7, a class-created space with id 3 and a self-created space with id
 * 9. Each call parses the fixture again, so changes to one parsed object cannot reach another. A
 * verified, signed-in user gets all three spaces, a logged-out user gets only space 9, and an
 * empty response gives one fallback entry.
 */
package com.baidu.eduai.faststore.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.eduai.faststore.user.UserContext;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserSpaceInfoTest {

    private static final String SPACES = "{\"latest\":{\"title\":\"数学\",\"space_id\":7,\"space_tag\":\"1\"},"
            + "\"list\":{\"class_create\":[{\"title\":\"语文\",\"space_id\":3,\"space_tag\":\"1\"}],"
            + "\"my_create\":[{\"title\":\"体验空间\",\"space_id\":9,\"space_tag\":\"4\"}]}}";

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void verifiedUserGetsLatestFirstWithTheNotesSpaceMovedToTheTop() throws Exception {
        UserContext.logOut();
        ServerRule.verify("verified-spaces");
        ServerRule.signIn("verified-spaces");

        // Passing 0 moves no space, so the order is latest, class-created, self-created: 7, 3, 9.
        assertSpaces(spaces(SPACES).getSpaceList(0), 7, 3, 9);
        ArrayList<UserSpaceInfo.UserSpace> list = spaces(SPACES).getSpaceList(9);
        // Passing 9 lifts that space to the front and leaves the others in order, giving 9, 7, 3.
        // The latest flag stays with space 7, now at index 1.
        assertSpaces(list, 9, 7, 3);
        assertEquals("体验空间", list.get(0).name);
        assertTrue(list.get(1).isLatest);
    }

    @Test
    public void unverifiedUserSeesOnlyTheFreeTrialSpaceAndNoSpacesGiveTheFallback() {
        UserContext.logOut();

        ArrayList<UserSpaceInfo.UserSpace> list = spaces(SPACES).getSpaceList(7);
        assertSpaces(list, 9);
        assertEquals("体验空间 （普通用户可以免费体验哦)", list.get(0).name);

        // An empty object has neither latest nor list, yet it still yields one entry with id 0
        // that is flagged as latest.
        ArrayList<UserSpaceInfo.UserSpace> fallback = spaces("{}").getSpaceList(0);
        assertSpaces(fallback, 0);
        assertEquals("掌上助教", fallback.get(0).name);
        assertTrue(fallback.get(0).isLatest);
    }

    private static UserSpaceInfo spaces(String json) {
        return new Gson().fromJson(json, UserSpaceInfo.class);
    }

    private static void assertSpaces(ArrayList<UserSpaceInfo.UserSpace> list, int... ids) {
        assertEquals(ids.length, list.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], list.get(i).spaceId);
        }
    }
}
