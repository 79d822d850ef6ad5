// Stand-in for the album picker library Matisse (a customised fork the app used; not served on a
// registry): reads the picker's result.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.List;

public final class Matisse {

    /**
     * Absolute paths of the images chosen in the picker, or null when there are none.
     */
    public static List<String> obtainPathResult(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
    }
}
