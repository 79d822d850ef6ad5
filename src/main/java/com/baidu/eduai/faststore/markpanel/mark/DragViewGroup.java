/*
 * A FrameLayout that hosts pencil-line mark views, point views and their annotation labels, lets
 * the user select one of them by tapping and drags the selected one with a ViewDragHelper.
 * onInterceptTouchEvent hands events to the helper, and onTouchEvent records where each gesture
 * starts and forwards gestures on empty space to the listener. A tap that moves less than the
 * touch slop runs querySelect, and every other event also goes to the helper. The helper only
 * captures the view held in mCurSelectedMarkView or mCurSelectedPointView, so a child must first
 * be selected by querySelect or setSelectMarkView before it can be dragged, and
 * onViewPositionChanged then moves its line points, margins and label. getNoteUploadInfos turns
 * the children's data into one upload string on an AsyncTask and hands it to the listener.
 */
package com.baidu.eduai.faststore.markpanel.mark;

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

import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.imark.IBoardView;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.model.NoteUploadInfo;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的ViewGroup，包含多个子view,均可以拖动，拖动中会重新绘制mark
 */
public class DragViewGroup extends FrameLayout implements IBoardView {
    /**
     * querySelect walks this list from the end, so the most recently added mark is hit-tested
     * first. addMarkChildView inserts at child index 0, however, so a newer mark is drawn beneath
     * older ones until selection moves it to the top.
     */
    private List<MarkView> markViewList; // 用于存储添加mark的子view
    private List<PointView> pointViewList; // 用于存储添加point的子View
    /**
     * These views are never added as children. DealUploadInfoTask reads this list directly instead
     * of a snapshot, and their data is serialised without any point conversion.
     */
    private List<OtherView> otherViews;//其他View,只参与上传数据的生成

    /**
     * 提供的一些View拖动的辅助方法
     */
    private ViewDragHelper viewDragHelper;

    /**
     * 当前选中的View,记录拖动时,同时更新原来的mark
     */
    private MarkView mCurSelectedMarkView;

    /**
     * 记录当前选中的PointView
     */
    private PointView mCurSelectedPointView;

    /**
     * 记录是否触摸到当前的dragViewGroup的子view
     */
    private boolean isUnTouchedChild;

    /**
     * 记录是否有子view被选中
     */
    private boolean hasChildSelected;

    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean isSelectMode;
    /**
     * Set on every ACTION_DOWN and compared with mTouchSlop on MOVE and UP to tell a tap from a
     * drag.
     */
    private float startX, startY;//点击的初始位置,为了判断是否拖动
    /**
     * The platform's scaled touch slop, in pixels.
     */
    private int mTouchSlop;

    /**
     * 判断当前的dragViewGroup是否可以选中子view
     */
    private boolean isCanSelectChild = true;

    /**
     * 监听器
     */
    private OnDragGroupChangeListener mDragChangeListener;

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
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        markViewList = new ArrayList<>();
        pointViewList = new ArrayList<>();
        otherViews = new ArrayList<>();
        mScreenWidth = MetricUtil.getScreenWidth(mContext);
        mScreenHeight = MetricUtil.getScreenHeight(mContext);
        // A sensitivity of 1.0f keeps ViewDragHelper's default touch slop for starting a drag.
        viewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // A selected mark view can always be captured. The selected point view is captured
                // only when the current ACTION_DOWN landed on a child. processTouchEvent runs
                // after the switch in onTouchEvent, so isUnTouchedChild already reflects that
                // ACTION_DOWN when this is asked.
                return (mCurSelectedMarkView == child) || (mCurSelectedPointView == child && !isUnTouchedChild);
            }

            /**
             * 保证拖动范围都在view的宽度内
             * @param child 子view
             * @param left 左边距
             * @param dx 横向移动距离
             * @return
             */
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // rightBound subtracts the left padding, not the right padding. For example, with
                // a group 1000 wide, a child 200 wide and no padding, left is kept in [0, 800]:
                // -30 becomes 0 and 900 becomes 800. If the child is wider than the group,
                // Math.min returns the negative rightBound.
                final int leftBound = getPaddingLeft();
                final int rightBound = getWidth() - child.getWidth() - leftBound;
                final int newLeft = Math.min(Math.max(left, leftBound), rightBound);

                return newLeft;
            }

            /**
             * 保证拖动范围都在view的高度内
             * @param child 子view
             * @param top 顶部边距
             * @param dy 纵向移动的距离
             * @return
             */
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                final int topBound = getPaddingTop();
                // The lower bound ignores bottom padding. For example, with a height 800 and a
                // child 100 tall, top is kept in [paddingTop, 700].
                final int bottomBound = getHeight() - child.getHeight();
                final int newTop = Math.min(Math.max(top, topBound), bottomBound);
                return newTop;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive range tells ViewDragHelper that the child can move on this axis,
                // which the helper needs when checking the slop for a captured child.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The cast holds because tryCaptureView only captures the selected MarkView or
                // PointView, both handled here as MarkParentView.
                MarkParentView mp = (MarkParentView) changedView;
                if (mp != null) {
                    // 平移MarkView
                    if (mp instanceof MarkView && mCurSelectedMarkView != null) {
                        // Each line point is shifted by the drag delta in the LineBean and copied
                        // to the same index of the view's mLinePoints. The redrawn line follows
                        // the view only while both lists stay the same length and order.
                        List<LineBean.LinePoint> linePoints = mCurSelectedMarkView.getLineBean().getLinePoints();
                        int size = linePoints.size();
                        for (int i = 0; i < size; i++) {
                            LineBean.LinePoint linePoint = linePoints.get(i);
                            linePoint.setX(linePoint.getX() + dx);
                            linePoint.setY(linePoint.getY() + dy);
                            LineBean.LinePoint lp = mCurSelectedMarkView.mLinePoints.get(i);
                            lp.x = linePoint.getX();
                            lp.y = linePoint.getY();
                        }
                    }

                    // 平移pointView
                    if (mp instanceof PointView && mCurSelectedPointView != null) {
                        // The point view's own stored coordinates move by the same delta as its
                        // on-screen position.
                        mCurSelectedPointView.setXY(mCurSelectedPointView.getX() + dx, mCurSelectedPointView.getY() + dy);
                    }
                    // ViewDragHelper moves the view with layout offsets, which the next layout
                    // pass discards. Writing the moved position into the margins makes it last.
                    // For example, with a group 1000 wide and a view 200 wide, a margin of 790
                    // plus dx 20 gives 810, which is clamped to 800.
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mp.getLayoutParams();
                    int mLeft = marginLayoutParams.leftMargin + dx;
                    int mTop = marginLayoutParams.topMargin + dy;
                    // 解决左右边界越界问题
                    if (mLeft <= 0) {
                        mLeft = 0;
                    } else if (mLeft >= getWidth() - mp.getWidth()) {
                        mLeft = getWidth() - mp.getWidth();
                    }

                    // 解决bottom边界越界问题
                    if (mTop <= 0) {
                        mTop = 0;
                    } else if (mTop >= getHeight() - mp.getHeight()) {
                        mTop = getHeight() - mp.getHeight();
                    }
                    marginLayoutParams.leftMargin = mLeft;
                    marginLayoutParams.topMargin = mTop;
                    mp.setLayoutParams(marginLayoutParams);
                    // The annotation label is a sibling child, so it is repositioned by hand after
                    // every move of its owner.
                    AnnotationView annotationTv = mp.getAnnotationTv();

                    if (annotationTv != null) {
                        MarginLayoutParams tvParams = (MarginLayoutParams) annotationTv.getLayoutParams();
                        // 文本平移的处理,保证文本在正中心,在底部,可能出现文本大于视图的问题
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
                        // A label shown in the centre ignores the owner's vertical position and
                        // sits in the vertical middle of the group.
                        if (annotationTv.isShowInCenter()) {
                            tvTop = getMeasuredHeight() / 2 - annotationTv.getMeasuredHeight() / 2;
                        }
                        tvParams.topMargin = tvTop;
                        tvParams.leftMargin = tvLeft;
                        annotationTv.setLayoutParams(tvParams);


                        // 文本显示的处理,如果底部大于当前dragView的大小，移动到上方
                        if (!annotationTv.isShowInCenter()) {
                            Logger.e("父布局的底部：" + mp.getBottom() + "\t子布局的顶部" + annotationTv.getTop());
                            // If the label would overflow the bottom, it is placed 10 px above the
                            // owner instead. For example, with a group 1000 tall, a view bottom of
                            // 950 and a label 60 tall, 950 + 60 + 10 = 1020 > 1000, so topMargin
                            // becomes top - 70. This mutates the same params object that was just
                            // set, so the layout already requested picks it up.
                            // updateCirclePosition is told which side the label ended on.
                            if (mp.getBottom() + annotationTv.getMeasuredHeight() + 10 > getHeight()) {
                                tvParams.topMargin = mp.getTop() - annotationTv.getMeasuredHeight() - 10;
                                annotationTv.updateCirclePosition(true);
                            } else {
                                annotationTv.updateCirclePosition(false);
                            }
                        }
                    }
                }
                // Called on every position change, so the listener hears about each move step
                // during a drag.
                if (mDragChangeListener != null) {
                    mDragChangeListener.onDraging();
                }
            }

            // The helper is not asked to settle the view, so it stays where it was dropped.
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                Logger.e("onViewReleased");
                if (mDragChangeListener != null) {
                    mDragChangeListener.onDragFinshed();
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                Logger.e("拖动状态：" + state);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once the helper starts dragging, which takes the rest of the gesture away
        // from the children.
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * 首先应该判断点击的坐标的View,对应的parentView
     * 如果parentView被选中，那么就将点击事件传给ViewDragHelper
     * 否则的话传给监听器
     * 判断MarkView条件：
     * 当前触摸点的坐标 大概在 当前线条的上
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is used without masking, so secondary-pointer actions match no case and only
        // reach the helper below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                //首先判断是否触摸在子viewgroup上
                if (!hasTouchedChild(startX, startY)) {
                    // 不管在哪个MarkView中都取消掉选中状态
                    querySelect(-1, -1);
                    mCurSelectedMarkView = null;
                    mCurSelectedPointView = null;
                    isUnTouchedChild = true;
                    if (mDragChangeListener != null && isCanSelectChild) {
                        mDragChangeListener.onDragGruopMove(event);
                    }
                } else {
                    isUnTouchedChild = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                Logger.e("ACTION_UP 中调用 querySelect");
                float x = event.getX();
                float y = event.getY();

                // A gesture that began on empty space ends with the listener only and returns
                // before processTouchEvent. No child was captured in it, because both selections
                // were nulled on ACTION_DOWN.
                if (mDragChangeListener != null && isUnTouchedChild && isCanSelectChild) {
                    mDragChangeListener.onDragGruopMove(event);
                    return true;
                }

                // A tap needs less than mTouchSlop of movement on both axes. For example, with a
                // slop of 24, a down at (100,100) and an up at (110,95) is a tap. A real drag of
                // the selected view ends above the slop, so it keeps its selection.
                if (Math.abs(x - startX) < mTouchSlop && Math.abs(y - startY) < mTouchSlop) {
                    querySelect(x, y);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves on empty space reach the listener only after passing the slop. Unlike DOWN
                // and UP, this path does not check isCanSelectChild.
                if ((Math.abs(event.getX() - startX) > mTouchSlop || Math.abs(event.getY() - startY) > mTouchSlop) && (mDragChangeListener != null && isUnTouchedChild)) {
                    mDragChangeListener.onDragGruopMove(event);
                }
                break;
        }

        // 交给ViewDragHelper处理子view的拖动
        viewDragHelper.processTouchEvent(event);
        // Returning true keeps the whole gesture coming to this group, so the helper sees the MOVE
        // and UP events it needs.
        return true;
    }



    public void addMarkChildView(MarkView view) {
        // Index 0 places the new mark beneath every existing child in drawing order.
        addView(view, 0);
        markViewList.add(view);
        if (mDragChangeListener != null) {
            mDragChangeListener.onAddSuccess();
        }
    }

    public void addPointView(PointView view) {
        MarkHelper.measureView(view);
        addView(view, 0);
        pointViewList.add(view);
        if (mDragChangeListener != null) {
            mDragChangeListener.onAddSuccess();
        }
    }

    public void addOtherView(OtherView view) {
        otherViews.add(view);
    }


    /**
     * 异步生成所有子View的上传数据,完成后通知监听器
     */
    public void getNoteUploadInfos() {
        // A new task is created for each call. It reads copies of the lists taken at the time of
        // the call.
        DealUploadInfoTask dealUploadInfo = new DealUploadInfoTask();
        dealUploadInfo.setList(new ArrayList<>(markViewList), new ArrayList<>(pointViewList));
        dealUploadInfo.execute();
    }


    /**
     * if touched the view in the mark viewGroup, the return true
     *
     * @param x
     * @param y
     * @return if touched the view in the mark viewGroup, the return true
     */
    public boolean querySelect(float x, float y) {
        // Points are tried first, then marks, and only then annotation labels. The method returns
        // true when a point or mark is reported selected, or when a label click is reported. It
        // returns false after telling the listener that nothing is selected. When selection is
        // disabled, it only looks for labels and always returns true.
        Logger.e("querySelect x:" + x + "\ty:" + y);
        // 检测时把上次选中的都变为false
        if (isCanSelectChild) {
            unSelectAllMarkView();
            unSelectAllPointView();
            hasChildSelected = false;

            List<AnnotationView> clickAnnList = new ArrayList<>();

            // The list is walked from the end, and the first point whose bounds contain the tap
            // wins. The labels of points that missed become label candidates.
            for (int j = pointViewList.size() - 1; j >= 0; j--) {
                final PointView pointView = pointViewList.get(j);
                AnnotationView annotationTv = pointView.getAnnotationTv();
                if (!isInViewSpace(pointView, x, y)) {
                    if (annotationTv != null) {
                        if (isInViewSpace(annotationTv, x, y)) {
                            clickAnnList.add(annotationTv);
                        }
                    }
                    continue;
                }
                pointView.select();
                mCurSelectedPointView = pointView;
                hasChildSelected = true;
                if (annotationTv != null) {
                    // Removing and re-adding a child moves it to the end of the child list, so it
                    // is drawn on top. The label is raised before its owner, so the owner ends
                    // above it.
                    removeView(annotationTv);
                    addView(annotationTv);
                    pointView.mAnnotationTv = annotationTv;
                }
                Logger.e("选中PointView");
                break;
            }

            // The listener hears about a selected point only when a listener is set. Only in that
            // case are the point brought to the top and the method returned from.
            if (mDragChangeListener != null && mCurSelectedPointView != null) {
                removeView(mCurSelectedPointView);
                addView(mCurSelectedPointView);
                mDragChangeListener.onSelectedChild(mCurSelectedPointView, hasChildSelected);
                return true;
            }

            //选择MarkView
            for (int i = markViewList.size() - 1; i >= 0; i--) {
                final MarkView childAt = markViewList.get(i);
                AnnotationView annotationTv = childAt.getAnnotationTv();

                LineBean lineBean = childAt.getLineBean();
                // A mark view without a LineBean is skipped.
                if (lineBean == null) {
                    continue;
                }
                // 点击选中
                List<LineBean.LinePoint> linePoints = lineBean.getLinePoints();
                int size = linePoints.size();
                if (size > 0) {
                    LineBean.LinePoint tempPoint = linePoints.get(0);
                    for (int j = 0; j < size; j++) {
                        LineBean.LinePoint linePoint = linePoints.get(j);
                        // Consecutive points form segments, and for j = 0 the segment is the first
                        // point with itself. The mark is selected when MarkHelper.pointToLine for
                        // any segment and the tapped position is at most 20.
                        if (MarkHelper.pointToLine((int) tempPoint.getX(), (int) tempPoint.getY(), (int) linePoint.getX(), (int) linePoint.getY(), (int) x, (int) y) <= 20) {
                            childAt.select();
                            mCurSelectedMarkView = childAt;
                            hasChildSelected = true;

                            if (annotationTv != null) {
                                removeView(annotationTv);
                                addView(annotationTv);
                                childAt.mAnnotationTv = annotationTv;
                            }
                            Logger.e("选中MarkView");
                            break;
                        }
                        tempPoint = linePoint;
                    }
                }

                // Only the first mark hit, counting from the newest, is selected.
                if (hasChildSelected) {
                    break;
                }

                // A mark's label becomes a candidate only when its line was missed.
                if (annotationTv != null) {
                    if (isInViewSpace(annotationTv, x, y)) {
                        clickAnnList.add(annotationTv);
                    }
                }
            }
            if (mDragChangeListener != null && mCurSelectedMarkView != null) {
                removeView(mCurSelectedMarkView);
                addView(mCurSelectedMarkView);
                // 通知菜单，有子View被选中，显示对应的菜单
                mDragChangeListener.onSelectedChild(mCurSelectedMarkView, hasChildSelected);
                return true;
            }

            // Several labels can overlap the tap. Scanning the children from the last one, which
            // is drawn on top, picks the topmost candidate. If no candidate is a current child,
            // the first one collected is used.
            if (!clickAnnList.isEmpty()) {
                // 取最上层的批注
                AnnotationView topAnn = clickAnnList.get(0);
                findTop:
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    for (AnnotationView annotationView : clickAnnList) {
                        if (child == annotationView) {
                            topAnn = annotationView;
                            break findTop;
                        }
                    }
                }
                if (mDragChangeListener != null) {
                    mDragChangeListener.onMarkViewAnnotationClicked(topAnn, topAnn.getText());
                    return true;
                }
            }

            // 当前popwindow消失
            if (mDragChangeListener != null) {
                mDragChangeListener.onSelectedChild(null, false);
            }
            return false;
        } else {
            // With selection disabled, taps can only open annotation labels, and no child's
            // selection state changes.
            querySelectAnnotationView(x, y);
        }
        return true;
    }


    /**
     * 只检查annotationView
     *
     * @param x
     * @param y
     */
    private void querySelectAnnotationView(float x, float y) {
        // The same label search as in querySelect, but it also covers labels whose owner contains
        // the tap, since owners are not hit-tested here.
        List<AnnotationView> clickAnnList = new ArrayList<>();

        for (int j = pointViewList.size() - 1; j >= 0; j--) {
            final PointView pointView = pointViewList.get(j);
            AnnotationView annotationTv = pointView.getAnnotationTv();
            if (annotationTv != null) {
                if (isInViewSpace(annotationTv, x, y)) {
                    clickAnnList.add(annotationTv);
                }
            }
        }

        for (int i = markViewList.size() - 1; i >= 0; i--) {
            final MarkView childAt = markViewList.get(i);
            AnnotationView annotationTv = childAt.getAnnotationTv();

            if (annotationTv != null) {
                if (isInViewSpace(annotationTv, x, y)) {
                    clickAnnList.add(annotationTv);
                }
            }
        }
        if (!clickAnnList.isEmpty()) {
            // 取最上层的批注
            AnnotationView topAnn = clickAnnList.get(0);
            findTop:
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                for (AnnotationView annotationView : clickAnnList) {
                    if (child == annotationView) {
                        topAnn = annotationView;
                        break findTop;
                    }
                }
            }
            if (mDragChangeListener != null) {
                mDragChangeListener.onMarkViewAnnotationClicked(topAnn, topAnn.getText());
            }
        }
    }

    private boolean isInViewSpace(View view, float x, float y) {
        // Layout bounds in this group's coordinates are tested with strict inequalities, so a tap
        // exactly on an edge misses.
        return view.getLeft() < x && view.getRight() > x && view.getTop() < y && view.getBottom() > y;
    }


    public void unSelectAllMarkView() {
        for (int i = 0; i < markViewList.size(); i++) {
            MarkView childAt = markViewList.get(i);
            childAt.unSelect();
        }
        // Clearing the reference also stops ViewDragHelper from capturing that mark until it is
        // selected again.
        mCurSelectedMarkView = null;
    }

    public void unSelectAllPointView() {
        for (int i = 0; i < pointViewList.size(); i++) {
            PointView pointView = pointViewList.get(i);
            pointView.unSelect();
        }
        mCurSelectedPointView = null;
    }

    /**
     * 将PointView设置为当前选中的PointView
     *
     * @param pointView
     */
    public void setSelectedPointView(PointView pointView) {
        // The point is only recorded and reported to the listener. Other children are not
        // unselected here, and select() is not called on it.
        this.mCurSelectedPointView = pointView;
        this.hasChildSelected = true;
        if (mDragChangeListener != null && mCurSelectedPointView != null) {
            mDragChangeListener.onSelectedChild(mCurSelectedPointView, hasChildSelected);
        }
    }

    @Override
    public void setPaintColor(String color) {
        // The selected mark is repainted only when isSelectMode is true. The static default in
        // MarkConfig is updated in every case, so marks drawn later use the new color.
        if (isSelectMode) {
            //当前选中了一个MarkView便将画笔设置为当前颜色
            if (mCurSelectedMarkView != null) {
                mCurSelectedMarkView.setPaintColor(color);
            }
        }
        MarkConfig.PAINT_COLOR = color;
    }

    @Override
    public void setPaintSize(float size) {
        if (isSelectMode) {
            //当前选中了一个MarkView便将画笔设置为当前大小
            if (mCurSelectedMarkView != null) {
                mCurSelectedMarkView.setPaintSize(size);
            }
        }
        // Same rule as setPaintColor: the static default width is always updated.
        MarkConfig.PAINT_WIDTH = size;
    }

    /**
     * 删除子view
     *
     * @param view
     */
    public void deleteView(View view) {
        // The view leaves the layout first, then its label is removed and it is dropped from
        // whichever list holds it. The listener is notified even when the view was in neither
        // list.
        removeView(view);
        if (markViewList.contains(view)) {
            MarkView mk = (MarkView) view;
            AnnotationView annotationTv = mk.getAnnotationTv();
            if (annotationTv != null) {
                removeView(annotationTv);
            }
            markViewList.remove(view);
        }

        if (pointViewList.contains(view)) {
            PointView pointView = (PointView) view;
            AnnotationView annotationTv = pointView.getAnnotationTv();
            if (annotationTv != null) {
                removeView(annotationTv);
            }
            pointViewList.remove(view);
        }
        if (mDragChangeListener != null) {
            mDragChangeListener.onDeleteChildView();
        }
    }

    /**
     * 显示或隐藏所有的子View
     */
    public void showAllMarkView(boolean isShowFeature) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is affected, annotation labels included.
            getChildAt(i).setVisibility(isShowFeature ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 只展现当前选中的View及其批注
     */
    public void showOnlyCurView(final MarkParentView mSelectedView) {
        // Every other child, including every label, is set to GONE. The selected view's own
        // visibility is left as it is, and only its label is made visible.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt == mSelectedView)
                continue;
            childAt.setVisibility(GONE);
        }
        AnnotationView selectAnn = mSelectedView.getAnnotationTv();
        if (selectAnn != null) {
            selectAnn.setVisibility(VISIBLE);
        }
    }

    public void setDragChangeListener(OnDragGroupChangeListener l) {
        this.mDragChangeListener = l;
    }

    /**
     * 分别遍历markViewList && pointViewList, 判断是否有view
     *
     * @param x
     * @param y
     * @return
     */
    public boolean hasTouchedChild(float x, float y) {
        // The hit test over both lists is done by MarkHelper. Its result decides, on ACTION_DOWN,
        // whether the gesture belongs to a child or to the listener.
        return MarkHelper.touchedDragViewGroupChild(pointViewList, markViewList, x, y);
    }

    /**
     * 设置当前MarkView为选中
     */
    public void setSelectMarkView(final MarkParentView markParentView) {
        // Both selections are always cleared. The view is raised, reported and recorded only when
        // a listener is set and the view is not null. PENCIL marks and POINT views are recorded as
        // the drag target, and any other type is reported but never recorded.
        unSelectAllMarkView();
        unSelectAllPointView();
        if (mDragChangeListener != null && markParentView != null) {
            removeView(markParentView);
            addView(markParentView);
            mDragChangeListener.onSelectedChild(markParentView, true);
            if (markParentView.getMarkType() == MarkType.PENCIL) {
                mCurSelectedMarkView = (MarkView) markParentView;
            }else if(markParentView.getMarkType() == MarkType.POINT){
                mCurSelectedPointView = (PointView) markParentView;
            }
        }
    }

    public boolean isCanSelectChild() {
        return isCanSelectChild;
    }

    public void setCanSelectChild(boolean canSelectChild) {
        // false switches querySelect to label-only hit testing and stops forwarding gesture DOWN
        // and UP events on empty space to the listener.
        isCanSelectChild = canSelectChild;
    }

    /**
     * 将所有子View的数据换算后生成上传用的json串
     */
    class DealUploadInfoTask extends AsyncTask<Void, Void, String> {
        /**
         * These shadow the outer lists and hold the snapshots passed in by getNoteUploadInfos, so
         * later adds and deletes do not change a running task.
         */
        private List<MarkView> markViewList;
        private List<PointView> pointViewList;

        public void setList(List<MarkView> markViewList, List<PointView> pointViewList) {
            this.markViewList = markViewList;
            this.pointViewList = pointViewList;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Entries are added in a fixed order: marks, then points, then other views.
            List<String> markLineBeans = new ArrayList<>();
            int markSize = markViewList.size();
            int pointSize = pointViewList.size();
            int otherViewSize = otherViews.size();

            for (int i = 0; i < markSize; i++) {
                // Each mark's NoteUploadInfo is cloned, and each of its points is replaced with
                // the result of MarkHelper.caculatePoint for INIT_WIDTH and INIT_HEIGHT before
                // being serialised.
                NoteUploadInfo noteUploadInfo = (NoteUploadInfo) markViewList.get(i).getNoteUploadInfo().clone();
                ArrayList<NoteUploadInfo.Point> points = noteUploadInfo.points;
                Logger.e("第" + i + "条内容" + "\t处理前的数据:" + points.toString());
                for (int j = 0; j < points.size(); j++) {
                    NoteUploadInfo.Point point = points.get(j);
                    points.set(j, MarkHelper.caculatePoint((int) MarkHelper.INIT_WIDTH, (int) MarkHelper.INIT_HEIGHT, point));
                }
                Logger.e("上传的处理后的数据:" + points.toString());
                markLineBeans.add(noteUploadInfo.toJson());
            }
            for (int i = 0; i < pointSize; i++) {
                // Point views get the same point conversion as marks.
                NoteUploadInfo noteUploadInfo = (NoteUploadInfo) pointViewList.get(i).getNoteUploadInfo().clone();
                ArrayList<NoteUploadInfo.Point> points = noteUploadInfo.points;
                for (int j = 0; j < points.size(); j++) {
                    NoteUploadInfo.Point point = points.get(j);
                    points.set(j, MarkHelper.caculatePoint((int) MarkHelper.INIT_WIDTH, (int) MarkHelper.INIT_HEIGHT, point));
                }
                markLineBeans.add(noteUploadInfo.toJson());

            }
            for (int i = 0; i < otherViewSize; i++) {
                // Other views are serialised as they are, with no point conversion.
                NoteUploadInfo noteUploadInfo = (NoteUploadInfo) otherViews.get(i).getNoteUploadInfo().clone();
                markLineBeans.add(noteUploadInfo.toJson());

            }

            // ArrayList.toString joins the JSON strings as "[a, b]", which is a JSON array when
            // each element is JSON text. With no children at all the result is "[]".
            return markLineBeans.toString();
        }

        @Override
        protected void onPostExecute(String allNoteUploadInfo) {
            // onPostExecute runs on the main thread. The result is dropped if no listener is set
            // when the task finishes.
            if (mDragChangeListener != null) {
                Logger.e("生成的json串：" + allNoteUploadInfo);
                mDragChangeListener.onCaculatedUploadInfo(allNoteUploadInfo);
            }
        }
    }


    /**
     * Every callback is made on the main thread: from touch handling, from add and delete calls,
     * or, for onCaculatedUploadInfo, from onPostExecute.
     */
    public interface OnDragGroupChangeListener {
        void onMarkViewAnnotationClicked(AnnotationView annotationView, String text);

        void onDraging();

        void onDragFinshed();

        void onAddSuccess();

        void onSelectedChild(View selectedChild, boolean hasChildSelected);

        void onDragGruopMove(MotionEvent event);

        void onDeleteChildView();

        void onCaculatedUploadInfo(String allMarkLineBean);
    }
}
