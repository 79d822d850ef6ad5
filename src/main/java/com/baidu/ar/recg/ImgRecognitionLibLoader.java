/*
 * Declares libImgRecognition.so as required for the resource loader. Availability is tested by
 * calling the native init with null, and any Throwable, such as a link error, means unavailable.
 */
package com.baidu.ar.recg;

import com.baidu.ar.resloader.LibLoader;

public class ImgRecognitionLibLoader implements LibLoader {

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public String getLibName() {
        return "libImgRecognition.so";
    }

    @Override
    public boolean checkAvailable() {
        try {
            ImgRecognitionClient.init(null);
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

}
