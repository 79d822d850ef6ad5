/*
 * Shows a note image scaled to the screen width and replays its saved marks on it.
 * setMarkPreviewBitmap keeps the original bitmap and makes a mutable copy when marks exist.
 * reverseMarks paints pencil paths and point icons onto that copy through cacheCanvas, and each
 * mark with text gets a bubble from checkCenterY and drawAnnotation, which also records a pulsing
 * dot and a tap region. Background tasks step the shared radiu and call postInvalidate, so onDraw
 * redraws the dots over the scaled bitmap. Tap regions are stored as fractions of the bitmap size
 * and mapped to view pixels by AnnotationRect.createAr, again after an orientation change, and
 * taps reach OnAnnotationClickListener through a GestureDetector.
 */
package com.baidu.eduai.faststore.markpreview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MenuResource;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.widget.wave.WaveView;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 笔记标记预览
 */

@SuppressLint("AppCompatCustomView")
public class MarkPreview extends View {

    private Paint mPaint;
    /**
     * Bitmap shown when marks are visible. After setMarkPreviewBitmap with marks it is a mutable
     * RGB_565 copy that cacheCanvas paints into; otherwise it is the caller's bitmap itself. Its
     * size is the coordinate space for dots, tap fractions and bubble clamping.
     */
    private Bitmap bitmap;
    private Bitmap emptyBitmap;//不含标记的原图，隐藏所有标记时显示
    private Paint circlePaint;
    private Paint circleInnerPaint;
    private List<AnimatorPoint> points;
    /**
     * Outer radius of each pulsing dot, in pixels after initValues. The animator tasks change it
     * and onDraw reads it, so every dot shares the same current radius.
     */
    private float radiu = 2;
    private float innerRadiu = 2;

    /**
     * Converted to pixels in initValues. It is the peak the pulse climbs to, and it also spaces
     * the dot from the mark and the bubble from the dot.
     */
    private int radiuMax = 5;
    private int pointTextGap = 5;
    private int annotationLeftRightPadding = 18;
    private int annotationTopPadding = 8;
    private int annotationBottomPadding = 5;
    private float annotationTvSize = 12;
    /**
     * Draws into bitmap, so everything painted through it stays in the displayed image; set in
     * setMarkPreviewBitmap.
     */
    private Canvas cacheCanvas;
    private Context mContext;
    private boolean isInit = true;
    /**
     * Written by checkCenterY and read by the next drawAnnotation, so the two must run as a pair
     * for each mark; true puts the dot and bubble above the anchor.
     */
    private boolean isShowOnTop;
    /**
     * Set on detach; the animator loops check it under the lock and stop.
     */
    private boolean isDestory;

    private OnAnnotationClickListener onAnnotationClickListener;

    /**
     * Direction of the pulse shared by all animator tasks: true while radiu shrinks.
     */
    private boolean isReverse;

    List<NoteDetailInfo.NoteInfo> mReverseInfos;
    /**
     * Tap regions in view pixels, one per annotation, in drawing order; the first that contains a
     * tap wins.
     */
    private List<AnnotationRect> clickRectFs;

    private int mCur;
    /**
     * Together with curOri and preOri, lets onMeasure rebuild the tap regions once per orientation
     * change.
     */
    private boolean hasConfigchanged;
    private int curOri;
    private int preOri;

    //控制隐藏所有标记
    private boolean hideAllMark;

    private GestureDetector mGestureDetector;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Measured view size in pixels: the screen width, and that width divided by aspectRate, so the
     * image keeps its proportions.
     */
    private double realShowWidth;

    private double realShowHeight;
    /**
     * Size of the source bitmap, used by createAr to scale bubble sizes from bitmap to view
     * pixels.
     */
    private double bitmapWidth;
    private double bitmapHeight;
    /**
     * Bitmap width divided by height; 0 until a bitmap is set.
     */
    private double aspectRate;

    public MarkPreview(Context context) {
        this(context, null);
    }

    public MarkPreview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        initValues();
        // A clickable View's onTouchEvent returns true for ACTION_DOWN, so the later events of a
        // tap still arrive and reach mGestureDetector.
        setClickable(true);
        points = new ArrayList<>();
        clickRectFs = new ArrayList<>();
        Configuration mConfiguration = mContext.getResources().getConfiguration();
        mCur = mConfiguration.orientation;

        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        mPaint.setAntiAlias(true);

        // 图片上显示的灰色小圆点
        circlePaint = new Paint();
        circlePaint.setColor(Color.BLACK);
        circlePaint.setAlpha(100);
        circlePaint.setAntiAlias(true);

        // 小圆点的白色部分内核
        circleInnerPaint = new Paint();
        circleInnerPaint.setColor(Color.WHITE);
        circleInnerPaint.setAntiAlias(true);

        mGestureDetector = new GestureDetector(mContext, simpleOnGestureListener);
    }

    /**
     * Turns the dp defaults of the size fields into pixels. It runs once from init; each further
     * call would scale the already converted values again.
     */
    private void initValues() {
        float desrity = mContext.getResources().getDisplayMetrics().density;
        annotationLeftRightPadding = DensityUtil.dip2px(mContext, annotationLeftRightPadding);
        annotationTopPadding = DensityUtil.dip2px(mContext, annotationTopPadding);
        annotationBottomPadding = DensityUtil.dip2px(mContext, annotationBottomPadding);
        radiu = DensityUtil.dip2px(mContext, radiu);
        innerRadiu = DensityUtil.dip2px(mContext, innerRadiu);
        radiuMax = DensityUtil.dip2px(mContext, radiuMax);
        pointTextGap = DensityUtil.dip2px(mContext, pointTextGap);
        // Text size becomes size × density + 0.5 pixels, e.g. 12 at density 3 becomes 36.5.
        annotationTvSize = annotationTvSize * desrity + 0.5f;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCur = newConfig.orientation;
        hasConfigchanged = true;
        curOri = newConfig.orientation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view size ignores the measure specs: width is always the screen width and height
        // follows the bitmap's aspect ratio, e.g. a 1000×500 bitmap on a 1080 px wide screen gives
        // 1080×540.
        realShowWidth = (DensityUtil.getScreenWidthPx(mContext));
        realShowHeight = DensityUtil.getScreenWidthPx(mContext) / aspectRate;
        setMeasuredDimension((int) realShowWidth, (int) realShowHeight);

        // Once the orientation differs from the last one handled, every tap region is recomputed
        // from its stored fractions against the new size. createAr updates the object and returns
        // it, so set puts back the same instance.
        if (hasConfigchanged) {
            if (curOri != preOri) {
                hasConfigchanged = false;
                preOri = curOri;

                //如果存在已经添加的点击的区域，则自适应屏幕进行处理
                for (int i = 0; i < clickRectFs.size(); i++) {
                    AnnotationRect annotationRect = clickRectFs.get(i);
                    AnnotationRect ar = annotationRect.createAr();
                    clickRectFs.set(i, ar);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is scaled so bitmap pixels map to view pixels. Since aspectRate is width over
        // height, both factors equal screen width over bitmap width, 1.08 in the 1000×500 on 1080
        // example. Dots are drawn after the scale, so their bitmap coordinates line up with the
        // image.
        MarkHelper.measureView(this);
        // With marks hidden, the original bitmap is drawn and no dots, but only once a bitmap has
        // been set.
        if (hideAllMark) {
            if (bitmap != null) {
                canvas.scale(1, 1);
                canvas.scale((float) DensityUtil.getScreenWidthPx(mContext) / bitmap.getWidth(), (float) (DensityUtil.getScreenWidthPx(mContext) / aspectRate / (float) bitmap.getHeight()));
                canvas.drawBitmap(emptyBitmap, 0, 0, mPaint);
            }
        } else {
            if (bitmap != null) {
                canvas.scale(1, 1);
                canvas.scale((float) DensityUtil.getScreenWidthPx(mContext) / bitmap.getWidth(), (float) (DensityUtil.getScreenWidthPx(mContext) / aspectRate / (float) bitmap.getHeight()));
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
            }
            if (points != null && points.size() > 0) {
                for (AnimatorPoint p : points) {
                    // Outer grey circle with the pulsing radius, then a fixed white core on top.
                    canvas.drawCircle(p.x, p.y, radiu, circlePaint);
                    canvas.drawCircle(p.x, p.y, innerRadiu, circleInnerPaint);
                }
            }
        }
    }

    /**
     * 用于设置需要标记预览的Bitmap
     *
     * @param b     原图
     * @param infos 需要恢复的标记
     */
    public void setMarkPreviewBitmap(Bitmap b, List<NoteDetailInfo.NoteInfo> infos) {
        // A null bitmap is ignored. The original is kept in emptyBitmap for hideAllMark, and
        // aspectRate is taken from it before any copy.
        if (b != null) {
            bitmap = b;
            emptyBitmap = b;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            Logger.e("---图片宽高：" + bitmap.getWidth() + "\t" + bitmap.getHeight());
            aspectRate = (double) bitmap.getWidth() / (double) bitmap.getHeight();
            if (infos != null && !infos.isEmpty()) {
                // Marks are painted into a mutable RGB_565 copy, so the original in emptyBitmap
                // stays untouched.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()).copy(Bitmap.Config.RGB_565, true);
            }

            // cacheCanvas must point at the new bitmap before reverseMarks draws through it.
            cacheCanvas = new Canvas(bitmap);
            mReverseInfos = infos;
            if (infos != null) {
                reverseMarks(infos);
            }
            invalidate();
        }
    }

    /**
     * 将NoteInfo转化为标记并绘制
     *
     * @param infos 标记信息
     */
    private void reverseMarks(List<NoteDetailInfo.NoteInfo> infos) {
        // Marks of any type other than pencil and point are skipped.
        if (infos != null && infos.size() > 0) {
            int size = infos.size();
            for (int i = 0; i < size; i++) {
                NoteDetailInfo.NoteInfo info = infos.get(i);
                if (info.markType == MarkConfig.MARK_TYPE_PENCIL) {
                    reverseLineView(info);
                } else if (info.markType == MarkConfig.MARK_TYPE_PONINT) {
                    reversePointView(info);
                } else {
                    Logger.e("不恢复");
                }
            }
        }
        // Tasks from an earlier bitmap are stopped first, then one task per dot is started. The
        // pool's core size lets each execute call get its own thread. Every task steps the same
        // radiu under one lock, so with more dots the shared radius is stepped more often in each
        // 200 ms cycle.
        if (points != null && points.size() > 0) {
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdownNow();
            }
            scheduledExecutorService =
                    Executors.newScheduledThreadPool(Integer.MAX_VALUE);
            for (AnimatorPoint point : points) {
                AnimatorRunable ar = new AnimatorRunable();
                ar.x = point.x;
                ar.y = point.y;
                scheduledExecutorService.execute(ar);
            }
        }
    }

    /**
     * 初始化保存的点标记，绘制
     *
     * @param info 标记信息
     */
    public void reversePointView(NoteDetailInfo.NoteInfo info) {
        // Each saved point is passed to MarkHelper.backPoint with the bitmap size and read back
        // afterwards. Only the first point anchors the marker, so the list needs at least one
        // point; get(0) throws on an empty list.
        List<LineBean.LinePoint> mLinePoints = info.points;
        for (int i = 0; i < mLinePoints.size(); i++) {
            LineBean.LinePoint linePoint = mLinePoints.get(i);
            MarkHelper.backPoint(linePoint, bitmap.getWidth(), bitmap.getHeight());
            mLinePoints.set(i, linePoint);
        }
        LineBean.LinePoint point = mLinePoints.get(0);
        float x = point.getX();
        float y = point.getY();
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ea_faststore_note_marker_bg);
        // This local bitmap is the marker icon for the pen colour and shadows the field from here
        // on. The field was only needed for backPoint above, and checkCenterY reads the field.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MenuResource.getPointResource(info.penColor));
        Paint paint = initTempPaint(info);
        // The icon is centred on x. Its top is y minus the icon height plus half the height
        // difference to the background; e.g. a 40×60 icon with a 70 px tall background at (200,
        // 300) is drawn at (180, 245).
        cacheCanvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2,
                y - bitmap.getHeight() + (bgBitmap.getHeight() - bitmap.getHeight()) / 2, paint);
        if (!TextUtils.isEmpty(info.markMsg)) {
            // The range handed to checkCenterY spans the icon height, from y up to y minus the
            // icon height.
            float bottomY = y;
            float topY = bottomY - bitmap.getHeight();
            float centerY = checkCenterY(bottomY, topY, info.markMsg);
            drawAnnotation(info.markMsg, x, centerY);
        }
    }

    /**
     * 将历史标记重新绘制上去
     *
     * @param info 标记信息
     */
    public void reverseLineView(NoteDetailInfo.NoteInfo info) {
        Path tempPath = new Path();
        List<LineBean.LinePoint> mLinePoints = info.points;
        int i = 0;
        // Converts every point first, so the path below is built in bitmap pixels.
        for (; i < mLinePoints.size(); i++) {
            LineBean.LinePoint linePoint = mLinePoints.get(i);
            MarkHelper.backPoint(linePoint, bitmap.getWidth(), bitmap.getHeight());
        }
        LineBean.LinePoint startPoint = mLinePoints.get(0);
        float startX = startPoint.getX();
        float startY = startPoint.getY();
        tempPath.moveTo(startX, startY);
        // Each quadTo uses the previous point as its control point, which yields straight segments
        // from point to point; the first call stays on the start point.
        for (i = 0; i < mLinePoints.size(); i++) {
            LineBean.LinePoint point = mLinePoints.get(i);
            float x = point.getX();
            float y = point.getY();
            tempPath.quadTo(startX, startY, x, y);
            startX = x;
            startY = y;
        }
        Paint paint = initTempPaint(info);
        RectF rectF = new RectF();
        // Bounds are taken from the finished path. The bubble anchors at the horizontal centre of
        // the stroke's bottom edge, with its top edge as the alternative above.
        tempPath.computeBounds(rectF, true);
        cacheCanvas.translate(0, 0);
        cacheCanvas.drawPath(tempPath, paint);
        int width = 20;
        paint.setStrokeWidth(width);
        MarkHelper.measureView(this);

        float centerX = rectF.left + (rectF.width() / 2);
        float centerY = rectF.bottom;
        if (!TextUtils.isEmpty(info.markMsg)) {
            float y = checkCenterY(centerY, rectF.top, info.markMsg);
            drawAnnotation(info.markMsg, centerX, y);
        }
    }

    /**
     * 检测标注在图片绘制区域内的合适位置，优先绘制在底部
     *
     * @param bottomY 标记区域底部
     * @param topY    标记区域顶部
     * @param msg     标注文字
     */
    private float checkCenterY(float bottomY, float topY, String msg) {
        float h = 0;
        Paint paint = new Paint();
        paint.setTextSize(annotationTvSize);
        Rect rect = new Rect();
        paint.getTextBounds(msg, 0, msg.length(), rect);

        // Estimates how far a bubble reaches below bottomY or above topY: two gaps, three dot
        // radii, the text height and 40 px. With bitmap height 1000, pointTextGap 15, radiuMax 15
        // and text 36 px high the reach is 151, so bottomY 900 overflows below, topY 700 fits
        // above, and the top side is chosen.
        float bottom = bottomY + pointTextGap * 2 + radiuMax * 3 + rect.height() + 40;
        float top = topY - pointTextGap * 2 - radiuMax * 3 - rect.height() - 40;
        // When neither side fits, the anchor is the middle of the range and the bubble goes below.
        if (bottom > bitmap.getHeight() && top < 0) {
            h = (bottomY - topY) / 2 + topY;
            isShowOnTop = false;
        } else {
            // Below is preferred; above is used only when below does not fit.
            if (bottom < bitmap.getHeight()) {
                h = bottomY;
                isShowOnTop = false;
            } else if (top > 0) {
                h = topY;
                isShowOnTop = true;
            } else {
                // Reached when a bound lands exactly on an edge, e.g. bottom equal to the bitmap
                // height while top is at most 0.
                h = bottomY;
                isShowOnTop = false;
            }
        }
        return h;
    }

    /**
     * 绘制标注的圆点、背景和文字
     */

    private void drawAnnotation(String message, float centerX, float centerY) {
        if (!TextUtils.isEmpty(message)) {
            // Lays out away from centerY on the side isShowOnTop picks: the dot sits radiuMax +
            // pointTextGap away, and the text another pointTextGap + 2 × radiuMax beyond it.
            float pointY;
            if (isShowOnTop) {
                pointY = centerY - (radiuMax + pointTextGap);
            } else {
                pointY = centerY + radiuMax + pointTextGap;
            }
            // The dot is only recorded here; onDraw draws it on every frame instead of baking it
            // into the bitmap.
            startPointAnimator(centerX, pointY);
            float msgY;
            if (isShowOnTop) {
                msgY = pointY - (pointTextGap + radiuMax * 2);
            } else {
                msgY = pointY + pointTextGap + (radiuMax * 2);
            }
            String msg = message;
            // Messages longer than six characters show their first five plus an ellipsis, e.g.
            // "abcdefg" becomes "abcde…"; six or fewer stay whole.
            if (msg.length() > 6) {
                msg = msg.substring(0, 5) + "…";
            }
            Paint tvP = new Paint();
            tvP.setTextSize(annotationTvSize);
            tvP.setStrokeWidth(1);
            tvP.setStyle(Paint.Style.FILL);
            tvP.setAntiAlias(true);
            tvP.setColor(Color.WHITE);
            Rect rect = new Rect();
            tvP.getTextBounds(msg, 0, msg.length(), rect);
            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(Color.BLACK);
            bgPaint.setAlpha(150);
            RectF roundRect;

            float msgStartX = centerX - rect.width() / 2;
            int left, top, right, bottom;
            // Background rect: text width plus horizontal padding on each side, with top and
            // bottom padding swapped by side.
            if (isShowOnTop) {
                left = (int) (centerX - rect.width() / 2 - annotationLeftRightPadding);
                top = (int) (msgY - rect.height() - annotationTopPadding);
                right = (int) (centerX + rect.width() / 2 + annotationLeftRightPadding);
                bottom = (int) (msgY + annotationBottomPadding);
            } else {
                left = (int) (centerX - rect.width() / 2 - annotationLeftRightPadding);
                top = (int) (msgY - annotationBottomPadding);
                right = (int) (centerX + rect.width() / 2 + annotationLeftRightPadding);
                bottom = (int) (msgY + rect.height() + annotationTopPadding);
            }
            // A bubble past the left edge is shifted right and keeps its width; one past the right
            // edge is pinned to the bitmap's right edge. The right check runs after the left
            // shift, so a bubble wider than the bitmap ends up pinned right.
            if (left <= 0) {
                right = right - left;
                left = 0;
                msgStartX = annotationLeftRightPadding;
            }

            if (right > bitmap.getWidth()) {
                left = bitmap.getWidth() - rect.width() - annotationLeftRightPadding * 2;
                right = bitmap.getWidth();
                msgStartX = left + annotationLeftRightPadding;
            }

            roundRect = new RectF(left, top, right, bottom);
            Logger.e("点击 centerX:" + centerX + "\t" + "pointY:" + pointY);
            // The tap region gets the full message, which the listener receives on tap, and is
            // sized from it.
            initClickRects(centerX, pointY, message);
            // Background first, then text, then a 1 px white outline 2 px outside the background.
            cacheCanvas.drawRoundRect(roundRect, 50, 50, bgPaint);

            // drawText takes a baseline: above, the text sits 10 px over msgY; below, its baseline
            // is one text height under msgY.
            if (isShowOnTop) {
                cacheCanvas.drawText(msg, msgStartX, msgY - 10, tvP);
            } else {
                cacheCanvas.drawText(msg, msgStartX, msgY + rect.height(), tvP);
            }
            tvP.setStyle(Paint.Style.STROKE);
            roundRect = new RectF(left - 2, top - 2, right + 2, bottom + 2);
            cacheCanvas.drawRoundRect(roundRect, 50, 50, tvP);//绘制边框
        }
    }

    /**
     * 根据传递的显示点位置生成对应图片尺寸的点击区域
     *
     * @param sX      点的横坐标
     * @param sY      点的纵坐标
     * @param message 标注文字
     */
    private void initClickRects(double sX, double sY, String message) {
        MarkHelper.measureView(this);
        AnnotationRect annotationRect = new AnnotationRect();
        Logger.e("sX / (double) bitmap.getWidth():" + sX / bitmap.getWidth() + "\t" + sY / bitmap.getHeight());
        // Stores the dot as fractions of the bitmap size so createAr can map it to any view size;
        // e.g. a dot at (500, 250) on 1000×500 becomes (0.5, 0.5), which is (540, 270) in a
        // 1080×540 view.
        annotationRect.startX = sX / bitmap.getWidth();
        annotationRect.startY = sY / bitmap.getHeight();
        annotationRect.msg = message;
        annotationRect.isShowOnTop = isShowOnTop;
        AnnotationRect ar = annotationRect.createAr();
        clickRectFs.add(ar);
    }

    /**
     * One tap region: startX and startY are fractions of the bitmap size, and rectF is the region
     * in view pixels, rebuilt by createAr.
     */
    class AnnotationRect {

        public double startX;
        public double startY;

        public RectF rectF;
        public String msg;
        public boolean isShowOnTop;

        public AnnotationRect createAr() {
            RectF reault = new RectF();
            // Uses realShowWidth and realShowHeight from the latest onMeasure.
            double centerX = startX * realShowWidth;
            double centerY = startY * realShowHeight;
            Logger.e("点击 realShowWidth:" + realShowWidth + "\trealShowHeight:" + realShowHeight);
            Logger.e("点击 startX:" + centerX + "\tstartY:" + centerY);
            Logger.e("点击 centerX:" + centerX + "\tcenterY:" + centerY);
            Paint tvP = new Paint();
            tvP.setTextSize(annotationTvSize);
            tvP.setStrokeWidth(1);
            tvP.setStyle(Paint.Style.FILL);
            tvP.setAntiAlias(true);
            tvP.setColor(Color.WHITE);
            Rect rect = new Rect();
            tvP.getTextBounds(msg, 0, msg.length(), rect);
            // The region is as wide as the message text and as tall as the text plus top and
            // bottom padding, each scaled by view size over bitmap size; horizontal padding is not
            // added. Above, it ends pointTextGap over the dot; below, it starts pointTextGap plus
            // two radiuMax under it.
            double width = rect.width();
            double height = rect.height() + annotationTopPadding + annotationBottomPadding;
            double widthAdd = realShowWidth * width / bitmapWidth / 2;
            double heightAdd = realShowHeight * height / bitmapHeight;
            double gap = (pointTextGap * realShowHeight / bitmapHeight);
            Logger.e("点击 widthAdd:" + widthAdd + "\theightAdd:" + heightAdd + "\t" + "gap" + gap);
            if (isShowOnTop) {
                reault.left = (float) (centerX - widthAdd);
                reault.top = (float) (centerY - gap - heightAdd);
                reault.right = (float) (centerX + widthAdd);
                reault.bottom = (float) (centerY - gap);
            } else {
                reault.left = (float) (centerX - widthAdd);
                reault.top = (float) (centerY + gap + radiuMax * 2 * realShowHeight / bitmapHeight);
                reault.right = (float) (centerX + widthAdd);
                reault.bottom = (float) (centerY + gap + radiuMax * 2 * realShowHeight / bitmapHeight + heightAdd);
            }

            Logger.e("添加的点击区域位置：" + reault.toString());

            // Updates this instance and returns it, so callers can store the return value or keep
            // the old reference.
            this.rectF = reault;
            return this;
        }
    }

    /**
     * Dot position in bitmap pixels; onDraw draws it under the bitmap-to-view scale.
     */
    static class AnimatorPoint {
        public float x;
        public float y;

        public AnimatorPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private void startPointAnimator(float x, float y) {
        AnimatorPoint animatorPoint = new AnimatorPoint(x, y);
        points.add(animatorPoint);
    }


    /**
     * 根据标记信息初始化绘制标记用的paint
     */
    private Paint initTempPaint(NoteDetailInfo.NoteInfo info) {
        Paint tempPaint = new Paint();
        //画笔
        tempPaint.setAntiAlias(true);
        // Stroke is twice the saved pen width with round caps and joins.
        tempPaint.setStrokeWidth(info.penWidth * 2);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setDither(true);
        tempPaint.setStrokeCap(Paint.Cap.ROUND);
        tempPaint.setStrokeJoin(Paint.Join.ROUND);
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
        tempPaint.setColor(Color.parseColor(info.penColor));
        return tempPaint;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both steps are needed: the flag stops a running task at its next check, and shutdownNow
        // interrupts a task in sleep, which then returns.
        isDestory = true;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap coordinates are in view pixels, the same space as rectF. The first region that
            // contains the tap gets onAnnotationClicked with its full message; a tap outside every
            // region goes to onMarkBgClicked. The tap is consumed either way.
            Logger.e("点击位置:" + e.getX() + "     \t" + e.getY());
            //遍历拥有的点击的区域，触发
            if (clickRectFs != null && clickRectFs.size() > 0) {
                for (AnnotationRect annotationRect : clickRectFs) {
                    Logger.e("点击判断区域:" + annotationRect.rectF.toString());
                    if (annotationRect.rectF.contains(e.getX(), e.getY())) {
                        if (onAnnotationClickListener != null) {
                            onAnnotationClickListener.onAnnotationClicked(annotationRect.msg);
                        }
                        return true;
                    }
                }
            }
            if (onAnnotationClickListener != null) {
                onAnnotationClickListener.onMarkBgClicked();
            }
            return true;
        }
    };

    public void setOnAnnotationClickListener(OnAnnotationClickListener onAnnotationClickListener) {
        this.onAnnotationClickListener = onAnnotationClickListener;
    }

    public interface OnAnnotationClickListener {
        void onAnnotationClicked(String annot);

        void onMarkBgClicked();
    }

    private class AnimatorRunable implements Runnable {
        public float x;
        public float y;

        @Override
        public void run() {

            // Every 200 ms the shared radiu moves one pixel: up until it has passed radiuMax, then
            // down until it has passed 5. With radiuMax 15 and a whole-number start at or below
            // 15, it climbs to 16, falls to 4, and repeats. The WaveView class lock makes each
            // check-and-step atomic across the tasks.
            while (true) {
                synchronized (WaveView.class) {
                    if (isDestory)
                        break;
                    if (isReverse) {
                        if (radiu == 5) {
                            isReverse = false;
                        }
                        if (radiu >= 5) {
                            radiu--;
                        }
                    } else {
                        if (radiu == radiuMax) {
                            isReverse = true;
                        }

                        if (radiu <= radiuMax) {
                            radiu++;
                        }
                    }
                    // Runs on a pool thread, so postInvalidate rather than invalidate asks the UI
                    // thread to redraw.
                    postInvalidate();
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first; super still handles the event, and its result is
        // returned.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void hideAllMark(boolean hideAllMark) {
        // Switches onDraw between the original bitmap alone and the marked bitmap with dots, then
        // redraws.
        this.hideAllMark = hideAllMark;
        invalidate();
    }

    public int getMarkPreviewHeight() {
        // 0 until a bitmap is set; afterwards the height from the last onMeasure, truncated to
        // int.
        if (bitmap == null) return 0;
        return (int) realShowHeight;
    }
}
