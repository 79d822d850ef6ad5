/*
 * Holds the int event codes that EventTraceLog sends, as decimal text, under the key "a"; each
 * method there reads exactly one of these constants. Because they are static final ints set to
 * literals, Java copies their values into the calling code at compile time, so changing a value
 * requires every user to be recompiled.
 */
package com.baidu.eduai.faststore.trace;

public final class TracePoint {

    /**
     * The named constants here are not in numeric order. No two constants in this class share a
     * value, and in EventTraceLog each one is read by a single method, which keeps each code tied
     * to one event.
     */
    public static final int TRACE_MARK_TYPE_CLICK = 200084;
    public static final int TRACE_MARK_SIZE_SELECT_CLICK = 200088;
    public static final int TRACE_NOTE_SWITCH_CLICK = 200082;
    public static final int TRACE_SAVE_SPACE_SUCEESS = 200081;
    public static final int TRACE_TAKE_PIC_CLICK = 200077;
    public static final int TRACE_MARK_COLOR_SELECT_CLICK = 200086;
    public static final int TRACE_APP_START = 200076;
    public static final int TRACE_USER_LOGIN_SUCCESS = 200079;
    public static final int TRACE_SWITCH_NOTE_INTPUT_MENTHOD_CLICK = 200083;
    public static final int TRACE_SAVE_SPACE_CLICK = 200080;
    public static final int TRACE_USER_LOGIN_START = 200078;

    /**
     * From here on the names repeat their values, so changing a value means renaming the constant
     * and every method that reads it, to keep the two consistent.
     */
    public static final int TRACE_POINT_200089 = 200089;

    public static final int TRACE_POINT_200090 = 200090;
    public static final int TRACE_POINT_200091 = 200091;
    public static final int TRACE_POINT_200092 = 200092;
    public static final int TRACE_POINT_200093 = 200093;
    public static final int TRACE_POINT_200094 = 200094;
    public static final int TRACE_POINT_200095 = 200095;
    public static final int TRACE_POINT_200096 = 200096;
    public static final int TRACE_POINT_200097 = 200097;
    public static final int TRACE_POINT_200098 = 200098;
    public static final int TRACE_POINT_200099 = 200099;
    public static final int TRACE_POINT_200100 = 200100;
    public static final int TRACE_POINT_200101 = 200101;
    public static final int TRACE_POINT_200102 = 200102;
    public static final int TRACE_POINT_200107 = 200107;
    public static final int TRACE_POINT_200108 = 200108;
    public static final int TRACE_POINT_200109 = 200109;
    public static final int TRACE_POINT_200110 = 200110;
    public static final int TRACE_POINT_200111 = 200111;
    public static final int TRACE_POINT_200112 = 200112;
    public static final int TRACE_POINT_200113 = 200113;
    public static final int TRACE_POINT_200114 = 200114;
    public static final int TRACE_POINT_200115 = 200115;
    public static final int TRACE_POINT_200116 = 200116;
    public static final int TRACE_POINT_200117 = 200117;
    public static final int TRACE_POINT_200118 = 200118;
    public static final int TRACE_POINT_200119 =200119;
    public static final int TRACE_POINT_200120 = 200120;
    public static final int TRACE_POINT_200121 = 200121;

    public static class Key {

    }
}
