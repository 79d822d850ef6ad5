/*
 * Checks that the buttons of two dialog fragments reach the listeners set on them. Each listener
 * appends a name to calls, so the printed list shows which listeners ran and in what order.
 */
package com.baidu.eduai.faststore.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.eduai.educloud_faststore.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogButtonsTest {

    /**
     * Built when the field is initialised, so the fresh instance that JUnit creates for each test
     * gives each test its own set-up activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void commonDialogButtonsCallTheirListenersAndLeaveClosingToThem() {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setTitle("确定删除该注释吗？");
        dialog.setNegativeButton("取消", record("negative"));
        dialog.setPositiveButton("确定", record("positive"));
        dialog.show(activity.getSupportFragmentManager(), null);
        // show() commits a fragment transaction; idling the main looper carries it out so the
        // dialog's views exist.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getView().findViewById(R.id.ea_ft_dialog_positive).performClick();
        dialog.getView().findViewById(R.id.ea_ft_dialog_negative).performClick();

        // The positive button was clicked first, so its name is listed first.
        assertEquals("[positive, negative]", calls.toString());
        // The dialog still shows after both clicks, so these buttons do not dismiss it themselves;
        // closing is left to the listener.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void saveNoteDialogCancelButtonCallsTheCancelListener() {
        SaveNoteDialogFragment dialog = new SaveNoteDialogFragment();
        // Enabled so that the cancel button is visible and can be clicked.
        dialog.enableCancelButton(true);
        dialog.setCancelClickListener(new SaveNoteDialogFragment.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                calls.add("cancel");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        View cancel = dialog.getDialog().findViewById(R.id.ea_faststore_save_note_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();

        assertEquals("[cancel]", calls.toString());
    }

    /**
     * Returns a listener that records the given name in calls each time it is clicked.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name);
            }
        };
    }
}
