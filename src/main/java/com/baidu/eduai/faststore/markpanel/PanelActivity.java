/*
 * Runs the editor where a user draws pencil strokes and point markers over a loaded image,
 * attaches text annotations to them and saves the result. onCreate builds the presenter, binds
 * views and reads the intent extras, then asks the presenter to load the bitmap, which reports
 * back through startLoad, loadSuccess or loadError. The drawing surfaces report finished shapes,
 * and the presenter turns them into mark views that are added to dragViewGroup, whose selection
 * callbacks keep the three selection fields and the toolbar in step. Saving always calls
 * dragViewGroup.getNoteUploadInfos, which answers in onCaculatedUploadInfo and hands the data to
 * the presenter with the current uploadFlag. Panel and image sizes are shared through static
 * MarkConfig fields.
 */
package com.baidu.eduai.faststore.markpanel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.markpanel.mark.AnnotationView;
import com.baidu.eduai.faststore.markpanel.mark.DoMarkView;
import com.baidu.eduai.faststore.markpanel.mark.DoPointView;
import com.baidu.eduai.faststore.markpanel.mark.DragViewGroup;
import com.baidu.eduai.faststore.markpanel.mark.MarkParentView;
import com.baidu.eduai.faststore.markpanel.mark.MarkView;
import com.baidu.eduai.faststore.markpanel.mark.MenuView;
import com.baidu.eduai.faststore.markpanel.mark.PointView;
import com.baidu.eduai.faststore.markpanel.mark.PowerfulLayout;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkType;
import com.baidu.eduai.faststore.markpanel.mark.constant.MenuResource;
import com.baidu.eduai.faststore.markpanel.mark.imark.IChildDrawFinishedListener;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.markpanel.presenter.MarkPagePresenter;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.preview.CameraOrientationDetector;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.LoginActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.KeyBoardMonitor;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.utils.ShowTipsUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.faststore.view.CommonTipsView;
import com.baidu.eduai.faststore.view.PanelGuideView;
import com.baidu.eduai.faststore.view.SubmitTipsFragment;
import com.baidu.eduai.faststore.widget.ChooseSpaceView;
import com.baidu.eduai.faststore.widget.CommentInputView;
import com.baidu.eduai.faststore.widget.dialog.CommonDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SaveNoteDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SaveSpaceDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SpaceSaveSuccessDialogFragment;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Editor for mark creation and edit
 */

public class PanelActivity extends BizActivity implements CommentInputView.OnCommentViewListener, KeyBoardMonitor.KeyBoardStateListener,
        MarkPageContract.View, CameraOrientationDetector.IOrientationListener,ChooseSpaceView.OnDismissListener,
        ChooseSpaceView.OnChangeSpaceListener{

    /**
     * Intent extra keys read in initData; the id and index identify the edited page, and the size
     * (page count) is read only in the preview flow.
     */
    public static final String BITMAP_ID = "bitmap_id";
    public static final String BITMAP_INDEX = "bitmap_index";
    public static final String BITMAP_SIZE = "bitmap_size";

    /**
     * Extra key under which startPanelActivity stores the caller page. The value, one of the two
     * PAGE_ constants, selects the icons, transitions, orientation handling and which page buttons
     * hideAllMenu shows.
     */
    public static final String KEY_FROM_SOURCE = "PanelActivity_from_source";
    public static final int PAGE_FROM_PREVIEW = 1;
    public static final int PAGE_FROM_TAKE_PHOTO = 2;

    /**
     * Values of uploadFlag handed to the presenter when the drag group reports its upload info.
     * uploadNoteInfo sets SERVER, initData sets LOCAL in preview when there are pages, and the
     * add-photo button sets TAKE_MORE_PHOTO.
     */
    public static final int UPLOAD_FLAG_TO_SERVER = 0;
    public static final int UPLOAD_FLAG_TO_LOCAL = 1;
    public static final int UPLOAD_FLAG_TO_TAKE_MORE_PHOTO = 2;

    /**
     * Read from the "image_list_id" extra and passed to the presenter for page deletion and for
     * taking more photos.
     */
    private String imgListId;
    private String bitmapId;
    private int bitmapIndex;
    /**
     * Page count in the preview flow. It stays 0 in the camera flow, and in preview a value of 1
     * or less hides the delete-page button.
     */
    private int bitmapSize;

    /**
     * Caller page read from KEY_FROM_SOURCE; it is compared with the PAGE_ constants throughout
     * the class.
     */
    private int prePage;

    /**
     * Read only when onCaculatedUploadInfo fires, so the flag set most recently before
     * getNoteUploadInfos decides where the data goes.
     */
    private int uploadFlag;

    private MarkPagePresenter mPresenter;

    /**
     * While true, hideAllMenu keeps relMarkEdit hidden whatever isHide says. It is set when an
     * annotation is tapped or a mark without annotation is deleted, and cleared by
     * onCommentViewClose.
     */
    private boolean markAnnotationClickHideAll;

    /**
     * Annotation text of the tapped mark, passed to the comment input as its history note.
     */
    private String historyMsg;

    /**
     * Current drawing tool chosen through the radio group. It decides which drawing surface is
     * visible and which one comes back after a deletion or deselection.
     */
    private MarkType markType = MarkType.PENCIL;

    /**
     * -2 marks that no sensor orientation has been seen yet; the first onOrientationChanged
     * overwrites it, and that value becomes the baseline for detecting a turn.
     */
    private int preOri = -2;
    /**
     * Image for newly placed point markers. setMarkViewPaintColor replaces it with the
     * POINT_RESOURCE entry at the chosen colour position, so new points take the last chosen
     * colour.
     */
    private int pointViewResource = MenuResource.POINT_RESOURCE[0];

    /**
     * Last known configuration orientation. onConfigurationChanged compares against it to detect a
     * real rotation, and it is passed on when marks are created.
     */
    private int mCurOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Greater than 0 while the keyboard is open: set in onKeyboardShown and
     * setCommentViewToFullScreen, zeroed in onKeyboardHidden, and tested in updateCommentView.
     */
    private int mKeyBoardHeight;
    /**
     * Upload progress dialog, kept so dismissUploadDialog can close it.
     */
    private SaveNoteDialogFragment mSaveNoteDialogFragment;
    /**
     * Created only in the preview flow and null otherwise, which is why onDestroy checks it.
     */
    private CameraOrientationDetector mOrientationDetector;

    /* widget component */
    private PowerfulLayout zoomLayout;
    /**
     * Pencil drawing surface. onDrawFinished reassigns this field to the view it reports.
     */
    private DoMarkView doMarkView;
    /**
     * Point drawing surface, hidden until the point tool is chosen.
     */
    private DoPointView doPointView;
    /**
     * Holds the created marks, points and annotation views; source of the selection and drag
     * callbacks and of the upload info.
     */
    private DragViewGroup dragViewGroup;

    private MenuView menuview;
    /**
     * Loading and error overlay; tapping its root retries the bitmap load.
     */
    private CommonTipsView commonTipsView;
    private ImageView ivLoadingBack;
    private ImageView ivMarkBg;
    private ImageView mAddPhoto;
    private ImageView mCloseIcon;
    private ImageView mSaveView;
    private ImageView mDeleteImgPageIcon;
    private ImageView mDeleteMarkIcon;
    private ImageView mAddMarkIcon;
    private ImageView btnAddMark;
    private RadioGroup rgMark;
    /**
     * Edit bar for the selected mark (delete and add annotation). It is shown only while a child
     * is selected and the chrome is not hidden.
     */
    private RelativeLayout relMarkEdit;
    private CommentInputView mCommentInputView;
    private KeyBoardMonitor mKeyBoardMonitor;
    private PanelGuideView mGuideView;
    private ChooseSpaceView mChooseSpaceView;

    /**
     * mSelectedView is the selected mark of either type. mSelectedMarkView and mSelectedPointView
     * hold the same object cast to its concrete type, with at most one of them set, so paint
     * changes reach only the matching kind.
     */
    private MarkView mSelectedMarkView = null;
    private MarkParentView mSelectedView = null;
    private PointView mSelectedPointView = null;

    /**
     * Loaded image size, 0 until loadSuccess. It is passed to the presenter on configuration
     * changes and compared in onConfigChangedCaculateResult.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * When false, selection callbacks are ignored, pencil moves over the group draw nothing, and
     * hideAllMenu forces a reduced toolbar.
     */
    private boolean isDragViewGroupCanSelectChild = true;

    /**
     * Menu resource ids of the last chosen colour and size, passed to updateControlViewResource so
     * the control button shows the current choice.
     */
    private int menuColorId = 1000;
    private int menuSizeId = 1005;

    /**
     * Kept equal to mCurOrientation == ORIENTATION_LANDSCAPE; it drives the comment-area sizing
     * rules.
     */
    private boolean isOrientationLandScape;

    /**
     * Single tips fragment, created on first use and dropped on dismiss.
     */
    private SubmitTipsFragment mSubmitTipsFragment;

    /**
     * Points at the tips fragment while it is shown, and is cleared on dismiss only if it still
     * refers to that fragment.
     */
    private IFragmentBackHandler mCurrentFragmentBackHandler;
    /**
     * Set in loadSuccess. It gates the rotation unlock in onOrientationChanged so the sensor
     * cannot rotate the page before the panel has been sized from the image.
     */
    private boolean hasLoadSuccess;

    @Override
    public void showMarkPreviewTips(String msg, String leftText, String rightText, boolean hasLeftBtn, boolean hasRightBtn, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        if (null == mSubmitTipsFragment) {
            mSubmitTipsFragment = SubmitTipsFragment.newInstance();
            mCurrentFragmentBackHandler = mSubmitTipsFragment;
        }
        if (!isActivityDead()) {
            mSubmitTipsFragment.setTips(msg);
            mSubmitTipsFragment.setLeftButtonText(leftText);
            mSubmitTipsFragment.setRightButtonText(rightText);
            mSubmitTipsFragment.setLeftButtonVisible(hasLeftBtn);
            mSubmitTipsFragment.setRightButtonVisible(hasRightBtn);
            mSubmitTipsFragment.setLeftClickListener(leftClickListener);
            mSubmitTipsFragment.setRightClickListener(rightClickListener);
            ShowTipsUtil.showDialogFragment(getSupportFragmentManager(), mSubmitTipsFragment);
        }
    }

    @Override
    public void dismissMarkPreviewTips() {
        if (null != mSubmitTipsFragment) {
            mSubmitTipsFragment.dismissAllowingStateLoss();
            if (mSubmitTipsFragment == mCurrentFragmentBackHandler) {
                mCurrentFragmentBackHandler = null;
            }
            mSubmitTipsFragment = null;
        }
    }


    private boolean isActivityDead() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void showCloseDialog() {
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
                uploadNoteInfo();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        saveSpaceDialogFragment.show(manager,null);
    }

    @Override
    public void showUploadDialog() {
        mSaveNoteDialogFragment = new SaveNoteDialogFragment();
        mSaveNoteDialogFragment.enableCancelButton(true);
        mSaveNoteDialogFragment.setCancelClickListener(new SaveNoteDialogFragment.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                mPresenter.stopUpload();
                mSaveNoteDialogFragment.dismiss();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        mSaveNoteDialogFragment.show(manager,null);
    }

    @Override
    public void setSelectPaintControlMenu(boolean isColorMenu, String color, int resourse, int position) {
        if (isColorMenu) {
            doMarkView.setPaintColor(color);
            dragViewGroup.setPaintColor(color);
            menuview.updateSizeResource(resourse);
            menuColorId = resourse;
            setMarkViewPaintColor(position, color);
            EventTraceLog.onMarkColorClick(color);
        } else {
            doMarkView.setPaintSize(position);
            dragViewGroup.setPaintSize(position);
            menuSizeId = resourse;
            setMarkViewPaintSize(position);
            EventTraceLog.onMarkSizeClick(position);
        }
        mPresenter.updateHasChanged();
        menuview.updateControlViewResource(markType, menuColorId, menuSizeId);
    }

    @Override
    public void onCreatedMarkView(MarkView markView, FrameLayout.LayoutParams marginLayoutParams) {
        dragViewGroup.addMarkChildView(markView);
        markView.setLayoutParams(marginLayoutParams);
        if (null != zoomLayout) {
            zoomLayout.resetScale();
        }
    }

    @Override
    public void onConfigChangedCaculateResult(double panelW, double panelH, Configuration newConfig) {
        if (bitmapHeight >= bitmapWidth)
            dealDoMarkViews((int) panelW, (int) panelH, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT,newConfig.orientation);
        else
            dealDoMarkViews((int) panelW, (int) panelH, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,newConfig.orientation);
    }

    @Override
    public void onShowUploadSuccessDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDead()) {
                    showSaveSpaceSuccessGuide();
                }
            }
        }, 1500);
    }

    @Override
    public void dismissUploadDialog() {
        if (mSaveNoteDialogFragment != null) {
            mSaveNoteDialogFragment.dismiss();
            mSaveNoteDialogFragment = null;
        }
    }

    @Override
    public void resetPanelWH() {
        if (MarkConfig.PANEL_WIDTH != 0 && MarkConfig.PANEL_HEIGHT != 0) {
            ViewGroup.LayoutParams doMarkParams = doMarkView.getLayoutParams();
            doMarkParams.width = MarkConfig.PANEL_WIDTH;
            doMarkParams.height = MarkConfig.PANEL_HEIGHT;
            doMarkView.setLayoutParams(doMarkParams);

            ViewGroup.LayoutParams doPointParams = doPointView.getLayoutParams();
            doPointParams.width = MarkConfig.PANEL_WIDTH;
            doPointParams.height = MarkConfig.PANEL_HEIGHT;
            doPointView.setLayoutParams(doPointParams);

            ViewGroup.LayoutParams dragParams = dragViewGroup.getLayoutParams();
            dragParams.width = MarkConfig.PANEL_WIDTH;
            dragParams.height = MarkConfig.PANEL_HEIGHT;
            dragViewGroup.setLayoutParams(dragParams);
        }
    }

    private void showSaveSpaceSuccessGuide() {
        // Dismissing this dialog records the shown flag, so onDismiss does not show it again.
        SpaceSaveSuccessDialogFragment dialogFragment = new SpaceSaveSuccessDialogFragment();
        dialogFragment.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastStorePrefUtils.setSaveSpaceSuccessGuideShown();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        dialogFragment.show(manager,null);
    }

    @Override
    public void uploadNoteInfo() {
        uploadFlag = UPLOAD_FLAG_TO_SERVER;
        UserInfo userInfo = UserContext.getUserInfo();
        if (userInfo != null && userInfo.isLogin) {
            dragViewGroup.getNoteUploadInfos();
        } else {
            LoginActivity.startSelf(this, "activity_from_panel");
        }

    }

    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.checkCloseFragment(prePage, dragViewGroup.getChildCount());
        }
    };

    private View.OnClickListener mDeletePageClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.deleteCurPage(imgListId, bitmapId, bitmapIndex);
        }
    };

    private View.OnClickListener mSaveMarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (prePage == PAGE_FROM_TAKE_PHOTO && MarkPreviewEditManager.getEditManager().getBitmapSize() ==1) {
                uploadNoteInfo();
            } else {
                dragViewGroup.getNoteUploadInfos();
            }
        }
    };

    private View.OnClickListener mDeleteMarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == mSelectedView || null == mSelectedView.getAnnotationTv()) {
                dragViewGroup.deleteView(mSelectedView);
                markAnnotationClickHideAll = true;
                mSelectedView = null;
                mSelectedPointView = null;
                mSelectedMarkView = null;
                relMarkEdit.setVisibility(View.GONE);
            } else {
                showDeleteCommentDialog(false);
            }
        }
    };

    private View.OnClickListener mAddPhotoClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uploadFlag = UPLOAD_FLAG_TO_TAKE_MORE_PHOTO;
            dragViewGroup.getNoteUploadInfos();
            mPresenter.takeMorePhoto(imgListId);
        }
    };

    private View.OnClickListener mAddMarkClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addText();
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mPresenter) {
                mPresenter.loadBitmap(getIntent(), ivMarkBg, dragViewGroup);
            }
        }
    };

    /**
     * Creates the extras bundle if none is given, stores the caller page in it, starts the editor
     * and sets the entry transition. The context is cast to FragmentActivity without a check, so
     * it must be one.
     */
    public static void startPanelActivity(Context context, int fromPage, Bundle extras) {
        Intent intent = new Intent(context, PanelActivity.class);
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(PanelActivity.KEY_FROM_SOURCE, fromPage);
        intent.putExtras(extras);
        context.startActivity(intent);
        if (fromPage == PAGE_FROM_TAKE_PHOTO) {
            ((FragmentActivity)context).overridePendingTransition(R.anim.ea_faststore_push_in_from_right, R.anim.ea_faststore_push_out_from_left);
        } else {
            ((FragmentActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static boolean curComeInModify = false;

    /**
     * Static counter shared by all instances, reset to 0 on each onCreate.
     */
    public static int INIT_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INIT_COUNT = 0;
        setContentView(R.layout.activity_panel);
        initPresenter();
        mCurOrientation = getResources().getConfiguration().orientation;
        isOrientationLandScape = mCurOrientation == Configuration.ORIENTATION_LANDSCAPE;
        initView();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCommentInputView.onStartListening();
            }else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
                mCommentInputView.onPermissionDenied();
            }
        }
    }

    private void initData() {
        // Assumes the intent carries extras; startPanelActivity always adds them.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        imgListId = intent.getExtras().getString("image_list_id");
        prePage = extras.getInt(KEY_FROM_SOURCE);

        bitmapId = extras.getString(BITMAP_ID);
        bitmapIndex = intent.getExtras().getInt(BITMAP_INDEX);


        // Preview uses cancel and note-view icons, a page-count-driven delete button, no add-photo
        // button and a sensor orientation detector. The camera flow uses close and save icons with
        // add-photo shown.
        if (prePage == PAGE_FROM_PREVIEW) {
            mCloseIcon.setImageResource(R.drawable.ea_fastatore_panel_cancel_close_icon);
            mSaveView.setImageResource(R.drawable.ea_faststore_note_view_icon);

            bitmapSize = extras.getInt(BITMAP_SIZE);
            // With 3 pages this gives LOCAL; with the size missing (0) it gives SERVER.
            uploadFlag = bitmapSize > 0 ? UPLOAD_FLAG_TO_LOCAL : UPLOAD_FLAG_TO_SERVER;

            mDeleteImgPageIcon.setVisibility(bitmapSize <= 1 ? View.GONE : View.VISIBLE);
            mAddPhoto.setVisibility(View.GONE);
            // Only the preview flow listens for sensor turns; see onOrientationChanged.
            mOrientationDetector = new CameraOrientationDetector(this);
            mOrientationDetector.registerOrientationListener(this);
            mOrientationDetector.enable();
        } else if (prePage == PAGE_FROM_TAKE_PHOTO) {
            mCloseIcon.setImageResource(R.drawable.ea_faststore_close_paint_icon);
            mSaveView.setImageResource(R.drawable.ea_faststore_markpreview_save_icon);
            mDeleteImgPageIcon.setVisibility(View.GONE);
            mAddPhoto.setVisibility(View.VISIBLE);
        }
        mPresenter.loadBitmap(getIntent(), ivMarkBg, dragViewGroup);
    }

    private void initPresenter() {
        // The activity is passed both as context and as the contract view that receives the
        // presenter's callbacks.
        mPresenter = new MarkPagePresenter(this, this);
        mPresenter.start();
    }

    private void initView() {
        zoomLayout = (PowerfulLayout) findViewById(R.id.zoomlayout);
        // While pinching, the chrome is hidden. When the pinch ends, the chrome returns, zoom
        // guide step 2 runs if it is not finished, and both drawing surfaces get the new scale.
        zoomLayout.setScaleListener(new PowerfulLayout.OnScaleListener() {
            @Override
            public void onScaleing(float scaleValue) {
                hideAllMenu(true);
            }

            @Override
            public void onScaleEnd(float scaleValue) {
                if (!FastStorePrefUtils.firstPanelGuideZoomFinish()) {
                    mGuideView.startGuide(2);
                }
                hideAllMenu(false);
                if (doMarkView != null) {
                    doMarkView.setScaleValue(scaleValue);
                }
                if (doPointView != null) {
                    doPointView.setScaleValue(scaleValue);
                }
            }

        });

        initBoardView();
        initMenus();

        commonTipsView = (CommonTipsView) findViewById(R.id.ea_markimg_loading);
        commonTipsView.setRootViewClickListener(retryClickListener);

        ivLoadingBack = (ImageView) findViewById(R.id.ea_markimg_loading_back);
        ivLoadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivMarkBg = (ImageView) findViewById(R.id.iv_bg);
        mAddPhoto = (ImageView) findViewById(R.id.ea_panel_add_photo);
        mAddPhoto.setOnClickListener(mAddPhotoClickedListener);
        mDeleteImgPageIcon = (ImageView) findViewById(R.id.ea_panel_delete_page);
        mDeleteImgPageIcon.setOnClickListener(mDeletePageClickedListener);

        mAddMarkIcon = (ImageView) findViewById(R.id.ea_btn_addmark);
        mAddMarkIcon.setOnClickListener(mAddMarkClickedListener);

        relMarkEdit = (RelativeLayout) findViewById(R.id.rel_mark_editor);
        btnAddMark = (ImageView) findViewById(R.id.ea_btn_addmark);
        mCloseIcon = (ImageView) findViewById(R.id.close_icon);
        mCloseIcon.setOnClickListener(mCloseClickListener);
        mDeleteMarkIcon = (ImageView) findViewById(R.id.delete_mark_icon);
        mDeleteMarkIcon.setOnClickListener(mDeleteMarkListener);
        mSaveView = (ImageView) findViewById(R.id.ea_fastore_save_note_view);
        mSaveView.setOnClickListener(mSaveMarkListener);

        mCommentInputView = (CommentInputView) findViewById(R.id.ea_faststore_comment_view);
        mCommentInputView.setOnCommentListener(this);
        // Sets up the comment cover for the starting orientation, and updateCommentView sets the
        // starting comment-area height.
        mCommentInputView.updateCoverView(isOrientationLandScape);
        updateCommentView();

        mGuideView = (PanelGuideView) findViewById(R.id.ea_ft_guide_container);
        mChooseSpaceView = (ChooseSpaceView) findViewById(R.id.ea_choose_space_view);
        mChooseSpaceView.setOnDimissListener(this);
        mChooseSpaceView.setOnChangeSpaceListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mChooseSpaceView.isShown()) {
            mChooseSpaceView.setOrientation(newConfig.orientation);
        }

        boolean isOrientationChange = false;
        if (newConfig.orientation != mCurOrientation) {
            isOrientationChange = true;
        }

        mCurOrientation = newConfig.orientation;
        mPresenter.onConfigurationChanged(bitmapWidth, bitmapHeight, newConfig);
        Logger.e("Activity onConfigchanged 方向发生变化");
        isOrientationLandScape = mCurOrientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isOrientationChange) {
            mCommentInputView.updateCoverView(isOrientationLandScape);
            zoomLayout.scrollTo(0, 0);
            if (mKeyBoardMonitor != null) {
                mKeyBoardMonitor.setOrientation(mCurOrientation);
            }
            updateCommentView();
        }
    }

    private void updateCommentView() {
        // Four cases decide the comment-area height. Landscape with the keyboard open gives screen
        // height minus the keyboard; landscape without it gives half the screen. Portrait with the
        // keyboard reruns onKeyboardShown with the fixed input dimension as the height; portrait
        // without it uses that dimension. A hidden comment view gets the no-keyboard heights.
        if (mCommentInputView.getVisibility() == View.VISIBLE) {
            if (isOrientationLandScape) {
                if (mKeyBoardHeight > 0) {
                    Logger.d("change to horizontal with keyboard set full screen");
                    onKeyboardShown(mKeyBoardHeight);
                } else {
                    Logger.d("change to horizontal with keyboard reset height");
                    resetCommentViewHeight();
                }
            } else {
                if (mKeyBoardHeight > 0) {
                    Logger.d("change to vertical and reset height");
                    onKeyboardShown(getResources().getDimensionPixelOffset(R.dimen.ea_name_comment_input_height));
                } else {
                    mCommentInputView.setCommentAreaHeight(getResources().getDimensionPixelOffset(R.dimen.ea_name_comment_input_height));
                }
            }
        } else {
            if (isOrientationLandScape) {
                Logger.d("change to horizontal without comment and reset height");
                resetCommentViewHeight();
            } else {
                Logger.d("change to vertical without comment and reset height");
                mCommentInputView.setCommentAreaHeight(getResources().getDimensionPixelOffset(R.dimen.ea_name_comment_input_height));
            }
        }
    }

    private void dealDoMarkViews(int panelW, int panelH, boolean isOritationChange, int orientation) {
        // MarkHelper recomputes MarkConfig.PANEL_WIDTH and PANEL_HEIGHT from the given size. If
        // either comes out as 0, the layers keep their old size; otherwise all three take the new
        // one.
        MarkHelper.resetPanelWH(panelW, panelH, isOritationChange);
        if (MarkConfig.PANEL_WIDTH == 0 || MarkConfig.PANEL_HEIGHT == 0)
            return;

        ViewGroup.LayoutParams doMarkParams = doMarkView.getLayoutParams();
        doMarkParams.width = MarkConfig.PANEL_WIDTH;
        doMarkParams.height = MarkConfig.PANEL_HEIGHT;
        doMarkView.setLayoutParams(doMarkParams);

        ViewGroup.LayoutParams doPointParams = doPointView.getLayoutParams();
        doPointParams.width = MarkConfig.PANEL_WIDTH;
        doPointParams.height = MarkConfig.PANEL_HEIGHT;
        doPointView.setLayoutParams(doPointParams);

        ViewGroup.LayoutParams dragParams = dragViewGroup.getLayoutParams();
        dragParams.width = MarkConfig.PANEL_WIDTH;
        dragParams.height = MarkConfig.PANEL_HEIGHT;
        dragViewGroup.setLayoutParams(dragParams);
    }

    /**
     * True between onResume and onPause; the login toast is shown only then.
     */
    private boolean isActivityOnTop = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(Event.UserLoginEvent loginEvent){
        if (isActivityOnTop && UserContext.isAccountVerified()) {
            ShowToastUtil.showToast(PanelActivity.this, "登录成功");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakeMorePhotoFinish(Event.TakeMorePhotoCompletedEvent takeMorePhotoCompletedEvent) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnTop = false;
        mCommentInputView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnTop = true;
        mCommentInputView.onResume();
        if (!FastStorePrefUtils.firstPanelGuideLineFinish()) {
            mGuideView.startGuide(0);
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.destroy();
        if (mOrientationDetector != null) {
            mOrientationDetector.unregisterOrientationListener(this);
            mOrientationDetector.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 17 runs the upload again through uploadNoteInfo.
        if (17 == resultCode) {
            uploadNoteInfo();
        }
    }

    @Override
    public void onCommentViewShow() {
        int screenHeight = MetricUtil.getScreenHeight(this);

        if (null != mSelectedView) {
            int bottom = mSelectedView.getBottom();
            int inputHeight = mCommentInputView.getInputViewHeight();

            if (MarkConfig.PANEL_HEIGHT < DensityUtil.getScreenHeightPx(this)) {
                bottom = bottom + (DensityUtil.getScreenHeightPx(this) - MarkConfig.PANEL_HEIGHT) / 2;

            }

            int deltaH = screenHeight - bottom;

            if (deltaH < inputHeight) {
                int toY = inputHeight + 20 - deltaH;
                zoomLayout.scrollTo(0, toY);
            }
        }

    }

    @Override
    public void onCommentViewClose() {
        hideAllMenu(false);
        zoomLayout.scrollTo(0, 0);
        dragViewGroup.showAllMarkView(true);
        markAnnotationClickHideAll = false;
    }

    @Override
    public void onCommentViewFinishInput(String msg) {

        if (!TextUtils.isEmpty(msg)) {
            btnAddMark.setVisibility(View.GONE);
        } else {
            btnAddMark.setVisibility(View.VISIBLE);
        }
        addTextToMark(msg);
        hideAllMenu(false);
        dragViewGroup.showAllMarkView(true);
        mPresenter.updateHasChanged();
    }


    @Override
    public void onHistoryNoteDelete() {
        showDeleteCommentDialog(true);
    }


    @Override
    public void onKeyboardShown(int keyboardHeight) {
        mKeyBoardHeight = keyboardHeight;
        setCommentViewToFullScreen(keyboardHeight);

        mCommentInputView.scrollTo(0, keyboardHeight);

        if (null != mSelectedView) {
            int bottom = 0;
            int screenHeight = MetricUtil.getScreenHeight(this);
            bottom = mSelectedView.getBottom();
            int inputHeight = keyboardHeight + mCommentInputView.getInputViewHeight();

            if (MarkConfig.PANEL_WIDTH > MarkConfig.PANEL_HEIGHT && mCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
                int deltaValue = (DensityUtil.getScreenHeightPx(this) - MarkConfig.PANEL_HEIGHT) / 2;
                bottom += deltaValue;

            } else if (MarkConfig.PANEL_WIDTH < MarkConfig.PANEL_HEIGHT && MarkConfig.PANEL_HEIGHT < DensityUtil.getScreenHeightPx(this)) {
                bottom += (DensityUtil.getScreenHeightPx(this) - MarkConfig.PANEL_HEIGHT) / 2;
            }

            int deltaH = screenHeight - bottom;

            if (deltaH < inputHeight) {
                int toY = inputHeight - deltaH + 20;
                zoomLayout.scrollTo(0, toY);
            }

        }
    }

    private void setCommentViewToFullScreen(int keyboardHeight) {
        // In landscape the comment area fills the screen above the keyboard; in portrait it keeps
        // the fixed input height.
        mKeyBoardHeight = keyboardHeight;
        if (isOrientationLandScape) {
            mCommentInputView.setCommentAreaHeight(MetricUtil.getScreenHeight(this) - keyboardHeight);
        } else {
            mCommentInputView.setCommentAreaHeight(getResources().getDimensionPixelOffset(R.dimen.ea_name_comment_input_height));
        }
    }

    @Override
    public void onKeyboardHidden() {
        mKeyBoardHeight = 0;
        resetCommentViewHeight();
        mCommentInputView.scrollTo(0, 0);
        if (mCommentInputView.isShown()) {

            if (null != mSelectedView) {
                int bottom = mSelectedView.getBottom();
                int inputHeight = mCommentInputView.getInputViewHeight();
                int deltaH = DensityUtil.getScreenHeightPx(this) - bottom;
                if (deltaH < inputHeight) {
                    int toY = inputHeight + 20;
                    zoomLayout.scrollTo(0, toY);
                } else {
                    zoomLayout.scrollTo(0, 0);
                }
            }
        } else {
            zoomLayout.scrollTo(0, 0);
        }
    }

    private void resetCommentViewHeight() {
        // Landscape uses half the screen height and portrait the fixed input height, for example
        // 960 on a 1920 px screen.
        if (isOrientationLandScape) {
            mCommentInputView.setCommentAreaHeight(MetricUtil.getScreenHeight(this) / 2);
        } else {
            mCommentInputView.setCommentAreaHeight(getResources().getDimensionPixelOffset(R.dimen.ea_name_comment_input_height));
        }
    }

    private void initBoardView() {
        // Wires the drag group callbacks first, then the point surface and the pencil surface,
        // both of which report into this group.
        dragViewGroup = (DragViewGroup) findViewById(R.id.dragviewGroup);
        dragViewGroup.setDragChangeListener(new DragViewGroup.OnDragGroupChangeListener() {
            @Override
            public void onDeleteChildView() {
                // After a deletion the page is marked changed and the surface of the current tool
                // is shown again.
                mPresenter.updateHasChanged();
                if (markType == MarkType.PENCIL) {
                    doMarkView.setVisibility(View.VISIBLE);
                } else {
                    doPointView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDragFinshed() {
                hideAllMenu(false);
                mPresenter.updateHasChanged();
            }

            @Override
            public void onDraging() {
                hideAllMenu(true);
            }

            @Override
            public void onDragGruopMove(MotionEvent ev) {
                if (markType == MarkType.PENCIL) {
                    Logger.e("doMarkview 显示出来了");
                    if (isDragViewGroupCanSelectChild) {
                        doMarkView.setVisibility(View.VISIBLE);
                        doMarkView.drawLine(ev);
                    }
                }
            }

            @Override
            public void onMarkViewAnnotationClicked(AnnotationView annotationView, String messgae) {
                historyMsg = messgae;
                mCommentInputView.setHistoryNote(historyMsg, true);

                markAnnotationClickHideAll = true;
                MarkParentView tempMarkView = annotationView.getMasterView();
                if (null != tempMarkView) {
                    mSelectedView = tempMarkView;
                    dragViewGroup.showOnlyCurView(tempMarkView);
                }
                addText();

            }

            @Override
            public void onAddSuccess() {

            }

            @Override
            public void onCaculatedUploadInfo(String str) {
                mPresenter.uploadNoteInfo(uploadFlag, bitmapIndex, str);
            }

            @Override
            public void onSelectedChild(final View child, boolean selected) {
                if (isDragViewGroupCanSelectChild) {
                    relMarkEdit.setVisibility(selected ? View.VISIBLE : View.GONE);
                    if (selected) {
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

                    if (child != null) {
                        mSelectedView = (MarkParentView) child;
                        // After the mark lays itself out again for a new configuration, a 100 ms
                        // delay lets the layout settle; then, if the input is shown, the scroll is
                        // recomputed for the mark's new position.
                        mSelectedView.setmOnConfigChangedListener(new MarkParentView.OnConfigChangedFinishedListener() {
                            @Override
                            public void onConfigChangedFinished() {
                                if (mSelectedView != null) {
                                    mSelectedView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mCommentInputView.isShown()) {
                                                onCommentViewShow();
                                            }
                                        }
                                    }, 100);
                                }

                            }
                        });
                        AnnotationView annotationView = mSelectedView.getAnnotationTv();

                        if (null != annotationView) {
                            if (!TextUtils.isEmpty(annotationView.getText())) {
                                btnAddMark.setVisibility(View.GONE);
                            } else {
                                btnAddMark.setVisibility(View.VISIBLE);
                            }
                        } else {
                            btnAddMark.setVisibility(View.VISIBLE);
                        }

                        // Pencil marks get the size and colour menus, points only colour; the
                        // matching typed reference is set and the other cleared.
                        if (mSelectedView.getMarkType() == MarkType.PENCIL) {
                            menuview.setMenuList(menuview.initSizeBeans(), menuview.initColorBeans());
                            mSelectedMarkView = (MarkView) mSelectedView;
                            mSelectedPointView = null;
                        } else if (mSelectedView.getMarkType() == MarkType.POINT) {
                            menuview.setMenuList(null, menuview.initColorBeans());
                            mSelectedPointView = (PointView) mSelectedView;
                            mSelectedMarkView = null;
                        }
                        Logger.e("更新MenuView控制按钮资源：" + markType + "\t" + menuColorId + "\t" + menuSizeId);
                        menuview.updateControlViewResource(mSelectedView.getMarkType(), menuColorId, menuSizeId);
                    }
                }
            }
        });

        doPointView = (DoPointView) findViewById(R.id.doPointView);
        doPointView.setVisibility(View.GONE);
        doPointView.setGroup(dragViewGroup);
        doPointView.setListener(new IChildDrawFinishedListener() {

            @Override
            public void onDrawFinished(MarkType type, final View view) {
                mPresenter.updateHasChanged();
                PointView pointView = (PointView) view;
                pointView.updatePanelCreatedState(mCurOrientation);
                pointView.setImageResource(pointViewResource);
                dragViewGroup.addPointView(pointView);
                dragViewGroup.setSelectMarkView(pointView);
                relMarkEdit.setVisibility(View.GONE);
                addText();
            }

            @Override
            public void onUnDrawFinished(MarkType type) {

            }

            @Override
            public void onDrawing(float x, float y) {
            }
        });

        doMarkView = (DoMarkView) findViewById(R.id.boardview);
        doMarkView.setZoomLayout(zoomLayout);
        doMarkView.setGroup(dragViewGroup);

        doMarkView.setListener(new IChildDrawFinishedListener() {

            @Override
            public void onDrawing(float distanceX, float distanceY) {
                hideAllMenu(true);
                if (mGuideView.getVisibility() == View.VISIBLE) {
                    mGuideView.stopGuide();
                }
            }

            @Override
            public void onDrawFinished(MarkType type, View view) {
                mPresenter.updateHasChanged();
                doMarkView = (DoMarkView) view;
                mPresenter.createMarkView(doMarkView, mCurOrientation);
                hideAllMenu(false);
                dragViewGroup.querySelect(doMarkView.getLineBean().getStartPoint().getX(), doMarkView.getLineBean()
                        .getStartPoint().getY());
                addText();
            }

            @Override
            public void onUnDrawFinished(MarkType type) {
                hideAllMenu(false);
            }

        });

    }



    private void initMenus() {
        // Menu item ids go to the presenter, which answers in setSelectPaintControlMenu. Opening
        // the menu hides the edit bar and tool group; closing it restores the group and shows the
        // edit bar only when a mark is selected.
        menuview = (MenuView) findViewById(R.id.paintMenu);
        menuview.setMenuList(menuview.initSizeBeans(), menuview.initColorBeans());
        menuview.setOnMenuViewSeletedListener(new MenuView.OnMenuViewSeletedListener() {
            @Override
            public void onItemClicked(int id) {
                mPresenter.onMenuItemClicked(id);
            }

            @Override
            public void onMenuOpen(boolean isOpen) {
                if (isOpen) {
                    relMarkEdit.setVisibility(View.GONE);
                    rgMark.setVisibility(View.GONE);
                } else {
                    rgMark.setVisibility(View.VISIBLE);
                    if (null != mSelectedView) {
                        relMarkEdit.setVisibility(View.VISIBLE);
                    } else {
                        relMarkEdit.setVisibility(View.GONE);
                    }
                }
            }

        });

        rgMark = (RadioGroup) findViewById(R.id.rg_mark);
        rgMark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                EventTraceLog.onMarkTypeClick();
                dragViewGroup.querySelect(-1, -1);
                if (checkedId == R.id.rb_mark_pencil) {
                    menuview.setMenuList(menuview.initSizeBeans(), menuview.initColorBeans());
                    markType = MarkType.PENCIL;
                    doMarkView.setVisibility(View.VISIBLE);
                    doPointView.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_mark_point) {
                    menuview.setMenuList(null, menuview.initColorBeans());
                    markType = MarkType.POINT;
                    doMarkView.setVisibility(View.GONE);
                    doPointView.setVisibility(View.VISIBLE);
                    if (!FastStorePrefUtils.firstPanelGuidePointFinish()) {
                        mGuideView.startGuide(1);
                    }
                }
                menuview.updateControlViewResource(markType, menuColorId, menuSizeId);
            }
        });
        // The tool trace is also logged once at setup, not only on a switch.
        EventTraceLog.onMarkTypeClick();

    }

    private void addTextToMark(String msg) {
        // Any existing annotation is removed from the group and detached before a new one is
        // built. An empty message therefore just removes the annotation.
        if (mSelectedView != null) {

            AnnotationView tempTv = mSelectedView.mAnnotationTv;
            if (null != tempTv) {
                dragViewGroup.removeView(tempTv);
                mSelectedView.mAnnotationTv = null;
                createAnnotationTv(msg);
            } else {
                createAnnotationTv(msg);
            }
        }
    }

    private void addText() {
        // Hides the chrome, resets zoom, shows only the selected mark (if any) and opens the
        // comment input.
        hideAllMenu(true);

        if (zoomLayout != null) {
            zoomLayout.resetScale();
        }
        if (null != mSelectedView) {
            dragViewGroup.showOnlyCurView(mSelectedView);
        }
        mCommentInputView.show();
    }

    private void createAnnotationTv(String msg) {
        // An empty message creates nothing. The selected mark sets up the new view's params and
        // returns the view that is added to the group, so mSelectedView must be set, as
        // addTextToMark checks.
        if (!TextUtils.isEmpty(msg)) {
            AnnotationView textView = new AnnotationView(this);
            textView.setNoteText(msg);
            AnnotationView annotaionTv = mSelectedView.resetAnnotationTextViewParams(textView);
            dragViewGroup.addView(annotaionTv);
        }
    }

    private void setMarkViewPaintSize(float size) {
        // Only pencil marks have a stroke size; a selected point is left unchanged.
        if (null != mSelectedMarkView)
            mSelectedMarkView.setPaintSize(size);
    }

    private void setMarkViewPaintColor(int menuPosition, String color) {
        // The colour goes to whichever typed selection is set. The position also picks the point
        // image for future points, and for the selected point, so it must be a valid
        // POINT_RESOURCE index.
        if (null != mSelectedPointView)
            mSelectedPointView.setPaintColor(color);
        if (null != mSelectedMarkView)
            mSelectedMarkView.setPaintColor(color);

        pointViewResource = MenuResource.POINT_RESOURCE[menuPosition];
        if (null != mSelectedPointView)
            mSelectedPointView.setImageResource(MenuResource.POINT_RESOURCE[menuPosition]);
    }

    private void hideAllMenu(boolean isHide) {
        // In the camera flow the add-photo button follows isHide and page deletion is never
        // offered. In preview, page deletion shows only when there is more than one page.
        if (prePage == PAGE_FROM_TAKE_PHOTO) {
            mAddPhoto.setVisibility(isHide ? View.GONE : View.VISIBLE);
            mDeleteImgPageIcon.setVisibility(View.GONE);
        } else {
            // In preview the add-photo button is only ever hidden here; initData already left it
            // hidden.
            if (isHide) {
                mAddPhoto.setVisibility(View.GONE);
                mDeleteImgPageIcon.setVisibility(View.GONE);
            } else {
                mDeleteImgPageIcon.setVisibility(bitmapSize <= 1 ? View.GONE : View.VISIBLE);
            }
        }

        // Close, save, paint menu and tool group follow isHide in both flows.
        mCloseIcon.setVisibility(isHide ? View.GONE : View.VISIBLE);
        mSaveView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        menuview.setVisibility(isHide ? View.GONE : View.VISIBLE);
        rgMark.setVisibility(isHide ? View.GONE : View.VISIBLE);

        // The edit bar can show only with a selection; the two checks below override it.
        if (null != mSelectedView) {
            relMarkEdit.setVisibility(isHide ? View.GONE : View.VISIBLE);
        } else {
            relMarkEdit.setVisibility(View.GONE);
        }

        if (markAnnotationClickHideAll) {
            relMarkEdit.setVisibility(View.GONE);
        }

        // In the reduced state, close and save stay visible and the editing controls stay hidden,
        // whatever isHide says.
        if (!isDragViewGroupCanSelectChild) {
            mCloseIcon.setVisibility(View.VISIBLE);
            mSaveView.setVisibility(View.VISIBLE);
            menuview.setVisibility(View.GONE);
            relMarkEdit.setVisibility(View.GONE);
            rgMark.setVisibility(View.GONE);
        }
    }

    private void showDeleteCommentDialog(final boolean isJustDeleteAnnotation) {
        // Confirms deleting either just the annotation or the mark with its annotation. Either way
        // the comment view then closes and its text and state are reset.
        final CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setTitle(isJustDeleteAnnotation ? "确定删除该注释吗？" : "确定删除该标注及注释吗？");
        commonDialogFragment.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialogFragment.dismiss();
            }
        });
        commonDialogFragment.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isJustDeleteAnnotation) {
                    // Removes the annotation view and detaches it from the mark, then drops the
                    // selection while leaving the mark in place.
                    if (null != mSelectedView && null != mSelectedView.getAnnotationTv()) {
                        dragViewGroup.removeView(mSelectedView.getAnnotationTv());
                        mSelectedView.mAnnotationTv = null;
                        mSelectedView = null;
                    }
                } else {
                    // Deletes the selected mark and clears every selection field and the edit bar.
                    dragViewGroup.deleteView(mSelectedView);
                    relMarkEdit.setVisibility(View.GONE);
                    mSelectedView = null;
                    mSelectedMarkView = null;
                    mSelectedPointView = null;
                }

                commonDialogFragment.dismiss();
                onCommentViewClose();
                mCommentInputView.clearText();
                mCommentInputView.resetViewStatus();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        commonDialogFragment.show(manager,null);
    }

    @Override
    public void onBackPressed() {
        if (mCommentInputView.getVisibility() == View.VISIBLE) {
            mCommentInputView.resetViewStatus();
        } else {
            mPresenter.checkCloseFragment(prePage, dragViewGroup.getChildCount());
        }
    }

    @Override
    public void setPresenter(MarkPageContract.Presenter presenter) {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void startLoad() {
        commonTipsView.setVisibility(View.VISIBLE);
        ivLoadingBack.setVisibility(View.VISIBLE);
        commonTipsView.setTipsType(CommonTipsView.TipsType.LOADING_IMG_TYPE);
    }

    @Override
    public void loadSuccess(Bitmap bitmap, int flag) {
        hasLoadSuccess = true;
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            //注意添加对材料图片宽高的定义
            MarkConfig.MATERIAL_WIDTH = bitmapWidth;
            MarkConfig.MATERIAL_HEIGHT = bitmapHeight;

            Logger.e("---->>>图片宽高：" + MarkConfig.MATERIAL_WIDTH + "\t" + MarkConfig.MATERIAL_HEIGHT);
            MarkConfig.ASPECT_RADIO = (float) bitmapWidth / (float) bitmapHeight;
            if (bitmapWidth >= bitmapHeight) {
                MarkConfig.PIC_TYPE = MarkConfig.PIC_LAND;
                mPresenter.initPanelPreWH(bitmapWidth, bitmapHeight, 2);
            } else {
                MarkConfig.PIC_TYPE = MarkConfig.PIC_PRO;
                mPresenter.initPanelPreWH(bitmapWidth, bitmapHeight, 1);
            }
            mPresenter.initPanelWH(bitmapWidth, bitmapHeight, mCurOrientation);

            mPresenter.initAspectRate(bitmapWidth, bitmapHeight);
            ivMarkBg.setImageBitmap(bitmap);

            MarkHelper.measureView(ivMarkBg);
            Logger.e("ivMarkBg:" + ivMarkBg.getMeasuredWidth() + "\t" + ivMarkBg.getMeasuredHeight());

        }
        // The keyboard monitor starts only after a load, even one with a null bitmap, so it is
        // null until then.
        mKeyBoardMonitor = new KeyBoardMonitor(this, getWindow().getDecorView());
        mKeyBoardMonitor.setOrientation(mCurOrientation);
        mKeyBoardMonitor.monitorKeyBoard(this);
        commonTipsView.setVisibility(View.GONE);
        ivLoadingBack.setVisibility(View.GONE);
    }

    @Override
    public void loadError() {
        commonTipsView.setVisibility(View.VISIBLE);
        ivLoadingBack.setVisibility(View.VISIBLE);
        commonTipsView.setTipsType(CommonTipsView.TipsType.NET_ERROR_TYPE);
    }

    @Override
    public Intent getMarkIntent() {
        return getIntent();
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void delayClosePage(int delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDead()) {
                    finish();
                }
            }
        }, delayMillis);
    }

    @Override
    public void finish() {
        super.finish();
        if (prePage == PAGE_FROM_TAKE_PHOTO) {
            overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // 发生变化的时候
        Logger.e("默认的方向：" + orientation);
        // Preview only, and one time only. The first reading becomes the baseline; after the image
        // has loaded, the first different reading clears INIT_CONFIGCHANGED, hands rotation to the
        // sensor and stops the detector.
        if (prePage == PAGE_FROM_PREVIEW) {
            if (preOri == -2) {
                preOri = orientation;
            }
            if (preOri != orientation && hasLoadSuccess) {
                MarkConfig.INIT_CONFIGCHANGED = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                mOrientationDetector.unregisterOrientationListener(this);
                mOrientationDetector.disable();
            }
        }
    }

    @Override
    public void onChangeAlbumSpace() {
        mChooseSpaceView.setShowType(ChooseSpaceView.TYPE_SAVE_SPACE_SUCCESS);
        mChooseSpaceView.show(MarkPreviewEditManager.getEditManager().albumId, MarkPreviewEditManager.getEditManager().spaceId);
    }

    @Override
    public void onDismiss() {
        if (!FastStorePrefUtils.getSaveSpaceSuccessGuideShown()) {
            showSaveSpaceSuccessGuide();
        }
    }

    @Override
    public void onChangeSpaceSuccess() {
    }
}
