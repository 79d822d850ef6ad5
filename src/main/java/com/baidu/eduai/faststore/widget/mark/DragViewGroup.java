/*
 * A FrameLayout board that holds line marks (MarkView) and drag points (PointView), selects one of
 * them on a tap and lets only the selected one be dragged through a ViewDragHelper. A touch runs
 * through onInterceptTouchEvent and onTouchEvent into the helper, and a short tap goes to
 * querySelect, which sets mCurSelectedMarkView or mCurSelectedPointView. The helper's
 * tryCaptureView reads those fields, so a child must be selected before it can move. During a drag
 * the callback shifts the child's stored coordinates, margins and annotation label.
 * getNoteUploadInfos turns all marks and points into one string that is sent to the listener.
 */
package com.baidu.eduai.faststore.widget.mark;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.faststore.utils.LogUtil;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.widget.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.widget.mark.imark.IBoardView;
import com.baidu.eduai.faststore.widget.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.widget.mark.viewbean.MarkHelper;

import java.util.ArrayList;
import java.util.List;

public class DragViewGroup extends FrameLayout implements IBoardView {

    /**
     * Created in init with sensitivity 1.0; every drag is decided by the callback given there.
     */
    private ViewDragHelper viewDragHelper;
    /**
     * Kept in insertion order, while addMarkChildView puts each view at child index 0. Selection
     * scans this list from the end, so the most recently added mark is tried first.
     */
    private List<MarkView> markViewList;
    private List<PointView> pointViewList;
    private Context mContext;
    /**
     * Touch-down position, compared with the ACTION_MOVE and ACTION_UP positions to tell a tap
     * from a drag.
     */
    private float startX;
    private float startY;
    private int mTouchSlop;
    private MarkView mCurSelectedMarkView;
    private PointView mCurSelectedPointView;
    private OnDragGroupChangeListener mDragChangeListener;
    /**
     * Reset to false at the start of every querySelect and set once a point or mark is hit there,
     * or in setSelectedPointView.
     */
    private boolean hasChildSelected;
    /**
     * Screen size taken once in init and passed to MarkHelper.caculatePoint when upload data is
     * built.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean isSelectMode;
    /**
     * Last ViewDragHelper state seen by onViewDragStateChanged.
     */
    private int dragState;

    public DragViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public ViewDragHelper getViewDragHelper() {
        return viewDragHelper;
    }

    private void init() {
        // Screen metrics are read once here; if the screen size changes later, upload data is
        // still computed from these values.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        markViewList = new ArrayList<>();
        pointViewList = new ArrayList<>();
        mScreenWidth = MetricUtil.getScreenWidth(mContext);
        mScreenHeight = MetricUtil.getScreenHeight(mContext);
        viewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the currently selected mark or point can be captured, so a drag needs an
                // earlier tap that selected that child.
                return mCurSelectedMarkView == child || mCurSelectedPointView == child;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child inside the board, with the left padding used as the margin on
                // both sides. Example: board 1080, child 200, padding 0 gives the range 0..880, so
                // a requested left of -30 becomes 0 and 950 becomes 880.
                int minLeftBound = getPaddingLeft();
                int maxLeftBound = getWidth() - child.getWidth() - minLeftBound;
                int newLeft = Math.min(Math.max(left, minLeftBound), maxLeftBound);
                return newLeft;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Same clamp for top, but the bottom limit ignores padding. Example: board 1920,
                // child 100 gives 0..1820.
                int minTopBound = getPaddingTop();
                int maxTopBound = getHeight() - child.getHeight();
                int newTop = Math.min(Math.max(top, minTopBound), maxTopBound);
                return newTop;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets ViewDragHelper treat the child as draggable on this axis
                // when it decides to intercept.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The cast runs before the null check, so every child that is dragged must be a
                // MarkParentView.
                final MarkParentView mp = (MarkParentView) changedView;
                if (mp != null) {
                    if (changedView == mCurSelectedMarkView) {
                        // Moves each line point by the same dx/dy as the view and copies the
                        // result into mPoints at the same index. This keeps hit-testing in
                        // querySelect and the upload data in step with the drag, and needs mPoints
                        // to be at least as long as the line point list.
                        List<LineBean.LinePoint> linePoints = mCurSelectedMarkView.getLineBean().getLinePoints();
                        for (int i = 0, linePointsSize = linePoints.size(); i < linePointsSize; i++) {
                            LineBean.LinePoint linePoint = linePoints.get(i);
                            linePoint.setX(linePoint.getX() + dx);
                            linePoint.setY(linePoint.getY() + dy);
                            NoteUploadInfo.Point point = mCurSelectedMarkView.mPoints.get(i);
                            point.x = linePoint.getX();
                            point.y = linePoint.getY();
                        }
                    }
                    if (changedView == mCurSelectedPointView) {
                        mCurSelectedPointView.setXY(mCurSelectedPointView.getX() + dx, mCurSelectedPointView.getY() + dy);
                    }
                    // The new position is also written into the margins, clamped to 0..(board size
                    // − child size). Without this, a later layout pass would put the child back at
                    // its old margins, because ViewDragHelper only offsets the view. Example:
                    // leftMargin 870, dx 20, board 1080, child 200 gives 890, which is clamped to
                    // 880.
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mp.getLayoutParams();
                    int mLeft = marginLayoutParams.leftMargin + dx;
                    int mTop = marginLayoutParams.topMargin + dy;
                    if (mLeft <= 0) {
                        mLeft = 0;
                    } else if (mLeft >= getWidth() - mp.getWidth()) {
                        mLeft = getWidth() - mp.getWidth();
                    }
                    if (mTop <= 0) {
                        mTop = 0;
                    } else if (mTop >= getHeight() - mp.getHeight()) {
                        mTop = getHeight() - mp.getHeight();
                    }
                    marginLayoutParams.leftMargin = mLeft;
                    marginLayoutParams.topMargin = mTop;
                    mp.setLayoutParams(marginLayoutParams);

                    final AnnotationView annotationTv = mp.getAnnotationTv();
                    if (annotationTv != null) {
                        MarginLayoutParams tvParams = (MarginLayoutParams) annotationTv.getLayoutParams();
                        // Centers the label under the child, 10 px below its bottom, and clamps it
                        // into the board. Example: child width 200 at mLeft 100 with a label 120
                        // wide gives 200/2 + 100 − 60 = 140.
                        int tvLeft = mp.getWidth() / 2 + mLeft - annotationTv.getWidth() / 2;
                        int tvTop = mp.getBottom() + 10;
                        if (tvLeft <= 0) {
                            tvLeft = 0;
                        } else if (tvLeft > getWidth() - annotationTv.getWidth()) {
                            tvLeft = getWidth() - annotationTv.getWidth();
                        }
                        if (tvTop <= 0) {
                            tvTop = 0;
                        } else if (tvTop > getHeight() - annotationTv.getHeight()) {
                            tvTop = getHeight() - annotationTv.getHeight();
                        }
                        tvParams.topMargin = tvTop;
                        tvParams.leftMargin = tvLeft;
                        annotationTv.setLayoutParams(tvParams);
                        //当父布局的底部加上tv高度超出本布局高度时，更改为在标志语的上方
                        if (!annotationTv.isShowInCenter()) {
                            LogUtil.loge("父布局的底部：" + mp.getBottom() + "\t子布局的顶部" + annotationTv.getTop());
                            // If the label would pass the board's bottom edge, its topMargin is
                            // set to sit 10 px above the child and the label's circle is drawn on
                            // the other side. This change is made on the same params object
                            // already passed to setLayoutParams.
                            if (mp.getBottom() + annotationTv.getMeasuredHeight() + 10 > getHeight()) {
                                tvParams.topMargin = mp.getTop() - annotationTv.getMeasuredHeight() - 10;
                                annotationTv.updateCirclePosition(true);
                            } else {
                                annotationTv.updateCirclePosition(false);
                            }
                        }
                    }
                }
                // Called on every position change, not only once per drag.
                if (mDragChangeListener != null) {
                    mDragChangeListener.onDraging();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                LogUtil.loge("onViewReleased");
                if (mDragChangeListener != null) {
                    mDragChangeListener.onDragFinshed();
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                LogUtil.loge("拖动状态：" + state);
                dragState = state;
            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewDragHelper decides whether a gesture over a child is taken from the child, which
        // happens only for a captured (selected) child.
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper has to see every event, including DOWN, or it cannot track or capture a drag.
        viewDragHelper.processTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only rightward or downward movement past the slop is tested, because the
                // differences are signed. When a listener is set, the event is then reported as
                // unhandled.
                if (event.getX() - startX > mTouchSlop  ||  event.getY() - startY > mTouchSlop) {
                    if (mDragChangeListener != null) {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();
                LogUtil.loge("ACTION_UP 中调用 querySelect");
                // A tap is a release within the touch slop on both axes. Example: slop 8, down at
                // (50,50), up at (55,52) counts as a tap and runs querySelect at (55,52).
                if (Math.abs(endX - startX) < mTouchSlop && Math.abs(endY - startY) < mTouchSlop) {
                    querySelect(endX, endY);
                }
                break;
        }
        return true;
    }

    /**
     * 添加子View
     *
     * @param markView
     */
    public void addMarkChildView(MarkView markView) {
        // Index 0 puts the new mark below all existing children in drawing order. querySelect
        // later brings a selected mark to the top.
        addView(markView, 0);
        markViewList.add(markView);
        if (mDragChangeListener != null) {
            mDragChangeListener.onAddSuccess();
        }
    }

    /**
     * 添加点拖拽控件
     *
     * @param pointView
     */
    public void addPointView(PointView pointView) {
        // The point is measured before it is added, so getPointView can use its measured size
        // before the first layout.
        MarkHelper.measureView(pointView);
        addView(pointView, 0);
        pointViewList.add(pointView);
        if (mDragChangeListener != null) {
            mDragChangeListener.onAddSuccess();
        }
    }

    /**
     * 获取上传的数据
     * 将拖拽过后的新坐标存在一个List集合中
     */
    public void getNoteUploadInfos() {
        // The live lists are handed to the task, and the result arrives later through
        // onCaculatedUploadInfo instead of a return value.
        DealUploadInfoTask dealUploadInfo = new DealUploadInfoTask();
        dealUploadInfo.setList(markViewList, pointViewList);
        dealUploadInfo.execute();
    }

    /**
     * 查询子View是否被选中
     *
     * @param x
     * @param y
     * @return
     */
    public boolean querySelect(float x, float y) {
        // Clears every selection first, then tries point views, then marks, then annotation
        // labels, stopping at the first kind that gets a hit. It returns true when a child was
        // selected or a label click was reported, and false otherwise.
        LogUtil.loge("querySelect x:" + x + "\ty:" + y);
        unSelectAllMarkView();
        unSelectAllPointView();
        hasChildSelected = false;
        ArrayList<AnnotationView> clickAnnList = new ArrayList<>();
        // Scans newest first and takes the first point whose bounds strictly contain the tap.
        // Labels of points that missed are collected as possible label clicks.
        for (int i = pointViewList.size() - 1; i >= 0; i--) {
            PointView pointView = pointViewList.get(i);
            final AnnotationView annotationTv = pointView.getAnnotationTv();
            if (isInViewSpace(pointView, x, y)) {
                pointView.select();
                mCurSelectedPointView = pointView;
                hasChildSelected = true;
                if (annotationTv != null) {
                    // Removing and adding again moves the view to the end of the child list, which
                    // draws it on top of the others.
                    removeView(annotationTv);
                    addView(annotationTv);
                    pointView.mAnnotationTv = annotationTv;
                }
                LogUtil.loge("选中PointView");
                break;
            } else {
                if (annotationTv != null) {
                    if (isInViewSpace(annotationTv, x, y)) {
                        clickAnnList.add(annotationTv);
                    }
                }
            }
        }
        // The point branch returns only when a listener is set. Without one, a selected point is
        // left as it is and the mark search still runs.
        if (mDragChangeListener != null && mCurSelectedPointView != null) {
            removeView(mCurSelectedPointView);
            addView(mCurSelectedPointView);
            mDragChangeListener.onSelectedChild(mCurSelectedPointView, hasChildSelected);
            return true;
        } else {
            for (int i = markViewList.size() - 1; i >= 0; i--) {
                MarkView markView = markViewList.get(i);
                AnnotationView annotationTv = markView.getAnnotationTv();
                LineBean lineBean = markView.getLineBean();
                if (lineBean == null) {
                    continue;
                }
                List<LineBean.LinePoint> linePoints = lineBean.getLinePoints();
                int size = linePoints.size();
                if (size > 0) {
                    LineBean.LinePoint tempPoint = linePoints.get(0);
                    // Treats the line as segments between consecutive points and selects the mark
                    // when the tap is within 20 px of any segment. The first pass pairs the first
                    // point with itself.
                    for (int j = 0; j < size; j++) {
                        LineBean.LinePoint linePoint = linePoints.get(j);
                        double distance = MarkHelper.pointToLine((int) tempPoint.getX(), (int) tempPoint.getY(), (int) linePoint.getX(), (int) linePoint.getY(), (int) x, (int) y);
                        boolean isSelected = distance <= 20;
                        if (isSelected) {
                            markView.select();
                            mCurSelectedMarkView = markView;
                            hasChildSelected = true;
                            if (annotationTv != null) {
                                removeView(annotationTv);
                                addView(annotationTv);
                                markView.mAnnotationTv = annotationTv;
                            }
                            LogUtil.loge("选中MarkView");
                            break;
                        }
                        tempPoint = linePoint;
                    }
                }
                if (hasChildSelected) {
                    break;
                }
                if (annotationTv != null) {
                    if (isInViewSpace(annotationTv, x, y)) {
                        clickAnnList.add(annotationTv);
                    }
                }
            }
            if (mDragChangeListener != null && mCurSelectedMarkView != null) {
                removeView(mCurSelectedMarkView);
                addView(mCurSelectedMarkView);
                mDragChangeListener.onSelectedChild(mCurSelectedMarkView, hasChildSelected);
                return true;
            } else {
                // Several overlapping labels may be hit. The scan goes from the top child downward
                // and keeps the first one found in the list, so the topmost label wins. If none of
                // the children match, the label from the first list entry is used.
                if (!clickAnnList.isEmpty()) {
                    // 取被点中的指示语里层级最上面的那个
                    AnnotationView annotationTv = clickAnnList.get(0);
                    outerloop:
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        View childAt = getChildAt(i);
                        for (AnnotationView ann : clickAnnList) {
                            if (childAt == ann) {
                                annotationTv = ann;
                                break outerloop;
                            }
                        }
                    }
                    if (null != mDragChangeListener) {
                        mDragChangeListener.onMarkViewAnnotationClicked(annotationTv, annotationTv.getText());
                        return true;
                    }
                }
                // The listener is told that nothing is selected, so it can clear its own selection
                // state.
                if (mDragChangeListener != null) {
                    mDragChangeListener.onSelectedChild(null, false);
                }
                return false;
            }
        }
    }

    private boolean isInViewSpace(View view, float x, float y) {
        LogUtil.loge("left:" + view.getLeft() + "\tright:" + view.getRight() + "\ttop:" + view.getTop() + "\tbottom:" + view.getBottom());
        // Strict comparisons: a tap exactly on an edge is a miss.
        return view.getLeft() < x && view.getRight() > x && view.getTop() < y && view.getBottom() > y;
    }

    /**
     * 取消所有缀线选中状态
     */
    public void unSelectAllMarkView() {
        for (int i = 0; i < markViewList.size(); i++) {
            MarkView markView = markViewList.get(i);
            markView.unSelect();
        }
        // Clearing the field also stops tryCaptureView from capturing the mark.
        mCurSelectedMarkView = null;
    }

    /**
     * 取消所有拖拽点选中状态
     */
    public void unSelectAllPointView() {
        for (int i = 0; i < pointViewList.size(); i++) {
            PointView pointView = pointViewList.get(i);
            pointView.unSelect();
        }
        mCurSelectedPointView = null;
    }

    public boolean isInPointViewPlace(MotionEvent event) {
        // Returns true only when getPointView finds no point near the event.
        return getPointView(event) == null;
    }

    public PointView getPointView(MotionEvent event) {
        PointView point = null;
        int count = pointViewList.size();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                PointView v = pointViewList.get(i);
                int right = v.getRight();
                int left = v.getLeft();
                int top = v.getTop();
                int bottom = v.getBottom();

                int centerX = (right - left) / 2 + left;
                int centerY = (bottom - top) / 2 + top;
                // The hit area reaches one full measured width and height from the center, so it
                // is twice the view's size in each direction. Example: a 40×40 point centered at
                // (100,100) matches x in 60..140. The first match in list order wins.
                if (Math.abs(x - centerX) <= v.getMeasuredWidth() && Math.abs(y - centerY) <= v.getMeasuredHeight()) {
                    point = v;
                    break;
                }
            }
        }
        return point;
    }

    /**
     * 设置选中的拖拽点
     *
     * @param pointView
     */
    public void setSelectedPointView(PointView pointView) {
        // Selects without the tap search and without unselecting the others. A null argument
        // clears the field but still sets hasChildSelected.
        mCurSelectedPointView = pointView;
        hasChildSelected = true;
        if (mDragChangeListener != null && mCurSelectedPointView != null) {
            mDragChangeListener.onSelectedChild(mCurSelectedPointView, hasChildSelected);
        }
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    @Override
    public void setPaintColor(String color) {
        // The selected mark is restyled only in select mode. The shared MarkConfig value is always
        // updated, so later marks use the new color.
        if (isSelectMode && mCurSelectedMarkView != null) {
            mCurSelectedMarkView.setPaintColor(color);
        }
        MarkConfig.PAINT_COLOR = color;
    }

    /**
     * 设置粗细
     *
     * @param s
     */
    @Override
    public void setPaintSize(float s) {
        if (isSelectMode && mCurSelectedMarkView != null) {
            mCurSelectedMarkView.setPaintSize(s);
        }
        MarkConfig.PAINT_WIDTH = s;
    }

    /**
     * 删除子View
     *
     * @param markView
     */
    public void deleteView(View markView) {
        removeView(markView);
        // The contains checks decide which cast is used, and they also make sure the child's
        // annotation label is removed together with it.
        if (markViewList.contains(markView)) {
            MarkView mk = (MarkView) markView;
            AnnotationView annotationTv = mk.getAnnotationTv();
            if (annotationTv != null) {
                removeView(annotationTv);
            }
            markViewList.remove(markView);
        }
        if (pointViewList.contains(markView)) {
            PointView pointView = (PointView) markView;
            AnnotationView annotationTv = pointView.getAnnotationTv();
            if (annotationTv != null) {
                removeView(annotationTv);
            }
            pointViewList.remove(markView);
        }
        if (mDragChangeListener != null) {
            mDragChangeListener.onDeleteChildView();
        }
    }

    /**
     * 显示或隐藏所有子View
     *
     * @param isShowFeature 为true显示
     */
    public void showAllMarkView(boolean isShowFeature) {
        // Acts on every child, including annotation labels.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            childAt.setVisibility(isShowFeature ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示特定的View
     *
     * @param mSelectedView 要保留显示的View
     */
    public void showOnlyCurView(MarkParentView mSelectedView) {
        // Hides everything else, including the selected view's own label, and then shows that
        // label again.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt != mSelectedView) {
                childAt.setVisibility(GONE);
            }
        }
        AnnotationView selectAnn = mSelectedView.getAnnotationTv();
        if (selectAnn != null) {
            selectAnn.setVisibility(VISIBLE);
        }
    }

    /**
     * 缩放子View的大小
     *
     * @param scaleValue
     */
    public void scaleChild(float scaleValue) {
        // Each child is scaled around its own pivot; the children's positions are not changed.
        if (getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(scaleValue);
            getChildAt(i).setScaleY(scaleValue);
        }
    }

    public interface OnDragGroupChangeListener {
        void onDraging();

        void onDragFinshed();

        void onDragGruopMove();

        void onAddSuccess();

        void onDeleteChildView();

        void onSelectedChild(View view, boolean isSelected);

        void onCaculatedUploadInfo(final String noteInfo);

        void onMarkViewAnnotationClicked(AnnotationView annotationView, String content);
    }

    public void setDragChangeListener(OnDragGroupChangeListener listener) {
        this.mDragChangeListener = listener;
    }

    /**
     * 还原图片上的所有划线
     * @param json
     */
    public void reductionMarks(final String json) {
        // Only markType 1 entries create a view. That view goes into markViewList but is not added
        // to the layout here, and markType 2 entries do nothing.
        List<NoteUploadInfo> noteUploadInfos = MarkHelper.jsonToObj(json);
        for (int i = 0, size = noteUploadInfos.size(); i < size; i++) {
            NoteUploadInfo noteUploadInfo = noteUploadInfos.get(i);
            if (noteUploadInfo.markType == 1) {
                MarkView markView = new MarkView(mContext);
                ArrayList<NoteUploadInfo.Point> points = noteUploadInfo.points;
                for (int j =0; j< points.size(); j++ ) {

                }
                markViewList.add(markView);
            } else if (noteUploadInfo.markType == 2) {

            }
        }
    }

    /**
     * 计算将用来上传的点坐标数据
     */
    class DealUploadInfoTask extends AsyncTask<Void, Void, String> {
        /**
         * These fields shadow the outer lists and point to the same list objects passed in
         * setList.
         */
        private List<MarkView> markViewList;
        private List<PointView> pointViewList;
        private String uploadInfo;

        public void setList(List<MarkView> markViewList, List<PointView> pointViewList) {
            this.markViewList = markViewList;
            this.pointViewList = pointViewList;
        }

        @Override
        protected void onPreExecute() {
            // All conversion runs in onPreExecute on the calling thread, and doInBackground only
            // returns the result. Each points entry is replaced by the value from caculatePoint
            // with the saved screen size, then the object is turned into JSON. Marks come first,
            // then points.
            List<String> list = new ArrayList<>();

            int markSize = markViewList.size();
            int pointSize = pointViewList.size();
            for (int i = 0; i < markSize; i++) {
                NoteUploadInfo noteUploadInfo = markViewList.get(i).getNoteUploadInfo();
                //这里需要计算所有的Point数据
                ArrayList<NoteUploadInfo.Point> points = noteUploadInfo.points;
                for (int j = 0; j < points.size(); j++) {
                    NoteUploadInfo.Point point = points.get(j);
                    LogUtil.loge("原数据：" + point.toString());
                    points.set(j, MarkHelper.caculatePoint(mScreenWidth, mScreenHeight, point));
                    LogUtil.loge("计算后的数据：" + points.get(j).toString());
                }
                list.add(noteUploadInfo.toJson());
            }

            for (int i = 0; i < pointSize; i++) {
                NoteUploadInfo noteUploadInfo = pointViewList.get(i).getNoteUploadInfo();
                //这里需要计算所有的Point数据
                ArrayList<NoteUploadInfo.Point> points = noteUploadInfo.points;
                for (int j = 0; j < points.size(); j++) {
                    NoteUploadInfo.Point point = points.get(j);
                    points.set(j, MarkHelper.caculatePoint(mScreenWidth, mScreenHeight, point));
                }
                list.add(noteUploadInfo.toJson());
            }
            // List.toString joins the entries as "[a, b]", so two objects become "[{...}, {...}]",
            // which is a JSON array text. With no children the result is "[]".
            uploadInfo = list.toString();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadInfo;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs after doInBackground and hands over the string built in onPreExecute.
            if (mDragChangeListener != null) {
                mDragChangeListener.onCaculatedUploadInfo(s);
            }
        }
    }
}
