package com.baidu.ar.core.detector;

/**
 * Define parameters of detection.
 * <p/>
 */
public abstract class DetectParams {

  /* timestamp of detection parameters. */
  private long mTimestamp;

  /**
   * Get timestamp of detection parameters.
   *
   * @return timestamp of detection parameters.
   */
  public long getTimestamp() {
    return mTimestamp;
  }

  /**
   * Set timestamp of detection parameters.
   *
   * @param timestamp timestamp of detection parameters.
   */
  public void setTimestamp(long timestamp) {
    // The value is stored as given. FrameDetector copies it onto each PixelFrame it builds.
    mTimestamp = timestamp;
  }
}
