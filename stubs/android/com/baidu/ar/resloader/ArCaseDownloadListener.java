// Stand-in for the Baidu AR SDK's ArCaseDownloadListener (outside SDK).
package com.baidu.ar.resloader;

public interface ArCaseDownloadListener {
    void onProgress(String arKey, int progress);

    void onFinish(String arKey, boolean success, String casePath);
}
