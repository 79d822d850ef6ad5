/*
 * Checks that a drawn line and a point survive a round trip through the upload JSON. Both views
 * are added to a DragViewGroup, which reports the JSON through its change listener, and
 * MarkHelper.jsonToInfos parses it back into NoteInfo records. reverse then rebuilds fresh views
 * from those records, and these must upload the same values again. The static MarkHelper and
 * MarkConfig values set first decide every expected number.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MarksJsonTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void lineAndPointGiveMarksJsonThatRestoresToTheSameMarks() {
        // These are static globals and are not reset afterwards, so they must be set before any
        // view is built. The expected fractions are pixel positions over these sizes: 100/1000 =
        // 0.1 and 50/500 = 0.1.
        MarkHelper.INIT_WIDTH = 1000;
        MarkHelper.INIT_HEIGHT = 500;
        MarkConfig.MATERIAL_WIDTH = 2000;
        MarkConfig.MATERIAL_HEIGHT = 1000;
        MarkConfig.PAINT_COLOR = MarkConfig.RED;
        MarkConfig.PAINT_WIDTH = 6;
        MarkConfig.PIC_TYPE = MarkConfig.PIC_LAND;
        MarkConfig.X_RATE = 1;
        MarkConfig.Y_RATE = 1;

        MarkView line = new MarkView(activity);
        LineBean lineBean = new LineBean();
        lineBean.setLinePoints(new ArrayList<>(Arrays.asList(
                new LineBean.LinePoint(100, 50), new LineBean.LinePoint(500, 250))));
        // The bounds pad the two points by 15 on every side: 100 - 15 = 85, 50 - 15 = 35, 500 + 15
        // = 515, 250 + 15 = 265.
        lineBean.setRectF(new RectF(85, 35, 515, 265));
        line.createMarkView(new Path(), lineBean);
        // the selected line is recoloured and resized, as the panel's menu does
        line.setPaintColor(MarkConfig.BLUE);
        // Widths come back at half the on-screen size, the same ratio as INIT_WIDTH to
        // MATERIAL_WIDTH. This 12 is expected as 6, and the point, left at its defaults, is
        // expected at 3.
        line.setPaintSize(12);
        PointView point = new PointView(activity);
        // Expected back as (0.3, 0.4), which is 300/1000 and 200/500.
        point.setXY(300, 200);

        List<NoteDetailInfo.NoteInfo> infos = MarkHelper.jsonToInfos(uploadJson(line, point));

        assertEquals(2, infos.size());
        // The infos are expected in the order the views were added to the group: the line first,
        // then the point.
        NoteDetailInfo.NoteInfo lineInfo = infos.get(0);
        assertEquals(1, lineInfo.markType);
        assertEquals(MarkConfig.BLUE, lineInfo.penColor);
        assertEquals(6f, lineInfo.penWidth, 0f);
        assertEquals(2000, lineInfo.materialWidth);
        assertPoints(lineInfo, 0.1f, 0.1f, 0.5f, 0.5f);
        NoteDetailInfo.NoteInfo pointInfo = infos.get(1);
        assertEquals(2, pointInfo.markType);
        assertEquals(MarkConfig.RED, pointInfo.penColor);
        assertEquals(3f, pointInfo.penWidth, 0f);
        assertPoints(pointInfo, 0.3f, 0.4f);

        // reopening the note restores both marks, which upload the same marks again
        MarkView restoredLine = new MarkView(activity);
        // Each restored view is rebuilt only from its parsed info, so a second upload that matches
        // proves nothing was lost on the way.
        restoredLine.reverse(lineInfo);
        PointView restoredPoint = new PointView(activity);
        restoredPoint.reverse(pointInfo);
        List<NoteDetailInfo.NoteInfo> again = MarkHelper.jsonToInfos(uploadJson(restoredLine, restoredPoint));
        assertEquals(MarkConfig.BLUE, again.get(0).penColor);
        assertEquals(6f, again.get(0).penWidth, 0f);
        assertPoints(again.get(0), 0.1f, 0.1f, 0.5f, 0.5f);
        assertPoints(again.get(1), 0.3f, 0.4f);
    }

    /**
     * Returns the JSON the group reports through onCaculatedUploadInfo, or null if that callback
     * never ran. The one-slot array lets the anonymous listener hand the value out, because it
     * cannot assign a local variable.
     */
    private String uploadJson(MarkView line, PointView point) {
        final String[] json = new String[1];
        DragViewGroup group = new DragViewGroup(activity);
        group.setDragChangeListener(new DragViewGroup.OnDragGroupChangeListener() {
            public void onMarkViewAnnotationClicked(AnnotationView annotationView, String text) { }
            public void onDraging() { }
            public void onDragFinshed() { }
            public void onAddSuccess() { }
            public void onSelectedChild(View selectedChild, boolean hasChildSelected) { }
            public void onDragGruopMove(MotionEvent event) { }
            public void onDeleteChildView() { }
            public void onCaculatedUploadInfo(String allMarkLineBean) {
                json[0] = allMarkLineBean;
            }
        });
        group.addMarkChildView(line);
        group.addPointView(point);
        // Makes AsyncTask work run inline on this thread. Idling the main looper afterwards
        // delivers what that work posts back, including the callback that fills json[0]. Without
        // both steps the method would return before the JSON exists.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        group.getNoteUploadInfos();
        shadowOf(Looper.getMainLooper()).idle();
        return json[0];
    }

    /**
     * Takes x, y pairs in order. It checks the point count first, then each coordinate within
     * 0.001 to allow for float rounding.
     */
    private static void assertPoints(NoteDetailInfo.NoteInfo info, float... xy) {
        assertEquals(xy.length / 2, info.points.size());
        for (int i = 0; i < xy.length / 2; i++) {
            assertEquals(xy[2 * i], info.points.get(i).x, 0.001f);
            assertEquals(xy[2 * i + 1], info.points.get(i).y, 0.001f);
        }
    }
}
