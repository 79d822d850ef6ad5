package com.baidu.ar.core.detector;

/**
 * Define interface of detector.
 * <p/>
 */
public interface IDetector {

    /**
     * Setup detector.
     *
     * @param source   source to provide data.
     * @param callback callback of detector.
     */
    void setup(DetectorSource source, DetectorCallback callback);

    /**
     * Release related resource of current detector.
     */
    void release();

    /**
     * Get name of current detector.
     *
     * @return name of current detector.
     */
    String getName();

    /**
     * Get whether callback of detection is asynchronous or not.
     *
     * @return true if callback is asynchronous, false otherwise.
     */
    boolean isAsyncCallback();

    /**
     * Detect according to passed params.
     *
     * @param detectParams params of detection.
     * @return true if detect successfully, false otherwise.
     */
    boolean detect(DetectParams detectParams);

    /**
     * Set param data for detector init.
     *
     * @param params params of detection.
     */
    public void setInitParam(Object params);
}
