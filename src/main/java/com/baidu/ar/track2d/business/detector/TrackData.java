/*
 * Per-frame result that TrackEngine.trackFrame builds and DetectorListener.onDetected delivers.
 * found and tracking are both set from the same native result code. changed, stable and acquired
 * come from StateTracker. The object has only plain setters and getters.
 */
package com.baidu.ar.track2d.business.detector;

public class TrackData {

    private boolean found;

    /**
     * This is one of the engine's ring pose arrays, so its contents are overwritten when the ring
     * comes round again, cacheSize frames later.
     */
    private float[] pose;

    private boolean tracking;

    private boolean changed;

    /**
     * NaN when the frame was not tracked; otherwise the pose translation length scaled by 500 over
     * the target diagonal.
     */
    private float distance;

    /**
     * Time spent in the native tracking call alone, in milliseconds.
     */
    private long costMillis;

    private long timestamp;

    private boolean stable;

    private boolean acquired;

    /**
     * -1 when the engine had no filter.
     */
    private int filterState;

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setFilterState(int filterState) {
        this.filterState = filterState;
    }

    public void setCostMillis(long costMillis) {
        this.costMillis = costMillis;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setPose(float[] pose) {
        this.pose = pose;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public boolean isStable() {
        return stable;
    }

    public void setAcquired(boolean justAcquired) {
        this.acquired = justAcquired;
    }

    public boolean isAcquired() {
        return acquired;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public float[] getPose() {
        return pose;
    }

    public boolean isTracking() {
        return tracking;
    }

    public float getDistance() {
        return distance;
    }

    public long getCostMillis() {
        return costMillis;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFilterState() {
        return filterState;
    }

}
