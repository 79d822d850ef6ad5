/*
 * Shows a preview image, loaded from a path kept in GlobalInfoStore, as the background of a screen
 * where the user draws freehand pencil marks or places point marks on it and attaches text notes
 * to them. Drawing happens on one of two overlays, DoMarkView and DoPointView, chosen by markType.
 * A finished stroke or point becomes a MarkView or PointView child of DragViewGroup, gets
 * selected, and the comment input opens so a note can be added as an AnnotationView. Selection is
 * tracked in mSelectedView and in one typed alias, which the color and size menus, the delete
 * button and the note code all read, so the three fields must be set and cleared together. Saving
 * checks login and account verification, then asks DragViewGroup to compute upload data, which
 * returns through onCaculatedUploadInfo and opens ChooseSpaceView. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, and receives login results through
 * onLoginMessage.
 */
package com.baidu.eduai.faststore;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.app.store.GlobalInfoStore;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.LoginActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.KeyBoardMonitor;
import com.baidu.eduai.faststore.utils.LogUtil;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.utils.PicUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.faststore.view.PanelGuideView;
import com.baidu.eduai.faststore.widget.ChooseSpaceView;
import com.baidu.eduai.faststore.widget.CommentInputView;
import com.baidu.eduai.faststore.widget.dialog.CommonDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SaveNoteDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SaveSpaceDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SpaceServiceRemindDialogFragment;
import com.baidu.eduai.faststore.widget.mark.AnnotationView;
import com.baidu.eduai.faststore.widget.mark.DoMarkView;
import com.baidu.eduai.faststore.widget.mark.DoPointView;
import com.baidu.eduai.faststore.widget.mark.DragViewGroup;
import com.baidu.eduai.faststore.widget.mark.MarkParentView;
import com.baidu.eduai.faststore.widget.mark.MarkView;
import com.baidu.eduai.faststore.widget.mark.MenuView;
import com.baidu.eduai.faststore.widget.mark.PointView;
import com.baidu.eduai.faststore.widget.mark.PowerfulLayout;
import com.baidu.eduai.faststore.widget.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.widget.mark.constant.MarkType;
import com.baidu.eduai.faststore.widget.mark.constant.MenuResource;
import com.baidu.eduai.faststore.widget.mark.imark.IChildDrawFinishedListener;
import com.baidu.eduai.faststore.widget.mark.viewbean.MenuBean;
import com.baidu.eduai.faststore.widget.panel.view.NoteView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PanelActivity extends BizActivity implements CommentInputView.OnCommentViewListener, KeyBoardMonitor
        .KeyBoardStateListener, ChooseSpaceView.OnDismissListener {
    private PowerfulLayout zoomLayout;
    private MenuView menuview;
    private RadioGroup rgMark;
    private DragViewGroup dragViewGroup;
    /**
     * Decides which drawing overlay is made visible again after a deselect, a delete or a group
     * move.
     */
    private MarkType markType = MarkType.PENCIL;
    /**
     * 点标注对应的资源ID
     */
    private int pointViewResource = MenuResource.POINT_RESOURCE[0];
    /**
     * Space chooser that receives the computed upload JSON; its dismissal comes back through
     * onDismiss.
     */
    private ChooseSpaceView mChooseSpaceView;
    private ImageView mCloseIcon;
    private ImageView mHideIcon;
    private ImageView mDeleteMarkIcon;
    private TextView mSaveView;
    private ImageView btnAddMark;

    /**
     * Size of the decoded background bitmap; both stay 0 when no preview path is stored or
     * decoding gives null.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Edit bar for the current selection; every path that shows it first checks that mSelectedView
     * is non-null.
     */
    private RelativeLayout relMarkEdit;
    /**
     * 当前选中的View  可能是 MarkView  可能是 PointView
     */
    private MarkParentView mSelectedView;
    /**
     * Typed aliases of mSelectedView: at most one is non-null, chosen by the selected view's mark
     * type, and both are null when nothing is selected.
     */
    private MarkView mSelectedMarkView;
    private PointView mSelectedPointView;
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            checkCloseFragment();
        }
    };
    /**
     * The eye icon's selected state means marks are hidden, so the negated state is passed as the
     * "show" flag; a first tap selects the icon and hides everything.
     */
    private View.OnClickListener mHideMarkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mHideIcon.setSelected(!mHideIcon.isSelected());
            hideControl(!mHideIcon.isSelected());
            EventTraceLog.onNoteSwitchClick();
        }
    };
    private View.OnClickListener mSaveMarkListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            uploadNoteInfo();
            EventTraceLog.onSaveSpaceClick();
        }
    };
    /**
     * Reads mSelectedView without a null check, so it expects a mark to be selected. A mark with a
     * note needs confirmation to delete both; a mark without one is removed at once and all three
     * selection fields are cleared.
     */
    private View.OnClickListener mDeleteMarkListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mSelectedView.getAnnotationTv() != null) {
                showDeleteCommentDialog(false);
            } else {
                dragViewGroup.deleteView(mSelectedView);
                relMarkEdit.setVisibility(View.GONE);
                mSelectedView = null;
                mSelectedPointView = null;
                mSelectedMarkView = null;
            }
            // Refreshes the eye icon, which stays visible only while the group still has children.
            hideEye();
        }
    };

    private DoMarkView doMarkView;
    private DoPointView doPointView;
    /**
     * Buffer for the nine entries of an android.graphics.Matrix, filled by getValues.
     */
    private float[] values = new float[9];
    /**
     * Ids of the highlighted color and size menu items; the defaults 1000 and 1004 match red
     * "#e24a4a" and width 4 in the menu handler.
     */
    private int menuColorId = 1000;
    private int menuSizeId = 1004;
    private PanelGuideView mGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        // Needed for onLoginMessage to receive login events; balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        int height = MetricUtil.getScreenHeight(this);
        int width = MetricUtil.getScreenWidth(this);

        LogUtil.loge("width:" + width + "\theight:" + height);
        LogUtil.loge("scale:" + getResources().getDisplayMetrics().density);

        initBoardView();

        zoomLayout = (PowerfulLayout) findViewById(R.id.zoomlayout);
        // Hides all controls while pinch-zooming and restores them when it ends, then passes the
        // final scale to both drawing overlays so new strokes and points follow the zoom.
        zoomLayout.setScaleListener(new PowerfulLayout.OnScaleListener() {
            @Override
            public void onScaleing(float scaleValue) {
                hideAllMenu(true);
            }

            @Override
            public void onScaleEnd(float scaleValue) {
                hideAllMenu(false);
                LogUtil.loge("缩放比例：" + scaleValue);
                if (doMarkView != null) {
                    doMarkView.setScaleValue(scaleValue);
                }
                if (doPointView != null) {
                    doPointView.setScaleValue(scaleValue);
                }
            }
        });

        initMenus();

        Bitmap bitmap = null;
        // Same key that onCaculatedUploadInfo reads again when it opens the space chooser.
        Object previewImagePath = GlobalInfoStore.getInstance().get("key_preiview_img");
        if ((previewImagePath != null)) {
            bitmap = PicUtil.compatPicRotate(previewImagePath.toString(), true);
        }

        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            LogUtil.loge(bitmapWidth + "\t" + bitmapHeight);
            // MarkConfig fields are static, so the bitmap size stays shared with other code after
            // this activity is gone.
            MarkConfig.MATERIAL_WIDTH = bitmapWidth;
            MarkConfig.MATERIAL_HEIGHT = bitmapHeight;

            ImageView ivBg = ((ImageView) findViewById(R.id.iv_bg));
            ivBg.setImageBitmap(bitmap);

            // Entries 0 and 4 of a Matrix's values are its x and y scale factors.
            Matrix imageMatrix = ivBg.getImageMatrix();
            imageMatrix.getValues(values);
            float x = values[0];
            float y = values[4];
            LogUtil.loge("ImageView 缩放比：" + x + "\ty:" + y);
            ivWidth = (int) (bitmap.getWidth() / Math.pow(2, x));
            ivHeight = (int) (bitmap.getHeight() / Math.pow(2, y));
        }

        relMarkEdit = (RelativeLayout) findViewById(R.id.rel_mark_editor);
        btnAddMark = (ImageView) findViewById(R.id.btn_addmark);
        mChooseSpaceView = (ChooseSpaceView) findViewById(R.id.ea_faststore_choose_space_view);
        mChooseSpaceView.setOnDimissListener(this);
        mCloseIcon = (ImageView) findViewById(R.id.close_icon);
        mCloseIcon.setOnClickListener(mCloseClickListener);
        mHideIcon = (ImageView) findViewById(R.id.hide_mark_icon);
        mHideIcon.setOnClickListener(mHideMarkClickListener);
        mDeleteMarkIcon = (ImageView) findViewById(R.id.delete_mark_icon);
        mDeleteMarkIcon.setOnClickListener(mDeleteMarkListener);
        mSaveView = (TextView) findViewById(R.id.ea_fastore_save_note_view);
        mSaveView.setOnClickListener(mSaveMarkListener);
        mCommentInputView = (CommentInputView) findViewById(R.id.ea_faststore_comment_view);
        mCommentInputView.setOnCommentListener(this);

        mGuideView = (PanelGuideView) findViewById(R.id.ea_ft_guide_container);
        // Reports keyboard changes to onKeyboardShown and onKeyboardHidden so the input view and
        // the canvas can move out of the keyboard's way.
        KeyBoardMonitor mKeyBoardMointor = new KeyBoardMonitor(this, getWindow().getDecorView());
        mKeyBoardMointor.monitorKeyBoard(this);
    }

    /**
     * Delivered on the main thread. A verified account goes straight to computing upload data;
     * otherwise only a flag is set, and onResume shows the reminder dialog once this activity is
     * back in the foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(Event.UserLoginEvent loginEvent) {
        if (UserContext.isAccountVerified()) {
            ShowToastUtil.showToast(this, "登录成功");
            dragViewGroup.getNoteUploadInfos();
        } else {
            shouldShowServiceRemindDialog = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Forwards lifecycle changes to the comment input view.
        mCommentInputView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCommentInputView.onResume();
        // Shows guide step 0 until the stored preference marks it as finished; the point-mode
        // guide (step 1) starts from the mark-type radio group instead.
        if (!FastStorePrefUtils.firstPanelGuideLineFinish()) {
            mGuideView.startGuide(0);
        }
        if (shouldShowServiceRemindDialog == true) {
            showSpaceServiceRemindDialog();
        }
    }

    private CommentInputView mCommentInputView;

    /**
     * With no children in the group there is nothing to lose, so the activity closes at once.
     * Otherwise "discard" finishes and "save" dismisses the dialog and runs the same upload path
     * as the save button.
     */
    private void checkCloseFragment() {
        if (dragViewGroup.getChildCount() == 0) {
            finish();
        } else {
            final SaveSpaceDialogFragment saveSpaceDialogFragment = new SaveSpaceDialogFragment();
            saveSpaceDialogFragment.setTitle("是否保存到空间？");
            saveSpaceDialogFragment.setMessage("您的标注尚未保存");
            saveSpaceDialogFragment.setNegativeButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            saveSpaceDialogFragment.setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSpaceDialogFragment.dismiss();
                    uploadNoteInfo();// 上传
                }
            });
            FragmentManager fm = getSupportFragmentManager();
            saveSpaceDialogFragment.show(fm, null);
        }
    }

    /**
     * Three cases: with no user info the login screen opens, tagged with where it came from, and
     * its result returns as a UserLoginEvent. A user who is not verified sees the reminder dialog.
     * Only a verified user reaches getNoteUploadInfos, whose result arrives in
     * onCaculatedUploadInfo.
     */
    private void uploadNoteInfo() {
        if (UserContext.getUserInfo() == null) {
            LoginActivity.startSelf(this, "activity_from_panel");
        } else if (!UserContext.isAccountVerified()) {// 未产品认证，显示
            showSpaceServiceRemindDialog();
        } else {// 已登录
            dragViewGroup.getNoteUploadInfos();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the static paint color back to the default red, because a static field keeps its
        // value after this activity is destroyed.
        MarkConfig.PAINT_COLOR = "#e24a4a";
        EventBus.getDefault().unregister(this);

    }

    /**
     * Overload that takes a View, so it fits the click-handler signature and delegates to the
     * private version.
     */
    public void addText(View view) {
        addText();
    }

    /**
     * 添加文本
     */
    private void addText() {
        // Hides the controls, resets the zoom and leaves only the selected mark visible before the
        // input opens, so onCommentViewShow measures the mark at scale 1.
        hideAllMenu(true);

        if (zoomLayout != null) {
            zoomLayout.resetScale();// 重置缩放
        }
        if (mSelectedView != null) {
            dragViewGroup.showOnlyCurView(mSelectedView);// 只展示自己
        }
        mCommentInputView.show();
    }

    /**
     * Adds a NoteView with fixed text, centered, directly into the zoom layout.
     */
    public void addMarker(View view) {
        NoteView mNoteView = new NoteView(this);
        zoomLayout.addView(mNoteView);

        mNoteView.setGravity(Gravity.CENTER);

        mNoteView.setNoteText("测试注释效果");
    }

    /**
     * 输入框显示时，若选中的标注会被遮挡，则向上滚动 zoomLayout
     */
    @Override
    public void onCommentViewShow() {
        // Example: screen height 1920, selected mark bottom 1500, input height 600 gives dif 420 <
        // 600, so the layout scrolls by (600 + 20) - 420 = 200 pixels; a mark with 600 pixels or
        // more below it is not moved.
        int screenHeight = MetricUtil.getScreenHeight(this);
        if (mSelectedView != null) {
            int top = mSelectedView.getBottom();
            int inputHeight = mCommentInputView.getInputViewHeight();
            int dif = screenHeight - top;
            if (dif < inputHeight) {
                int move = (inputHeight + 20) - (dif);
                zoomLayout.scrollTo(0, move);
            }
        }
    }

    /**
     * 输入框关闭时，恢复菜单、所有标注及 zoomLayout 的位置，并取消选中
     */
    @Override
    public void onCommentViewClose() {
        // Restores what addText hid: controls, all marks and the scroll position.
        hideAllMenu(false);

        dragViewGroup.showAllMarkView(true);
        zoomLayout.scrollTo(0, 0);// zoomLayout 恢复至原来的位置
        dragViewGroup.querySelect(-1, 1);// 全都不选中了
    }

    @Override
    public void onCommentViewFinishInput(String text) {

        LogUtil.loge("result" + text);

        // The add-note button is hidden once the selection has a non-empty note and shown again
        // when the note is cleared.
        if (!TextUtils.isEmpty(text)) {
            btnAddMark.setVisibility(View.GONE);
        } else {
            btnAddMark.setVisibility(View.VISIBLE);
        }

        // Replaces the selected mark's note; empty text removes the old note and adds none.
        addTextToMark(text);

        hideAllMenu(false);

        dragViewGroup.showAllMarkView(true);

        hideEye();
    }

    @Override
    public void onHistoryNoteDelete() {
        showDeleteCommentDialog(true);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Moves the input view up by the keyboard height, then scrolls the canvas if the mark
        // would be covered. Example: keyboard 800 plus input 200 gives 1000; screen 1920 minus
        // mark bottom 1200 gives dif 720, so move = (1000 - 720) + 20 = 300.
        mCommentInputView.scrollTo(0, keyboardHeight);
        if (mSelectedView != null) {
            int screenHeight = MetricUtil.getScreenHeight(this);
            int top = mSelectedView.getBottom();
            int inputHeight = keyboardHeight + mCommentInputView.getInputViewHeight();
            int dif = screenHeight - top;
            if (dif < inputHeight) {
                int move = (inputHeight - dif) + 20;
                zoomLayout.scrollTo(0, move);
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        // Resets both scrolls that onKeyboardShown may have applied.
        mCommentInputView.scrollTo(0, 0);
        zoomLayout.scrollTo(0, 0);// zoomLayout 恢复至原来的位置
    }

    private void initBoardView() {
        dragViewGroup = (DragViewGroup) findViewById(R.id.dragviewGroup);
        dragViewGroup.setDragChangeListener(new DragViewGroup.OnDragGroupChangeListener() {
            @Override
            public void onAddSuccess() {
            }

            @Override
            public void onSelectedChild(View seletedView, boolean isSelectedAll) {
                LogUtil.loge("是否选中了绘制的View：" + isSelectedAll);
                relMarkEdit.setVisibility(isSelectedAll ? View.VISIBLE : View.GONE);

                if (isSelectedAll) {
                    doMarkView.setVisibility(View.GONE);
                    doPointView.setVisibility(View.GONE);
                } else {
                    mSelectedPointView = null;
                    mSelectedMarkView = null;
                    mSelectedView = null;

                    if (markType == MarkType.PENCIL) {
                        doMarkView.setVisibility(View.VISIBLE);
                        doPointView.setVisibility(View.GONE);
                    } else if (markType == MarkType.POINT) {
                        doPointView.setVisibility(View.VISIBLE);
                        doMarkView.setVisibility(View.GONE);
                    }

                    hideAllMenu(false);
                }

                LogUtil.loge("seletedView 是否为空：" + (seletedView == null));

                // For a non-null selection: wires its note's click to reopen the input, sets the
                // add-note button from the note text, and loads the menus for the mark type.
                // Pencil marks get size and color items; points get colors only, since a point has
                // no stroke width.
                if (seletedView != null) {
                    mSelectedView = (MarkParentView) seletedView;

                    final AnnotationView annotationTv = mSelectedView.getAnnotationTv();
                    if (annotationTv != null) {
                        annotationTv.setTextClickedListener(new AnnotationView.OnTextClickedListener() {
                            @Override
                            public void onTextClicked(String text) {
                                LogUtil.loge("onTextClicked");
                                mCommentInputView.setHistoryNote(text);// 显示的内容是这个
                                MarkParentView masterView = annotationTv.getMasterView();
                                if (masterView != null) {
                                    mSelectedView = masterView;
                                    dragViewGroup.showOnlyCurView(masterView);
                                }
                                addText();
                            }
                        });

                        if (!TextUtils.isEmpty(annotationTv.getText())) {
                            btnAddMark.setVisibility(View.GONE);
                        } else {
                            btnAddMark.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btnAddMark.setVisibility(View.VISIBLE);
                    }

                    if (mSelectedView.getMarkType() == MarkType.PENCIL) {
                        menuview.setMenuList(initSizeBeans(), initColorBeans());
                        mSelectedMarkView = (MarkView) mSelectedView;
                        mSelectedPointView = null;
                    } else if (mSelectedView.getMarkType() == MarkType.POINT) {
                        menuview.setMenuList(null, initColorBeans());
                        mSelectedPointView = (PointView) mSelectedView;
                        mSelectedMarkView = null;
                    }
                }
            }

            @Override
            public void onDeleteChildView() {
                if (markType == MarkType.PENCIL) {
                    doMarkView.setVisibility(View.VISIBLE);
                } else {
                    doPointView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMarkViewAnnotationClicked(AnnotationView annotationView, String text) {
                LogUtil.loge("DragViewGroup : onMarkViewAnnotationClicked msg:" + text);
                mCommentInputView.setHistoryNote(text);
                MarkParentView masterView = annotationView.getMasterView();
                if (masterView != null) {
                    mSelectedView = masterView;
                    dragViewGroup.showOnlyCurView(masterView);// 只展示自己
                }
                addText();
            }

            @Override
            public void onCaculatedUploadInfo(String aJSONArray) {
                LogUtil.loge("拿到json数据：" + aJSONArray);
                MarkConfig.JSON = aJSONArray;
                Object previewImagePath = GlobalInfoStore.getInstance().get("key_preiview_img");
                mChooseSpaceView.show(
                        previewImagePath != null ? previewImagePath.toString() : null, aJSONArray);
                hideAllMenu(true);
            }

            // The controls stay hidden while a child is dragged and come back when the drag ends.
            @Override
            public void onDraging() {
                hideAllMenu(true);
            }

            @Override
            public void onDragFinshed() {
                hideAllMenu(false);
            }

            @Override
            public void onDragGruopMove() {
                LogUtil.loge("onDragGruopMove");
                if (markType == MarkType.PENCIL) {
                    doMarkView.setVisibility(View.VISIBLE);
                } else if (markType == MarkType.POINT) {
                    doPointView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts hidden because pencil is the default mode. When a point is placed it is added and
        // selected, the edit bar is hidden and the note input opens at once.
        doPointView = (DoPointView) findViewById(R.id.doPointView);
        doPointView.setListener(new IChildDrawFinishedListener() {
            @Override
            public void onDrawFinished(MarkType mMarkType, View view) {
                dealPointView(view);

                relMarkEdit.setVisibility(View.GONE);

                addText();
            }

            @Override
            public void onUnDrawFinished(MarkType mMarkType) {

            }

            @Override
            public void onDrawing(float x, float y) {

            }
        });
        doPointView.setVisibility(View.GONE);
        // Both overlays get the group that their finished marks are added to.
        doPointView.setGroup(dragViewGroup);

        doMarkView = (DoMarkView) findViewById(R.id.boardview);
        doMarkView.setGroup(dragViewGroup);
        doMarkView.setListener(new IChildDrawFinishedListener() {
            // Stores the latest touch point while a stroke is drawn; onDrawFinished uses it to
            // select the new mark through querySelect. The first stroke also stops a running
            // guide.
            @Override
            public void onDrawing(float x, float y) {
                mSelectX = x;
                mSelectY = y;
                hideAllMenu(true);

                if(mGuideView.getVisibility() == View.VISIBLE) {
                    mGuideView.stopGuide();
                }
            }

            @Override
            public void onDrawFinished(MarkType mMarkType, View view) {
                LogUtil.loge("onDrawFinished");
                dealMarkView(view);
                hideAllMenu(false);
                dragViewGroup.querySelect(mSelectX, mSelectY);
                addText();
            }

            @Override
            public void onUnDrawFinished(MarkType mMarkType) {
                LogUtil.loge("onUnDrawFinished");
                hideAllMenu(false);
            }
        });
    }

    private float mSelectX;
    private float mSelectY;

    /**
     * Applies the point image for the current color, adds the point, then selects it by its own
     * position.
     */
    private void dealPointView(View view) {
        PointView mView = (PointView) view;
        mView.setImageResource(pointViewResource);
        dragViewGroup.addPointView(mView);

        dragViewGroup.querySelect(mView.getX(), mView.getY());
    }

    private int ivWidth;
    private int ivHeight;

    /**
     * Moves the stroke into a view that fits it: the path from getPath is shifted by its negative
     * bounds so it starts at (0,0), and the view is sized and placed at those bounds. Example:
     * bounds (120,80)-(320,230) give offset (-120,-80), a 200x150 view and margins 120 and 80. The
     * doMarkView field is reassigned to the view passed in.
     */
    private void dealMarkView(View view) {
        doMarkView = (DoMarkView) view;
        final MarkView markView = new MarkView(this);

        RectF rectF = doMarkView.getLineBean().getRectF();//其实就是path的边界
        LogUtil.loge(rectF.toString());
        final Path path = doMarkView.getPath();
        float mLeft = -rectF.left;
        float mTop = -rectF.top;
        path.offset(mLeft, mTop);

        markView.createMarkView(path, doMarkView.getLineBean());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                ((int) (rectF.right - rectF.left), ((int) (rectF.bottom - rectF.top)));
        params.leftMargin = (int) rectF.left;
        params.topMargin = (int) rectF.top;

        dragViewGroup.addMarkChildView(markView);

        markView.setLayoutParams(params);
    }

    /**
     * 添加控制菜单
     */
    private void initMenus() {
        // Ids 1000 to 1003, 1008 and 1009 are colors and 1004 to 1007 are stroke widths. Each item
        // applies its value to the drawing overlay, the group and the selected mark, and records
        // the id for highlighting. Ids not listed, such as -1000, skip the switch and only refresh
        // the highlights.
        menuview = (MenuView) findViewById(R.id.paintMenu);
        menuview.setMenuList(initSizeBeans(), initColorBeans());
        menuview.setOnMenuViewSeletedListener(new MenuView.OnMenuViewSeletedListener() {
            @Override
            public void onItemClicked(int position) {
                switch (position) {
                    case 1000:
                        doMarkView.setPaintColor("#e24a4a");
                        dragViewGroup.setPaintColor("#e24a4a");
                        resetMenus(1000);
                        menuColorId = 1000;
                        // The first argument indexes MenuResource.POINT_RESOURCE: red 0, black 1,
                        // yellow 2, green 3, blue 4, white 5.
                        setMarkViewPaintColor(0, "#e24a4a");

                        EventTraceLog.onMarkColorClick("#e24a4a");
                        break;
                    case 1001:
                        doMarkView.setPaintColor("#000000");
                        dragViewGroup.setPaintColor("#000000");
                        resetMenus(1001);
                        menuColorId = 1001;
                        setMarkViewPaintColor(1, "#000000");

                        EventTraceLog.onMarkColorClick("#000000");
                        break;
                    case 1002:
                        doMarkView.setPaintColor("#e2df4a");
                        dragViewGroup.setPaintColor("#e2df4a");
                        resetMenus(1002);
                        menuColorId = 1002;
                        setMarkViewPaintColor(2, "#e2df4a");

                        EventTraceLog.onMarkColorClick("#e2df4a");
                        break;
                    case 1003:
                        doMarkView.setPaintColor("#4ae286");
                        dragViewGroup.setPaintColor("#4ae286");
                        resetMenus(1003);
                        menuColorId = 1003;
                        setMarkViewPaintColor(3, "#4ae286");

                        EventTraceLog.onMarkColorClick("#4ae286");
                        break;

                    case 1008:
                        doMarkView.setPaintColor("#ffffff");
                        dragViewGroup.setPaintColor("#ffffff");
                        resetMenus(1008);
                        menuColorId = 1008;
                        setMarkViewPaintColor(5, "#ffffff");

                        EventTraceLog.onMarkColorClick("#ffffff");
                        break;
                    case 1009:
                        doMarkView.setPaintColor("#4a90e2");
                        dragViewGroup.setPaintColor("#4a90e2");
                        resetMenus(1009);
                        menuColorId = 1009;
                        setMarkViewPaintColor(4, "#4a90e2");

                        EventTraceLog.onMarkColorClick("#4a90e2");
                        break;

                    case 1004:
                        doMarkView.setPaintSize(4F);
                        dragViewGroup.setPaintSize(4F);
                        menuSizeId = 1004;
                        setMarkViewPaintSize(4F);

                        EventTraceLog.onMarkSizeClick(4F);
                        break;
                    case 1005:
                        dragViewGroup.setPaintSize(6F);
                        doMarkView.setPaintSize(6F);
                        menuSizeId = 1005;
                        setMarkViewPaintSize(6F);

                        EventTraceLog.onMarkSizeClick(6F);
                        break;
                    case 1006:
                        doMarkView.setPaintSize(8F);
                        dragViewGroup.setPaintSize(8F);
                        menuSizeId = 1006;
                        setMarkViewPaintSize(8F);

                        EventTraceLog.onMarkSizeClick(8F);
                        break;
                    case 1007:
                        doMarkView.setPaintSize(12F);
                        dragViewGroup.setPaintSize(12F);
                        menuSizeId = 1007;
                        setMarkViewPaintSize(12F);

                        EventTraceLog.onMarkSizeClick(12F);
                        break;

                }
                // Highlights the current color and size items after any click.
                menuview.updateControlViewResource(menuColorId, menuSizeId);
            }

            @Override
            public void onMenuOpen(boolean open) {
                if (open) {
                    relMarkEdit.setVisibility(View.GONE);
                    rgMark.setVisibility(View.GONE);

                } else {

                    rgMark.setVisibility(View.VISIBLE);
                    if (mSelectedView != null) {
                        LogUtil.loge("1------onMenuOpen relMarkEdit 显示出来");
                        relMarkEdit.setVisibility(View.VISIBLE);
                    } else {
                        relMarkEdit.setVisibility(View.GONE);
                    }
                }
            }
        });

        rgMark = (RadioGroup) findViewById(R.id.rg_mark);
        // Deselects every mark first, then switches the menus, markType and the visible overlay.
        // Point mode drops the size items and starts guide step 1 until its preference marks it
        // finished.
        rgMark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                EventTraceLog.onMarkTypeClick();

                dragViewGroup.querySelect(-1, -1);
                if (checkedId == R.id.rb_mark_pencil) {
                    menuview.setMenuList(initSizeBeans(), initColorBeans());
                    markType = MarkType.PENCIL;
                    doMarkView.setVisibility(View.VISIBLE);
                    doPointView.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_mark_point) {
                    menuview.setMenuList(null, initColorBeans());
                    markType = MarkType.POINT;
                    doMarkView.setVisibility(View.GONE);
                    doPointView.setVisibility(View.VISIBLE);

                    if (!FastStorePrefUtils.firstPanelGuidePointFinish()) {
                        mGuideView.startGuide(1);
                    }
                }
            }
        });
        EventTraceLog.onMarkTypeClick();// default select pencil which means mark line
    }

    /**
     * Passes the chosen color id to the menu's size-resource update.
     */
    private void resetMenus(int select) {
        menuview.updateSizeResource(select);
    }

    /**
     * 添加跟Mark关联的TextView
     */
    private void addTextToMark(String text) {
        LogUtil.loge("当前选中的View是否为空：" + (mSelectedView == null));
        if (mSelectedView != null) {
            AnnotationView annotationTextView = mSelectedView.mAnnotationTv;
            if (annotationTextView != null) {
                dragViewGroup.removeView(annotationTextView);
                mSelectedView.mAnnotationTv = null;
                createAnnotationTv(text);
            } else {
                createAnnotationTv(text);
            }
        }
    }

    /**
     * Relies on mSelectedView being non-null, which addTextToMark checks. The selected mark
     * prepares the new note view and returns the view that is then added to the group.
     */
    private void createAnnotationTv(String text) {
        if (!TextUtils.isEmpty(text)) {
            AnnotationView annotationTextView = new AnnotationView(this);
            annotationTextView.setNoteText(text);

            AnnotationView mView = mSelectedView.resetAnnotationTextViewParams(annotationTextView);

            dragViewGroup.addView(mView);
        }
    }

    /**
     * 改变画笔尺寸
     */
    private void setMarkViewPaintSize(float size) {
        if (mSelectedMarkView != null) {
            mSelectedMarkView.setPaintSize(size);
        }
    }

    /**
     * 改变画笔颜色
     */
    private void setMarkViewPaintColor(int position, String color) {
        if (mSelectedPointView != null) {
            mSelectedPointView.setPaintColor(color);
        }
        if (mSelectedMarkView != null) {
            mSelectedMarkView.setPaintColor(color);
        }
        pointViewResource = MenuResource.POINT_RESOURCE[position];
        if (mSelectedPointView != null) {
            mSelectedPointView.setImageResource(MenuResource.POINT_RESOURCE[position]);
        }
    }

    /**
     * true 表示显示标注并可编辑  false 表示隐藏标注且不可编辑
     */
    private void hideControl(boolean isShowFeature) {
        dragViewGroup.showAllMarkView(isShowFeature);

        doMarkView.setCanEditor(isShowFeature);
        doPointView.setCanEditor(isShowFeature);
        if (isShowFeature && mSelectedView != null) {
            LogUtil.loge("1------hideControl relMarkEdit 显示出来");
            relMarkEdit.setVisibility(View.VISIBLE);
        } else {
            relMarkEdit.setVisibility(View.GONE);
        }

        menuview.setVisibility(isShowFeature ? View.VISIBLE : View.GONE);
        rgMark.setVisibility(isShowFeature ? View.VISIBLE : View.GONE);
    }

    /**
     * true hides every control for drawing, zooming or dragging. false restores them, with the eye
     * icon depending on whether any child exists and the edit bar only when a mark is selected.
     */
    private void hideAllMenu(boolean b) {
        menuview.setVisibility(b ? View.GONE : View.VISIBLE);
        rgMark.setVisibility(b ? View.GONE : View.VISIBLE);
        mCloseIcon.setVisibility(b ? View.GONE : View.VISIBLE);
        if (b) {
            mHideIcon.setVisibility(View.GONE);
        } else {
            hideEye();
        }

        mSaveView.setVisibility(b ? View.GONE : View.VISIBLE);

        if (mSelectedView != null) {
            relMarkEdit.setVisibility(b ? View.GONE : View.VISIBLE);
        } else {
            relMarkEdit.setVisibility(View.GONE);
        }
    }

    /**
     * 显示保存笔记对话框
     */
    private void showSaveNoteDialog() {

        // Shows a SaveNoteDialogFragment with default content.
        SaveNoteDialogFragment saveNoteDialogFragment = new SaveNoteDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        saveNoteDialogFragment.show(fm, null);
    }

    @Override
    public void onBackPressed() {
        if (mChooseSpaceView.getVisibility() == View.VISIBLE) {
            mChooseSpaceView.close();
            hideAllMenu(false);
        } else if (mCommentInputView.getVisibility() == View.VISIBLE) {
            mCommentInputView.resetViewStatus();
        } else {
            checkCloseFragment();
        }
    }

    /**
     * 初始化颜色
     */
    private List<MenuBean> initColorBeans() {
        List<MenuBean> colorMenus = new ArrayList<MenuBean>();
        colorMenus.add(new MenuBean(-1000,
                R.drawable.ea_faststore_marker_menu_contro_red_6));
        colorMenus.add(new MenuBean(1000,
                R.drawable.ea_faststore_marker_color_red));
        colorMenus.add(new MenuBean(1002,
                R.drawable.ea_faststore_marker_color_yellow));
        colorMenus.add(new MenuBean(1003,
                R.drawable.ea_faststore_marker_color_green));
        colorMenus.add(new MenuBean(1009,
                R.drawable.ea_faststore_marker_color_blue));
        colorMenus.add(new MenuBean(1008,
                R.drawable.ea_faststore_marker_color_white));
        colorMenus.add(new MenuBean(1001,
                R.drawable.ea_faststore_marker_color_black));
        return colorMenus;
    }

    /**
     * 初始化笔触的粗细
     */
    private List<MenuBean> initSizeBeans() {
        // Ids 1004 to 1007 map to widths 4, 6, 8 and 12 in onItemClicked.
        List<MenuBean> lanscapeMenus = new ArrayList<MenuBean>();
        lanscapeMenus.add(new MenuBean(-1000, R.drawable.ea_faststore_marker_menu_contro_red_6));
        lanscapeMenus.add(new MenuBean(1004,
                R.drawable.ea_faststore_marker_size_red_4));
        lanscapeMenus.add(new MenuBean(1005,
                R.drawable.ea_faststore_marker_size_red_6));
        lanscapeMenus.add(new MenuBean(1006,
                R.drawable.ea_faststore_marker_size_red_8));
        lanscapeMenus.add(new MenuBean(1007,
                R.drawable.ea_faststore_marker_size_red_12));
        return lanscapeMenus;
    }

    /**
     * Note views are added to the group as well, so they count as children here.
     */
    private void hideEye() {
        mHideIcon.setVisibility(dragViewGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Set when a login event arrives for an unverified account; cleared each time the reminder
     * dialog is shown.
     */
    private boolean shouldShowServiceRemindDialog;
    private void showSpaceServiceRemindDialog() {
        SpaceServiceRemindDialogFragment mSpaceServiceRemindDialogFragment
                = new SpaceServiceRemindDialogFragment();
        // Dismissing the reminder closes the whole activity.
        mSpaceServiceRemindDialogFragment.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        mSpaceServiceRemindDialogFragment.show(fm, null);
        shouldShowServiceRemindDialog = false;
    }

    /**
     * true removes only the selected mark's note. false deletes the mark (and its note, going by
     * the dialog title) and clears the selection. Both then close and reset the comment input.
     */
    private void showDeleteCommentDialog(final boolean justDeleteAnnotation) {
        final CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setTitle(justDeleteAnnotation ? "确定删除该注释吗？" : "确定删除该标注及注释吗？");
        commonDialogFragment.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialogFragment.dismiss();
            }
        });
        commonDialogFragment.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (justDeleteAnnotation) {// 只删除注释
                    if (mSelectedView != null) {
                        if(mSelectedView.getAnnotationTv() != null) {
                            dragViewGroup.removeView(mSelectedView.getAnnotationTv());
                            mSelectedView.mAnnotationTv = null;
                        }
                    }
                } else {
                    dragViewGroup.deleteView(mSelectedView);
                    relMarkEdit.setVisibility(View.GONE);
                    mSelectedView = null;
                    mSelectedMarkView = null;
                    mSelectedPointView = null;
                }
                commonDialogFragment.dismiss();
                // Restores controls, scroll and selection just as a normal input close does,
                // before the input text and state are reset.
                onCommentViewClose();
                mCommentInputView.clearText();
                mCommentInputView.resetViewStatus();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        commonDialogFragment.show(fm, null);
    }

    @Override
    public void onDismiss() {
        hideAllMenu(false);
    }
}
