/*
 * Pairs one frame's pixel buffer with its timestamp. Track2DDetector builds one per frame,
 * TrackEngine passes the buffer to arTracking, and the timestamp is copied into the TrackData.
 */
package com.baidu.ar.track2d.business.detector;

import java.nio.ByteBuffer;

public class FrameData {

    private ByteBuffer data;

    private long timestamp;

    public FrameData(ByteBuffer data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public ByteBuffer getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
