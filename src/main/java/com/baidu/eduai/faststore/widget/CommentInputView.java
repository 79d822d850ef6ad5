/*
 * Slides up a comment panel that takes a note by keyboard or by speech recognition, and hands the
 * finished text to an OnCommentViewListener. VoiceInputPresenter drives recognition and calls back
 * through the VoiceSearchView methods. Partial results are displayed as mFinalResult plus
 * mTempResult, while final results are appended to mFinalResult and written into the EditText.
 * changeToAudioInputMode and changeToTextInputMode switch the selector icons, the keyboard and the
 * presenter together. Two ObjectAnimators built in updateCommentViewHeight slide the view in on
 * show() and out on resetViewStatus(), and onClick ignores clicks while either runs. The host
 * calls setHistoryNote before show() to open a note in review mode, and forwards onPause and
 * onResume.
 */
package com.baidu.eduai.faststore.widget;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.eduai.faststore.VoiceSearchPageContract;
import com.baidu.eduai.faststore.presenter.VoiceInputPresenter;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.faststore.widget.wave.WaveView;

public class CommentInputView extends RelativeLayout implements View.OnClickListener, VoiceSearchPageContract.VoiceSearchView {
    private static final String TAG = "CommentInputView";
    /**
     * Callbacks to the host. onCommentViewShow fires when the slide-in ends, and
     * onCommentViewClose fires after the slide-out once the view is GONE. onCommentViewFinishInput
     * receives the box text at the moment finish is clicked. onHistoryNoteDelete is only
     * forwarded; the view clears nothing itself.
     */
    public interface OnCommentViewListener {// 打开评论框， 确定完成评论， 关闭评论框, 点击删除
        public void onCommentViewShow();
        public void onCommentViewFinishInput(String finalResult);
        public void onCommentViewClose();
        public void onHistoryNoteDelete();
    }

    private OnCommentViewListener mListener;
    private View inputContainer;
    private ImageView mCloseIcon;
    private ImageView mNoteDeleteIcon;
    private TextView mFinishTv;
    private ImageView mAudioInput;
    private View mInputCoverView;
    private WaveView mAudioInputStatus;
    private EditText mInputResult;
    /**
     * Set by onPause and cleared only when onResume actually restarts recording, so a resume that
     * fails its checks leaves the flag set for the next resume.
     */
    private boolean mHasPaused;
    private View mBgView;

    private View mAudioInputGuideView;
    private View mAudioInputGuideSureView;
    private TextView mGuideText1;
    private TextView mGuideText2;

    private ImageView mTextInput;
    /**
     * Stops the guide's confirm listener from being attached more than once; once set it never
     * goes back to false.
     */
    private boolean mIsAudioGuideShow = false;
    private InputMethodManager mInputManager;

    /**
     * Latest partial recognition text; it is displayed after mFinalResult but never appended to
     * it.
     */
    private String mTempResult;
    /**
     * Committed text: the history note, final recognition results, and typed text copied in by
     * syncKeyBoardInputToVoiceInput.
     */
    private StringBuilder mFinalResult;
    // 录音
    private VoiceInputPresenter mAudioInputPresenter;


    /**
     * Feed updateCommentViewHeight: landscape slides by half the screen height, portrait by 220dp.
     */
    private int mCurOrientation = Configuration.ORIENTATION_PORTRAIT;// 默认为vertical
    private boolean mIsOrientatioinLandScape;
    private int mCommentViewHeight;

    /**
     * When false, a shown history note is read-only: there is no delete icon, the box cannot take
     * focus, and tapping the text does not enter text mode.
     */
    private boolean mIsHistoryNoteEditable = true;

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCommentListener(OnCommentViewListener listener) {
        mListener = listener;
    }


    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every change, including setText from recognition, so the finish button appears
        // as soon as any text exists. In audio mode the cursor is kept at the end of the dictated
        // text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 空输入时隐藏完成按钮
            mFinishTv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            // 语音输入时光标保持在末尾
            if (mAudioInput.isSelected()) {
                mInputResult.setSelection(s.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private View.OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // Any focus gain switches to text mode. Coming from the history-note cover, the finish
            // button is forced visible even though the text is unchanged; coming from audio mode,
            // it shows only if the box holds text.
            if (hasFocus) {
                Log.d("commentInputView", "getFocus");
                if (mInputCoverView.isShown()) {
                    changeToTextInputMode();
                    mFinishTv.setVisibility(View.VISIBLE);
                } else if (mAudioInput.isSelected()) {
                    changeToTextInputMode();
                    mFinishTv.setVisibility(TextUtils.isEmpty(mInputResult.getText()) ? View.GONE :View.VISIBLE);
                }
            }
        }
    };

    /**
     * Rebuilt on every updateCommentViewHeight call, so an orientation or height change replaces
     * both animators with new distances.
     */
    private Animator mTranslateInAnimator;
    private Animator mTranslateOutAnimator;

    /**
     * Field initializers, including both animator listeners, have already run when the constructor
     * body calls this. Every clickable child is routed to onClick, and the view starts with the
     * audio icon selected. The orientation is read before updateCommentViewHeight because the
     * slide distance depends on it.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(com.baidu.eduai.educloud_faststore.R.layout.ea_faststore_comment_input_view_layout, this);


        inputContainer = findViewById(com.baidu.eduai.educloud_faststore.R.id.input_layout);
        inputContainer.setOnClickListener(this);

        mCloseIcon = (ImageView) findViewById(com.baidu.eduai.educloud_faststore.R.id.close_icon);
        mNoteDeleteIcon = (ImageView) findViewById(com.baidu.eduai.educloud_faststore.R.id.delete_note_icon);
        mFinishTv = (TextView) findViewById(com.baidu.eduai.educloud_faststore.R.id.finish_tv);
        mTextInput = (ImageView) findViewById(com.baidu.eduai.educloud_faststore.R.id.text_input);
        mTextInput.setSelected(false);

        mAudioInput = (ImageView) findViewById(com.baidu.eduai.educloud_faststore.R.id.audio_input);
        mAudioInput.setSelected(true);

        mInputCoverView = findViewById(com.baidu.eduai.educloud_faststore.R.id.input_area_cover_view);
        // audio input views
        mAudioInputStatus = (WaveView) findViewById(com.baidu.eduai.educloud_faststore.R.id.voice_record_wave);

        mInputResult = (EditText) findViewById(com.baidu.eduai.educloud_faststore.R.id.input_result);

        mBgView = findViewById(com.baidu.eduai.educloud_faststore.R.id.comment_input_bg_place_holder);


        mAudioInputGuideView = findViewById(com.baidu.eduai.educloud_faststore.R.id.voice_input_guide_view);

        mAudioInputGuideSureView = findViewById(com.baidu.eduai.educloud_faststore.R.id.ea_fastore_start_voice_input);
        mGuideText1 = (TextView) findViewById(com.baidu.eduai.educloud_faststore.R.id.ea_faststore_voice_input_guide_text_1);
        mGuideText2 = (TextView) findViewById(com.baidu.eduai.educloud_faststore.R.id.ea_faststore_voice_input_guide_text_2);

        mCloseIcon.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
        mTextInput.setOnClickListener(this);
        mAudioInput.setOnClickListener(this);
        mInputResult.setOnClickListener(this);
        mNoteDeleteIcon.setOnClickListener(this);
        mBgView.setOnClickListener(this);


        mAudioInputPresenter = new VoiceInputPresenter(context, this);
        mInputResult.addTextChangedListener(mInputWatcher);
        mInputResult.setOnFocusChangeListener(mFocusChangeListener);
        mFinalResult = new StringBuilder();

        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputResult.setMovementMethod(ScrollingMovementMethod.getInstance());
        updateOrientationInfo(getResources().getConfiguration().orientation);// 初始化方向
        updateCoverView(mIsOrientatioinLandScape);
        updateCommentViewHeight();
    }

    /**
     * Only records the orientation. updateCoverView and setCommentAreaHeight, which rebuilds the
     * animators, must also be called for the change to show.
     */
    public void updateOrientationInfo(int orientation) {
        mCurOrientation = orientation;
        mIsOrientatioinLandScape = (mCurOrientation == Configuration.ORIENTATION_LANDSCAPE);

    }

    /**
     * Example: on a landscape screen 1080 px tall the panel slides 540 px. The in-animator moves
     * translationY from 540 to 0 over 300 ms, and the out-animator does the reverse.
     */
    private void updateCommentViewHeight() {
        if (mIsOrientatioinLandScape) {
            mCommentViewHeight = MetricUtil.getScreenHeight(getContext()) / 2;
        } else {
            // 计算comment区域高度
            mCommentViewHeight = MetricUtil.dip2Px(getContext(), 220);

        }


        mTranslateInAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, mCommentViewHeight, 0);
        mTranslateInAnimator.setDuration(300);
        mTranslateInAnimator.addListener(mTranslateInListener);

        mTranslateOutAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, mCommentViewHeight);
        mTranslateOutAnimator.setDuration(300);
        mTranslateOutAnimator.addListener(mTranslateOutListener);
    }

    public void updateCoverView(boolean isOrientationLandScape) {
        // Landscape hides the first guide line and turns the second one white; portrait shows both
        // lines with grey text.
        if (isOrientationLandScape) {
            mGuideText1.setVisibility(GONE);
            mGuideText2.setTextColor(getResources().getColor(com.baidu.eduai.educloud_faststore.R.color.ea_ffffff));
        } else {
            mGuideText1.setVisibility(VISIBLE);
            mGuideText2.setTextColor(getResources().getColor(com.baidu.eduai.educloud_faststore.R.color.ea_999999));
            mGuideText2.setVisibility(VISIBLE);
        }

    }


    public void setCommentAreaHeight(int height) {
        // Rebuilds the animators for the current orientation, then clones the parent
        // ConstraintLayout's constraints, fixes the input container at the given height and
        // reapplies them. The container's parent must be a ConstraintLayout or the cast throws.
        // The text margin is then readjusted for the new size.
        Log.d("commentInputView", "update comment height " + height);
        updateCommentViewHeight();
        ConstraintLayout parent = (ConstraintLayout) inputContainer.getParent();
        ConstraintSet set = new ConstraintSet();
        set.clone(parent);
        set.constrainHeight(com.baidu.eduai.educloud_faststore.R.id.input_layout, height);
        set.applyTo(parent);

        adjustEditTextInfo();

    }


    /**
     *  调整文本的大小和位置
     */
    private void adjustEditTextInfo() {
        // The 200 ms delay lets the EditText be measured under its new constraints before its
        // height is read.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取inputResult 的高度，
                int resultHeight = mInputResult.getMeasuredHeight();
                // Below 42dp the box is treated as a single line and centred: its top margin is
                // half of (height minus 16dp). For example, a 40 px box at 2x density (16dp = 32
                // px) gets a margin of 4 px. Taller boxes get a fixed 26dp top margin.
                if (resultHeight < MetricUtil.dip2Px(getContext(), 42)) {
                    // 单行输入框，调整输入框的顶部margin
                    ConstraintLayout parent = (ConstraintLayout) inputContainer.getParent();
                    ConstraintSet set = new ConstraintSet();

                    set.clone(parent);

                    int resultTopMargin = (resultHeight - MetricUtil.dip2Px(getContext(), 16)) / 2; // 弄成居中
                    set.setMargin(com.baidu.eduai.educloud_faststore.R.id.input_result, ConstraintSet.TOP, resultTopMargin);
                    set.applyTo(parent);
                } else {
                    ConstraintLayout parent = (ConstraintLayout) inputContainer.getParent();
                    ConstraintSet set = new ConstraintSet();

                    set.clone(parent);
                    set.setMargin(com.baidu.eduai.educloud_faststore.R.id.input_result, ConstraintSet.TOP, MetricUtil.dip2Px(getContext(), 26));
                    set.applyTo(parent);

                }
            }
        }, 200);



    }

    /**
     * 显示输入框，显示语音输入的页面
     */
    public void show() {
        // An empty box reopens in the input mode saved in preferences. A history note is shown
        // under the cover view with the text icon selected and no keyboard; editability decides
        // whether the delete icon shows and whether the box can take focus. The slide-in starts
        // last, and its start listener decides whether the voice guide appears.
        this.setVisibility(VISIBLE);
        mInputResult.setHint(getContext().getString(com.baidu.eduai.educloud_faststore.R.string.voice_listening));
        if (TextUtils.isEmpty(mInputResult.getText())) {
            mInputCoverView.setVisibility(View.GONE);
            mNoteDeleteIcon.setVisibility(View.GONE);
            mInputResult.setFocusableInTouchMode(true);
            mInputResult.setFocusable(true);
            if (FastStorePrefUtils.isLastCommentVoiceInput()) {
                changeToAudioInputMode();
            } else {
                changeToTextInputMode();
            }

        } else {
            // 默认不激活键盘输入，切换的时候再激活
            mFinishTv.setVisibility(View.GONE);
            mInputCoverView.setVisibility(View.VISIBLE);
            mAudioInput.setSelected(false);
            mAudioInput.setEnabled(true);
            mTextInput.setSelected(true);

            if  (!mIsHistoryNoteEditable) {
                // 非编辑态
                mNoteDeleteIcon.setVisibility(View.GONE);
                mInputResult.setFocusable(false);
                mInputResult.setFocusableInTouchMode(false);
            } else {
                mNoteDeleteIcon.setVisibility(View.VISIBLE);
                mInputResult.setFocusableInTouchMode(true);
                mInputResult.setFocusable(true);
            }

        }
        mTranslateInAnimator.start();
    }

    public  void onStartListening () {
        // Starts recognition directly, without the visibility, mode, guide and permission checks
        // that onResume applies.
        mAudioInputPresenter.start();
    }

    public void onPermissionDenied() {
        mAudioInputPresenter.onPermissionDenied();
    }


    private void close() {
        // Only starts the slide-out; the out-listener hides the view and notifies the host when it
        // ends.
        mTranslateOutAnimator.start();
    }

    public void onPause() {
        // Stops recognition and records the pause so onResume can tell that recording was
        // interrupted.
        mHasPaused = true;
        mAudioInputPresenter.destroy();
    }

    /**
     * 暂停后恢复，权限已授予时重新开始录音
     */
    public void onResume() {
        // Recording restarts only when all five hold: the panel is visible, it was paused, audio
        // mode is selected, the guide was confirmed, and RECORD_AUDIO is granted. Otherwise
        // nothing happens and mHasPaused stays set.
        if (getVisibility() == VISIBLE && mHasPaused && mAudioInput.isSelected() && FastStorePrefUtils.getVoiceInputGuideShown() && isRecordPermissionGranted()) {
            mHasPaused = false;
            mAudioInputPresenter.start();
        }
    }

    private boolean isRecordPermissionGranted() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * The note is appended to mFinalResult rather than replacing it, so mFinalResult must already
     * be empty, as it is after resetViewStatus. A non-empty note makes show() take the
     * history-note branch.
     */
    public void setHistoryNote(String note, boolean isNoteEditable){
        Log.d("commentInputView", "call set history");
        mInputResult.setText(note);
        mFinalResult.append(note);
        mIsHistoryNoteEditable = isNoteEditable;
    }

    @Override
    public void onClick(View v) {
        // Clicks during either slide animation are dropped, so a close cannot start while the
        // panel opens, or the reverse.
        if (mTranslateInAnimator.isRunning() || mTranslateOutAnimator.isRunning()) {
            return;
        }

        int i = v.getId();
        if (i == com.baidu.eduai.educloud_faststore.R.id.close_icon) {
            resetViewStatus();
        } else if (i == com.baidu.eduai.educloud_faststore.R.id.finish_tv) {
            // The text is read before resetViewStatus clears it. The listener gets the raw box
            // contents, which can include partial recognition text still on display.
            String result = mInputResult.getText().toString();
            if (mListener != null) {
                Log.d("commentInputView", "call set note");
                mListener.onCommentViewFinishInput(result);
            }
            resetViewStatus();
        } else if (i == com.baidu.eduai.educloud_faststore.R.id.text_input) {
            EventTraceLog.onNoteInputMethodSwitchClick();
            changeToTextInputMode();
            if (mAudioInputGuideView != null) {
                mAudioInputGuideView.setVisibility(GONE);

            }
        } else if (i == com.baidu.eduai.educloud_faststore.R.id.audio_input) {
            EventTraceLog.onNoteInputMethodSwitchClick();
            changeToAudioInputMode();
            Log.d("commentInputView", "text input result" + mFinalResult);

        } else if (i == com.baidu.eduai.educloud_faststore.R.id.input_result) {
            // Tapping a history note enters editing only when notes are editable; a read-only note
            // stays under its cover.
            if (mInputCoverView.isShown() && mIsHistoryNoteEditable) {
                changeToTextInputMode();
                mFinishTv.setVisibility(View.VISIBLE);
            }
        } else if (i == com.baidu.eduai.educloud_faststore.R.id.delete_note_icon) {
            // Deletion is left to the listener; the box text is not cleared here.
            if (mListener != null) {
                mListener.onHistoryNoteDelete();
            }
        } else if (i == com.baidu.eduai.educloud_faststore.R.id.comment_input_bg_place_holder) {
            // 作为背景遮罩使用
            resetViewStatus();
        }
    }

    public void resetViewStatus() {
        // The order matters. The text is cleared so the next show() takes the empty-box branch.
        // The current mode is saved before the view goes, so the next open restores it.
        // Recognition and the keyboard are stopped before the slide-out, which runs last.
        clearText();
        FastStorePrefUtils.saveLastCommentVoiceInput(mAudioInput.isSelected());
        mAudioInputPresenter.destroy();
        hideKeyboard();
        close();
    }


    /**
     * 切换为语音输入
     */
    private void changeToAudioInputMode() {
        // Focus is cleared so that a later tap gains focus again, which the focus listener turns
        // into a switch to text mode. The audio icon is disabled while active so it cannot be
        // clicked again. Typed text is copied into mFinalResult so that new results append to it.
        // The first time, recording waits for the guide to be confirmed.
        mInputResult.setSelection(mInputResult.getText().length());
        mInputResult.clearFocus();
        mInputResult.setHint(getContext().getString(com.baidu.eduai.educloud_faststore.R.string.voice_listening));
        mInputResult.setCursorVisible(false);
        // 控制键盘隐藏；改变按钮状态
        mAudioInput.setSelected(true);
        mAudioInput.setEnabled(false);
        mTextInput.setSelected(false);
        mTextInput.setEnabled(true);
        hideKeyboard();
        syncKeyBoardInputToVoiceInput();

        if (!FastStorePrefUtils.getVoiceInputGuideShown()) {// 第一次打开语音输入模式，展示引导页面
            showVoiceInputGuideView();
        } else {// 当引导页面已经显示了，开始语音识别
            Log.d("commentInputView", "change to audio input mode");
            mAudioInputStatus.setVisibility(VISIBLE);
            mAudioInputPresenter.start();
        }
    }

    /**
     * 切换到文字输入
     */
    private void changeToTextInputMode() {
        // Focus is requested before the keyboard is shown so the keyboard attaches to the box.
        // Hiding the cover and delete icon turns a history note into editable text, and the
        // presenter is stopped so no late result overwrites the typing.
        mInputResult.requestFocus();
        showSoftKeyBoard(0);
        mInputResult.setHint(getContext().getString(com.baidu.eduai.educloud_faststore.R.string.text_input_hint));
        mInputResult.setCursorVisible(true);
        mInputResult.setSelection(mInputResult.getText().length());
        mInputCoverView.setVisibility(GONE);
        mNoteDeleteIcon.setVisibility(GONE);
        mAudioInputStatus.setVisibility(GONE);
        mTextInput.setSelected(true);
        mAudioInput.setSelected(false);
        mAudioInput.setEnabled(true);
        mAudioInputPresenter.destroy();
        mAudioInputGuideView.setVisibility(GONE);
    }

    public void clearText() {
        // Empties committed, partial and displayed text together; the setText also fires the
        // watcher, which hides the finish button.
        mFinalResult.setLength(0);
        mInputResult.setText("");
        mTempResult = "";
    }

    private void resetButtonToNormalStatus() {
        // Selects the audio icon and hides the wave without starting recognition.
        mAudioInputStatus.setVisibility(GONE);
        mAudioInput.setSelected(true);
        mTextInput.setSelected(false);
        mTextInput.setEnabled(true);
        mAudioInput.setEnabled(false);
    }

    /**
     * 同步语音输入和输入框中输入的内容
     */
    private void syncKeyBoardInputToVoiceInput() {
        // Typed edits exist only in the EditText, so mFinalResult is replaced with them before
        // recording resumes. For example, if "abc" was dictated and the user deletes "c",
        // mFinalResult becomes "ab", and the next result is appended after "ab".
        String textInput = mInputResult.getText().toString();
        if (!mFinalResult.toString().equals(textInput)) {
            mFinalResult.replace(0, mFinalResult.length(), textInput);
        }
    }

    /**
     * 显示语音输入引导页
     */
    private void showVoiceInputGuideView() {
        // Until the confirm view is clicked, audio mode shows this guide instead of recording. The
        // click hides the guide, saves it as shown and starts the presenter.
        if (mAudioInputGuideView.getVisibility() == GONE) {
            mAudioInputGuideView.setVisibility(View.VISIBLE);
        }
        if (!mIsAudioGuideShow) {
            mAudioInputGuideSureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudioInputGuideView.setVisibility(GONE);
                    FastStorePrefUtils.saveVoiceInputGuideShown();
                    mAudioInputPresenter.start();
                }
            });
        }
        mIsAudioGuideShow = true;
    }

    /**
     * 收起输入法
     */
    private void hideKeyboard() {
        // isActive() without a view argument checks whether the input method is active in this
        // window at all.
        if (mInputManager.isActive()) {
            mInputManager.hideSoftInputFromWindow(mInputResult.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 显示输入法
     */
    private void showSoftKeyBoard(int time) {
        mInputManager.showSoftInput(mInputResult, 0);
    }

    /**
     *  获取commentInput高度
     */
    public int getInputViewHeight() {
        return inputContainer.getHeight();
    }

    @Override
    public void setPresenter(VoiceSearchPageContract.VoiceSearchPresenter presenter) {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onSearchReady() { // 准备好开始识别
        // The presenter callbacks below update only the wave and the text. onResult and
        // onPartialResult are the only places recognition text enters the box.
        if (mAudioInputStatus.getVisibility() != View.VISIBLE) {
            mAudioInputStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchRestart() {

    }

    @Override
    public void onSpeakStart() {
        if (mAudioInputStatus.getVisibility() != View.VISIBLE) {
            mAudioInputStatus.setVisibility(View.VISIBLE);
            mAudioInputStatus.setAmplitude(5);
        }
    }

    @Override
    public void onSpeakEnd() {
       // Uses the same level, 10, that onVolumeCallBack assigns to silence.
       mAudioInputStatus.setAmplitude(10);
    }

    @Override
    public void inRecognition() {

    }

    @Override
    public void unRecognition(final String msg) {
        // A hint is only visible while the box is empty, so the error goes into the hint in that
        // case and into a long toast otherwise.
        if (TextUtils.isEmpty(mInputResult.getText())) {// 只有在开始获取不到结果的时候，设置错误提示
            mInputResult.setHint(msg);
        } else {// 否则，设置吐司
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResult(final String str) {
        Log.d("commentInputView", "final result" + mFinalResult);
        // A partial is only displayed and never stored in mFinalResult, so the pending partial is
        // cleared here and nothing of mFinalResult is removed before appending.
        mTempResult = "";
        mFinalResult.append(str);
        // setText fires the watcher, which shows the finish button and, in audio mode, moves the
        // cursor to the end.
        mInputResult.setText(mFinalResult);
    }

    @Override
    public void onPartialResult(String str) {
        mTempResult = str;
        // Display only. For example, committed "hello " plus partial "wor" shows "hello wor", and
        // the next partial replaces "wor" instead of adding to it.
        mInputResult.setText(mFinalResult + mTempResult);

    }

    @Override
    public void onVolumeCallBack(int volume, int volumePercent) {
        // The level falls as volume rises: (int)(40 / (2 * sqrt(percent))). A percent of 0 gives
        // 10, 1 gives 20, 25 gives 4 and 100 gives 2. Percents above 100 up to 400 give 1, which
        // is raised to 2.
        int highlightedLevel;
        if (volumePercent == 0) {
            highlightedLevel = 10;
        } else {
            double linearperOfVolume = (double)(volumePercent);
            double amplitudePercent = Math.sqrt(linearperOfVolume);
            highlightedLevel = (int)(40.0 / (amplitudePercent * 2));
        }
        if (highlightedLevel == 1) {
            mAudioInputStatus.setAmplitude(2);
        } else {
            mAudioInputStatus.setAmplitude(highlightedLevel);
        }
    }

    @Override
    public void onVoiceQuite() {

    }

    @Override
    public void onVoiceLaud() {

    }

    private AnimatorListenerAdapter mTranslateInListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (mAudioInput.isSelected() && !FastStorePrefUtils.getVoiceInputGuideShown()
                    && mInputCoverView.getVisibility() == View.GONE) {// 打开输入框，如果当前是语音输入模式，第一次展示语音输入指导页面
                showVoiceInputGuideView();
            } else {
                mAudioInputGuideView.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d("commentInputView", "history Note" + mInputResult.getText());
            if (mListener != null) {
                mListener.onCommentViewShow();
            }
        }
    };

    private AnimatorListenerAdapter mTranslateOutListener = new AnimatorListenerAdapter() {
        // The view is hidden only after the slide-out finishes so that the animation stays
        // visible; the host is told afterwards.
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            CommentInputView.this.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onCommentViewClose();
            }
        }
    };
}
