/*
 * Starts the launcher activity with the system's launch intent and checks that it opens the note
 * home page after exactly two seconds and finishes itself. It then builds that home page from the
 * captured intent and checks that its list holds one row, the guide note, with its tip text and a
 * visible close button.
 */
package com.baidu.eduai.faststore.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.home.view.HistoryNotePageActivity;
import com.baidu.eduai.faststore.view.pull2push.PullToRefreshView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launcherShowsHomeWithTheGuideNoteAfterTwoSecondsWhenLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent resolves the app's entry activity, so LaunchActivity gets the same
        // intent a home screen would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        // At 1.9 s nothing has started; the next 100 ms reach 2 s, when the home intent appears,
        // which pins the delay between 1.9 and 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Unlike peek, this consumes the intent from the queue.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryNotePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric records started activities without creating them, so the test builds the
        // home page from the intent.
        HistoryNotePageActivity page = Robolectric.buildActivity(HistoryNotePageActivity.class, home).setup().get();
        // Runs the pending main-looper tasks so the list is loaded and laid out before rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PullToRefreshView) page.findViewById(R.id.ea_ft_pulltorefreshview)).getScrollView();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("待存储于空间", ((TextView) row.findViewById(R.id.ea_ft_note_tips)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ea_ft_note_close).getVisibility());
    }
}
