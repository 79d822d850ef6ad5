/*
 * Maps a colour string to the matching marker drawable, falling back to the red marker.
 */
package com.baidu.eduai.faststore.markpanel.mark.constant;

import android.text.TextUtils;

import com.baidu.eduai.educloud_faststore.R;

public class MenuResource {

    /**
     * The order must follow the switch below, from index 0 (red) to 5 (white).
     */
    public static int[] POINT_RESOURCE = {R.drawable.ea_faststore_note_marker_red,
            R.drawable.ea_faststore_note_marker_black, R.drawable.ea_faststore_note_marker_yellow,
            R.drawable.ea_faststore_note_marker_green, R.drawable.ea_faststore_note_marker_blue,
            R.drawable.ea_faststore_note_marker_white};

    public static int getPointResource(String color) {
        int resource;
        // Null or empty input becomes "" because switching on a null String throws, and "" then
        // falls to the default. Upper-casing makes the match case-insensitive: "#e24a4a" becomes
        // "#E24A4A" and picks index 0.
        if (!TextUtils.isEmpty(color)) {
            color = color.toUpperCase();
        } else {
            color = "";
        }
        switch (color) {
            case MarkConfig.RED:
                resource = POINT_RESOURCE[0];
                break;
            case MarkConfig.BLACK:
                resource = POINT_RESOURCE[1];
                break;
            case MarkConfig.YELLOW:
                resource = POINT_RESOURCE[2];
                break;
            case MarkConfig.GREEN:
                resource = POINT_RESOURCE[3];
                break;
            case MarkConfig.BLUE:
                resource = POINT_RESOURCE[4];
                break;
            case MarkConfig.WHITE:
                resource = POINT_RESOURCE[5];
                break;
            // Any unknown colour also gets the red marker.
            default:
                resource = POINT_RESOURCE[0];
        }
        return resource;
    }
}
