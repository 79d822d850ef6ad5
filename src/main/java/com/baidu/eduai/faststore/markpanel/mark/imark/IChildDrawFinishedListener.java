/*
 * Callbacks through which a drawing child reports stroke progress, a finished stroke with its
 * view, or an unfinished stroke.
 */
package com.baidu.eduai.faststore.markpanel.mark.imark;

import android.view.View;

import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;

public interface IChildDrawFinishedListener {
    void onDrawFinished(MarkType markType, View childView); //每一笔 markType为类型 view 为当前正在绘制的view

    void onUnDrawFinished(MarkType markType); //当前绘制未完成时

    void onDrawing(float x, float y); //绘制中
}
