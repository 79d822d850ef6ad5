/*
 * Global mutable settings shared by the marking panel: stroke defaults, panel and material sizes,
 * scale rates, picture type, and the colour constants that MenuResource matches against.
 */
package com.baidu.eduai.faststore.markpanel.mark.constant;

public class MarkConfig {
    public static final int MARK_TYPE_PENCIL = 1;
    public static final int MARK_TYPE_PONINT = 2;
    public static float ASPECT_RADIO; // 画布的长宽比
    public static float PANEL_RADIO;
    public static float PAINT_WIDTH = 6;
    public static String PAINT_COLOR = "#e24a4a";
    //阈值
    public static final int THRESHOLD = 2;

    public static int PANEL_WIDTH;
    public static int PANEL_HEIGHT;

    public static int MATERIAL_HEIGHT;
    public static int MATERIAL_WIDTH;

    public static String JSON;

    /**
     * Colours are upper-case hex so that the upper-cased input in MenuResource matches them.
     */
    public static final String RED = "#E24A4A";
    public static final String BLACK = "#000000";
    public static final String YELLOW = "#E2DF4A";
    public static final String GREEN = "#4AE286";
    public static final String BLUE = "#4A90E2";
    public static final String WHITE = "#FFFFFF";

    /**
     * Marker ids are handed out in sequence starting at 1000: the first call returns 1000, the
     * next 1001.
     */
    private static int MARK_ID = 1000;

    public static int getMarkId() {
        return MARK_ID++;
    }

    public static boolean INIT_CONFIGCHANGED = false;

    public static double X_RATE = 1.0;
    public static double Y_RATE = 1.0;

    public static int PIC_TYPE = -1;
    public static int PIC_PRO = 1;
    public static int PIC_LAND = 2;
}
