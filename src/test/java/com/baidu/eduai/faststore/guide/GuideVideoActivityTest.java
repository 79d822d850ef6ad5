/*
 * Checks that the guide video page hides its close button at first and shows it once four seconds
 * pass on the main looper. It also checks that tapping the button finishes the page.
 */
package com.baidu.eduai.faststore.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.baidu.eduai.educloud_faststore.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideVideoActivityTest {

    @Test
    public void closeButtonAppearsAfterFourSecondsAndClosesThePage() {
        GuideVideoActivity page = Robolectric.buildActivity(GuideVideoActivity.class).setup().get();
        View close = page.findViewById(R.id.ea_ft_guide_close);
        // isShown is false whether the button is hidden or not yet attached.
        assertFalse(close.isShown());

        // Advances Robolectric's main-looper clock by four seconds and runs the delayed tasks due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(page.isFinishing());
    }
}
