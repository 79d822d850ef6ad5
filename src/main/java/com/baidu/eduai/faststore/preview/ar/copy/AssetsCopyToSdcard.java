package com.baidu.eduai.faststore.preview.ar.copy;

import android.content.Context;
import android.content.res.AssetManager;

import com.baidu.eduai.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an asset folder, with everything under it, to a folder on the storage.
 */
public class AssetsCopyToSdcard {

    private AssetManager mAssetManager;

    public AssetsCopyToSdcard(Context context) {
        mAssetManager = context.getAssets();
    }

    /**
     * Copies assetPath (a folder or a file) to sdcardPath; existing files are overwritten.
     *
     * @return true when everything was copied
     */
    public boolean assetToSD(String assetPath, String sdcardPath) {
        try {
            String[] children = mAssetManager.list(assetPath);
            if (children == null || children.length == 0) {
                copyFile(assetPath, new File(sdcardPath));
                return true;
            }
            File dir = new File(sdcardPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            for (String child : children) {
                if (!assetToSD(assetPath + "/" + child, new File(dir, child).getAbsolutePath())) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e("---->>>AssetsCopyToSdcard " + assetPath + " failed: " + e.getMessage());
            return false;
        }
    }

    private void copyFile(String assetPath, File target) throws IOException {
        // Some asset managers (Robolectric's) list nested files as relative paths, not folders,
        // so the file's folder is made here.
        target.getParentFile().mkdirs();
        InputStream in = mAssetManager.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
