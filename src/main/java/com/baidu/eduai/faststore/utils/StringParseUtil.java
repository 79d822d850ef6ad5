/*
 * Turns number strings read from JSON into int or long values and never throws, giving 0 when
 * parsing fails. It also computes a whole-number percentage from two such strings.
 */
package com.baidu.eduai.faststore.utils;

import android.text.TextUtils;

/**
 * 字符串解析工具类
 */
public class StringParseUtil {

    /**
     * 安全的解析Integer字符串,解析异常不会crash，返回0
     * @param jsonStr json对象获取到的int字符串
     * @return 数值
     */
    public static int parseInt(String jsonStr) {
        // Empty input, null, and the text "null" in any letter case all return 0. So does text
        // that Integer.valueOf rejects, such as "12.5", " 7" or "3000000000".
        int value = 0;

        if (!TextUtils.isEmpty(jsonStr) && !jsonStr.equalsIgnoreCase("null")) {
            try{
               value = Integer.valueOf(jsonStr);
            } catch (Exception e) {
                //parse exception,noop
            }
        }
        return value;
    }

    /**
     * 安全的解析Long字符串,解析异常不会crash，返回0
     * @param jsonStr json对象获取到的long字符串
     * @return 数值
     */
    public static long parseLong(String jsonStr) {
        long value = 0;

        // Same rules as parseInt, but with the long range, so "3000000000" parses here.
        if (!TextUtils.isEmpty(jsonStr) && !jsonStr.equalsIgnoreCase("null")) {
            try{
                value = Long.valueOf(jsonStr);
            } catch (Exception e) {
                //parse exception,noop
            }
        }
        return value;
    }

    /**
     * 计算两个int字符串的百分比
     * @param doubleStr1  分子字符串
     * @param doubleStr2  分母字符串
     * @return 比例
     */
    public static int parseRateFrom2String(String doubleStr1, String doubleStr2) {
        // Both strings go through parseInt, so unparsable text counts as 0, and a zero denominator
        // returns 0 instead of dividing. Integer division truncates: "1" over "3" gives 100 / 3 =
        // 33, and "50" over "200" gives 25.
        int rate = 0;

        int up = parseInt(doubleStr1);
        int down = parseInt(doubleStr2);
        if (down != 0) {
            rate = up * 100 / down;
        }

        return rate;
    }
}
