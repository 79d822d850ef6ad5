/*
 * Kinds of mark reported for each drawn stroke.
 */
package com.baidu.eduai.faststore.markpanel.mark.constant;

public enum MarkType {
    CIRCLE, LINE, PENCIL, RECT, TEXT, POINT
}
