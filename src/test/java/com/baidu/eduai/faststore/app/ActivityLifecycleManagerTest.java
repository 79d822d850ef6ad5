/*
 * Verifies that ActivityLifecycleManager notifies app-state listeners only when the whole app goes
 * to the background and comes back, not when one activity hands over to another.
 */
package com.baidu.eduai.faststore.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleManagerTest {

    @Test
    public void onlyLeavingAndReturningToTheAppAreStateChanges() {
        final List<Integer> states = new ArrayList<>();
        ActivityLifecycleManager.AppStateListener listener = states::add;
        // The splash is set up before the listener is added, so its start is not recorded.
        ActivityController<Activity> splash = Robolectric.buildActivity(Activity.class).setup();
        ActivityLifecycleManager.getInstance().addAppStateListener(listener);
        try {
            ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
            // Home is already resumed when the splash stops, as in a normal switch, so the app
            // never leaves the foreground.
            splash.pause().stop().destroy();
            assertEquals("hand-over", 0, states.size());

            home.pause().stop();
            home.restart().start().resume();
            // Stopping home reports 0 and bringing it back reports 1; the test pins these values
            // and their order.
            assertEquals("[0, 1]", states.toString());
        } finally {
            // The manager is a shared singleton, so the listener is removed even when an assertion
            // fails.
            ActivityLifecycleManager.getInstance().removeAppStateListener(listener);
        }
    }
}
