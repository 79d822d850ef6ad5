/*
 * Turns user-interface events into trace records: every public static method builds a fresh
 * HashMap of string pairs and passes it to trace() on the object returned by
 * TraceLog.getInstance(). Each map carries the same three keys: resource set empty, res_type set
 * to "0", and "a" set to the decimal text of one TracePoint code. Some methods add one or two more
 * keys taken from their arguments. No state is kept in this class between calls, so the methods
 * can run in any order and any number of times, and each call makes exactly one trace() call.
 */
package com.baidu.eduai.faststore.trace;

import com.baidu.eduai.tracelog.TraceLog;

import java.util.HashMap;

public class EventTraceLog {


    /**
     * app启动
     */
    public static void onAppStart(){


        // The capacity of 6 rounds up to a table of 8 with a threshold of 6 under the default 0.75
        // load factor, so up to six entries fit without a resize. The largest maps here, built by
        // onTracePoint114 and onTracePoint116, hold five.
        HashMap<String, String> params = new HashMap<>(6);
        // resource and res_type are put with the same fixed values in every method of this class,
        // so a change to either must be repeated in each method to keep the records alike.
        params.put("resource", "");
        params.put("res_type", "0");
        // String.valueOf turns the int code into its decimal text, here "200076", so every value
        // in the map is a String as the map type requires.
        params.put("a", String.valueOf(TracePoint.TRACE_APP_START));
        // The map is handed over right after it is filled and is not touched again, so nothing in
        // this class changes it once trace() has it.
        TraceLog.getInstance().trace(params);
    }


    /**
     * 进入拍照页面
     */
    public static void onTakePicClick(int orientation){
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        // Concatenating with an empty string gives the decimal text of the int, so orientation 90
        // becomes "90". Any int is accepted, with no check on its range.
        params.put("orientation", orientation + "");
        params.put("a", String.valueOf(TracePoint.TRACE_TAKE_PIC_CLICK));
        TraceLog.getInstance().trace(params);

    }

    /**
     * 点击登录按钮埋点
     */
    public static void onLoginClick(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        // Sends the code for the start of a login. onLoginSuccessDisplay sends the matching
        // success code, 200079, and nothing here links the two calls.
        params.put("a", String.valueOf(TracePoint.TRACE_USER_LOGIN_START));
        TraceLog.getInstance().trace(params);
    }


    /**
     * 登录成功数 - 显示
     */
    public static void onLoginSuccessDisplay(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_USER_LOGIN_SUCCESS));
        TraceLog.getInstance().trace(params);
    }

    /**
     * 点击保存按钮数
     */
    public static void onSaveSpaceClick(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        // The click event (200080 here) and the success event (200081 in onSaveSpaceSuccess) are
        // independent calls, so a caller that wants both records must call both methods.
        params.put("a", String.valueOf(TracePoint.TRACE_SAVE_SPACE_CLICK));
        TraceLog.getInstance().trace(params);
    }

    /**
     * 保存成功数
     */
    public static void onSaveSpaceSuccess(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_SAVE_SPACE_SUCEESS));
        TraceLog.getInstance().trace(params);
    }


    /**
     * 点击切换按钮数
     */
    public static void onNoteSwitchClick(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_NOTE_SWITCH_CLICK));
        TraceLog.getInstance().trace(params);
    }


    /**
     * 切换笔记输入法数
     */
    public static void onNoteInputMethodSwitchClick(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        // Reads the TracePoint constant by its exact declared name, so renaming it there needs the
        // same change here; the value sent is "200083".
        params.put("a", String.valueOf(TracePoint.TRACE_SWITCH_NOTE_INTPUT_MENTHOD_CLICK));
        TraceLog.getInstance().trace(params);
    }

    /**
     * 马克笔选择类型点击数
     */
    public static void onMarkTypeClick(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_MARK_TYPE_CLICK));
        TraceLog.getInstance().trace(params);
    }

    /**
     * 马克货选择颜色点击数
     */
    public static void onMarkColorClick(String color){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        // color is stored as given. HashMap accepts a null value, so a null color reaches trace()
        // as a null entry rather than failing here.
        params.put("color", color);
        params.put("a", String.valueOf(TracePoint.TRACE_MARK_COLOR_SELECT_CLICK));
        TraceLog.getInstance().trace(params);
    }

    /**
     * 马克货选择粗细点击数
     */
    public static void onMarkSizeClick(float size){
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        // A float plus an empty string uses Float.toString, so 3f becomes "3.0" and 2.5f becomes
        // "2.5", never a rounded whole number.
        params.put("size", size + "");
        params.put("a", String.valueOf(TracePoint.TRACE_MARK_SIZE_SELECT_CLICK));
        TraceLog.getInstance().trace(params);
    }


    /**
     * Like the methods below it, sends only the three common keys, with "a" set to "200089". The
     * number in each of these method names is the code it sends minus 200000, so onTracePoint100
     * sends "200100".
     */
    public static void onTracePoint89(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200089));
        TraceLog.getInstance().trace(params);
    }

    public static void onTracePoint90(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200090));
        TraceLog.getInstance().trace(params);
    }

    public static void onTracePoint91(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200091));
        TraceLog.getInstance().trace(params);
    }


    public static void onTracePoint92(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200092));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint93(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200093));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint94(int photoCount){
        HashMap<String, String> params = new HashMap<>(6);
        // photo_count is put first, but HashMap keeps no insertion order, so its place among the
        // keys has no effect. A count of 0 or a negative number is sent as written, for example
        // "0" or "-1".
        params.put("photo_count", photoCount + "");
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200094));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint95(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200095));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint96(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200096));
        TraceLog.getInstance().trace(params);
    }

    public static void onTracePoint97(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200097));
        TraceLog.getInstance().trace(params);
    }

    public static void onTracePoint98(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200098));
        TraceLog.getInstance().trace(params);
    }

    public static void onTracePoint99(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200099));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint100(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200100));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint101(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200101));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint102(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200102));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint107(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200107));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint108(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200108));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint109(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200109));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint110(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200110));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint111(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200111));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint112(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200112));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint113(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200113));
        TraceLog.getInstance().trace(params);
    }
    /**
     * type and name are put as given, so even two null arguments still give a five-entry map. This
     * method and onTracePoint116 build the largest maps in the class.
     */
    public static void onTracePoint114(String type, String name){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("type",type);
        params.put("name",name);
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200114));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint115(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200115));
        TraceLog.getInstance().trace(params);
    }
    /**
     * Shares the name key with onTracePoint114 but pairs it with id instead of type; both values
     * are stored unchanged.
     */
    public static void onTracePoint116(String id, String name){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("id", id);
        params.put("name", name);
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200116));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint117(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200117));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint118(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200118));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint119(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200119));
        TraceLog.getInstance().trace(params);
    }
    public static void onTracePoint120(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200120));
        TraceLog.getInstance().trace(params);
    }
    /**
     * The highest code sent here, 200121, is the last constant in TracePoint. A new event needs a
     * constant there and a method here built the same way.
     */
    public static void onTracePoint121(){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("resource", "");
        params.put("res_type", "0");
        params.put("a", String.valueOf(TracePoint.TRACE_POINT_200121));
        TraceLog.getInstance().trace(params);
    }

}
