/*
 * Drives face-effect AR on top of the base engine: it parses a sticker resource package, reads
 * per-sticker face settings, builds and sets up the face detector once, and turns detection
 * results into controller callbacks, statistics events and face-lift landmarks for the blender.
 * Control enters through parseResource or openFaceWithNoSticker, and both reach initAndEnableFace;
 * onDetected then handles each detected frame. The FaceStateMachine singleton receives
 * FaceUIHandler, whose main-looper messages toggle controller features and, on message 919, push
 * the animation flags and triggers. switchCase swaps stickers by rebuilding the engine scene, and
 * release tears down the handler and then the state machine.
 */
package com.baidu.ar.face;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ar.DuMixTarget;
import com.baidu.ar.resource.ARResourceRelease;
import com.baidu.ar.arplay.core.ARPEngine;
import com.baidu.ar.base.ARBaseEngine;
import com.baidu.ar.base.StatusReporter;
import com.baidu.ar.bean.ResourceConfig;
import com.baidu.ar.bean.TrackRes;
import com.baidu.ar.core.FrameInfo;
import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.core.detector.DetectResult;
import com.baidu.ar.core.detector.DetectorSource;
import com.baidu.ar.core.detector.FrameDetector;
import com.baidu.ar.algo.AlgoActionParam;
import com.baidu.ar.face.detector.FaceAlgoManager;
import com.baidu.ar.face.detector.FaceDetector;
import com.baidu.ar.face.detector.FaceParams;
import com.baidu.ar.face.detector.FaceResult;
import com.baidu.ar.face.detector.FaceResultModel;
import com.baidu.ar.face.models.FaceModelConfig;
import com.baidu.ar.gldraw2d.models.FrameSize;
import com.baidu.ar.parser.ParserJson;
import com.baidu.ar.parser.ResourceConfigParser;
import com.baidu.ar.statistic.StatisticApi;
import com.baidu.ar.util.ARFileUtils;
import com.baidu.ar.util.ARLog;
import com.baidu.ar.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸相关处理入口类
 */
public class FaceAr extends ARBaseEngine {

    public enum CustomerType {

        VIDEO_TYPE,
        STREAM_TYPE

    }

    private static final String TAG = FaceAr.class.getSimpleName();

    /**
     * Each beauty effect carries the name of the attribute it drives; all the shape effects from
     * eye onward share the same warpingMultiplier attribute, so only the constant itself tells
     * them apart.
     */
    public enum FaceBeautyType {
        // 磨皮
        smooth("beauty_intensity"),

        // 美白
        whiten("whiten_whiten"),

        // 大眼
        eye("warpingMultiplier"),

        // 瘦脸
        thinFace("warpingMultiplier"),

        // 下巴修型
        chin("warpingMultiplier"),

        // 面部左右收缩
        faceLeftAndRight("warpingMultiplier"),

        // 下巴左右收缩
        chinLeftAndRight("warpingMultiplier"),

        // 下巴左右下缩
        chinLeftAndRightLower("warpingMultiplier"),

        // 下巴半径收缩
        chinRadius("warpingMultiplier"),

        // 面部半径收缩
        chinCloseRadius("warpingMultiplier"),

        // 面部半径上移
        chinUpRadius("warpingMultiplier");

        FaceBeautyType(String name) {
            this.attrbuteName = name;
        }

        private String attrbuteName;

        public String getAttrbuteName() {
            return attrbuteName;
        }

        /**
         * Matches against the constant names, not the attribute names, and only smooth, whiten,
         * eye and thinFace are recognised; any other name, including the remaining shape effects
         * or null, returns null.
         */
        public static FaceBeautyType getFaceBeautyByName(String name) {
            if (smooth.name().equals(name)) {
                return smooth;
            } else if (whiten.name().equals(name)) {
                return FaceBeautyType.whiten;
            } else if (eye.name().equals(name)) {
                return FaceBeautyType.eye;
            } else if (thinFace.name().equals(name)) {
                return FaceBeautyType.thinFace;
            }
            return null;
        }
    }

    /**
     * Set once by initAndEnableFace so that the detector and the engine face callback are set up a
     * single time; nothing in this class clears it, so later calls are no-ops.
     */
    private boolean mIsOpenFaceAlgo = false;

    /**
     * The algorithm frame is 320 by 180; these sizes go to the detector through FaceParams and are
     * also the coordinate space that convertFacePoint maps from.
     */
    private int mAlgoImageWidth = 320;

    private int mAlgoImageHeight = 180;

    /**
     * The three need flags default to true, are overwritten from the sticker's face JSON by
     * parseFaceJson, and are forced to false in onModelLoaded when no sticker is loaded.
     */
    private boolean mNeedHeadPose = true;

    private boolean mNeedSkeleton = true;

    private boolean mNeedTriggers = true;

    private String mARResourceResult;

    /**
     * Once interceParseSource sets this, parseResource returns right after the base parse and
     * never touches face state; nothing here resets it.
     */
    private boolean isInterceParse;

    private List<String> mTriggers = new ArrayList<String>() {
    };

    /**
     * Last entry of mTriggers, taken when the model finishes loading; onDetected only reports
     * expression triggers whose text is contained in this string.
     */
    private String currentTrigger = null;

    /**
     * Folder of the active sticker; an empty or null value means no sticker, which disables the
     * head pose, skeleton and trigger flags in onModelLoaded.
     */
    private String mCurrentSticker = null;

    /**
     * Together with trackSuccess, this makes the masks-on event fire once per sticker while a face
     * stays tracked, and again after the face is lost or the sticker changes.
     */
    private String mDetectedSticker = null;

    private boolean trackSuccess = false;

    private FaceUIHandler mHandler = null;

    //是否开启薄脸模式
    private static final boolean USE_THIN_FACE_FILTER = true;

    //是否开启大眼模式
    private static final boolean USE_BIG_EUE_FILTER = true;

    /**
     * Sixteen landmark slots reused on every frame: onDetected overwrites all of them in pairs and
     * hands the same array to the blender.
     */
    PointF[] mFaceliftLandmarks = new PointF[16];


    /**
     * Order matters: the state machine is initialised before the handler is attached to it, and
     * the engine case callback is registered so that the first scene created gets orientation and
     * mirror settings.
     */
    public FaceAr(Context context) {
        super(context);
        // 初始化状态机
        FaceStateMachine.getInstance().init();
        if (mHandler == null) {
            mHandler = new FaceUIHandler(FaceAr.this);
        }
        FaceStateMachine.getInstance().setMainThreadHandler(mHandler);
        setEngineCreateCaseCallBack();
    }

    /**
     * Updates the stored setting and the blender only when the settings list has an eye entry;
     * without one, the ratio is dropped silently.
     */
    private void adjustLargeEye(float ratio) {
        FaceArSettings.Beauty beauty = mARController.getFaceArSettings().getBeautyByName(
                FaceAr.FaceBeautyType.eye.name());
        if (beauty != null) {
            beauty.currentValue = ratio;
            {
                mARController.getBlender().setLargeEyeValue(ratio);
            }
        }
    }

    /**
     * Same pattern as adjustLargeEye, for the thinFace entry and the blender's thin-face value.
     */
    private void adjustThinFace(float ratio) {
        FaceArSettings.Beauty beauty = mARController.getFaceArSettings().getBeautyByName(
                FaceAr.FaceBeautyType.thinFace.name());
        if (beauty != null) {
            beauty.currentValue = ratio;
            {
                mARController.getBlender().setThinFaceValue(ratio);
            }
        }
    }

    /**
     * Only eye and thinFace change anything; every other type, such as smooth or whiten, is logged
     * and ignored.
     */
    public void adjustBeautyValueWithType(FaceBeautyType type, float value) {
        Log.i("bdar-face", "adjustBeautyValueWithType effect=" + type + " value=" + value);
        if (type == FaceBeautyType.eye) {
            Log.e("bdar-face", "\u8c03\u6574\u5927\u773c\u6ee4\u955c\u503c value:" + value);
            adjustLargeEye(value);
        } else if (type == FaceBeautyType.thinFace) {
            adjustThinFace(value);
        }
    }

    // 算法坐标转转到blend坐标系，并缩放
    private PointF convertFacePoint(PointF point) {
        // Returns null when the controller or render target is missing; onDetected stores such a
        // null in the landmark array as is.
        if (mARController == null) {
            return null;
        }

        PointF transpoint;

        // Rotates the 320x180 algorithm point into a 180-wide, 320-tall portrait frame; the front
        // camera keeps x as the new y, and the back camera also flips it, as 320 - x.
        if (mARController.getIsFrontCamera()) {
            transpoint = new PointF(mAlgoImageHeight - point.y, point.x);
        } else {
            transpoint = new PointF(mAlgoImageHeight - point.y,
                    mAlgoImageWidth - point.x);
        }
        DuMixTarget duMixTarget = mARController.getDuMixTarget();
        if (duMixTarget == null) {
            return null;
        }
        // Scale factors from the portrait algorithm frame to the target; the larger one is used so
        // the frame covers the target, and the overflow is cropped equally from both sides (aspect
        // fill).
        float ratia1_Width = (float) duMixTarget.getTargetWidth()
                / mAlgoImageHeight;
        float ratia1_Height = (float) duMixTarget.getTargetHeight()
                / mAlgoImageWidth;
        PointF point2 = new PointF(transpoint.x, transpoint.y);
        // Example with a 1080x1440 target: ratios are 6 and 4.5, so the point is scaled by 6
        // (frame becomes 1080x1920) and y is shifted up by (1920 - 1440) / 2 = 240; front-camera
        // point (160, 90) becomes (90, 160), then (540, 960), then (540, 720), then (0.5, 0.5).
        if (ratia1_Width > ratia1_Height) {
            point2.x *= ratia1_Width;
            point2.y *= ratia1_Width;

            point2.y -= (ratia1_Width * mAlgoImageWidth - duMixTarget
                    .getTargetHeight()) / 2f;
        } else if (ratia1_Width < ratia1_Height) {

            point2.x *= ratia1_Height;
            point2.y *= ratia1_Height;
            point2.x -= (ratia1_Height * mAlgoImageHeight - duMixTarget
                    .getTargetWidth()) / 2f;
        } else {
            point2.x *= ratia1_Height;
            point2.y *= ratia1_Height;
        }
        // Normalises to 0..1 of the target size; for a 720x1280 target both ratios are 4, so (90,
        // 160) scales to (360, 640) and normalises to (0.5, 0.5).
        point2.x /= duMixTarget.getTargetWidth();
        point2.y /= duMixTarget.getTargetHeight();

        return point2;
    }

    /**
     * Defaults to true: a missing assetAttributes key or a missing needHeadPose key throws
     * JSONException, which is caught, so the default survives; the attributes value is read as
     * text and parsed again as an object.
     */
    private boolean getNeedHeadPoseFromJson(String json) {
        boolean needHeadPose = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String assetAttributes = jsonObject
                    .getString("assetAttributes");
            if (!TextUtils.isEmpty(assetAttributes)) {
                JSONObject assetAttrObj = new JSONObject(assetAttributes);
                needHeadPose = assetAttrObj
                        .getBoolean("needHeadPose");
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return needHeadPose;
    }

    /**
     * Same lookup and fallback as getNeedHeadPoseFromJson, for the needSkeleton key.
     */
    private boolean getNeedSkeletonFromJson(String json) {
        boolean needSkeleton = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String assetAttributes = jsonObject
                    .getString("assetAttributes");
            if (!TextUtils.isEmpty(assetAttributes)) {
                JSONObject assetAttrObj = new JSONObject(assetAttributes);
                needSkeleton = assetAttrObj
                        .getBoolean("needSkeleton");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return needSkeleton;
    }

    /**
     * Same lookup and fallback as getNeedHeadPoseFromJson, for the needTriggers key.
     */
    private boolean getNeedTriggersFromJson(String json) {
        boolean needTriggers = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String assetAttributes = jsonObject
                    .getString("assetAttributes");
            if (!TextUtils.isEmpty(assetAttributes)) {
                JSONObject assetAttrObj = new JSONObject(assetAttributes);
                needTriggers = assetAttrObj
                        .getBoolean("needTriggers");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return needTriggers;
    }

    private void initAndEnableFace() {
        if (!mIsOpenFaceAlgo && mARController != null) {

            mIsOpenFaceAlgo = true;
            // The model paths come first from initFaceModels, then the frame size is set to the
            // 320x180 algorithm size.
            FaceParams faceparams = new FaceParams();
            faceparams = initFaceModels(faceparams);
            faceparams.setFrameWidth(mAlgoImageWidth);
            faceparams.setFrameHeight(mAlgoImageHeight);
            // Reuses a detector that already exists and builds a face detector only when none is
            // set.
            if (mDetector == null) {
                mDetector = (FrameDetector) DetectorBuilder.build(faceparams, DetectorBuilder.Type.FACE);
            }
            //非延时算法就传false
            mDetector.setup(new DetectorSource(false, new FrameSize(1280, 720)), mDetectorCallback);

            // The engine calls back with face frame handles it no longer needs, and the detector
            // frees them; the cast assumes mDetector is a FaceDetector.
            ARPEngine.getInstance().setFaceCallBack(new ARPEngine.FaceCallback() {
                @Override
                public void onFaceFrameHandleDestory(long faceFrameHandle0) {
                    if (mDetector != null) {
                        ((FaceDetector) mDetector).destroyHandle(faceFrameHandle0);
                    }
                }
            });
            mARController.onFaceArInited();
        }

    }

    /**
     * Fills the model paths from the controller's face model folder, then chooses a per-device
     * tracking set by CPU level read from vip_list.json in that folder; when no config is found,
     * params come back unchanged.
     */
    public FaceParams initFaceModels(FaceParams params) {
        FaceModelConfig modelConfig = new FaceModelConfig();
        FaceModelConfig.ModelConfig config = modelConfig.getFaceModelConfig(mARController
                .getFaceModelPath());
        if (config != null) {
            params.setImbinModelPath(config.mImbin);
            params.setAnakinDetectModelPath(config.mDetectModel);
            int level = modelConfig.getCpuLevel(mARController.getFaceModelPath()
                    + "vip_list.json");
            FaceModelConfig.DeviceModel deivceModel = null;
            // Levels 0, 1 and 2 select the high, medium and low device models; any other level is
            // reported and leaves deivceModel null, so no tracking paths or smoothing values are
            // set.
            switch (level) {
                case 0:
                    deivceModel = config.mHighDeviceModel;
                    break;
                case 1:
                    deivceModel = config.mMediumDeviceModel;
                    break;
                case 2:
                    deivceModel = config.mLowDeviceModel;
                    break;
                default:
                    StatusReporter.report(30001);
            }
            if (deivceModel != null) {
                params.setAnakinTrackCorePath0(deivceModel.mTrackParam0);
                params.setAnakinTrackCorePath1(deivceModel.mTrackParam1);
                params.setAnakinTrackCorePath2(deivceModel.mTrackParam2);

                // Float.parseFloat throws if the config string is null or not numeric, and that
                // exception propagates out of initFaceModels.
                float trackingSmoothAlpha = Float
                        .parseFloat(deivceModel.mTrackingSmoothAlpha);
                params.setTrackingSmoothAlpha(trackingSmoothAlpha);
                float trackingSmoothTheshold = Float
                        .parseFloat(deivceModel.mTrackingSmoothThreshold);
                params.setTrackingSmoothTheshold(trackingSmoothTheshold);
            }
        }
        return params;
    }

    public void interceParseSource() {
        isInterceParse = true;
    }

    @Override
    protected void executeAlgoAction(byte[] data, AlgoActionParam params) {

    }

    @Override
    protected void tracked(Bundle bundle) {
        super.tracked(bundle);
    }

    /**
     * Steps run in order: validate, read the four paths, store the case and resource configs,
     * record the sticker, read its face JSON, notify listeners with the ar subfolder, then enable
     * face detection.
     */
    @Override
    public void parseResource(String resourceConfig) {
        super.parseResource(resourceConfig);
        if (TextUtils.isEmpty(resourceConfig)) {
            StatusReporter.report(4202);
            return;
        }
        if (isInterceParse) {
            return;
        }
        String folderPath, defualtPath, targetPath, resConfigPath;
        try {
            JSONObject resourceJson = new JSONObject(resourceConfig);
            // opt returns null for a missing key, so each path may be null; only the JSONObject
            // constructor can throw here.
            folderPath = (String) resourceJson.opt("unzip_path");
            defualtPath = (String) resourceJson.opt("default_json");
            targetPath = (String) resourceJson.opt("target_json");
            resConfigPath = (String) resourceJson.opt("res_config");
        } catch (JSONException e) {
            StatusReporter.report(4202);
            return;
        }

        // A config without an unzip path keeps the sticker already loaded rather than replacing
        // it.
        if (TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(mCurrentSticker)) {
            return;
        }
        TrackRes arResource = ParserJson.parseCaseConfig(folderPath, defualtPath, targetPath);
        String edpPath = folderPath + File.separator + "ar";
        Log.d("bdar-face", "FaceAr parseResource absDir:" + edpPath);
        ResourceConfig resources = ResourceConfigParser.parse(folderPath, resConfigPath);
        mTrackRes = arResource;
        mResConfigs = resources;
        if (mARMessageHandler != null) {
            mARMessageHandler.setResConfigs(mResConfigs);
        } else {
            Log.e("bdar-face", "ARMessageHandler is null");
        }
        StatusReporter.report(40001, arResource);
        // Recorded before parseFaceJson and initAndEnableFace so that onDetected and onModelLoaded
        // see the new sticker.
        mCurrentSticker = folderPath;

        if (!TextUtils.isEmpty(folderPath)) {
            parseFaceJson(folderPath);
        }
        notifyResourceParsed(edpPath);
        initAndEnableFace();
    }

    /**
     * Reads the face JSON inside the unzipped folder and refreshes the three need flags; a
     * mainTriggers value replaces the whole trigger list with that single string, and without that
     * key the list is left as it was.
     */
    private void parseFaceJson(String unzipPath) {
        File file = new File(unzipPath);
        if (file.exists() && file.isDirectory()) {
            File jsonFile = new File(ARFileUtils.getFaceJsonPath(unzipPath));
            String jsonStr = FileUtils.readFileText(jsonFile);
            if (!TextUtils.isEmpty(jsonStr)) {
                mNeedHeadPose = getNeedHeadPoseFromJson(jsonStr);
                mNeedSkeleton = getNeedSkeletonFromJson(jsonStr);
                mNeedTriggers = getNeedTriggersFromJson(jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("mainTriggers")) {
                        mTriggers.clear();
                        mTriggers.add(jsonObject
                                .getString("mainTriggers"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The state machine is set to DESTROY before it is destroyed, after the handler is detached so
     * that no queued message reaches this object.
     */
    @Override
    public void release() {
        super.release();
        releaseHandler();
        FaceStateMachine.setAppState(FaceStateMachine.STATE.DESTROY);
        FaceStateMachine.destroy();
    }


    @Override
    public void releaseForSwitchCase() {
        super.releaseForSwitchCase();
        FaceAlgoManager.getInstance().release();
        ARResourceRelease.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        FaceStateMachine.setAppState(FaceStateMachine.STATE.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FaceStateMachine.setAppState(FaceStateMachine.STATE.RESUME);
    }

    private void releaseHandler() {
        // Removes every pending message and clears the weak reference, so a message already in
        // flight finds no FaceAr and does nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.detach();
            mHandler = null;
        }
        // Also detaches the state machine from the handler, so it has no handler left to post to.
        FaceStateMachine.getInstance().setMainThreadHandler(null);
    }

    /**
     * 携带素材加载人脸识别
     */
    @Override
    public void onDetected(FrameInfo frameInfo) {
        super.onDetected(frameInfo);

        // Only the first detector result is used, and only when it is a FaceResult with a model;
        // everything else ends the frame without touching the blender.
        if (frameInfo == null || frameInfo.getDetectorResults() == null
                || frameInfo.getDetectorResults().size() < 1) {
            return;
        }
        DetectResult detectResult = frameInfo.getDetectorResults().get(0);
        if (detectResult == null || !(detectResult instanceof FaceResult)) {
            return;
        }
        FaceResult faceResult = (FaceResult) detectResult;

        FaceResultModel faceResultModel = faceResult.getFaceResultModel();
        if (faceResultModel == null) {
            return;
        }
        mARController.onFaceResult(faceResultModel);
        if (faceResultModel.getFaceAlgoData() != null && faceResultModel.getFaceAlgoData().getFaceFrame() != null) {
            // 对算法结果进行统计
            FaceAlgoData faceAlgoData = faceResultModel.getFaceAlgoData();
            FaceFrame faceFrame = faceAlgoData.getFaceFrame();
            // Only the most recent trigger set (the last list entry) is checked; each trigger
            // whose text is contained in currentTrigger is fired to the controller and counted.
            // For example, with currentTrigger "A,B", a detected "A" fires and "C" is skipped.
            if (faceFrame.getTriggersList() != null && faceFrame.getTriggersList().size() > 0) {
                List<String[]> triggers = faceAlgoData.getFaceFrame().getTriggersList();
                String[] trigger = triggers.get(triggers.size() - 1);
                if (trigger != null && trigger.length > 0) {
                    int count = trigger.length;
                    for (int i = 0; i < count; i++) {
                        String faceTrigger = trigger[i];
                        //根据当前表情识别结果判断是否进行数据统计
                        if (currentTrigger == null || !currentTrigger.contains(faceTrigger)) {
                            continue;
                        }
                        mARController.onTriggerFired(faceTrigger);
                        StatisticApi.onEvent("event_face_expression");
                    }
                }
            }

            // The first tracked point array counts as the main face; a non-empty array with a
            // sticker loaded means the mask is on.
            if (faceFrame.getTrackedPointsList() != null && faceFrame.getTrackedPointsList().size() > 0) {
                List<FAUPoint2D[]> faUPoint2DList = faceAlgoData.getFaceFrame().getTrackedPointsList();
                FAUPoint2D[] mainWhole = faUPoint2DList.get(0);
                if (!TextUtils.isEmpty(mCurrentSticker) && (mainWhole.length > 0)) {
                    // Fires only on a change: on the first tracked frame, or when the sticker
                    // differs from the one already reported.
                    if (!trackSuccess || !mCurrentSticker.equals(mDetectedSticker)) {
                        trackSuccess = true;
                        mDetectedSticker = mCurrentSticker;
                        StatisticApi.onEvent("event_face_masks_on");
                    }
                } else {
                    trackSuccess = false;
                    mDetectedSticker = "";
                }
            } else {
                // With no tracked points, the state is only reset while a sticker is loaded and
                // tracking was on, so a later track fires the event again.
                if (!TextUtils.isEmpty(mCurrentSticker) && trackSuccess) {
                    trackSuccess = false;
                    mDetectedSticker = "";
                }
            }
        }
        //起薄脸模式，传入算法识别到的轮廓点给动画
        if (USE_THIN_FACE_FILTER && faceResultModel.getFaceAlgoData() != null
                && faceResultModel.getFaceAlgoData().getFaceFrame() != null
                && faceResultModel.getFaceAlgoData().getFaceFrame().getTrackedPointsList() != null) {
            if (mARController.getBlender() != null) {
                List<FAUPoint2D[]> faUPoint2DList = faceResultModel.getFaceAlgoData().getFaceFrame().getTrackedPointsList();
                if (faUPoint2DList.size() >= 1) {
                    FAUPoint2D[] mPoints = faUPoint2DList.get(0);
                    // The highest index read below is 86, so at least 87 points are needed; with
                    // fewer points, or an empty list, nothing is sent to the blender for this
                    // frame.
                    if (mPoints.length >= 87) {
                        //21和43
                        mFaceliftLandmarks[0] = convertFacePoint(new PointF(faUPoint2DList.get(0)[21].getX(), faUPoint2DList.get(0)[21].getY()));//21;
                        mFaceliftLandmarks[1] = convertFacePoint(new PointF(faUPoint2DList.get(0)[43].getX(), faUPoint2DList.get(0)[43].getY()));//43;
                        //20和86
                        mFaceliftLandmarks[2] = convertFacePoint(new PointF(faUPoint2DList.get(0)[20].getX(), faUPoint2DList.get(0)[20].getY()));//20;
                        mFaceliftLandmarks[3] = convertFacePoint(new PointF(faUPoint2DList.get(0)[86].getX(), faUPoint2DList.get(0)[86].getY()));//86;
                        //29和28
                        mFaceliftLandmarks[4] = convertFacePoint(new PointF(faUPoint2DList.get(0)[29].getX(), faUPoint2DList.get(0)[29].getY()));//29;
                        mFaceliftLandmarks[5] = convertFacePoint(new PointF(faUPoint2DList.get(0)[28].getX(), faUPoint2DList.get(0)[28].getY()));//28;
                        //67和64
                        mFaceliftLandmarks[6] = convertFacePoint(new PointF(faUPoint2DList.get(0)[67].getX(), faUPoint2DList.get(0)[67].getY()));//67;
                        mFaceliftLandmarks[7] = convertFacePoint(new PointF(faUPoint2DList.get(0)[64].getX(), faUPoint2DList.get(0)[64].getY()));//64;
                        //44和42
                        mFaceliftLandmarks[8] = convertFacePoint(new PointF(faUPoint2DList.get(0)[44].getX(), faUPoint2DList.get(0)[44].getY()));//44;
                        mFaceliftLandmarks[9] = convertFacePoint(new PointF(faUPoint2DList.get(0)[42].getX(), faUPoint2DList.get(0)[42].getY()));//42;
                        //48和46
                        mFaceliftLandmarks[10] = convertFacePoint(new PointF(faUPoint2DList.get(0)[48].getX(), faUPoint2DList.get(0)[48].getY()));//48;
                        mFaceliftLandmarks[11] = convertFacePoint(new PointF(faUPoint2DList.get(0)[46].getX(), faUPoint2DList.get(0)[46].getY()));//46;
                        //30和34
                        mFaceliftLandmarks[12] = convertFacePoint(new PointF(faUPoint2DList.get(0)[30].getX(), faUPoint2DList.get(0)[30].getY()));//30;
                        mFaceliftLandmarks[13] = convertFacePoint(new PointF(faUPoint2DList.get(0)[34].getX(), faUPoint2DList.get(0)[34].getY()));//34;
                        //32和36
                        mFaceliftLandmarks[14] = convertFacePoint(new PointF(faUPoint2DList.get(0)[32].getX(), faUPoint2DList.get(0)[32].getY()));//32;
                        mFaceliftLandmarks[15] = convertFacePoint(new PointF(faUPoint2DList.get(0)[36].getX(), faUPoint2DList.get(0)[36].getY()));//36;
                        if (mARController.getBlender() != null) {
                            mARController.getBlender().setFaceliftLandmarks(mFaceliftLandmarks);
                        }
                    }
                }
            }
        } else {
            if (mARController.getBlender() != null) {
                mARController.getBlender().setFaceliftLandmarks((PointF[]) null);
            }
        }
    }

    /**
     * Enables detection without a sticker package, reports loading finished as unsuccessful with
     * no triggers, and turns all three animation modes off.
     */
    public void openFaceWithNoSticker() {
        initAndEnableFace();
        if (mARController != null) {
            mARController.onFaceLoadingFinished(false, null);
        }
        FaceAlgoManager.getInstance().setAnimateMode(false, false, false);
    }

    /**
     * Registered in the constructor and again in switchCase after the engine is rebuilt;
     * afterCreate shows the new scene, activates it, and applies the same orientation and mirror
     * values that switchCamera uses.
     */
    private void setEngineCreateCaseCallBack() {
        ARPEngine.getInstance().registerCaseProcess(new ARPEngine.CaseCallback() {
            @Override
            public void beforeCreate() {
            }

            @Override
            public void afterCreate() {
                ARPEngine.getInstance().onAppear();
                ARPEngine.getInstance().onFaceStatusChanged(0);
                ARPEngine.getInstance().getCurrentScene().setActive(true);

                if (mARController != null) {
                    if (mARController.getIsFrontCamera()) {
                        ARPEngine.getInstance().setFaceVideoOrientation(2);
                        ARPEngine.getInstance().setFaceVideoNeedMirror(1);
                    } else {
                        ARPEngine.getInstance().setFaceVideoOrientation(1);
                        ARPEngine.getInstance().setFaceVideoNeedMirror(0);
                    }
                }
            }
        });
    }

    /**
     * Runs on the main looper and holds FaceAr only weakly, so a queued message neither keeps the
     * engine alive nor acts on it after release.
     */
    public static class FaceUIHandler extends Handler {
        private WeakReference<FaceAr> mFaceArRef;

        public FaceUIHandler(FaceAr looper) {
            super(Looper.getMainLooper());
            mFaceArRef = new WeakReference<FaceAr>(looper);
        }

        public void detach() {
            if (mFaceArRef != null) {
                mFaceArRef.clear();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            final FaceAr ar = mFaceArRef.get();
            // UI控件未被回收并且未释放果冻渲染资源
            if (ar != null && ar.mARController != null) {

                // Messages 911 to 918 come in pairs that turn one enableMdl mode on (odd code) and
                // off (even code): modes 1, 2, -1 and 0; the on messages for modes 1, 2 and 0 also
                // pass the message bundle. Message 919 finishes model loading.
                switch (msg.what) {
                    case 911:
                        ar.mARController.enableMdl(true, 1, msg.getData());
                        break;
                    case 912:
                        ar.mARController.enableMdl(false, 1);
                        break;
                    case 913:
                        ar.mARController.enableMdl(true, 2, msg.getData());

                        break;
                    case 914:
                        ar.mARController.enableMdl(false, 2);
                        break;
                    case 915:
                        ar.mARController.enableMdl(true, -1);
                        break;
                    case 916:
                        ar.mARController.enableMdl(false, -1);
                        break;
                    case 917:
                        ar.mARController.enableMdl(true, 0,
                                msg.getData());
                        break;
                    case 918:
                        ar.mARController.enableMdl(false, 0);
                        break;
                    case 919:
                        ar.onModelLoaded();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // 是否执行动画
    private void onModelLoaded() {
        // Without a sticker, all animation inputs are disabled whatever the face JSON said.
        if (TextUtils.isEmpty(mCurrentSticker)) {
            mNeedHeadPose = false;
            mNeedSkeleton = false;
            mNeedTriggers = false;
        }
        FaceAlgoManager.getInstance().setAnimateMode(mNeedHeadPose, mNeedSkeleton, mNeedTriggers);
        // currentTrigger takes the last trigger so that onDetected can filter expression events;
        // an empty list keeps the previous value.
        if (mTriggers != null && mTriggers.size() > 0) {
            currentTrigger = mTriggers.get(mTriggers.size() - 1);
        }
        mARController.onFaceLoadingFinished(true, mTriggers);
        StatusReporter.report(1817, "model loaded!");
    }

    @Override
    public void switchCamera(boolean isFrontCamera) {
        super.switchCamera(isFrontCamera);
        ARPEngine.getInstance().setIsFrontCamera(isFrontCamera);
        // Orientation and mirror are applied on the GL thread: 2 with mirror 1 for the front
        // camera, 1 with mirror 0 for the back.
        if (isFrontCamera) {
            ARPEngine.getInstance().executeOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ARPEngine.getInstance().setFaceVideoOrientation(2);
                    ARPEngine.getInstance().setFaceVideoNeedMirror(1);
                }
            });
        } else {
            ARPEngine.getInstance().executeOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ARPEngine.getInstance().setFaceVideoOrientation(1);
                    ARPEngine.getInstance().setFaceVideoNeedMirror(0);
                }
            });
        }
    }

    // 切换子素材
    public void switchCase(String resPath) {
        //清空之前缓存的trigger
        if (mTriggers != null) {
            mTriggers.clear();
        }
        if (!TextUtils.isEmpty(resPath)) {
            parseFaceJson(resPath);
        }
        // The engine is rebuilt and the blender reset before the case callback is registered
        // again, so the new scene's afterCreate applies the camera settings.
        releaseAndInitEngine();
        if (mARController != null) {
            mARController.getBlender().reset();
        }
        setEngineCreateCaseCallBack();
        String repaceParam = resPath + File.separator + "ar";
        // The scene needs the preview size, passed height first and then width; if either is zero
        // the switch stops after the engine rebuild and mCurrentSticker keeps its old value.
        if (mPreviewHeight != 0 && mPreviewWidth != 0) {
            ARPEngine.getInstance().createSceneAppWithViewPortSize(repaceParam, null, mPreviewHeight, mPreviewWidth, mApplicationContext.getResources().getDisplayMetrics().density);
        } else {
            ARLog.e("face createCase failed, preview h=" + mPreviewHeight + ", preview w=" + mPreviewWidth);
            return;
        }

        // An empty path is stored as an empty string, which onModelLoaded and onDetected treat as
        // no sticker.
        mCurrentSticker = TextUtils.isEmpty(resPath) ? "" : resPath;
        if (!TextUtils.isEmpty(resPath)) {
            setupCaseFilter(resPath);
        }
    }


}
