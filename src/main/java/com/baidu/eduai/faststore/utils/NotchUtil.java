/*
 * Caches display cutout facts from NotchCompat in static fields, so init(window) must run before
 * hasCutout or getCutoutHeight give real answers; until then they report false and 0.
 */
package com.baidu.eduai.faststore.utils;

import android.graphics.Rect;
import android.view.Window;

import com.baidu.eduai.notchcompat.NotchCompat;

import java.util.List;

public class NotchUtil {
    public static boolean sHasCutout = false;
    public static List<Rect> sCutoutSizes;

    // 初始化
    public static void init(Window window) {
        sHasCutout = NotchCompat.INSTANCE.hasDisplayCutout(window);
        sCutoutSizes = NotchCompat.INSTANCE.getDisplayCutoutSize(window);

        // Immersive cutout mode is applied only when a cutout was found.
        if (sHasCutout) {
            NotchCompat.INSTANCE.immersiveDisplayCutout(window);
        }
    }

    // 是否有刘海
    public static boolean hasCutout() {
        return sHasCutout;
    }

    // 刘海的高度
    public static int getCutoutHeight() {
        int result = 0;
        // Only the first rectangle counts; a null or empty list, or a null first entry, yields 0.
        if (sCutoutSizes != null && !sCutoutSizes.isEmpty()) {
            Rect rect = sCutoutSizes.get(0);
            if (rect != null) {
                result = rect.height();
            }
        }
        return result;
    }
}
