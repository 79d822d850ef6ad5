/*
 * Mark view for other strokes that shows no change on select or unselect; when restored from a
 * saved note it takes the note's points as mLinePoints and rebuilds the upload list mPoints from
 * their x and y values.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.logger.Logger;

/**
 *其他笔迹
 */
public class OtherView extends MarkParentView {
    public OtherView(Context context) {
        this(context,null);
    }

    public OtherView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OtherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void select() {

    }

    @Override
    public void unSelect() {

    }

    @Override
    public void reverse(NoteDetailInfo.NoteInfo mInfo) {
        super.reverse(mInfo);
        // Must be assigned before createUploadPoints, which reads it.
        mLinePoints = mInfo.points;
        //设置上传的数据
        createUploadPoints();
    }

    //创造需要上传的位置数据
    private void createUploadPoints() {
        // Clearing first keeps repeated restores from appending duplicate points.
        mPoints.clear();
        Logger.e("上传的位置数据:"+mLinePoints.toString());
        int size = mLinePoints.size();
        for (int i = 0; i < size; i++) {
            LineBean.LinePoint linePoint = mLinePoints.get(i);
            mPoints.add(new NoteUploadInfo.Point(linePoint.getX(),linePoint.getY()));
        }
    }
}
