/*
 * Lets a drawing view take a stroke width and a colour string.
 */
package com.baidu.eduai.faststore.markpanel.mark.imark;

public interface IBoardView {

    void setPaintSize(float size);

    void setPaintColor(String color);

}
