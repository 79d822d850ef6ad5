/*
 * Copies an asset directory to external storage on a background thread and reports success or
 * failure on the main thread through a callback. The manager builds one copier from the given
 * context when it is created, and each request runs on a new AsyncTask.
 */
package com.baidu.eduai.faststore.preview.ar.copy;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class ARSourceCopyManager {

    private AssetsCopyToSdcard mAssetsCopyToSdcard;

    public ARSourceCopyManager(Context context) {
        mAssetsCopyToSdcard = new AssetsCopyToSdcard(context);
    }

    public void copyArResource(final String assetPath, final String sdcardPath,
            final boolean override, final AssetCopyCallBack copyCallBack) {
        AsyncTask<Void, Void, Boolean> bgTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                //如果已存在，且不需要重写则直接返回
                if (!override) {
                    File f = new File(sdcardPath);
                    // Only an existing directory counts as already copied; a plain file at that
                    // path still goes on to a copy.
                    if (f.isDirectory()) {
                        return true;
                    }
                }

                boolean success = mAssetsCopyToSdcard.assetToSD(assetPath, sdcardPath);
                return success;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // onPostExecute runs on the main thread, so the callback may update views;
                // copyCallBack must not be null.
                copyCallBack.onResult(aBoolean);
            }
        };
        bgTask.execute();
    }

    public interface AssetCopyCallBack {
        public void onResult(boolean result);
    }

}
