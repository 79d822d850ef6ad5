/*
 * Draws a single bubble-style marker whose icon bitmap (mResource) is centred and bottom-aligned
 * inside a box sized by a fixed background bitmap, and draws a shadowed background behind it while
 * selected. The marker is anchored at mX/mY: updatePosition turns that anchor into top-left
 * margins, so the box's bottom centre sits on the point, and also repositions the attached
 * annotation view. On orientation change, onConfigurationChanged rescales the anchor by
 * MarkConfig's static X_RATE/Y_RATE according to PIC_TYPE, and onDraw shrinks the icon when
 * material and screen orientation disagree. updateNoteUploadInfo divides the rates back out before
 * upload, and reverse rebuilds the marker from a saved note, writing MarkConfig's shared static
 * material size.
 */
package com.baidu.eduai.faststore.markpanel.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.constant.MenuResource;
import com.baidu.eduai.faststore.markpanel.mark.imark.IBoardViewSelect;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

/**
 * 气泡笔记
 */

@SuppressLint("AppCompatCustomView")
public class PointView extends MarkParentView implements IBoardViewSelect {

    /**
     * Default icon is the first POINT_RESOURCE entry; setImageResource replaces it and onDraw
     * decodes whatever id is current.
     */
    private int mResource = MenuResource.POINT_RESOURCE[0];
    /**
     * Panel coordinates of the anchor (the bottom-centre tip of the marker), not the view's
     * top-left corner.
     */
    private float mX, mY;
    /**
     * Fixes the view's measured size and is the reference box for every offset and clamp below.
     */
    private Bitmap bgBitmap;
    private Paint mSelectPaint;
    private Bitmap selectBitmap;
    private boolean isSelected;
    private OnPointViewSelectedListener mOnSelectedListener;
    /**
     * Read by onDraw to decide whether to shrink the icon, and updated on every configuration
     * change.
     */
    private int mMarkCurOrientation;
    /**
     * Last orientation handled, so repeated callbacks for the same orientation do not rescale the
     * anchor twice.
     */
    private int preOrientation = -1;

    public PointView(Context context) {
        this(context, null);
    }

    public PointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mMarkCurOrientation = getResources().getConfiguration().orientation;
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ea_faststore_note_marker_bg);

        // The mark type is recorded both on the view and in the upload info that is sent to the
        // server.
        setMarkType(MarkType.POINT);
        mNoteUploadInfo.markType = MarkConfig.MARK_TYPE_PONINT;
        initPaint();

        preOrientation = getResources().getConfiguration().orientation;
    }

    private void initPaint() {
        mSelectPaint = new Paint();
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setColor(Color.GREEN);
        mSelectPaint.setStyle(Paint.Style.FILL);

        // Same drawable as bgBitmap, decoded separately; it serves as the selection background
        // painted behind the icon.
        selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ea_faststore_note_marker_bg);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always exactly the background
        // bitmap's size.
        setMeasuredDimension(bgBitmap.getWidth(), bgBitmap.getHeight());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mResource);

        // Density converts pixel offsets to dp, because dip2px converts them back to pixels when
        // drawing.
        float scale = mContext.getResources().getDisplayMetrics().density;
        if (isSelected) {
            mSelectPaint.setShadowLayer(10, 0, 0, Color.BLACK);
            float bgOffsetLeft = 0;
            float bgOffsetTop = 0;
            // Default dp inset of the unscaled icon within the selection background.
            float offsetLeft = 1.9f;
            float offsetTop = 1.4f;
            Bitmap bResult = bitmap;
            Bitmap bBg = selectBitmap;
            // Scaling applies only when material and screen orientation differ: tall material
            // shown in landscape, or wide or square material shown in portrait.
            if (MarkConfig.MATERIAL_HEIGHT > MarkConfig.MATERIAL_WIDTH) {
                if(mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    bResult = scaleBitmap(bitmap);
                    bBg = scaleBitmap(selectBitmap);
                    // Centres the shrunk background and bottom-aligns it, using integer division.
                    // Example: width 60, X_RATE 0.5 gives bBg width 30 and bgOffsetLeft 15; at
                    // density 2, offsetLeft = 7.5 + 0.95 = 8.45 dp.
                    bgOffsetLeft = selectBitmap.getWidth()/2 - bBg.getWidth()/2;
                    bgOffsetTop = selectBitmap.getHeight() - bBg.getHeight();
                    offsetLeft = (float) (bgOffsetLeft / scale+1.9f*MarkConfig.X_RATE);
                    offsetTop = (float) (bgOffsetTop / scale+1.4f*MarkConfig.X_RATE);
                }
            } else {
                if(mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT){
                    bResult = scaleBitmap(bitmap);
                    bBg = scaleBitmap(selectBitmap);
                    bgOffsetLeft = selectBitmap.getWidth()/2 - bBg.getWidth()/2;
                    bgOffsetTop = selectBitmap.getHeight() - bBg.getHeight();
                    offsetLeft = (float) (bgOffsetLeft / scale+1.9f*MarkConfig.X_RATE);
                    offsetTop = (float) (bgOffsetTop / scale+1.4f*MarkConfig.X_RATE);
                }
            }

            // DST_OVER paints the background only beneath pixels already drawn, so the icon drawn
            // first stays on top inside the offscreen layer.
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(bResult, DensityUtil.dip2px(mContext, offsetLeft), DensityUtil.dip2px(mContext, offsetTop), mSelectPaint);
            mSelectPaint.setXfermode(xfermode);
            canvas.drawBitmap(bBg, bgOffsetLeft, bgOffsetTop, mSelectPaint);
            // The paint is shared with the unselected branch, so the transfer mode must be cleared
            // before the next draw.
            mSelectPaint.setXfermode(null);
            canvas.restoreToCount(count);
        } else {
            // The shadow set while selected would otherwise stay on the shared paint.
            mSelectPaint.clearShadowLayer();
            if (MarkConfig.MATERIAL_HEIGHT > MarkConfig.MATERIAL_WIDTH) {
                Bitmap bResult = bitmap;
                // Centres the icon horizontally and aligns its bottom with the background box,
                // using integer pixel arithmetic.
                float offsetLeft = selectBitmap.getWidth() / 2 - bitmap.getWidth() / 2;
                float offsetTop = selectBitmap.getHeight() - bitmap.getHeight();
                if(mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    bResult = scaleBitmap(bitmap);
                    offsetLeft = selectBitmap.getWidth() / 2 - bResult.getWidth() / 2;
                    offsetTop = selectBitmap.getHeight() - bResult.getHeight();
                }
                canvas.drawBitmap(bResult, offsetLeft, offsetTop, mSelectPaint);
            } else {
                Bitmap bResult = bitmap;
                float offsetLeft = selectBitmap.getWidth() / 2 - bitmap.getWidth() / 2;
                float offsetTop = selectBitmap.getHeight() - bitmap.getHeight();
                if(mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT){
                    bResult = scaleBitmap(bitmap);
                    offsetLeft = selectBitmap.getWidth() / 2 - bResult.getWidth() / 2;
                    offsetTop = selectBitmap.getHeight() - bResult.getHeight();
                }

                canvas.drawBitmap(bResult, offsetLeft, offsetTop, mSelectPaint);
            }
        }
    }

    /**
     * Returns a new bitmap scaled uniformly by X_RATE on both axes, with filtering; for example,
     * 40x40 at 0.75 becomes 30x30.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) MarkConfig.X_RATE, (float) MarkConfig.X_RATE);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return dstbmp;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e("onConfigurationChanged");
        mMarkCurOrientation = newConfig.orientation;
        // The orientation is still recorded on the early return, so the next real change is
        // compared against the current state.
        if (mMarkCurOrientation == preOrientation || MarkConfig.INIT_CONFIGCHANGED){
            preOrientation = mMarkCurOrientation;
            return;
        }

        double radio = (double) (MarkConfig.PANEL_WIDTH) / (MarkConfig.PANEL_HEIGHT);
        MarkHelper.measureView(this);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            changeToPortrait(radio);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            changeToLandscape(radio);
        }
        preOrientation = mMarkCurOrientation;
    }

    /**
     * Landscape pictures multiply the anchor by the rates and portrait pictures divide it; any
     * other PIC_TYPE leaves it unchanged but still relays out. Example: PIC_LAND, X_RATE 0.5, mX
     * 400 becomes 200.
     */
    public void changeToPortrait(double radio) {
        if (MarkConfig.PIC_TYPE == MarkConfig.PIC_LAND) {
            mY *= MarkConfig.Y_RATE;
            mX *= MarkConfig.X_RATE;
        } else if (MarkConfig.PIC_TYPE == MarkConfig.PIC_PRO) {
            mY /= MarkConfig.Y_RATE;
            mX /= MarkConfig.X_RATE;
        }
        updatePosition(mX, mY);
    }

    /**
     * Inverse of changeToPortrait, so a portrait-to-landscape-to-portrait round trip restores the
     * anchor up to float rounding.
     */
    public void changeToLandscape(double radio) {
        if (MarkConfig.PIC_TYPE == MarkConfig.PIC_LAND) {
            mY /= MarkConfig.Y_RATE;
            mX /= MarkConfig.X_RATE;
        } else if (MarkConfig.PIC_TYPE == MarkConfig.PIC_PRO) {
            mY *= MarkConfig.Y_RATE;
            mX *= MarkConfig.X_RATE;
        }
        Logger.e("横屏坐标：" + mX + "\t" + mY);
        updatePosition(mX, mY);
    }


    @Override
    public void select() {
        // Only flags the state and requests a redraw; onDraw adds the shadow and background.
        isSelected = true;
        invalidate();
    }

    @Override
    public void unSelect() {
        isSelected = false;
        invalidate();
    }

    @Override
    public void setPaintColor(String color) {
        super.setPaintColor(color);
    }

    @Override
    public void setPaintSize(float size) {
        super.setPaintSize(size);
    }

    public void setOnSelectedListener(OnPointViewSelectedListener listener) {
        this.mOnSelectedListener = listener;
    }

    public boolean isPointViewSelected() {
        return isSelected;
    }

    @Override
    public void setImageResource(int resId) {
        this.mResource = resId;
        invalidate();
    }


    /**
     * Stores the anchor and resets the upload points to it, but does not move the view;
     * updatePosition does that.
     */
    public void setXY(float x, float y) {
        mX = x;
        mY = y;
        mPoints.clear();
        mPoints.add(new NoteUploadInfo.Point(x, y));
    }

    /**
     * Returns the anchor rather than the view's laid-out position, so callers get panel
     * coordinates.
     */
    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    /**
     * Margins are left = x - w/2 and top = y - h, clamped into the panel. Example: a 40x60
     * background at (10, 30) gives (-10, -30), clamped to (0, 0); on a 1000-wide panel, x = 990
     * gives 970, clamped to 960.
     */
    public void updatePosition(float x, float y) {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int left = (int) (x - bgBitmap.getWidth() / 2);
        int top = (int) (y - bgBitmap.getHeight());
        if (left < 0) {
            left = 0;
        }
        if (left > MarkConfig.PANEL_WIDTH - bgBitmap.getWidth()) {
            left = MarkConfig.PANEL_WIDTH - bgBitmap.getWidth();
        }

        if (top < 0) {
            top = 0;
        }

        if (top > MarkConfig.PANEL_HEIGHT - bgBitmap.getHeight()) {
            top = MarkConfig.PANEL_HEIGHT - bgBitmap.getHeight();
        }

        layoutParams.setMargins(left, top, 0, 0);
        setLayoutParams(layoutParams);

        // Fires after every relayout, including the ones made by reverse and setup, not only after
        // rotation.
        if (mOnConfigChangedListener != null) {
            mOnConfigChangedListener.onConfigChangedFinished();
        }

        updateAnnotationTvOnConfigChanged(x, y);
    }

    /**
     * 横竖屏切换后更新note图标或文字的位置
     */
    private void updateAnnotationTvOnConfigChanged(float x, float y) {
        // Only runs when an annotation exists; it is measured first so its size is known before
        // placing it.
        if (mAnnotationTv != null) {
            MarkHelper.measureView(mAnnotationTv);

            int circleTopMargin = (int) (y - bgBitmap.getHeight());
            int circleBottomMargin = (int) y;
            int circleLeftMargin = (int) (x - bgBitmap.getWidth() / 2);
            int circleRightMargin = (int) (x + bgBitmap.getWidth() / 2);

            int tvWidth = mAnnotationTv.getMeasuredWidth();
            int tvHeight = mAnnotationTv.getMeasuredHeight();
            // Bottom edge if the annotation sits 10 px below the tip, and top edge if it sits 10
            // px above the marker box.
            int bottomSpace = circleBottomMargin + 10 + tvHeight;
            int topSpace = circleTopMargin - 10 - tvHeight;

            int left = circleLeftMargin + bgBitmap.getWidth() / 2 - tvWidth / 2;
            int top = circleBottomMargin + 10;

            // If it does not fit below, a negative topSpace switches to centred mode and a
            // positive one places it above; exactly 0 keeps the below position.
            if (bottomSpace > MarkConfig.PANEL_HEIGHT) {
                if (topSpace < 0) {
                    top = bgBitmap.getWidth() / 2 - tvHeight / 2;
                    mAnnotationTv.setShowInCenter(true);
                }
                if (topSpace > 0) {
                    top = topSpace;
                    mAnnotationTv.updateCirclePosition(true);
                }
            } else {
                mAnnotationTv.updateCirclePosition(false);
            }

            // The right edge is checked first, so an annotation wider than the panel ends up with
            // a negative left margin.
            if (left > MarkConfig.PANEL_WIDTH - tvWidth) {
                left = MarkConfig.PANEL_WIDTH - tvWidth;
            } else if (left < 0) {
                left = 0;
            }

            // Assumes the existing params are margin params; without any params, new FrameLayout
            // params are used.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAnnotationTv.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Centred mode recomputes top as the vertical centre of the marker height, and nothing
            // in this view turns the mode off again.
            if (mAnnotationTv.isShowInCenter()) {
                top = bgBitmap.getHeight() / 2 - tvHeight / 2;
            }

            params.setMargins(left, top, 0, 0);
            mAnnotationTv.setLayoutParams(params);
        }
    }


    @Override
    protected void updateNoteUploadInfo() {
        float x = mX;
        float y = mY;

        if (panelCreatedState == LANDSCAPE_SHOT_PORTRAIT_MARK) {
            if (mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT && preOrientation != -1) {
                x /= (MarkConfig.X_RATE);
                y /= (MarkConfig.Y_RATE);
            }
        } else if (panelCreatedState == PORTRAIT_SHOT_LANDSCAPE_MARK) {
            if (mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE && preOrientation != -1) {
                x /= (MarkConfig.X_RATE);
                y /= (MarkConfig.Y_RATE);
            }
        } else if (panelCreatedState == PORTRAIT_SHOT_PORTRAIT_MARK) {
            if (mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE && preOrientation != -1) {
                x /= (MarkConfig.X_RATE);
                y /= (MarkConfig.Y_RATE);
            }
        } else if (panelCreatedState == LANDSCAPE_SHOT_LANDSCAPE_MARK) {
            if (mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT && preOrientation != -1) {
                x /= (MarkConfig.X_RATE);
                y /= (MarkConfig.Y_RATE);
            }
        }

        createUploadPoints(x, y);
    }

    /**
     * Replaces the upload points with the single point, so repeated calls never accumulate
     * entries.
     */
    private void createUploadPoints(float x, float y) {
        Logger.e("上传时坐标：" + x + "\t" + y);
        mPoints.clear();
        mPoints.add(new NoteUploadInfo.Point(x, y));
    }


    @Override
    public void reverse(NoteDetailInfo.NoteInfo noteInfo) {
        super.reverse(noteInfo);
        if(mLinePoints == null){
            mLinePoints = noteInfo.points;
        }
        mLineBean = new LineBean();

        MarkConfig.MATERIAL_WIDTH = noteInfo.materialWidth;
        MarkConfig.MATERIAL_HEIGHT = noteInfo.materialHeight;

        for (int i = 0; i < mLinePoints.size(); i++) {
            LineBean.LinePoint point = mLinePoints.get(i);
            MarkHelper.backPoint(point);
            mLinePoints.set(i, point);
        }

        // Wider material selects state 2; taller or square material selects state 1.
        if (noteInfo.materialWidth > noteInfo.materialHeight) {
            updatePanelCreatedState(2);
        } else {
            updatePanelCreatedState(1);
        }

        Logger.e("坐标转化之后："+mLinePoints.toString());
        Logger.e("坐标转化之后："+mLinePoints.size());

        // Only the first point is used as the anchor, so an empty list fails here.
        LineBean.LinePoint point = mLinePoints.get(0);
        float x = point.getX();
        float y = point.getY();
        point.setX(x);
        point.setY(y);
        mX = x;
        mY = y;
        createUploadPoints(mX, mY);
        mLinePoints.set(0, point);
        mLineBean.setLinePoints(mLinePoints);
        // A local variable shadows the field, so this check does not update the orientation onDraw
        // uses.
        int mMarkCurOrientation = mContext.getResources().getConfiguration().orientation;
        // Wide material on a portrait screen or tall material on a landscape screen is rescaled;
        // square or matching material is placed at the stored point.
        if (noteInfo.materialWidth > noteInfo.materialHeight && mMarkCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
            changeToPortrait(0);
        } else if (noteInfo.materialWidth < noteInfo.materialHeight && mMarkCurOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscape(0);
        } else {
            updatePosition(x, y);
        }
    }

    /**
     * Callback type held by setOnSelectedListener; it reports whether the marker is selected.
     */
    public interface OnPointViewSelectedListener {
        void onSelected(boolean isSelect);
    }

}
