/*
 * A marker view that draws a point icon bitmap at a fixed offset inside itself and sizes itself to
 * a background bitmap. When selected, it draws the icon with a shadow and puts the background
 * bitmap behind it in an offscreen layer. select and unSelect only flip the flag and redraw. setXY
 * records the mark coordinate and resets the inherited point list to that single point, and
 * getX/getY return that coordinate.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.faststore.widget.mark.constant.MarkType;
import com.baidu.eduai.faststore.widget.mark.constant.MenuResource;
import com.baidu.eduai.faststore.widget.mark.imark.IBoardViewSelect;

@SuppressLint("AppCompatCustomView")
public class PointView extends MarkParentView implements IBoardViewSelect {
    private Paint mSelectPaint;
    /**
     * Defaults to the first entry of MenuResource.POINT_RESOURCE and is replaced through
     * setImageResource.
     */
    private int mResource = MenuResource.POINT_RESOURCE[0];
    private boolean isSelected;
    private Bitmap bitmap;
    private Bitmap selectBitmap;
    private OnPointViewSelectedListener mOnSelectedListener;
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

        setMarkType(MarkType.POINT);
        // Sets the upload record's mark type code to 2, next to the setMarkType call.
        mNoteUploadInfo.markType = 2;

        initPaint();
    }

    private void initPaint() {
        mSelectPaint = new Paint();
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setColor(Color.GREEN);
        mSelectPaint.setStyle(Paint.Style.FILL);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ea_faststore_note_marker_blue);
        // selectBitmap is the image drawn behind the icon while selected.
        selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ea_faststore_note_marker_bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always exactly the size of the background bitmap, whatever the measure specs
        // ask for, so the selected background fits and the icon sits inside it.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ea_faststore_note_marker_bg);
        setMeasuredDimension(b.getWidth(), b.getHeight());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onDraw(Canvas canvas) {
        // A software layer is needed because paint shadow layers on bitmaps are not drawn under
        // hardware acceleration on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Decoded on each draw, so a new resource from setImageResource appears after the
        // invalidate.
        Bitmap b = BitmapFactory.decodeResource(getResources(), mResource);
        if (isSelected) {
            mSelectPaint.setShadowLayer(10, 0, 0, Color.BLACK);
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            // The offscreen layer keeps the DST_OVER blend limited to the icon and its background
            // instead of whatever is already on the canvas.
            int cnt = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawBitmap(b, 5.5f, 4, mSelectPaint);
            // With DST_OVER, the next bitmap only fills pixels the icon left empty, so the
            // background ends up underneath the icon.
            mSelectPaint.setXfermode(mode);

            canvas.drawBitmap(selectBitmap, 0,0,mSelectPaint);

            // The xfermode is reset because the same paint is reused for the unselected draw, and
            // restoreToCount composites the layer onto the canvas.
            mSelectPaint.setXfermode(null);
            canvas.restoreToCount(cnt);

        } else {
            // The shadow set while selected stays on the shared paint unless cleared here.
            mSelectPaint.clearShadowLayer();
            canvas.drawBitmap(b, 5.5f, 4, mSelectPaint);
        }
    }

    @Override
    public void select() {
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
    public void setPaintSize(float paintSize) {
        super.setPaintSize(paintSize);
    }

    public void setOnSelectedListener(OnPointViewSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public boolean isPointViewSelected() {
        return isSelected;
    }

    public void setImageResource(int r) {
        mResource = r;
        invalidate();
    }

    /**
     * Does not move or redraw the view. For example, setXY(10, 20) leaves mPoints holding exactly
     * one point (10, 20).
     */
    public void setXY(float x, float y) {
        mX = x;
        mY = y;
        mPoints.clear();
        mPoints.add(new NoteUploadInfo.Point(x, y));
    }

    /**
     * Overridden to return the stored mark coordinate instead of the view's on-screen position.
     */
    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    private float mX;
    private float mY;

    public interface OnPointViewSelectedListener {
        void onSelected(boolean isSelected);
    }
}
