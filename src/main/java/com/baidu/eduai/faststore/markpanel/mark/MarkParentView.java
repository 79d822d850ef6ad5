/*
 * Base ImageView for one mark on the annotation panel, holding the NoteUploadInfo record that
 * describes it for upload. init seeds that record from MarkConfig, the pen setters and reverse
 * overwrite its fields, and getNoteUploadInfo runs the subclass hook updateNoteUploadInfo before
 * attaching the annotation text. An optional AnnotationView is tied to this view and placed around
 * its bounds by resetAnnotationTextViewParams, which reverse also calls when a saved note carries
 * text. updatePanelCreatedState turns the orientation a mark was made in into one of four
 * shot/mark constants for subclasses to read.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.imark.IBoardView;
import com.baidu.eduai.faststore.markpanel.mark.imark.IBoardViewSelect;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public abstract class MarkParentView extends ImageView implements IBoardView, IBoardViewSelect {

    /**
     * Codes for panelCreatedState: the first word is the material's shape, from comparing
     * MarkConfig width and height, and the second is the screen orientation when the mark was
     * made.
     */
    protected static final int PORTRAIT_SHOT_LANDSCAPE_MARK = 1000;
    protected static final int PORTRAIT_SHOT_PORTRAIT_MARK = 1001;

    protected static final int LANDSCAPE_SHOT_LANDSCAPE_MARK = 1002;// 横向截图的横向对应的常量
    protected static final int LANDSCAPE_SHOT_PORTRAIT_MARK = 1003;

    public Context mContext;

    /**
     * Backs the overridden isSelected(), so the selection state is whatever was last assigned to
     * this field.
     */
    public boolean isSelected;

    protected int mOnMarkCreateOrientation = Configuration.ORIENTATION_PORTRAIT;

    public AnnotationView mAnnotationTv;

    public MarkType mMarkType;
    protected int panelCreatedState;

    /**
     * The same list object is assigned to mNoteUploadInfo.points in init, so points added here
     * appear directly in the upload record.
     */
    protected ArrayList<NoteUploadInfo.Point> mPoints;

    protected NoteUploadInfo mNoteUploadInfo;

    protected List<LineBean.LinePoint> mLinePoints;

    protected LineBean mLineBean;

    protected OnConfigChangedFinishedListener mOnConfigChangedListener;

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
        mPoints = new ArrayList<>();
        mNoteUploadInfo = new NoteUploadInfo();
        mNoteUploadInfo.fr = "3";
        mNoteUploadInfo.markId = "" + MarkConfig.getMarkId();
        mNoteUploadInfo.materialWidth = MarkConfig.MATERIAL_WIDTH;
        mNoteUploadInfo.materialHeight = MarkConfig.MATERIAL_HEIGHT;
        mNoteUploadInfo.penColor = MarkConfig.PAINT_COLOR;
        // The cast applies before the division, so a fractional width is truncated and then halved
        // with integer division: a width of 5.0 stores 2.
        mNoteUploadInfo.penWidth = (int) MarkConfig.PAINT_WIDTH / 2;
        mNoteUploadInfo.points = mPoints;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public MarkType getMarkType() {
        return mMarkType;
    }

    public void setMarkType(MarkType mMarkType) {
        this.mMarkType = mMarkType;
    }

    /**
     * 将批注文字框放置在标注下方，空间不足时放在上方或居中，并限制在面板宽度内。
     */
    public AnnotationView resetAnnotationTextViewParams(AnnotationView annotationTextView) {
        // The link runs both ways: this view keeps the text view and the text view is given this
        // view as its master.
        mAnnotationTv = annotationTextView;
        mAnnotationTv.setMasterView(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAnnotationTv.getLayoutParams();
        // A text view with no layout params yet gets wrap-content FrameLayout params, so the
        // margins set below still apply.
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int left = this.getLeft();
        int bottom = this.getBottom();

        // Sizes are read only after MarkHelper.measureView runs on the text view, so the placement
        // below uses those measured values.
        MarkHelper.measureView(mAnnotationTv);

        int textMeasuredWidth = mAnnotationTv.getMeasuredWidth();
        int textMeasuredHeight = mAnnotationTv.getMeasuredHeight();

        mAnnotationTv.getMeasuredWidth();
        mAnnotationTv.getMeasuredHeight();
        int popWindowWidth = mAnnotationTv.getMeasuredWidth();
        int popWindowheight = mAnnotationTv.getMeasuredHeight();
        Logger.e("添加文字宽度：" + textMeasuredWidth + "	高度：" + textMeasuredHeight);

        // Centres the text horizontally under the mark, 10 px below its bottom. Example: left 100,
        // mark width 200, text 80×40, bottom 500 gives leftPos 160, topPos 510; with a panel
        // height of 600, bottomSpace 550 fits and the text stays below.
        int leftPos = left + getMeasuredWidth() / 2 - popWindowWidth / 2;
        int topPos = bottom + 10;

        int bottomSpace = bottom + 10 + popWindowheight;
        // The top position the text would have if placed above the mark with a 30 px gap; a
        // negative value means it would leave the panel.
        int topSpace = getTop() - 30 - popWindowheight;

        if (bottomSpace > MarkConfig.PANEL_HEIGHT) {// 超过底部则显示在顶部
            // Neither below nor above fits, so the text is centred vertically on the mark itself.
            if (topSpace < 0) { // 在View上显示的话，超过顶部，则显示在View的正中间
                topPos = getTop() + getMeasuredHeight() / 2 - popWindowheight / 2;
                mAnnotationTv.setShowInCenter(true);
            }

            if (topSpace > 0) {
                topPos = topSpace;
                mAnnotationTv.updateCirclePosition(true);
            }
        } else {
            mAnnotationTv.updateCirclePosition(false);
        }

        // Clamps leftPos into the range 0 to PANEL_WIDTH minus the text width so the text stays
        // inside the panel horizontally.
        if (leftPos > MarkConfig.PANEL_WIDTH - popWindowWidth) {
            leftPos = MarkConfig.PANEL_WIDTH - popWindowWidth;
        } else if (leftPos < 0) {
            leftPos = 0;
        }

        params.setMargins(leftPos, topPos, 0, 0);
        mAnnotationTv.setLayoutParams(params);
        return mAnnotationTv;
    }

    public AnnotationView getAnnotationTv() {
        return mAnnotationTv;
    }

    /**
     * Subclasses fill in their data through updateNoteUploadInfo before the annotation text is
     * added. A deleted annotation leaves no text behind.
     */
    public NoteUploadInfo getNoteUploadInfo() {
        updateNoteUploadInfo();
        // Without an annotation view the uploaded markMsg is null.
        mNoteUploadInfo.markMsg = mAnnotationTv != null ? mAnnotationTv.getText() : null;
        return mNoteUploadInfo;
    }

    protected void updateNoteUploadInfo() {
    }

    /**
     * state is a Configuration orientation value; any other value updates mOnMarkCreateOrientation
     * but leaves panelCreatedState unchanged.
     */
    public void updatePanelCreatedState(int state) {
        mOnMarkCreateOrientation = state;
        // A material narrower than it is tall counts as a portrait shot; equal sides fall to the
        // landscape branch.
        if (MarkConfig.MATERIAL_WIDTH < MarkConfig.MATERIAL_HEIGHT) {
            if (mOnMarkCreateOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                panelCreatedState = PORTRAIT_SHOT_LANDSCAPE_MARK;
            } else if (mOnMarkCreateOrientation == Configuration.ORIENTATION_PORTRAIT) {
                panelCreatedState = PORTRAIT_SHOT_PORTRAIT_MARK;
            }
        } else {
            if (mOnMarkCreateOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                panelCreatedState = LANDSCAPE_SHOT_LANDSCAPE_MARK;
            } else if (mOnMarkCreateOrientation == Configuration.ORIENTATION_PORTRAIT) {
                panelCreatedState = LANDSCAPE_SHOT_PORTRAIT_MARK;
            }
        }
    }

    @Override
    public void setPaintColor(String color) {
        mNoteUploadInfo.penColor = color;
    }

    @Override
    public void setPaintSize(float size) {
        // Stored halved, as in init: the restore draws twice the stored width.
        mNoteUploadInfo.penWidth = (int) size / 2;
    }

    /**
     * 根据笔记信息还原标注
     */
    public void reverse(NoteDetailInfo.NoteInfo noteInfo) {
        // Restores pen and material fields from the saved note; the points list is not touched
        // here.
        mNoteUploadInfo.markId = noteInfo.markId;
        mNoteUploadInfo.materialWidth = noteInfo.materialWidth;
        mNoteUploadInfo.materialHeight = noteInfo.materialHeight;
        mNoteUploadInfo.penColor = noteInfo.penColor;
        mNoteUploadInfo.penWidth = noteInfo.penWidth;
        mNoteUploadInfo.fr = noteInfo.fr;
        String markMsg = noteInfo.markMsg;
        // A view is created only for non-empty text and only when none exists yet, so an existing
        // annotation view keeps its current text.
        if (!TextUtils.isEmpty(markMsg) && mAnnotationTv == null) {
            mAnnotationTv = new AnnotationView(mContext);
            mAnnotationTv.setNoteText(markMsg);
            resetAnnotationTextViewParams(mAnnotationTv);
        }
    }

    /**
     * 设置屏幕配置更改结束时的监听
     *
     * @param onConfigChangedListener
     */
    public void setmOnConfigChangedListener(OnConfigChangedFinishedListener onConfigChangedListener) {
        this.mOnConfigChangedListener = onConfigChangedListener;
    }

    /**
     * 屏幕配置更改结束时的监听
     */
    public interface OnConfigChangedFinishedListener {
        void onConfigChangedFinished();
    }
}
