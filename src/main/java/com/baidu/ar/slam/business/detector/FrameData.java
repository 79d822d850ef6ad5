/*
 * Pairs one camera frame's pixel buffer with its timestamp, so that both travel together through
 * the controller's queue to the native tracker.
 */
package com.baidu.ar.slam.business.detector;

import java.nio.ByteBuffer;

public class FrameData {
    //原始帧数据
    private ByteBuffer buffer;

    private long timestamp;

    public FrameData(ByteBuffer buffer, long timestamp) {
        this.buffer = buffer;
        this.timestamp = timestamp;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
