/*
 * Prepares AR preview: it registers resources and credentials with the AR SDK, makes sure the AR
 * assets are copied to external storage, and loads the face case list from a bundled JSON config
 * on a background task. arInit must run first, because it stores the application context that
 * permission checks, file checks and asset reading all use. Storage readiness is tracked in two
 * places. One is a persisted preference flag, which is re-verified against real files on each
 * start. The other is the in-memory state field, which is broadcast through EventBus when copying
 * ends. The loaded case list is cached in the singleton and handed to callbacks.
 */
package com.baidu.eduai.faststore.preview.ar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.baidu.ar.bean.DuMixARConfig;
import com.baidu.ar.util.ARSDKInfo;
import com.baidu.ar.util.HttpUtils;
import com.baidu.ar.util.Res;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.preview.ar.copy.ARSourceCopyManager;
import com.baidu.eduai.faststore.preview.model.ArCaseLocalInfo;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;
import com.baidu.eduai.faststore.preview.task.AsyncTaskManager;
import com.baidu.eduai.faststore.preview.task.YAsyncTask;
import com.baidu.eduai.faststore.utils.FFileUtil;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.logger.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArResourceInit {
    private static ArResourceInit sInstance = null;

    private Context mContext;

    // 0:未初始化 1:初始化中 2:初始化成功
    private volatile int mIfArResInitState = 0;

    /**
     * Holds the result of the last finished load. It is null until a load finishes, and stays null
     * if that load fails, so getFaceCaseList then loads again.
     */
    private List<ArFaceCaseResInfo> mFaceCaseList;

    public static ArResourceInit getInstance() {
        if (sInstance == null) {
            synchronized (ArResourceInit.class) {
                if (sInstance == null) {
                    sInstance = new ArResourceInit();
                }
            }
        }
        return sInstance;
    }

    /**
     * The context is stored before the later steps, because they read mContext. The asset copy
     * starts only when resources are not already confirmed ready.
     */
    public void arInit(Context context) {
        //保存app的上下文
        mContext = context.getApplicationContext();
        //初始化ar key信息
        initArKey();
        //初始化本地ar资源
        if (!checkArResReady()) {
            initArLocalSdResource(context);
        }
        //初始化人脸素材配置
        initFaceMenuConfig();
    }

    /**
     * 初始化key
     */
    private void initArKey() {
        // Registers the app's resources with the SDK's Res helper, which loadLocalCaseConfig later
        // uses to turn thumbnail names into drawable ids.
        Res.addResource(mContext);
        DuMixARConfig.setAppId("YOUR_APP_ID");
        DuMixARConfig.setAPIKey("YOUR_API_KEY");
        DuMixARConfig.setSecretKey("");
    }


    /**
     * 检查ar资源是否准备完毕
     * @return
     */
    public boolean checkArResReady(){
        boolean result = false;
        // The saved flag alone is not trusted. The files are checked again, and a failed check
        // clears the flag so the next arInit copies the assets again.
        if (FastStorePrefUtils.getArResourceReadyState()) {
            if (checkArLocalConfigFile()) {
                Logger.i("---->>>ArResourceInit checkArResReady result " + true);
                return true;
            } else {
                FastStorePrefUtils.saveArResourceReadyState(false);
            }
        }
        Logger.i("---->>>ArResourceInit checkArResReady result " + false);
        return result;
    }

    /**
     * Passes only if the copied config file exists, both storage permissions are granted, and both
     * beauty files exist at their SDK paths. A missing beauty file is copied from its local
     * counterpart; a missing source or a failed copy returns false, and so does any exception.
     */
    private boolean checkArLocalConfigFile(){
        boolean result = false;
        try {
            File checkF0 = new File(ArConfig.AR_SOURCE_ROOT_PATH + "ar_case_local_res_conf");
            if (checkF0.exists()) {
                // check permission
                boolean rsd = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                boolean wsd = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if(wsd && rsd) {
                    File checkF00 = new File(ArConfig.AR_SOURCE_SDK_BEAUTY_DIR_CHECK_PATH_0);
                    if(!checkF00.exists()){
                        Logger.i("---->>>ArResourceInit checkArLocalConfigFile 0:" + checkF00.getAbsolutePath());
                        // mkdirs also creates missing parents, so the copies below have a target
                        // folder.
                        checkF00.mkdirs();
                    }

                    File checkF1 = new File(ArConfig.AR_SOURCE_SDK_BEAUTY_FILE_CHECK_PATH_1);
                    if(!checkF1.exists()){
                        Logger.i("---->>>ArResourceInit checkArLocalConfigFile 1:" + checkF1.getAbsolutePath());
                        File checkF11 = new File(ArConfig.AR_SOURCE_LOCAL_BEAUTY_FILE_CHECK_PATH_1);
                        if (!checkF11.exists()) {
                            Logger.i("---->>>ArResourceInit checkArLocalConfigFile 11:" + checkF11.getAbsolutePath());
                            return result;
                        }else{
                            boolean resu = FFileUtil.copyFile(checkF11, checkF1.getAbsolutePath());

                            if(!resu){
                                Logger.i("---->>>ArResourceInit checkArLocalConfigFile 111:" + checkF11.getAbsolutePath());
                                return result;
                            }
                        }
                    }

                    File checkF2 = new File(ArConfig.AR_SOURCE_SDK_BEAUTY_FILE_CHECK_PATH_2);
                    if(!checkF2.exists()){
                        Logger.i("---->>>ArResourceInit checkArLocalConfigFile 2:" + checkF2.getAbsolutePath());
                        File checkF22 = new File(ArConfig.AR_SOURCE_LOCAL_BEAUTY_FILE_CHECK_PATH_2);
                        if (!checkF22.exists()) {
                            Logger.i("---->>>ArResourceInit checkArLocalConfigFile 22:" + checkF22.getAbsolutePath());
                            return result;
                        }else{
                            boolean resu = FFileUtil.copyFile(checkF22, checkF2.getAbsolutePath());

                            if(!resu){
                                Logger.i("---->>>ArResourceInit checkArLocalConfigFile 333:" + checkF22.getAbsolutePath());
                                return result;
                            }
                        }
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 初始化AR SD资源
     */
    public void initArLocalSdResource(Context context) {
        //检查存储权限
        boolean rsd = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        boolean wsd = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Without both permissions nothing changes: the state keeps its value and no event is
        // posted, so listeners get nothing from this call.
        if(!wsd || !rsd){
            Logger.i("---->>>ArResourceInit initArLocalSdResource 000 not permission:");
            return;
        }

        // Marks copying as in progress before any directory work, so getIfArResInitState reports 1
        // while the asynchronous copy runs.
        mIfArResInitState = 1;
        //创建ar本地目录
        File file1 = new File(ArConfig.ECLOUD_CACHE_PATH);
        if(!file1.exists()){
            Logger.i("---->>>ArResourceInit initArLocalSdResource 111:" + file1.getAbsolutePath());
            // mkdir creates only the last path segment, so the parent must already exist.
            file1.mkdir();
        }

        File file4 = new File(ArConfig.ECLOUD_RES_PATH);
        if(!file4.exists()){
            Logger.i("---->>>ArResourceInit initArLocalSdResource 222:" + file4.getAbsolutePath());
            file4.mkdir();
        }

        ARSourceCopyManager arSourceCopyManager = new ARSourceCopyManager(context);
        // Copies the "arsource" asset folder into the AR root. Readiness is decided only in the
        // callback, once the copy reports back.
        arSourceCopyManager.copyArResource("arsource", ArConfig.AR_SOURCE_ROOT_PATH, true, new ARSourceCopyManager.AssetCopyCallBack() {
            @Override
            public void onResult(boolean result) {
                Logger.i("---->>>ArResourceInit initArLocalSdResource result:" + result);
                // Success needs both the copy result and a passing file check. Only then is state
                // 2 reached and the flag persisted; otherwise the state returns to 0, so a later
                // arInit tries again.
                if (result && checkArLocalConfigFile()) {
                    mIfArResInitState = 2;
                    Logger.i("---->>>ArResourceInit initArLocalSdResource res ready");
                    FastStorePrefUtils.saveArResourceReadyState(true);
                } else {
                    mIfArResInitState = 0;
                }

                // The event is posted on success and failure alike, carrying 2 or 0.
                Event.ArLocalResourceInitedEvent event = new Event.ArLocalResourceInitedEvent();
                event.arInitState = mIfArResInitState;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 获取ar 本地资源初始化状态
     * @return
     */
    public int getIfArResInitState(){
        // Read without locking; the volatile field shows the latest of 0, 1 or 2 written by
        // initArLocalSdResource.
        return mIfArResInitState;
    }

    /**
     * 初始化人脸识别菜单配置信息
     */
    private void initFaceMenuConfig(){
        // Preloads the case list at startup so getFaceCaseList can answer from the cache. This
        // preload reports nothing on start.
        ArResourceInit.ArResourceLoadTask arResourceLoadTask = new ArResourceInit.ArResourceLoadTask();
        arResourceLoadTask.setLoadCallback(new IArResourceLoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinished(List<ArFaceCaseResInfo> resList) {
                mFaceCaseList = resList;
            }
        });
        AsyncTaskManager.doIo(arResourceLoadTask);
    }

    /**
     * 获取人脸识别case列表
     * @param callback
     */
    public void getFaceCaseList(final IArResourceLoadCallback callback){
        // With no cached list, a new load starts and the callback runs when it ends. With a cached
        // list, onFinished runs at once on the caller's thread. Two calls made before the first
        // load ends start two loads.
        if (mFaceCaseList == null) {
            ArResourceInit.ArResourceLoadTask arResourceLoadTask = new ArResourceInit.ArResourceLoadTask();
            arResourceLoadTask.setLoadCallback(new IArResourceLoadCallback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onFinished(List<ArFaceCaseResInfo> resList) {
                    // Caches even a null result, so a failed load is attempted again on the next
                    // call.
                    mFaceCaseList = resList;
                    if (callback != null) {
                        callback.onFinished(resList);
                    }
                }
            });
            AsyncTaskManager.doIo(arResourceLoadTask);
        } else {
            if (callback != null) {
                callback.onFinished(mFaceCaseList);
            }
        }
    }

    public interface IArResourceLoadCallback {

        void onStart();

        void onFinished(List<ArFaceCaseResInfo> resInfoList);
    }

    /**
     * ar资源配置加载AsyncTask任务类
     */
    public class ArResourceLoadTask extends YAsyncTask<Object, Object, Object> {

        /**
         * Receives onStart from the background step and onFinished with the loaded list, which may
         * be null.
         */
        private IArResourceLoadCallback mLoadCallback;

        public void setLoadCallback(IArResourceLoadCallback mLoadCallback) {
            this.mLoadCallback = mLoadCallback;
        }

        @Override
        protected List<ArFaceCaseResInfo> doInBackground(Object[] params) {
            // onStart fires from inside doInBackground, so it runs wherever this task runs its
            // background step, not when the task is queued.
            if (mLoadCallback != null) {
                mLoadCallback.onStart();
            }
            return loadLocalCaseConfig();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (mLoadCallback != null) {
                // Unchecked cast: the result is the list from loadLocalCaseConfig, or null.
                mLoadCallback.onFinished((List<ArFaceCaseResInfo>) o);
            }
        }


        /**
         * Reads the config bundled in assets, not the copy on storage, and parses it with Gson.
         * Each case gets resPath "case/" plus its id, so id "7" gives "case/7", and its thumbnail
         * is resolved from thumbLocalName. Returns null for a missing, empty or unreadable list.
         */
        private List<ArFaceCaseResInfo> loadLocalCaseConfig(){
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(mContext.getAssets().open("arsource/ar_case_local_res_conf"));
                Gson gson = new Gson();
                ArCaseLocalInfo arCaseInfo = gson.fromJson(isr, ArCaseLocalInfo.class);
                if (arCaseInfo != null && arCaseInfo.mArCaseList != null && !arCaseInfo.mArCaseList.isEmpty()) {
                    for (ArFaceCaseResInfo arFaceCase : arCaseInfo.mArCaseList) {
                        arFaceCase.setResPath("case/" + arFaceCase.id);
                        // Bundled cases are marked as checked, so faceDownloadResource will not
                        // purge existing zips for them.
                        arFaceCase.setCheckMd5Result(true);
                        arFaceCase.thumbnail = Res.drawableId(arFaceCase.thumbLocalName);
                    }
                    return arCaseInfo.mArCaseList;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        private List<ArFaceCaseResInfo> loadNetCaseConfig(){
            // Requests the remote face list for os_type 2 and the SDK's version code, then parses
            // the reply with parseFaceList.
            String postData = "os_type=2&sdk_version="+ ARSDKInfo.getVersionCode();
            String s = HttpUtils.post("http://duar.baidu.com/recommend/GetArFaceList", postData);
            return parseFaceList(s);
        }

        /**
         * Returns null for a null reply, an errorMsg other than "success", or malformed JSON,
         * including a missing errorMsg or data key. An empty data array yields an empty list.
         */
        public List<ArFaceCaseResInfo> parseFaceList(String result) {
            List<ArFaceCaseResInfo> facesList = new ArrayList<>();
            String errMsg = "";

            if (result == null) {
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);

                errMsg = jsonObject.getString("errorMsg");
                if (!errMsg.equals("success")){
                    return null;
                }

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray.length() > 0) {
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject faceObject = jsonArray.getJSONObject(i);
                        ArFaceCaseResInfo arFaceCaseResInfo = new ArFaceCaseResInfo();
                        // Each field is optional and is copied only when present; absent ones keep
                        // the object's defaults.
                        if (faceObject.has("id")) {
                            arFaceCaseResInfo.setId(faceObject.getString("id"));
                        }
                        if (faceObject.has("name")) {
                            arFaceCaseResInfo.setName(faceObject.getString("name"));
                        }
                        if (faceObject.has("resource_url")) {
                            arFaceCaseResInfo.setResUrl(faceObject.getString("resource_url"));
                        }
                        if (faceObject.has("resource_md5")) {
                            arFaceCaseResInfo.setResMD5(faceObject.getString("resource_md5"));
                            // Compares the server hash with any zip already under
                            // AR_SOURCE_FULL_PATH plus the id, which is true when no folder or zip
                            // exists. A false result makes faceDownloadResource delete zips in its
                            // root folder before downloading.
                            arFaceCaseResInfo.setCheckMd5Result(ArFaceDownloadManager.getInstance().checkMD5(ArConfig.AR_SOURCE_FULL_PATH + arFaceCaseResInfo.id, arFaceCaseResInfo));
                        }
                        if (faceObject.has("thumb_url")) {
                            arFaceCaseResInfo.setThumUrl(faceObject.getString("thumb_url"));
                        }
                        if (faceObject.has("ar_type")) {
                            arFaceCaseResInfo.setArType(faceObject.getInt("ar_type"));
                        }

                        arFaceCaseResInfo.setResPath("case/" + arFaceCaseResInfo.id);
                        facesList.add(arFaceCaseResInfo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return facesList;
        }


    }
}
