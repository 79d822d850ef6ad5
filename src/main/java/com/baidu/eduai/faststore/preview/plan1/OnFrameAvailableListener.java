package com.baidu.eduai.faststore.preview.plan1;

public interface OnFrameAvailableListener {
    void onFrameAvailable(ImageFrame frame);
}
