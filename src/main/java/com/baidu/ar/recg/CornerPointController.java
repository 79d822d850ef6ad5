/*
 * Loads the ImgRecognition native library and creates one client on first request. release frees
 * the native side through the static call and clears the field, so the next request builds a new
 * client.
 */
package com.baidu.ar.recg;

public class CornerPointController {
    private ImgRecognitionClient mImgRecognitionClient;

    public ImgRecognitionClient getImgRecognitionClient() {
        if (mImgRecognitionClient == null) {
            System.loadLibrary("ImgRecognition");
            mImgRecognitionClient = new ImgRecognitionClient();
        }
        return mImgRecognitionClient;
    }

    public void release() {
        if (mImgRecognitionClient != null) {
            ImgRecognitionClient.release();
            mImgRecognitionClient = null;
        }
    }
}
