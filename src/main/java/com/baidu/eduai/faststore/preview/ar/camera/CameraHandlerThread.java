/*
 * Wraps one android.hardware.Camera behind a HandlerThread that the constructor starts. Each
 * public method sends its work to that thread through runAndWait and blocks until the work ends,
 * for at most three seconds; when already on that thread, the work runs directly. The camera and
 * the error callback are read and written only inside those tasks. A camera is used by opening it,
 * then giving it a surface, an error callback and a preview callback, then starting the preview.
 * destoryThread releases the camera and ends the thread.
 */
package com.baidu.eduai.faststore.preview.ar.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.eduai.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Owns an android.hardware.Camera on a thread of its own, so the camera's preview callbacks arrive
 * there and not on the main thread. Every call runs on that thread and returns when it is done.
 */
public class CameraHandlerThread extends HandlerThread {

    /**
     * Three buffers let the camera fill one while the callback still holds up to two. When all are
     * held, frames are dropped until one is handed back.
     */
    private static final int BUFFER_COUNT = 3;
    /**
     * The longest a caller blocks in runAndWait. After that the caller goes on, while the task may
     * still be running.
     */
    private static final long WAIT_SECONDS = 3;

    private final Handler mHandler;
    private Camera mCamera;
    /**
     * Kept so that a camera opened later also gets it, and so that openCamera can report its own
     * failure through it.
     */
    private Camera.ErrorCallback mErrorCallback;

    public CameraHandlerThread() {
        super("CameraHandlerThread");
        start();
        // getLooper waits until the started thread has prepared its looper, so the handler can be
        // built right after start.
        mHandler = new Handler(getLooper());
    }

    /**
     * Opens the first camera with this facing (or camera 0) at the supported preview size nearest
     * width x height, NV21 frames.
     */
    public void openCamera(final int facing, final int width, final int height) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                // Any camera still open is released first, which is how switchCamera closes the
                // old one.
                releaseCamera();
                try {
                    mCamera = Camera.open(findCameraId(facing));
                    Camera.Parameters parameters = mCamera.getParameters();
                    // The requested size is only a target. With no supported sizes reported, the
                    // camera keeps its default preview size.
                    Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes(), width, height);
                    if (size != null) {
                        parameters.setPreviewSize(size.width, size.height);
                    }
                    // NV21 is the format whose bits per pixel setPreviewCallback uses to size the
                    // frame buffers.
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    mCamera.setParameters(parameters);
                    if (mErrorCallback != null) {
                        mCamera.setErrorCallback(mErrorCallback);
                    }
                } catch (RuntimeException e) {
                    // A failure leaves no half-open camera: it is released and set to null, and
                    // the error callback gets CAMERA_ERROR_UNKNOWN with a null camera. Later calls
                    // then find no camera and do nothing.
                    Logger.e("---->>>CameraHandlerThread openCamera failed: " + e.getMessage());
                    if (mCamera != null) {
                        mCamera.release();
                    }
                    mCamera = null;
                    if (mErrorCallback != null) {
                        mErrorCallback.onError(Camera.CAMERA_ERROR_UNKNOWN, null);
                    }
                }
            }
        });
    }

    public void setPreviewSurface(final SurfaceTexture surfaceTexture) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    try {
                        mCamera.setPreviewTexture(surfaceTexture);
                    } catch (IOException e) {
                        Logger.e("---->>>CameraHandlerThread setPreviewTexture failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    public void setOnCameraError(final Camera.ErrorCallback errorCallback) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                mErrorCallback = errorCallback;
                if (mCamera != null) {
                    mCamera.setErrorCallback(errorCallback);
                }
            }
        });
    }

    /**
     * Frames arrive in buffers of the preview size; the callback hands each one back with
     * addCameraCallbackBuffer.
     */
    public void setPreviewCallback(final Camera.PreviewCallback callback) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mCamera == null) {
                    return;
                }
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                // NV21 has 12 bits per pixel, so a 1920 x 1080 preview needs 1920 * 1080 * 12 / 8
                // = 3110400 bytes per buffer.
                int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                // Buffers are sized from the preview size set now, so this has to follow
                // openCamera. A camera opened again later has no buffers until this runs again.
                for (int i = 0; i < BUFFER_COUNT; i++) {
                    mCamera.addCallbackBuffer(new byte[bufferSize]);
                }
                mCamera.setPreviewCallbackWithBuffer(callback);
            }
        });
    }

    /**
     * Called from the preview callback, which already runs on this thread, so runAndWait takes its
     * direct path and does not block.
     */
    public void addCameraCallbackBuffer(final byte[] buffer) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    mCamera.addCallbackBuffer(buffer);
                }
            }
        });
    }

    public void startPreview() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    try {
                        mCamera.startPreview();
                    } catch (RuntimeException e) {
                        Logger.e("---->>>CameraHandlerThread startPreview failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    public void stopPreview() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
            }
        });
    }

    /**
     * Closes the open camera and opens the one with this facing; the caller sets its surface,
     * error callback and preview callback again.
     */
    public void switchCamera(int facing, int width, int height) {
        openCamera(facing, width, height);
    }

    /**
     * Sets a Camera.Parameters flash mode (torch or off) when the camera supports it.
     */
    public void setCameraFlashMode(final String flashMode) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mCamera == null) {
                    return;
                }
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> modes = parameters.getSupportedFlashModes();
                if (modes != null && modes.contains(flashMode)) {
                    parameters.setFlashMode(flashMode);
                    mCamera.setParameters(parameters);
                }
            }
        });
    }

    /**
     * Releases the camera and ends the thread.
     */
    public void destoryThread() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
        // quitSafely lets tasks already posted finish before the looper stops. Calls made after
        // that are not posted and return at once.
        quitSafely();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before the preview stops and the camera is released. The
            // field is then nulled, so every later call finds no camera.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // Returns the lowest id with this facing. With none, it returns camera 0, whatever way
            // that camera faces.
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Distance is the sum of the width and height differences, and a tie keeps the
                // earlier size. For a 1280 x 720 target, 1280 x 960 (distance 240) beats 1920 x
                // 1080 (distance 1000).
                if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                        < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void runAndWait(final Runnable task) {
        // On the handler thread the task runs inline, because posting it and waiting there would
        // block the very thread that has to run it.
        if (Looper.myLooper() == getLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        // post fails once the looper has quit, and the task is then dropped without running.
        if (!posted) {
            return;
        }
        try {
            // The result of await is ignored. After three seconds the caller returns whether or
            // not the task has finished.
            done.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
