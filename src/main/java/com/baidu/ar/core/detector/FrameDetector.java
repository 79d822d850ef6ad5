/*
 * Base for detectors that work on CPU pixel data. It reads a texture into a buffer, wraps that
 * buffer in a PixelFrame, and hands the frame to the subclass's detectFrame. setup must run first,
 * with a non-null source. It wraps the caller's callback, builds a PixelReader from mReadParams,
 * and then calls setupFrameDetector. A subclass must therefore set mReadParams before setup,
 * because detect also takes the pixel format and frame size from it. release frees the reader and
 * then calls releaseFrameDetector.
 */
package com.baidu.ar.core.detector;

import android.util.Log;

import com.baidu.ar.glreader.PixelFrame;
import com.baidu.ar.glreader.PixelReadParams;

import java.nio.ByteBuffer;

public abstract class FrameDetector implements IDetector {

    private static final String TAG = FrameDetector.class.getSimpleName();

    /* configuration of reader. */
    protected PixelReadParams mReadParams;
    /* callback of detector. */
    protected DetectorCallback mDetectorCallback;
    /**
     * Null until setup runs with a non-null source, and null again after release; detect checks it
     * to decide whether to do any work.
     */
    private PixelReader mPixelReader;
    /**
     * The caller's callback; mDetectorCallback forwards to it.
     */
    private DetectorCallback mCallback;

    @Override
    public boolean isAsyncCallback() {
        // Callbacks are reported as synchronous by default; a subclass may override this.
        return false;
    }

    @Override
    public final boolean detect(DetectParams detectParams) {
        boolean isSuccess = false;

        // Returns false without reading anything if setup has not run, if release has already run,
        // or if the params are not PixelDetectParams.
        if (mPixelReader != null && detectParams instanceof PixelDetectParams) {
            // read image buffer
            ByteBuffer buffer =
                mPixelReader.readPixelBuffer(((PixelDetectParams) detectParams).getTextureId());

            // create frame
            PixelFrame frame = new PixelFrame(mReadParams.getPixelFormat(), buffer,
                mReadParams.getFrameSize()
                .getWidth(),
                mReadParams.getFrameSize()
                .getHeight());
            // The timestamp and the front-camera flag are copied onto the frame so detectFrame can
            // see them alongside the pixels.
            frame.setTimestamp(detectParams.getTimestamp());
            frame.setFrontCamera(((PixelDetectParams) detectParams).isFrontCamera());

            // detect frame
            isSuccess = detectFrame(frame);
        }

        return isSuccess;
    }

    /**
     * Detect on a frame.
     *
     * @param frame data frame to detect.
     * @return true if detect successfully, false otherwise.
     */
    protected abstract boolean detectFrame(PixelFrame frame);

    @Override
    public final void release() {
        if (mPixelReader != null) {
            // Clearing the reader makes any later detect call return false until setup runs again.
            mPixelReader.release();
            mPixelReader = null;
        }

        releaseFrameDetector();
    }

    /**
     * Release resource of frame detector.
     */
    protected abstract void releaseFrameDetector();

    @Override
    public final void setup(DetectorSource source, DetectorCallback callback) {
        Log.d(TAG, "setup callback is " + (callback != null));
        // A null source skips all setup, including the callback, so detect keeps returning false.
        if (source != null) {
            mCallback = callback;
            // The wrapper drops events once mCallback has been cleared, so events that arrive late
            // are ignored.
            mDetectorCallback = new DetectorCallback() {
                @Override
                public void onDetected(DetectResult detectResult) {
                    if (mCallback != null) {
                        mCallback.onDetected(detectResult);
                    }
                }

                @Override
                public void onSetup(ResultModel result) {
                    Log.d(TAG, "DetectorCallback onSetup result = " + result);
                    if (mCallback != null) {
                        mCallback.onSetup(result);
                    }
                }

                @Override
                public void onRelease(ResultModel result) {
                    Log.d(TAG, "DetectorCallback onRelease result = " + result);
                    // Releasing clears both callback references, which means a later onDetected or
                    // onSetup reaches nobody.
                    mDetectorCallback = null;
                    if (mCallback != null) {
                        mCallback.onRelease(result);
                        mCallback = null;
                    }
                }
            };

            // The reader is created before setupFrameDetector, so the subclass hook can rely on it
            // already existing.
            mPixelReader = new PixelReader(mReadParams);

            setupFrameDetector();
        }
    }

    protected abstract void setupFrameDetector();
}
