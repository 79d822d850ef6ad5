/*
 * Base view for one drawn mark. On construction it reads the screen size and builds a
 * NoteUploadInfo from MarkConfig defaults. That record's points list is the same mPoints list that
 * subclasses fill, so points added later appear in the upload data. setPaintColor and setPaintSize
 * keep the record's pen colour and width current. resetAnnotationTextViewParams attaches an
 * AnnotationView and places it below, above or over the mark within screen bounds.
 * getNoteUploadInfo copies that annotation's text into the record on every call, so the text is
 * read when the record is fetched, not when it is typed.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.faststore.utils.LogUtil;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.widget.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.widget.mark.constant.MarkType;
import com.baidu.eduai.faststore.widget.mark.imark.IBoardView;
import com.baidu.eduai.faststore.widget.mark.imark.IBoardViewSelect;
import com.baidu.eduai.faststore.widget.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.widget.mark.viewbean.MarkHelper;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public abstract class MarkParentView extends View implements IBoardView,IBoardViewSelect {
    public Context mContext;
    public MarkType mMarkType;
    private int screenHeight; // 屏幕高度
    private int screenWidth; // 屏幕宽度
    /**
     * Shared by reference with mNoteUploadInfo.points, so anything appended here is also part of
     * the upload record.
     */
    protected ArrayList<NoteUploadInfo.Point> mPoints;
    protected NoteUploadInfo mNoteUploadInfo;
    protected LineBean mLineBean;
    /**
     * Set only by resetAnnotationTextViewParams and null until then; while null, getNoteUploadInfo
     * leaves markMsg as it is.
     */
    public AnnotationView mAnnotationTv;

    /**
     * Selection flag returned by isSelected(); subclasses set and clear it when selected or
     * unselected.
     */
    public boolean isSelected;

    public MarkParentView(Context context) {
        this(context, null);
    }

    public MarkParentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkParentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        screenHeight = MetricUtil.getScreenHeight(mContext);
        screenWidth = MetricUtil.getScreenWidth(mContext);
        /*初始化笔迹数据*/
        mPoints = new ArrayList<>();
        mNoteUploadInfo = new NoteUploadInfo();
        // The configured mark id is stored in its string form.
        mNoteUploadInfo.markId = MarkConfig.getMarkId() + "";
        mNoteUploadInfo.materialWidth = MarkConfig.MATERIAL_WIDTH;
        mNoteUploadInfo.materialHeight = MarkConfig.MATERIAL_HEIGHT;
        mNoteUploadInfo.penColor = MarkConfig.PAINT_COLOR;
        // The width is truncated to an int, so 4.8 is stored as 4.
        mNoteUploadInfo.penWidth = (int) MarkConfig.PAINT_WIDTH;
        mNoteUploadInfo.points = mPoints;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public MarkType getMarkType() {
        return mMarkType;
    }

    public void setMarkType(MarkType markType) {
        mMarkType = markType;
    }

    /**
     * 调整注释间位置
     */
    public AnnotationView resetAnnotationTextViewParams(AnnotationView annotationTextView) {
        mAnnotationTv = annotationTextView;
        mAnnotationTv.setMasterView(this);
        // Any layout params the annotation already has are reused so its other settings survive. A
        // new WRAP_CONTENT FrameLayout params object is used only when it has none.
        ViewGroup.MarginLayoutParams mDeleteLp = (ViewGroup.MarginLayoutParams) mAnnotationTv.getLayoutParams();

        if (mDeleteLp == null) {
            mDeleteLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        int left = getLeft(); // 获取蒙版左边界
        int bottom = getBottom(); // 获取蒙版底部界

        int margin = 10;

        /**
         * 调整注释间距，不让注释超出屏幕
         */
        int mlef = getMeasuredWidth() / 2 + left;
        // The annotation is measured here so its width and height can be read before it has been
        // laid out.
        MarkHelper.measureView(mAnnotationTv);
        int mtop = bottom + margin;
        int toastWidth = mAnnotationTv.getMeasuredWidth();
        int toastHeight = mAnnotationTv.getMeasuredHeight();
        LogUtil.loge("添加文字宽度：" + toastWidth + "\t高度：" + toastHeight);

        /*居中设置*/
        mlef -= toastWidth / 2;

        // Example: bottom 1800, height 120, screen 1900 gives 1930, which overflows. With top 500,
        // freeSpace is 370 and the annotation moves above the mark at y 370. With top 50,
        // freeSpace is negative and it is centred on the mark. A freeSpace of exactly 0 leaves it
        // below.
        int addY = bottom + margin + toastHeight;
        int freeSpace = getTop() - margin - toastHeight;

        if (addY > screenHeight) {
            if (freeSpace < 0) {
                mtop = getTop() + getMeasuredHeight() / 2 - toastHeight / 2; // 居中显示
                mAnnotationTv.setShowInCenter(true);

            }
            if (freeSpace > 0) {
                mtop = freeSpace; // 有剩余空余，则显示在上方
                mAnnotationTv.updateCirclePosition(true);
            }

        }

        // Clamps horizontally to the range 0 to screenWidth minus toastWidth. For example, width
        // 200 on a 1080 screen caps the left edge at 880.
        if (mlef > (screenWidth - toastWidth)) {
            mlef = screenWidth - toastWidth;
        } else if (mlef < 0) {
            mlef = 0;
        }

        // Only the left and top margins position the annotation; the right and bottom margins are
        // zeroed.
        mDeleteLp.setMargins(mlef, mtop, 0, 0);
        mAnnotationTv.setLayoutParams(mDeleteLp);
        return mAnnotationTv;
    }

    /*获取添加的文字AnnotationView*/
    public AnnotationView getAnnotationTv(){
        return this.mAnnotationTv;
    }

    public NoteUploadInfo getNoteUploadInfo() {
        if (mAnnotationTv != null) {
            mNoteUploadInfo.markMsg = mAnnotationTv.getText();
        }
        return mNoteUploadInfo;

    }

    @Override
    public void setPaintColor(String paintColor) {
        mNoteUploadInfo.penColor = paintColor;
    }

    @Override
    public void setPaintSize(float size) {
        mNoteUploadInfo.penWidth = (int) size;

    }


}
