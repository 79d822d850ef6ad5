/*
 * Downloads a zipped AR case over HTTP, checks it against the expected MD5 and unpacks it into the
 * folder it was saved to, reporting the outcome as one boolean. A single shared instance is
 * created lazily under a class lock and can be dropped, so the next call builds a new one.
 * faceDownloadResource runs the steps in order: removal of stale zips when needed, then download,
 * hash check through getMD5, then unzip. checkMD5 uses the same hash routine to test a zip that is
 * already present.
 */
package com.baidu.eduai.faststore.preview.ar;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.ar.util.FileUtils;
import com.baidu.ar.util.HttpUtils;
import com.baidu.ar.util.ZipUtils;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Ar资源下载校验管理类
 */
public class ArFaceDownloadManager {
    private static volatile ArFaceDownloadManager sInstance = null;

    public static ArFaceDownloadManager getInstance(){
        if (sInstance == null) {
            synchronized (ArFaceDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ArFaceDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 释放单例
     */
    public static void releaseInstance() {
        // Clearing under the same lock that guards creation means the next getInstance call
        // constructs a fresh instance.
        synchronized (ArFaceDownloadManager.class) {
            sInstance = null;
        }
    }

    /**
     * ar资源下载
     * @param res
     * @param localCaseRootPath
     * @return
     */
    public boolean faceDownloadResource(ArFaceCaseResInfo res, String localCaseRootPath){
        // A false check result treats any zip already in the root folder as stale and deletes it
        // before downloading.
        if(!res.getCheckMd5Result()) {
            checkFile(localCaseRootPath);
        }
        //判断下载的资源文件包名
        String caseName = res.getResUrl().substring(res.getResUrl().lastIndexOf("/"));
        //创建保存资源文件
        File file = createFile(localCaseRootPath, caseName);
        //下载资源
        FileUtils.deleteFileIfExist(file);
        // The name keeps its leading slash, so a URL ending in "/face.zip" with root "/sd/ar"
        // saves to "/sd/ar/face.zip". A URL with no slash makes substring(-1) throw.
        boolean ret = HttpUtils.downloadFile(res.getResUrl(), file);
        if (ret) {
            try {
                //下载完成校验MD5
                String loadFileMD5 = getMD5(file);
                // An empty or different hash fails the download and the file is deleted. If getMD5
                // throws, the catch below also yields false.
                ret = !TextUtils.isEmpty(loadFileMD5) && loadFileMD5.equals(res.resMD5);
                if (!ret) {
                    FileUtils.deleteFileIfExist(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        //解压文件
        if (ret) {
            // Extracts into the root folder itself, since the zip was saved directly under it; the
            // result is true only if download, hash and unzip all succeed.
            ret = unzipCase(file.getParentFile(), file);
            if (!ret) {
                Log.e("facear", "handleDownloadResource unzip failed");
            }
        }
        return ret;
    }

    private static File createFile(String localCaseRootPath, String caseName) {
        File root = new File(localCaseRootPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        String filePath = localCaseRootPath + caseName;
        File file = new File(filePath);
        return file;
    }

    private static boolean unzipCase(File dstFolder, File zipFilePath) {
        boolean ret = ZipUtils.unzip(zipFilePath, dstFolder);
        if (!ret) {
            Log.e("facear", "handleDownloadResource unzip failed");
        }
        return ret;
    }

    /*
   检查路径下是否存在zip包,如果是,则校验其md5值是否和服务端的md5值相等，不相等则证明只下载了一部分
     */
    public boolean checkMD5(String updataSource_Download_Path, ArFaceCaseResInfo res) {
        // Defaults to true, so a missing folder or a folder with no zip counts as matching. With
        // several zips, only the last one examined decides the result.
        boolean isEquals = true;

        File fileUpdate = new File(updataSource_Download_Path);// 检测zip文件
        if (fileUpdate.exists() && fileUpdate.isDirectory()) {
            File[] files = fileUpdate.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith("zip")) {
                    isEquals = res.getResMD5().equals(getMD5(files[i]));
                }
            }
        }
        return isEquals;
    }

    /**
     * Deletes only entries directly under the folder whose names end in "zip"; extracted files and
     * subfolders stay.
     */
    private void checkFile(String updataSource_Download_Path) {
        File fileUpdate = new File(updataSource_Download_Path);// 删除zip文件
        if (fileUpdate.exists()) {
            File[] files = fileUpdate.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith("zip")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Streams the file in 1 KB chunks into an MD5 digest. A non-file argument or any read error is
     * rethrown unchecked, so callers must expect RuntimeException.
     */
    private String getMD5(File file) {
        if (!file.isFile()) {
            throw new RuntimeException(file.getName() + "is not a file!");
        } else {
            byte[] buffer = new byte[1024];

            MessageDigest digest;
            try {
                FileInputStream in = new FileInputStream(file);
                Throwable primaryError = null;

                try {
                    digest = MessageDigest.getInstance("MD5");

                    int len;
                    while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                } catch (Throwable t) {
                    // Records the first failure so that a later close error is attached to it as
                    // suppressed instead of replacing it.
                    primaryError = t;
                    throw t;
                } finally {
                    if (in != null) {
                        if (primaryError != null) {
                            try {
                                in.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            in.close();
                        }
                    }

                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest
            // starting with byte 0x0a gives 31 hex digits, and the loop below prepends one "0" to
            // reach 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            StringBuilder md5Str = new StringBuilder(bigInt.toString(16));

            // 补齐前导0到32位
            while (md5Str.length() < 32) {
                md5Str.insert(0, "0");
            }

            return md5Str.toString();
        }
    }

}
