package com.baidu.eduai.faststore.preview.plan1.camera;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ICameraControl {
    int FLASH_MODE_OFF = 0;
    int FLASH_MODE_TORCH = 4;

    @IntDef({FLASH_MODE_OFF, FLASH_MODE_TORCH})
    @Retention(RetentionPolicy.SOURCE)
    @interface FlashMode {
    }

    interface ICaptureStateCallback {
        void onCaptureCompleted();
    }
}
