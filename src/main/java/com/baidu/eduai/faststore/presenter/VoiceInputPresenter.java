/*
 * Drives a speech recognition EventManager for the voice search page. The constructor creates the
 * engine and builds the asr.start parameters once. start checks the record permission, and
 * startVoiceRecognition then sends asr.start and registers this presenter as the listener. onEvent
 * turns each engine event, identified by its name, into view callbacks: ready, speech begin and
 * end, partial and final text, volume, and error messages. mIsInRecognition blocks a second start
 * while one is running; stop, destroy and the end, finish, error, exit and cancel events clear it.
 */
package com.baidu.eduai.faststore.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.VoiceSearchPageContract;
import com.baidu.eduai.faststore.model.RecognitionResult;
import com.baidu.eduai.faststore.model.Volume;
import com.baidu.eduai.faststore.widget.dialog.CommonDialogFragment;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputPresenter implements VoiceSearchPageContract.VoiceSearchPresenter, EventListener {

    private static final String TAG = "SearchPresenter";

    private VoiceSearchPageContract.VoiceSearchView mViewController;

    private Context mContext;
    private EventManager voiceEventManager;

    /**
     * These thresholds apply to Volume.volume in asr.volume events: 40 counts as loud, 10 as
     * quiet, and 20 as neither.
     */
    private static final int RMS_LOUD = 30;
    private static final int RMS_QUITE = 15;
    // 上次展示的音量百分比
    private int mLastVolumePercent = 0;
    // 当前是否处于识别中
    private boolean mIsInRecognition;

    // 语音识别中间结果
    String mLatestResult = "";
    /**
     * Set only when an asr.partial event carries a final_result and never reset; asr.finish reads
     * it to decide whether to clear mLatestResult.
     */
    String mFinalResult = "";
    // 语音识别上次的重试时间
    private long mLastRetryTime = 0;
    //语音识别引擎参数
    private String mStartEvent;
    /**
     * mStartEvent and mStartJson are both null until initVoiceEventManager fills them, which
     * happens in the constructor.
     */
    private String mStartJson;

    public VoiceInputPresenter(Context context, VoiceSearchPageContract.VoiceSearchView viewController) {
        this.mContext = context;
        this.mViewController = viewController;
        // Creating the engine here keeps voiceEventManager non-null for onPause, onResume and
        // startVoiceRecognition, none of which check it.
        initVoiceEventManager();
    }

    @Override
    public void start() {
        onStartListening();
    }

    @Override
    public void destroy() {
        // The listener is removed after both commands are sent, so later engine events no longer
        // reach this presenter.
        if (voiceEventManager != null) {
            //语音识别取消
            voiceEventManager.send("asr.cancel", null, null, 0, 0);
            //语音识别停止
            voiceEventManager.send("asr.stop", null, null, 0, 0);
            voiceEventManager.unregisterListener(this);
        }
        mIsInRecognition = false;
    }

    @Override
    public void onStartListening() {
        // A runtime grant is needed only from API 23; on older versions recognition starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is missing, this call does not start recognition; the result of the
            // request (code 1) goes to the hosting Activity. mContext must be an Activity, or the
            // cast fails.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请录音权限
                Log.d(TAG, "request Permission");
                ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                startVoiceRecognition();
            }
        } else {
            startVoiceRecognition();
        }
    }

    @Override
    public void onPermissionDenied() {
        // The dialog offers either dismissal or a jump to this app's system details screen, where
        // the permission can be granted.
        CommonDialogFragment fragment = new CommonDialogFragment();
        //设置标题
        fragment.setTitle("百度智慧课堂需要获取录音权限");
        //设置"取消"点击监听器
        fragment.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        //设置"去设置"点击监听器
        fragment.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                Intent localIntent = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.fromParts("package", mContext.getPackageName(), null));
                mContext.startActivity(localIntent);

            }
        });

        // mContext must be a FragmentActivity for the dialog to be shown.
        FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
        fragment.show(manager, null);
    }

    /**
     * Codes 1 and 7 send the latest partial text to the view as the result, which may be empty;
     * codes 3, 6 and 8 report no recognition with an empty message; any other code is only logged.
     */
    public void onError(int error) {
        Log.d(TAG, "recognition error : " + error);
        switch (error) {
            case 1:
            case 7: {
                //有临时结果就响应给用户
                mViewController.onResult(mLatestResult);
                break;
            }
            case 3:
            case 6:
            case 8: {
                mViewController.unRecognition("");
                break;
            }
        }
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        Log.d(TAG, "event name \t" + name + "params \t" + params);

        if ("asr.ready".equals(name)) {
            // 引擎准备就绪，可以开始说话
            mViewController.onSearchReady();
            Log.d(TAG, "asr ready");
        } else if ("asr.begin".equals(name)) {
            //检测到说话开始
            mViewController.onSpeakStart();
            Log.d(TAG, "asr begin");
        } else if ("asr.finish".equals(name)) {
            // 识别结束，根据错误码处理结果
            try {
                JSONObject jsonObject = new JSONObject(params);
                // optInt returns 0 for a missing key, so a finish without an error field takes the
                // success branch.
                int error = jsonObject.optInt("error");
                int subError = jsonObject.optInt("sub_error");
                Log.d(TAG, "result array");
                if (error == 0) {
                    // The final text was already delivered to the view when it arrived in
                    // asr.partial, so success here only clears the stale partial.
                    if (!TextUtils.isEmpty(mFinalResult)) {
                        Log.d(TAG, "final result" + mFinalResult);
                        //清空中间结果
                        mLatestResult = "";
                    }
                } else if (3 == error || 3101 == subError || 3102 == subError) {
                    //认为是没有识别出结果
                    Log.d(TAG, "un _re");
                    // The no-result check comes before the network check, so error 2 with
                    // sub_error 3101 shows voice_unrecognition, not the network message.
                    mViewController.unRecognition(mContext.getResources().getString(R.string.voice_unrecognition));
                } else if (2 == error) {
                    //网络异常
                    mViewController.unRecognition(mContext.getResources().getString(R.string.voice_unrecognition_net_error));
                } else {
                    //其他错误类型
                    Log.d(TAG, "unknown error" + error);
                }
            } catch (JSONException e) {
                // json解析出错
                Log.d(TAG, "error");
                e.printStackTrace();
            }
            // Placed after the try, so the flag is cleared even when params fail to parse.
            mIsInRecognition = false;
        } else if ("asr.partial".equals(name)) {
            //回调中间结果
            mIsInRecognition = true;
            // asr.partial carries both partial and final text, told apart by result_type; each is
            // stored and then forwarded to the view.
            try {
                final JSONObject jsonObject = new JSONObject(params);
                if ("final_result".equals(jsonObject.optString("result_type"))) {
                    // 最终结果
                    mFinalResult = jsonObject.optString("best_result");
                    Log.d(TAG, "final result" + mFinalResult);
                    mViewController.onResult(mFinalResult);
                }
                if ("partial_result".equals(jsonObject.optString("result_type"))) {
                    // 临时识别结果
                    mLatestResult = jsonObject.optString("best_result");
                    Log.d(TAG, "partial result" + mLatestResult);
                    mViewController.onPartialResult(mLatestResult);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("asr.volume".equals(name)) {
            //录音时音量返回

            Gson gson = new Gson();
            // Gson maps params onto Volume, whose volume field drives the loud and quiet checks
            // and whose volumePercent field drives the meter.
            Volume volume = gson.fromJson(params, Volume.class);
            if (volume.volume > RMS_LOUD) {
                //TODO  音量非常大
                mViewController.onVoiceLaud();
            } else if (volume.volume < RMS_QUITE) {
                //TODO 音量太小
                mViewController.onVoiceQuite();
            }
            // Percent jumps of 30 or more are dropped, but the new value becomes the reference for
            // the next event. E.g. with last 20, a new 55 is skipped and a new 45 is shown.
            if (Math.abs(volume.volumePercent - mLastVolumePercent) < 30) {
                //音量反馈刷新
                mViewController.onVolumeCallBack(volume.volume, volume.volumePercent);
            }
            mLastVolumePercent = volume.volumePercent;
        } else if ("asr.end".equals(name)) {
            //录音结束
            Log.d(TAG, "asr end");
            // The flag is cleared when recording ends, so startVoiceRecognition accepts a new
            // start from here on, even though finish events may still follow.
            mIsInRecognition = false;
            mViewController.onSpeakEnd();
            mViewController.inRecognition();
        } else if ("asr.error".equals(name)) {
            //识别出错
            Log.d(TAG, "error callback");
            mIsInRecognition = false;

            Gson gson = new Gson();
            RecognitionResult result = gson.fromJson(params, RecognitionResult.class);
            final int errorCode = result.error;

            // These five codes all show the network-error text; any other code only clears the
            // flag.
            if (errorCode == 8001 || errorCode == 3
                    || errorCode == 7
                    || errorCode == 3101 || errorCode == 3102) {

                mViewController.unRecognition(mContext.getResources().getString(R.string.voice_unrecognition_net_error));
            }

        } else if ("asr.exit".equals(name) || "asr.cancel".equals(name)) {
            //引擎退出或取消
            Log.d(TAG, "exit callback");
            // Exit and cancel only clear the flag; the view is not notified.
            mIsInRecognition = false;
        }
    }

    public void startVoiceRecognition() {
        // The guard stops a second asr.start while one is running. The listener is registered on
        // each start, which reattaches it after stop or destroy removed it.
        if (!mIsInRecognition) {
            mIsInRecognition = true;
            voiceEventManager.send(mStartEvent, mStartJson, null, 0, 0);
            voiceEventManager.registerListener(this);
        }
    }

    /**
     * 初始化语音识别引擎
     */
    private void initVoiceEventManager() {
        // The null and empty checks make this a no-op on repeat calls, so the engine and start
        // JSON are built only once.
        if (voiceEventManager == null) {
            voiceEventManager = EventManagerFactory.create(mContext, "asr");
            if (TextUtils.isEmpty(mStartEvent)) {

                //语音引擎参数
                Map<String, Object> params = new LinkedHashMap<>();
                mStartEvent = "asr.start";
                // 端点检测的等待时间
                params.put("vad.endpoint-timeout", 0);
                //是否读取音量回调
                params.put("accept-audio-volume", true);
                //是否禁用标点符号
                params.put("disable-punctuation", false);
                //VAD模式
                params.put("vad", "dnn");
                //百度语音ASR的服务的参数pid
                params.put("pid", 19362);
                // The parameters are serialized once and reused unchanged for every asr.start.
                mStartJson = new JSONObject(params).toString();
            }
        }
    }

    @Override
    public void onPause() {
        // Passing null detaches this presenter, so events that arrive while paused are dropped
        // until onResume registers it again.
        voiceEventManager.registerListener(null);
    }

    @Override
    public void onResume() {
        voiceEventManager.registerListener(this);
    }

    /**
     * Unlike destroy, this sends only asr.cancel, and the engine stays usable:
     * startVoiceRecognition can start again and reattach the listener.
     */
    public void stop() {
        if (voiceEventManager != null) {
            voiceEventManager.send("asr.cancel", null, null, 0, 0);
            voiceEventManager.registerListener(null);
        }
        mIsInRecognition = false;
    }
}
