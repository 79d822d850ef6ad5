/*
 * Holds one preview image's bitmap and id, its position among images, and the notes drawn on it.
 */
package com.baidu.eduai.faststore.markpreview.viewbean;

import android.graphics.Bitmap;

import com.baidu.eduai.faststore.home.model.NoteDetailInfo;

import java.util.List;

public class MarkPreViewBean {
    public List<NoteDetailInfo.NoteInfo> infos;

    //表示是第几张图片
    public int index;

    public Bitmap bitmap;
    public String bitmapId;
}
