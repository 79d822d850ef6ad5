/*
 * Lists a window's display cutout rectangles and can let its content extend into the short-edge
 * cutout, both only on API 28 and later. hasDisplayCutout builds on getDisplayCutoutSize, so both
 * see no cutout until the decor view is attached.
 */
package com.baidu.eduai.notchcompat;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the display cutout (notch) of a window; before API 28, or before the window is attached,
 * there is none.
 */
public final class NotchCompat {
    public static final NotchCompat INSTANCE = new NotchCompat();

    private NotchCompat() {
    }

    public boolean hasDisplayCutout(Window window) {
        return !getDisplayCutoutSize(window).isEmpty();
    }

    public List<Rect> getDisplayCutoutSize(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            // Root insets are null until the decor view is attached, so the result is an empty
            // list rather than a crash.
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                rects.addAll(cutout.getBoundingRects());
            }
        }
        return rects;
    }

    public void immersiveDisplayCutout(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Setting the mode on the fetched params does not apply it; writing them back does.
            window.setAttributes(params);
        }
    }
}
