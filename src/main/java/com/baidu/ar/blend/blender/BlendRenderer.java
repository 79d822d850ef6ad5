/*
 * Renders each camera frame on the GL thread through chains of GPU filters and, when AR is
 * enabled, blends it with a texture supplied by a TextureListener before drawing the result to the
 * screen. onSurfaceCreated builds the filters and one shared framebuffer. onSurfaceChanged sizes
 * them to the view and allocates view-sized textures. applyParams sets the source size, render
 * mode and camera matrix, and onDrawFrame drives processFrame once per frame. processFrame draws a
 * source frame into a scratch texture, runs the foreground group at source size, optionally blends
 * AR content, runs the background group at view size into resultTexture, then draws that to screen
 * and hands copies to the optional EGL listener and pixel reader. Most draws reuse the shared
 * framebuffer by attaching a new target texture first, so the order of attach and draw calls
 * matters.
 */
package com.baidu.ar.blend.blender;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.baidu.ar.arplay.core.ARPEngine;
import com.baidu.ar.arplay.util.GLUtil;
import com.baidu.ar.blend.gpuimage.basefilters.AlphaBlendFilter;
import com.baidu.ar.blend.gpuimage.basefilters.BufferInputFilter;
import com.baidu.ar.blend.gpuimage.basefilters.FilterGroup;
import com.baidu.ar.blend.gpuimage.basefilters.ForegroundBlendFilter;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.basefilters.GpuImageAdjustFilter;
import com.baidu.ar.blend.gpuimage.basefilters.PassThroughFilter;
import com.baidu.ar.blend.gpuimage.basefilters.ResizeFilter;
import com.baidu.ar.blend.gpuimage.basefilters.TexCoordAdjustFilter;
import com.baidu.ar.blend.gpuimage.basefilters.YuvInputFilter;
import com.baidu.ar.blend.model.FrameBufferEntry;
import com.baidu.ar.statistic.perf.FrameStatistics;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class BlendRenderer implements GlRenderer {
    private static final String TAG = BlendRenderer.class.getSimpleName();
    /**
     * When true, onDrawFrame logs the time between frames and, every 50 intervals, their average;
     * static, so it applies to every instance.
     */
    private static boolean profileEnabled = true;

    private FrameSync.EglListener eglListener;
    /**
     * One-shot request: processFrame reads the screen back once, delivers the pixels and clears
     * this field; volatile, so a write from any thread is seen by the render loop.
     */
    private volatile FrameSync.PixelReader pixelReader;

    private SurfaceTexture surfaceTexture;
    /**
     * External texture name the SurfaceTexture is attached to, kept in a one-element array so
     * helpers can update it in place; -1 means not attached, and ensureTextureId creates one on
     * the next frame.
     */
    private int[] textureIdHolder = new int[] {-1};
    /**
     * View size from onSurfaceChanged; while either side is 0, processFrame skips the frame, and
     * onContextDestroy resets both to 0.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private long startTime = System.currentTimeMillis();

    /**
     * Milliseconds per frame as computed by setFrameRate, e.g. 30 fps gives 1000 / 30 = 33 by
     * integer division.
     */
    private int frameIntervalMs = 0;

    /**
     * Ensures the EGL listener receives onEglContext only once; setEglListener clears it so a new
     * listener gets the context again.
     */
    private boolean contextInitialized = false;

    /**
     * Set by onContextDestroy and cleared by onSurfaceCreated; while set, onDrawFrame returns
     * before processing.
     */
    boolean released = false;
    /**
     * NONE until applyParams sets a mode, and reset to NONE when the SurfaceTexture changes; FG
     * selects processForegroundFrame in processFrame.
     */
    TextureParams.VideoRenderMode renderMode = TextureParams.VideoRenderMode.NONE;
    private float intensity = 1.0f;
    private TextureParams.SourceType sourceType = TextureParams.SourceType.SURFACE_TEXTURE;
    /**
     * Combined with rotationDegrees in setMirrorRotation calls; when the source is landscape
     * (width > height) the flag is passed inverted.
     */
    private boolean mirrored = true;
    private float rotationDegrees = 0f;
    /**
     * Source frame size from applyParams; working textures use the short side as width and the
     * long side as height, so 1280x720 becomes 720x1280.
     */
    private int sourceWidth;
    private int sourceHeight;
    private boolean swapMask = false;

    long lastFrameTime;
    /**
     * One-shot callback, invoked after the next successful YUV upload and then cleared.
     */
    FrameSync.FrameCallback frameCallback;
    long profileTotalTime;
    /**
     * Receives each camera texture id, timestamp and facing; in FG mode its return value decides
     * whether the frame is captured into the pending queue.
     */
    private FrameListener frameListener;
    /**
     * ARPLAY or OSG, together with arEnabled, routes renderFrame through the AR blending path.
     */
    private TextureParams.RenderPipeMode renderPipeMode;
    /**
     * isFrontCamera is the applied value; frontCameraFlag is the value from the latest params,
     * copied over by processFrame only when the camera matrix change takes effect.
     */
    private boolean isFrontCamera;
    private boolean frontCameraFlag;
    int profileCounter = 0;
    /**
     * Supplies the AR textures via getTextureIds and is told about each new resultTexture in FG
     * mode.
     */
    TextureListener textureListener;
    /**
     * Frame-data size and timestamp from setFrameData, written under frameLock; the timestamp
     * selects which queued camera frame is shown in FG mode.
     */
    private int frameWidth;
    private int frameHeight;
    private long frameTimestamp;

    // Frames to skip reading back after a camera matrix change
    private int transitionFrames = 0;
    /**
     * Set by applyParams on a camera matrix change; processFrame clears it on the fifth counted
     * frame, and while it is set, isReady returns false and setFaceFrameProvider drops the
     * provider.
     */
    private volatile boolean transitioning = false;

    // Frames rendered without AR blending after a camera matrix change
    private int settleFrames = 0;
    /**
     * While set, renderFrame gets useUI false, so no AR content is blended; processFrame clears it
     * after 12 counted frames.
     */
    private volatile boolean settling = false;
    private FaceFrameProvider faceFrameProvider;

    /**
     * Must be true for the listener's AR texture to be returned by fetchNativeTexture and blended
     * by blendTextures.
     */
    private boolean pipelineEnabled = true;

    private boolean arEnabled = false;
    /**
     * Camera transform applied whenever an external camera texture or YUV frame is drawn; it is
     * replaced by lastParamMatrix only in processFrame, once the SurfaceTexture's own matrix also
     * changes.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * Latest transform from applyParams, or identity when the params carry none.
     */
    private final float[] lastParamMatrix = new float[16];
    /**
     * SurfaceTexture matrix seen on the previous frame, compared against surfaceMatrix to detect a
     * geometry change.
     */
    private final float[] lastSurfaceMatrixCopy = new float[16];
    private final float[] surfaceMatrix = new float[16];
    /**
     * Transform used to copy the camera frame into resultTexture in FG mode when no frame data is
     * pending.
     */
    private final float[] flipMatrix = new float[16];

    /**
     * YUV_DATA sources are drawn by yuvFilter; oesFilter draws the external camera texture with
     * mvpMatrix into source-sized targets.
     */
    private YuvInputFilter yuvFilter = null;
    private ResizeFilter oesFilter = null;
    /**
     * rotateFilter copies a texture into a target with an optional transform; yuvToRgbFilter
     * uploads pendingFrame into overlayTexture; flipFilter blends the AR texture over the camera
     * image.
     */
    private TexCoordAdjustFilter rotateFilter = null;
    private BufferInputFilter yuvToRgbFilter = null;
    private GLFilterBase passFilter = null;
    private AlphaBlendFilter flipFilter = null;
    /**
     * Single framebuffer shared by most draws; each helper attaches its own target texture to it
     * before drawing.
     */
    private int framebufferId = -1;
    /**
     * View-sized textures from onSurfaceChanged: frameTexture holds camera or blended output, and
     * resultTexture holds the final image shown on screen.
     */
    private int frameTexture = -1;
    private int resultTexture = -1;
    /**
     * Source-sized textures: A receives the raw camera frame and B the output of the foreground
     * filter group.
     */
    private int scratchTextureA = -1;
    private int scratchTextureB = -1;
    /**
     * FG mode only: a texture with its own framebuffer holding the last camera frame that matched
     * the frame data, returned when no queued frame matches.
     */
    private int transferTexture = -1;
    private int transferFramebuffer = -1;

    /**
     * Holds the uploaded frame data, sized by that frame's orientation; needsTextureRealloc
     * triggers its recreation.
     */
    private int overlayTexture = -1;
    /**
     * View-sized copy of the displayed image for the EGL listener, created lazily and released
     * while no listener or reader is set.
     */
    private int intermediateTexture = -1;
    /**
     * Last array from the texture listener; only element 0 is read, and every non-negative entry
     * is deleted on context destroy.
     */
    private int[] nativeTextureIds = null;

    private ForegroundBlendFilter fgBlendFilter = null;

    /**
     * Shared adjust filter added to both filter groups; configureGpuImageFilter resets its flips
     * and size before each group runs, and the public setters forward to it only while it exists.
     */
    private GpuImageAdjustFilter gpuImageChain = null;

    private GLFilterBase extraFilter = null;

    /**
     * Optional filter drawn over resultTexture on each frame before the screen draw.
     */
    private GLFilterBase overlayFilter = null;

    /**
     * Delay ring of bufferCount framebuffer and texture pairs; bufferIndex -1 means the ring has
     * not been filled yet.
     */
    private int[] framebufferIds = null;
    private int[] cachedTextures = null;
    private long[] bufferTimestamps = null;
    private int bufferCount = 0;
    private int bufferIndex = -1;

    /**
     * Frame data waiting to be uploaded in renderForeground; guarded with the frame fields by
     * frameLock.
     */
    private ByteBuffer pendingFrame = null;
    private Object frameLock = new Object();

    /**
     * The frame matrix from applyParams is stored in one of these depending on paramFlag, and
     * renderForeground picks one by frameFlag.
     */
    private float[] normalMatrix = new float[16];
    private float[] flippedMatrix = new float[16];

    /**
     * paramFlag comes from params and frameFlag from setFrameData; renderForeground draws nothing
     * while they disagree, so matrix and data orientation always match.
     */
    private boolean paramFlag = true;
    private boolean frameFlag = true;

    private boolean needsTextureRealloc = true;

    private FilterGroup foregroundChain = null;
    private FilterGroup backgroundChain = null;
    private int[] chainTextures = new int[] {-1, -1};

    /**
     * False until the first applyParams, which therefore never starts a transition.
     */
    private boolean paramsInitialized = false;

    /**
     * Camera frames captured in FG mode wait in pendingFrames for the matching frame data;
     * freeFrames recycles their textures; both hold at most 5 entries.
     */
    private LinkedBlockingQueue<FrameBufferEntry> pendingFrames = new LinkedBlockingQueue<>(5);
    private LinkedBlockingQueue<FrameBufferEntry> freeFrames = new LinkedBlockingQueue<>(5);

    /**
     * Filter parameter received before the adjust filter existed; onSurfaceCreated applies it, and
     * only the last key and value are kept.
     */
    private int pendingParamKey = 0;
    private String pendingParamValue = "";

    /**
     * Package-private and empty; all GL objects are created in onSurfaceCreated on the GL thread.
     */
    BlendRenderer() {

    }

    /**
     * Attaches outputTex to the shared framebuffer and draws inputTex through rotateFilter at the
     * given size, using identity when transform is null or not 16 floats; returns outputTex so
     * calls can be chained. Needs rotateFilter from onSurfaceCreated.
     */
    private int renderToTexture(
            int inputTex, int outputTex,
            int width, int height,
            float[] transform) {
        GLUtil.attachTextureToFramebuffer(outputTex, GLES20.GL_TEXTURE_2D, framebufferId);

        rotateFilter.setSize(width, height);

        rotateFilter.useDefaultTexCoords();
        if (transform != null && transform.length == 16) {
            rotateFilter.setTransformMatrix(transform);
        } else {
            rotateFilter.setTransformMatrix(GLUtil.IDENTITY_MATRIX);
        }
        rotateFilter.draw(inputTex, framebufferId);

        return outputTex;
    }

    /**
     * AR path: hands the input to the AR engine, runs the FG overlay step, fetches the AR texture
     * and blends; otherwise the input is simply copied into frameTexture at view size.
     */
    private int renderFrame(int inputTex, boolean useUI) {
        int outputTex = -1;

        if ((renderPipeMode == TextureParams.RenderPipeMode.ARPLAY
            || renderPipeMode == TextureParams.RenderPipeMode.OSG)
                && arEnabled && useUI) {
            ARPEngine.getInstance().setVideoTextId(inputTex);
            renderForeground(inputTex);
            outputTex = fetchNativeTexture();
            // Only BG mode blends onto the camera image; in FG mode useCamera is false, so the AR
            // texture itself, or -1, is returned.
            return blendTextures(renderMode == TextureParams.VideoRenderMode.BG,
                    inputTex,
                    pipelineEnabled,
                    outputTex);
        }

        outputTex = renderToTexture(inputTex, frameTexture,
                viewWidth, viewHeight, null);

        return outputTex;
    }

    /**
     * Four outcomes: both inputs valid blends texture2 over texture1 into frameTexture; camera
     * only copies texture1; AR only returns texture2 unchanged; otherwise -1. E.g. BG mode, camera
     * 5, AR 12 gives the blend in frameTexture.
     */
    private int blendTextures(boolean useCamera, int texture1,
                              boolean useAr, int texture2) {
        int result = -1;
        if (useCamera && texture1 != -1 && useAr && texture2 != -1) {
            GLUtil.attachTextureToFramebuffer(frameTexture, GLES20.GL_TEXTURE_2D, framebufferId);

            flipFilter.setSize(viewWidth, viewHeight);
            flipFilter.useDefaultTexCoords();

            flipFilter.setBlendTexture(texture2);

            flipFilter.draw(texture1, framebufferId);
            return frameTexture;
        } else if (useCamera) {
            if (texture1 == -1) {
                return -1;
            }

            return renderToTexture(texture1, frameTexture,
                    viewWidth, viewHeight, null);
        } else if (useAr) {
            if (texture2 == -1) {
                return -1;
            }
            return texture2;
        }

        return result;
    }

    /**
     * Creates the texture only when absent; releaseWorkTexture resets it to -1 so the next call
     * recreates it.
     */
    private void allocateWorkTexture(int width, int height) {
        if (intermediateTexture == -1) {
            intermediateTexture = GLUtil.createTexture(GLES20.GL_TEXTURE_2D, width, height);
        }
    }

    /**
     * Takes the shared adjust filter out of the list before destroy() runs and empties the list
     * afterwards; the group object itself is kept for re-use. Null-safe.
     */
    private void clearFilterChain(FilterGroup filterChain) {
        Log.d(TAG, "clearGPUImageFilters: ");
        if (filterChain != null && filterChain.getFilters() != null) {
            filterChain.getFilters().remove(gpuImageChain);
            if (filterChain.isInitialized()) {
                filterChain.destroy();
            }
            filterChain.getFilters().clear();
        }
    }

    private void initFilterChain(FilterGroup filterChain, int width, int height) {
        Log.d(TAG, "initGPUImageFilters: " + width + "x" + height);
        filterChain.init();
        // Size is skipped while either side is 0, e.g. background filters set before
        // onSurfaceChanged.
        if (width > 0 && height > 0) {
            filterChain.setSize(width, height);
        }
    }

    /**
     * Called twice per frame: horizontal flip at source size for the foreground group, vertical
     * flip at view size for the background group.
     */
    private void configureGpuImageFilter(boolean flipH, boolean flipV, int width, int height) {
        gpuImageChain.setFlipHorizontal(flipH);
        gpuImageChain.setFlipVertical(flipV);
        gpuImageChain.setSize(width, height);
    }

    private void copyMatrix(float[] source, float[] destination) {
        // Resetting first means a null or wrong-length source leaves identity rather than stale
        // values, e.g. params without a transform yield identity.
        Matrix.setIdentityM(destination, 0);

        if (source != null && source.length == destination.length) {
            System.arraycopy(source, 0, destination, 0, source.length);
        }
    }

    /**
     * Returns false without drawing when data, size or the filter is missing, so
     * processBackgroundFrame reports -1 for that frame.
     */
    private boolean uploadYuvFrame(
            byte[] frame,
            int frameWidth,
            int frameHeight,
            float[] transform,
            int targetFramebuffer) {
        if (frame == null
                || frameWidth == 0
                || frameHeight == 0
                || yuvFilter == null) {
            return false;

        }
        yuvFilter.setTransformMatrix(transform);

        // Holds the FrameSync class monitor while the bytes are uploaded, excluding any other code
        // synchronized on that class.
        synchronized (FrameSync.class) {
            System.currentTimeMillis();
            yuvFilter.uploadYuv(frameWidth, frameHeight, frame);
        }

        yuvFilter.draw(-1, targetFramebuffer);

        // One-shot: the callback is dropped after its first notification.
        if (frameCallback != null) {
            frameCallback.onFrameRendered();
            frameCallback = null;
        }
        return true;
    }

    /**
     * Returns true only when a new external texture was created and stored; returns false if one
     * is already held, there is no SurfaceTexture, creation fails or attaching throws. Below API
     * 16 the id is stored without attaching.
     */
    private boolean ensureTextureId(int[] textureHolder, SurfaceTexture st) {
        boolean result = false;
        if (textureHolder[0] > -1 || st == null) {
            return result;
        }

        Log.e(TAG, "bdar: oldTextureId = " + textureHolder[0]);
        int newId = GLUtil.createExternalTexture();
        if (newId <= -1) {
            Log.e(TAG, "bdar: create texture id <= -1, Invalid ID!!!!");
            return result;
        }
        try {
            if (st != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                st.attachToGLContext(newId);
            }
        } catch (Exception e) {
            Log.e(TAG, "bdar: runException oldTextureId = " + textureHolder[0]);
            e.printStackTrace();
            // On attach failure the holder and the new name are both released so the next frame
            // retries from scratch.
            releaseTextureId(textureHolder, st);
            if (newId >= 0) {
                GLES20.glDeleteTextures(1, new int[] {newId}, 0);
            }
            return result;
        }
        textureHolder[0] = newId;
        Log.d(TAG, "bdar: newTextureId = " + textureHolder[0]);
        return true;
    }

    private void allocateFrameTextures(int width, int height) {
        // Releasing first keeps repeated resizes from leaking the previous pair.
        releaseFrameTextures();
        frameTexture = GLUtil.createTexture(GLES20.GL_TEXTURE_2D, width, height);
        resultTexture = GLUtil.createTexture(GLES20.GL_TEXTURE_2D, width, height);
    }

    /**
     * Latches the next camera image; exceptions are logged and the frame goes on with the previous
     * image.
     */
    private void updateSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawFilterChain(FilterGroup filterChain,
                                 int inputTexture,
                                 int resultTexture) {
        // The group uses this pair as ping-pong targets, so the input texture may be overwritten
        // by an intermediate pass.
        chainTextures[0] = resultTexture;
        chainTextures[1] = inputTexture;
        filterChain.setTextures(chainTextures, framebufferId);

        // With an even number of filters the result ends up in the input texture and is copied over
        if (filterChain.getFilters().size() % 2 == 1) {
            filterChain.draw(inputTexture, framebufferId);
        } else {
            filterChain.draw(inputTexture, framebufferId);
            GLUtil.attachTextureToFramebuffer(resultTexture, GLES20.GL_TEXTURE_2D, framebufferId);
            passFilter.setTransformMatrix(GLUtil.IDENTITY_MATRIX);
            passFilter.draw(inputTexture, framebufferId);
        }
    }

    /**
     * Detaches the SurfaceTexture (API 16+) before deleting the GL name and always leaves -1, so
     * ensureTextureId re-attaches on the next frame.
     */
    private void releaseTextureId(int[] textureHolder, SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null && textureHolder[0] >= 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && surfaceTexture != null) {
                    surfaceTexture.detachFromGLContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (textureHolder[0] >= 0) {
            GLES20.glDeleteTextures(1, textureHolder, 0);
        }
        textureHolder[0] = -1;
    }

    /**
     * FG mode only. Without frame data it copies the camera frame through flipMatrix into
     * resultTexture; with data it uploads the data, draws it into frameTexture and blends it with
     * the camera into resultTexture, then notifies the listener.
     */
    private void renderForeground(int textureId) {
        System.currentTimeMillis();
        if (renderMode != TextureParams.VideoRenderMode.FG
                || frameFlag != paramFlag) {
            return;
        }

        if (pendingFrame == null) {
            renderToTexture(textureId, resultTexture,
                    viewWidth, viewHeight, flipMatrix);

            if (textureListener != null) {
                textureListener.onTextureUpdated(resultTexture);
            }
            return;
        }

        int screenShortSide = Math.min(viewWidth, viewHeight);
        int screenLongSide = Math.max(viewWidth, viewHeight);

        // A rotated frame keeps its size, an unrotated one is swapped, e.g. 640x480 with frameFlag
        // false gives a 480x640 overlay.
        int frameOutWidth = frameFlag ? frameWidth : frameHeight;
        int frameOutHeight = frameFlag ? frameHeight : frameWidth;

        // Recreated only after setFrameData changes orientation or applyParams leaves FG mode,
        // since both set this flag.
        if (needsTextureRealloc) {
            if (overlayTexture != -1) {
                GLUtil.deleteTexture(overlayTexture);
            }
            overlayTexture = GLUtil.createTexture(
                    GLES20.GL_TEXTURE_2D,
                    frameOutWidth,
                    frameOutHeight);
            needsTextureRealloc = false;
        }

        GLUtil.attachTextureToFramebuffer(frameTexture, GLES20.GL_TEXTURE_2D, framebufferId);

        if (yuvToRgbFilter == null) {
            yuvToRgbFilter = new BufferInputFilter();
            yuvToRgbFilter.init();
        }

        // The frame data is drawn at screen short side by long side, e.g. a 1920x1080 view gives
        // 1080x1920.
        yuvToRgbFilter.setSize(screenShortSide,
                screenLongSide);

        yuvToRgbFilter.setTransformMatrix(frameFlag
                ? flippedMatrix
                : normalMatrix);

        if (pendingFrame != null) {
            yuvToRgbFilter.uploadBuffer(pendingFrame,
                    0,
                    0,
                    frameOutWidth,
                    frameOutHeight,
                    overlayTexture);
        }

        // Holds frameLock, the monitor setFrameData uses when replacing the frame fields.
        synchronized (frameLock) {
            yuvToRgbFilter.draw(overlayTexture, framebufferId);
        }

        GLUtil.attachTextureToFramebuffer(resultTexture, GLES20.GL_TEXTURE_2D, framebufferId);

        fgBlendFilter.setBlendTexture(frameTexture);

        // swapMask selects the alternate texture coordinates and mask for the blend.
        if (swapMask) {
            fgBlendFilter.useSwappedTexCoords();
            fgBlendFilter.useSwappedMask();
        } else {
            fgBlendFilter.useDefaultTexCoords();
            fgBlendFilter.useDefaultMask();
        }

        fgBlendFilter.draw(textureId, framebufferId);

        if (textureListener != null) {
            textureListener.onTextureUpdated(resultTexture);
        }
    }

    /**
     * Releases the old pair first; both are sized short side by long side of the source.
     */
    private void allocateScratchTextures(int screenShortSide, int screenLongSide) {
        releaseScratchTextures();
        scratchTextureA = GLUtil.createTexture(GLES20.GL_TEXTURE_2D,
                screenShortSide,
                screenLongSide);
        scratchTextureB = GLUtil.createTexture(GLES20.GL_TEXTURE_2D,
                screenShortSide,
                screenLongSide);
    }

    /**
     * No-op while a ring exists. Each slot gets a source-sized texture attached to its own
     * framebuffer, and bufferIndex -1 makes the next frame fill every slot.
     */
    private void allocateBufferRing(int ringSize) {
        if (framebufferIds != null && cachedTextures != null) {
            return;
        }

        framebufferIds = new int[ringSize];
        cachedTextures = new int[ringSize];
        bufferTimestamps = new long[ringSize];

        int bufferWidth = Math.min(sourceWidth, sourceHeight);
        int bufferHeight = Math.max(sourceWidth, sourceHeight);

        for (int i = 0; i < ringSize; ++i) {
            framebufferIds[i] = GLUtil.createFramebuffer();
            cachedTextures[i] = GLUtil.createTexture(
                    GLES20.GL_TEXTURE_2D,
                    bufferWidth,
                    bufferHeight);

            GLUtil.attachTextureToFramebuffer(cachedTextures[i], GLES20.GL_TEXTURE_2D, framebufferIds[i]);
        }
        bufferIndex = -1;
    }

    public static void setProfileEnabled(boolean enable) {
        profileEnabled = enable;
    }

    /**
     * The release helpers delete only names that are not -1 and reset them to -1, so calling them
     * twice is harmless.
     */
    private void releaseWorkTexture() {
        if (intermediateTexture != -1) {
            GLUtil.deleteTexture(intermediateTexture);
            intermediateTexture = -1;
        }
    }

    private void releaseFrameTextures() {
        if (frameTexture != -1) {
            GLUtil.deleteTexture(frameTexture);
            frameTexture = -1;
        }

        if (resultTexture != -1) {
            GLUtil.deleteTexture(resultTexture);
            resultTexture = -1;
        }
    }

    private void releaseScratchTextures() {
        if (scratchTextureA != -1) {
            GLUtil.deleteTexture(scratchTextureA);
            scratchTextureA = -1;
        }

        if (scratchTextureB != -1) {
            GLUtil.deleteTexture(scratchTextureB);
            scratchTextureB = -1;
        }
    }

    private void releaseOverlayTexture() {
        if (overlayTexture != -1) {
            GLUtil.deleteTexture(overlayTexture);
            overlayTexture = -1;
        }
    }

    /**
     * Asks the listener to refresh before getTextureIds is read.
     */
    private void notifyListenerUpdate() {
        if (textureListener != null) {
            textureListener.requestUpdate();
        }
    }

    /**
     * Per-frame pipeline; any exception is logged and the rest of that frame is skipped.
     */
    private void processFrame() {
        try {
            if (viewWidth == 0 || viewHeight == 0) {
                Log.e(TAG, "Skipping Frame Processing!");
                return;
            }
            System.currentTimeMillis();

            if (renderMode != TextureParams.VideoRenderMode.NONE) {
            }
            surfaceTexture.getTransformMatrix(surfaceMatrix);

            // The params matrix is applied only when the SurfaceTexture's matrix has also changed
            // since the last frame, so a new transform waits for the camera geometry to change;
            // the front-camera flag is applied at the same moment.
            if (!Arrays.equals(surfaceMatrix, lastSurfaceMatrixCopy)
                    && !Arrays.equals(lastParamMatrix, mvpMatrix)) {
                copyMatrix(lastParamMatrix, mvpMatrix);
                if (arEnabled) {
                    isFrontCamera = frontCameraFlag;
                    ARPEngine.getInstance().setIsFrontCamera(isFrontCamera);
                }
            }

            copyMatrix(surfaceMatrix, lastSurfaceMatrixCopy);

            // Counters advance only while their flags are set: 5 frames end a transition, 12 end
            // settling.
            if (transitioning) {
                ++transitionFrames;
            }

            if (transitionFrames == 5) {
                transitioning = false;
                transitionFrames = 0;
            }

            if (settling) {
                ++settleFrames;
            }

            if (settleFrames == 12) {
                settling = false;
                settleFrames = 0;
            }

            // -1 means nothing was drawn, e.g. render mode NONE, and stops the frame after the
            // image is latched.
            int sourceTexture = renderMode == TextureParams.VideoRenderMode.FG
                    ? processForegroundFrame()
                    : processBackgroundFrame();

            // Latched after drawing, so the image drawn on this frame is the one latched on the
            // previous frame.
            updateSurfaceTexture(surfaceTexture);

            if (sourceTexture == -1) {
                return;
            }

            int imageWidth = Math.min(sourceWidth, sourceHeight);
            int imageHeight = Math.max(sourceWidth, sourceHeight);

            // Foreground pass at source size, from the camera frame into scratchTextureB.
            configureGpuImageFilter(true,
                    false,
                    imageWidth,
                    imageHeight);
            passFilter.setSize(imageWidth,
                    imageHeight);
            foregroundChain.setSize(imageWidth,
                    imageHeight);
            drawFilterChain(foregroundChain,
                    sourceTexture,
                    scratchTextureB);

            // While settling, AR content is left out.
            int finalTexture = renderFrame(scratchTextureB,
                    !settling);

            // Background pass at view size, from the blended frame into resultTexture.
            configureGpuImageFilter(false,
                    true,
                    viewWidth,
                    viewHeight);
            passFilter.setSize(viewWidth,
                    viewHeight);
            backgroundChain.setSize(viewWidth,
                    viewHeight);
            drawFilterChain(backgroundChain,
                    finalTexture,
                    resultTexture);

            int displayTexture = resultTexture;

            // The overlay draws straight into resultTexture with no input texture, synchronized on
            // the filter object itself.
            if (overlayFilter != null) {
                overlayFilter.init();
                overlayFilter.setSize(viewWidth,
                        viewHeight);
                GLUtil.attachTextureToFramebuffer(displayTexture,
                        GLES20.GL_TEXTURE_2D,
                        framebufferId);

                synchronized (overlayFilter) {
                    overlayFilter.draw(-1, framebufferId);
                }
            }

            // During a transition nothing reaches the screen, the reader or the EGL listener.
            if (transitioning) {
                return;
            }

            // The view-sized copy exists only while a consumer is set.
            if (displayTexture != -1
                    && (eglListener != null || pixelReader != null)) {
                allocateWorkTexture(viewWidth, viewHeight);
                GLUtil.attachTextureToFramebuffer(intermediateTexture,
                        GLES20.GL_TEXTURE_2D,
                        framebufferId);
                passFilter.setSize(viewWidth,
                        viewHeight);
                passFilter.draw(displayTexture, framebufferId);
            } else {
                releaseWorkTexture();
            }

            if (displayTexture == -1) {
                return;
            }

            passFilter.setSize(viewWidth,
                    viewHeight);
            passFilter.drawToScreen(displayTexture);

            // Reads the whole view once per request, e.g. 1080x1920 is 2,073,600 ints, then clears
            // the reader.
            if (pixelReader != null) {
                int[] pixels = new int[viewWidth * viewHeight];
                IntBuffer buffer = IntBuffer.wrap(pixels);
                buffer.position(0);
                buffer.rewind();
                GLES20.glReadPixels(0,
                        0,
                        viewWidth,
                        viewHeight,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        buffer);
                pixelReader.onPixelsRead(pixels,
                        viewWidth,
                        viewHeight);
                pixelReader = null;
            }

            // The listener gets the current EGL context once, then the copied texture on every
            // frame.
            if (eglListener != null) {
                if (!contextInitialized) {
                    eglListener.onEglContext(((EGL10) EGLContext.getEGL()).eglGetCurrentContext(),
                            viewWidth,
                            viewHeight);
                    contextInitialized = true;
                }
                eglListener.onTextureAvailable(intermediateTexture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FG mode: captures camera frames into a queue keyed by timestamp and returns the one matching
     * frameTimestamp, so camera and frame data stay in step. Returns scratchTextureA on a match,
     * otherwise transferTexture holding the last match.
     */
    private int processForegroundFrame() {
        int outputTexture = scratchTextureA;
        GLUtil.attachTextureToFramebuffer(outputTexture,
                GLES20.GL_TEXTURE_2D,
                framebufferId);
        ensureTextureId(textureIdHolder, surfaceTexture);
        long frameTs = surfaceTexture.getTimestamp();

        // Frames are captured only when the listener exists and accepts this frame.
        boolean ready = frameListener != null
                ? frameListener.onFrameAvailable(textureIdHolder[0],
                frameTs,
                isFrontCamera)
                : false;

        int imageWidth = Math.min(sourceWidth, sourceHeight);
        int imageHeight = Math.max(sourceWidth, sourceHeight);

        if (ready) {
            FrameBufferEntry holder = freeFrames.poll();

            if (holder == null) {
                holder = new FrameBufferEntry();

                holder.framebufferId = GLUtil.createFramebuffer();
                holder.textureId = GLUtil.createTexture(
                        GLES20.GL_TEXTURE_2D,
                        imageWidth,
                        imageHeight);

                GLUtil.attachTextureToFramebuffer(holder.textureId,
                        GLES20.GL_TEXTURE_2D,
                        holder.framebufferId);
            }

            holder.timestamp = frameTs;

            oesFilter.setTransformMatrix(mvpMatrix);
            oesFilter.setSize(imageWidth,
                    imageHeight);
            oesFilter.draw(textureIdHolder[0],
                    holder.framebufferId);

            // A full queue cannot hold the entry, so its texture and framebuffer are deleted.
            if (!pendingFrames.offer(holder)) {
                GLUtil.deleteTexture(holder.textureId);
                GLUtil.deleteFramebuffer(holder.framebufferId);
            }
            // On first use the transfer texture is created and seeded with this frame so there is
            // always something to return.
            if (transferTexture == -1) {
                transferTexture = GLUtil.createTexture(
                        GLES20.GL_TEXTURE_2D,
                        imageWidth,
                        imageHeight);
                transferFramebuffer = GLUtil.createFramebuffer();
                GLUtil.attachTextureToFramebuffer(transferTexture,
                        GLES20.GL_TEXTURE_2D,
                        transferFramebuffer);

                passFilter.setSize(imageWidth,
                        imageHeight);
                passFilter.draw(holder.textureId,
                        transferFramebuffer);
            }
        }

        // Find the queued camera frame whose timestamp matches the current frame data
        FrameBufferEntry synced;
        while (true) {
            synced = pendingFrames.peek();
            // E.g. queue 100, 133, 166 with frameTimestamp 133: 100 goes back to freeFrames, 133
            // is drawn, and 166 waits. Each pass either removes an entry or returns, so the loop
            // ends.
            if (synced == null || synced.timestamp > frameTimestamp) {
                outputTexture = transferTexture;
                return outputTexture;
            }

            if (synced.timestamp == frameTimestamp) {
                break;
            }

            if (synced.timestamp < frameTimestamp) {
                pendingFrames.poll();
                freeFrames.offer(synced);
            }
        }

        pendingFrames.poll();

        passFilter.setTransformMatrix(GLUtil.IDENTITY_MATRIX);
        passFilter.setSize(imageWidth,
                imageHeight);
        // scratchTextureA is still attached to the shared framebuffer from the start of this
        // method, because the other draws use other framebuffers.
        passFilter.draw(synced.textureId,
                framebufferId);

        passFilter.draw(synced.textureId,
                transferFramebuffer);

        freeFrames.offer(synced);

        return outputTexture;
    }

    /**
     * Deletes every queued and free entry and the transfer pair; bufferIndex -1 makes the delay
     * ring refill on its next use.
     */
    private void releaseFrameQueues() {
        bufferIndex = -1;
        FrameBufferEntry configItem;
        while ((configItem = pendingFrames.poll()) != null) {
            GLUtil.deleteTexture(configItem.textureId);
            GLUtil.deleteFramebuffer(configItem.framebufferId);
        }

        while ((configItem = freeFrames.poll()) != null) {
            GLUtil.deleteTexture(configItem.textureId);
            GLUtil.deleteFramebuffer(configItem.framebufferId);
        }

        if (transferTexture != -1) {
            GLUtil.deleteTexture(transferTexture);
            transferTexture = -1;
        }

        if (transferFramebuffer != -1) {
            GLUtil.deleteFramebuffer(transferFramebuffer);
            transferFramebuffer = -1;
        }
    }

    /**
     * Draws the camera frame or YUV data into scratchTextureA for BG and FG modes; returns -1 in
     * other modes or when the YUV upload fails.
     */
    private int processBackgroundFrame() {
        System.currentTimeMillis();

        int outputTexture = -1;
        if (renderMode == TextureParams.VideoRenderMode.BG || renderMode == TextureParams.VideoRenderMode.FG) {
            outputTexture = scratchTextureA;

            GLUtil.attachTextureToFramebuffer(outputTexture,
                    GLES20.GL_TEXTURE_2D,
                    framebufferId);

            if (sourceType == TextureParams.SourceType.SURFACE_TEXTURE
                    || sourceType == TextureParams.SourceType.IM) {
                ensureTextureId(textureIdHolder, surfaceTexture);
                long frameTs = surfaceTexture.getTimestamp();

                if (frameListener != null) {
                    frameListener.onFrameAvailable(textureIdHolder[0],
                            frameTs,
                            isFrontCamera);
                }

                int imageWidth = Math.min(sourceWidth, sourceHeight);
                int imageHeight = Math.max(sourceWidth, sourceHeight);

                if (framebufferIds != null && cachedTextures != null) {
                    // Delay output by the ring size: draw the oldest cached frame, then cache the current one
                    if (bufferIndex == -1) {
                        // Filling every slot with the current frame means the first outputs repeat
                        // it. With bufferCount 3, frames 1 to 4 all show frame 1, then frame 5
                        // shows frame 2, a delay of 3 frames.
                        bufferIndex = 0;
                        for (int i = 0; i < bufferCount; ++i) {
                            oesFilter.setTransformMatrix(mvpMatrix);
                            oesFilter.setSize(imageWidth,
                                    imageHeight);

                            oesFilter.draw(textureIdHolder[0],
                                    framebufferIds[i]);
                        }
                    }

                    if (cachedTextures[bufferIndex] != -1) {
                        passFilter.setSize(imageWidth,
                                imageHeight);
                        passFilter.draw(cachedTextures[bufferIndex],
                                framebufferId);
                    }

                    oesFilter.setTransformMatrix(mvpMatrix);
                    oesFilter.setSize(imageWidth,
                            imageHeight);
                    oesFilter.draw(textureIdHolder[0],
                            framebufferIds[bufferIndex]);

                    bufferTimestamps[bufferIndex] = frameTs;
                    bufferIndex = (bufferIndex + 1) % bufferCount;
                } else {
                    oesFilter.setTransformMatrix(mvpMatrix);
                    oesFilter.setSize(imageWidth,
                            imageHeight);
                    oesFilter.draw(textureIdHolder[0], framebufferId);
                }
            } else if (sourceType == TextureParams.SourceType.YUV_DATA) {
                if (!uploadYuvFrame(
                        FrameSync.yuvData,
                        FrameSync.yuvWidth,
                        FrameSync.yuvHeight,
                        mvpMatrix,
                        framebufferId)) {
                    return outputTexture;
                }
            }
        }

        return outputTexture;
    }

    /**
     * Returns element 0 of the listener's ids when present, not -1 and pipelineEnabled is true,
     * otherwise -1; the array is kept so onContextDestroy can delete it.
     */
    private int fetchNativeTexture() {
        System.currentTimeMillis();

        notifyListenerUpdate();

        if (textureListener != null) {
            nativeTextureIds = textureListener.getTextureIds();
        } else {
            nativeTextureIds = null;
        }
        return nativeTextureIds != null
                && nativeTextureIds[0] != -1
                && pipelineEnabled
                ? nativeTextureIds[0]
                : -1;
    }

    /**
     * Deletes every ring framebuffer and texture and nulls both arrays.
     */
    private void releaseBufferRing() {
        if (framebufferIds != null && framebufferIds.length > 0) {
            for (int index = 0; index < framebufferIds.length; ++index) {
                GLUtil.deleteFramebuffer(framebufferIds[index]);
            }
        }

        framebufferIds = null;

        if (cachedTextures != null && cachedTextures.length > 0) {
            for (int i = 0; i < cachedTextures.length; ++i) {
                GLUtil.deleteTexture(cachedTextures[i]);
            }
        }

        cachedTextures = null;
    }

    public void onPrepare() {

    }

    /**
     * Forwarded only while the adjust filter exists; otherwise the value is dropped.
     */
    public void setIntensity(float intensity) {
        if (gpuImageChain != null) {
            gpuImageChain.setIntensity(intensity);
        }
    }

    /**
     * Rates outside 1 to 60 are ignored.
     */
    public void setFrameRate(int rate) {
        if (rate > 0 && rate <= 60) {
            frameIntervalMs = 1000 / rate;
        }
    }

    /**
     * Without the adjust filter the pair is stored for onSurfaceCreated, replacing any earlier
     * pair.
     */
    public void setFilterParam(int key, String value) {
        if (gpuImageChain != null) {
            gpuImageChain.setParam(key, value);
        } else {
            pendingParamKey = key;
            pendingParamValue = value;
        }
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        if (gpuImageChain != null) {
            gpuImageChain.setBitmap(bitmap);
        }
    }

    /**
     * On a new SurfaceTexture the old one is detached and its GL texture deleted, which needs the
     * GL context current, and the mode returns to NONE until applyParams runs.
     */
    public void setSurfaceTexture(SurfaceTexture st) {
        if (surfaceTexture != st) {
            releaseTextureId(textureIdHolder, surfaceTexture);

            renderMode = TextureParams.VideoRenderMode.NONE;
            surfaceTexture = st;
        }
    }

    /**
     * Copies the params into fields, starts a transition when the camera matrix changes after the
     * first call and burst is false, and resizes or re-orients the filters that exist. Textures
     * are reallocated only when the source size changed.
     */
    public void applyParams(TextureParams params, boolean burst) {
        renderMode = params.getVideoRenderMode();
        sourceType = params.getSourceType();
        mirrored = params.isMirrored();
        rotationDegrees = params.getRotation();

        boolean resolutionResized = false;
        if (sourceWidth != params.getWidth()) {
            sourceWidth = params.getWidth();
            resolutionResized = true;
        }
        if (sourceHeight != params.getHeight()) {
            sourceHeight = params.getHeight();
            resolutionResized = true;
        }
        swapMask = params.isSwapMask();

        renderPipeMode = params.getRenderPipeMode();

        copyMatrix(params.getTransformMatrix(), lastParamMatrix);

        if (!Arrays.equals(lastParamMatrix, mvpMatrix)
                && paramsInitialized && !burst) {
            transitionFrames = 0;
            transitioning = true;

            settleFrames = 0;
            settling = true;
        } else {
            paramsInitialized = true;
        }

        frontCameraFlag = params.isFrontCamera();

        copyMatrix(params.getFlipMatrix(), flipMatrix);

        float targetIntensity = params.getIntensity();

        // An intensity of exactly 0 is treated as 1.
        if (Float.compare(targetIntensity, 0.0f) == 0) {
            targetIntensity = 1.0f;
        }

        // Resizing and mirror settings need a render mode and a positive source size.
        if (renderMode != TextureParams.VideoRenderMode.NONE
                && sourceWidth > 0 && sourceHeight > 0) {
            if (resolutionResized) {
                int imgWidth = Math.min(sourceWidth, sourceHeight);
                int imgHeight = Math.max(sourceWidth, sourceHeight);

                allocateScratchTextures(imgWidth, imgHeight);

                if (yuvFilter != null) {
                    yuvFilter.setSize(imgWidth, imgHeight);
                }

                if (oesFilter != null) {
                    oesFilter.setSize(imgWidth, imgHeight);
                }

                if (foregroundChain != null) {
                    foregroundChain.setSize(imgWidth, imgHeight);
                }
            }

            if (rotateFilter != null) {
                rotateFilter.setMirrorRotation(sourceWidth > sourceHeight
                        ? !mirrored
                        : mirrored, rotationDegrees);
            }

            if (flipFilter != null) {
                flipFilter.setMirrorRotation(sourceWidth > sourceHeight
                        ? !mirrored
                        : mirrored, rotationDegrees);
            }
        }

        // FG mode sizes the blend filter to the view and stores the frame matrix by orientation;
        // other modes drop the overlay texture and flag it for recreation.
        if (renderMode == TextureParams.VideoRenderMode.FG) {
            if (viewWidth != 0
                    && viewHeight != 0
                    && fgBlendFilter != null) {
                fgBlendFilter.setSize(viewWidth, viewHeight);
                if (Float.compare(rotationDegrees, 0.0f) != 0
                        && sourceWidth != 0
                        && sourceHeight != 0) {
                    fgBlendFilter.setMirrorRotation(sourceWidth > sourceHeight
                            ? !mirrored
                            : mirrored, rotationDegrees);
                }
            }

            paramFlag = params.isFrameRotated();
            copyMatrix(params.getFrameMatrix(), paramFlag
                    ? flippedMatrix
                    : normalMatrix);
        } else {
            releaseOverlayTexture();
            needsTextureRealloc = true;
        }

        intensity = targetIntensity;

        // Flushes the GL work issued above, such as texture allocation.
        GLES20.glFlush();
    }

    public void setTextureListener(TextureListener textureListener) {
        this.textureListener = textureListener;
    }

    /**
     * Clearing the flag makes processFrame send the current EGL context to the new listener.
     */
    public void setEglListener(FrameSync.EglListener eglListener) {
        this.eglListener = eglListener;
        contextInitialized = false;
    }

    public void setPixelReader(FrameSync.PixelReader pixelReader) {
        this.pixelReader = pixelReader;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * The provider is dropped during a transition. Otherwise a task on the GL thread reads the
     * field when it runs, so a provider cleared before then is skipped.
     */
    public void setFaceFrameProvider(FaceFrameProvider faceFrameProvider) {
        this.faceFrameProvider = faceFrameProvider;
        if (transitioning) {
            this.faceFrameProvider = null;
        }
        if (this.faceFrameProvider != null) {
            ARPEngine.getInstance().executeOnGLThread(new Runnable() {
                @Override
                public void run() {
                    FaceFrameProvider provider = BlendRenderer.this.faceFrameProvider;
                    if (provider != null) {
                        ARPEngine.getInstance().setFaceFrame(provider.getFaceFrame());
                    }
                }
            });
        }
    }

    public void setOverlayFilter(GLFilterBase overlayFilter) {
        this.overlayFilter = overlayFilter;
    }

    /**
     * Rebuilds the group as the shared adjust filter followed by the given filters and initializes
     * it at source short side by long side; no-op before onSurfaceCreated.
     */
    public void setForegroundFilters(List<GLFilterBase> filterList) {
        if (foregroundChain != null) {
            clearFilterChain(foregroundChain);
            if (foregroundChain.getFilters() == null) {
                foregroundChain.setFilters(new ArrayList<GLFilterBase>());
            }
            foregroundChain.addFilter(gpuImageChain);
            if (filterList != null && filterList.size() > 0) {
                foregroundChain.getFilters().addAll(filterList);
            }
            int shortSide = Math.min(sourceWidth, sourceHeight);
            int longSide = Math.max(sourceWidth, sourceHeight);
            initFilterChain(foregroundChain, shortSide, longSide);
        }

    }

    public void setArEnabled(boolean arEnabled) {
        this.arEnabled = arEnabled;
    }

    public void onConfigChanged(boolean supportARPlay, boolean supportAR, boolean pauseAR) {

    }

    /**
     * Null data clears the pending frame and frees the capture queues, which issues GL calls. The
     * array is wrapped, not copied, so later writes to it show in the next upload, and an
     * orientation change flags the overlay texture for recreation.
     */
    public void setFrameData(byte[] data, int width, int height, boolean rotate, long timestamp) {
        synchronized (frameLock) {
            if (data == null) {
                pendingFrame = null;
                releaseFrameQueues();
            } else {
                if (frameFlag != rotate) {
                    needsTextureRealloc = true;
                }

                frameFlag = rotate;
                frameWidth = width;
                frameHeight = height;
                pendingFrame = ByteBuffer.wrap(data);
                pendingFrame.position(0);
                frameTimestamp = timestamp;
            }
        }
    }

    public void setFacePoints(PointF[] points) {
        if (gpuImageChain != null) {
            gpuImageChain.setFacePoints(points);
        }
    }

    /**
     * Notifies the EGL listener with a null context, destroys every filter, deletes textures,
     * queues, framebuffer and ring, tells a waiting pixel reader there is no data, and marks the
     * renderer released.
     */
    @Override
    public void onContextDestroy() {
        Log.d(TAG, "bdar onContextDestroy");

        if (eglListener != null) {
            eglListener.onEglContext(null, 0, 0);
        }

        releaseTextureId(textureIdHolder, surfaceTexture);

        frameCallback = null;

        viewWidth = 0;
        viewHeight = 0;

        if (yuvFilter != null) {
            yuvFilter.destroy();
            yuvFilter = null;
        }

        if (oesFilter != null) {
            oesFilter.destroy();
            oesFilter = null;
        }

        if (rotateFilter != null) {
            rotateFilter.destroy();
            rotateFilter = null;
        }

        if (yuvToRgbFilter != null) {
            yuvToRgbFilter.destroy();
            yuvToRgbFilter = null;
        }

        if (passFilter != null) {
            passFilter.destroy();
            passFilter = null;
        }

        if (flipFilter != null) {
            flipFilter.destroy();
            flipFilter = null;
        }

        if (fgBlendFilter != null) {
            fgBlendFilter.destroy();
            fgBlendFilter = null;
        }

        if (extraFilter != null) {
            extraFilter.destroy();
            extraFilter = null;
        }

        clearFilterChain(foregroundChain);
        foregroundChain = null;

        clearFilterChain(backgroundChain);
        backgroundChain = null;

        if (gpuImageChain != null) {
            gpuImageChain.destroy();
            gpuImageChain = null;
        }

        if (overlayFilter != null) {
            overlayFilter.destroy();
            overlayFilter = null;
        }

        pendingParamKey = 0;
        pendingParamValue = "";

        releaseFrameTextures();
        releaseWorkTexture();
        releaseScratchTextures();
        releaseOverlayTexture();
        releaseFrameQueues();

        GLUtil.deleteFramebuffer(framebufferId);
        framebufferId = -1;

        releaseBufferRing();

        if (pixelReader != null) {
            pixelReader.onPixelsRead(null, 0, 0);
            pixelReader = null;
        }

        if (nativeTextureIds != null) {
            for (int i = 0; i < nativeTextureIds.length; ++i) {
                if (nativeTextureIds[i] != -1) {
                    GLUtil.deleteTexture(nativeTextureIds[i]);
                    nativeTextureIds[i] = -1;
                }
            }

            nativeTextureIds = null;
        }

        released = true;
    }

    /**
     * Like the other level setters, forwards to the shared adjust filter and is ignored while it
     * does not exist.
     */
    public void setFilterLevel2(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel2(level);
        }
    }

    /**
     * Clamps to 3, so 5 becomes 3; 0 or less releases the ring. The ring is rebuilt only when the
     * count changes, sized from the source at call time.
     */
    public void setBufferCount(int bufferCount) {
        final int optimalCount = 3;

        if (bufferCount > optimalCount) {
            bufferCount = optimalCount;
        }

        if (bufferCount != this.bufferCount) {
            releaseBufferRing();
            if (bufferCount > 0) {
                allocateBufferRing(bufferCount);
            }

            this.bufferCount = bufferCount;
            this.bufferIndex = -1;
        }
    }

    public void setBackgroundFiltersSetHook(List<GLFilterBase> filters) {

    }

    public void setFilterEnabled(boolean enabled) {
        if (gpuImageChain != null) {
            gpuImageChain.setEnabled(enabled);
        }
    }

    public void setFilterLevel3(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel3(level);
        }
    }

    /**
     * Like setForegroundFilters but sized to the view; before onSurfaceChanged the 0 size is
     * skipped.
     */
    public void setBackgroundFilters(List<GLFilterBase> filterList) {
        if (backgroundChain != null) {
            clearFilterChain(backgroundChain);
            if (backgroundChain.getFilters() == null) {
                backgroundChain.setFilters(new ArrayList<GLFilterBase>());
            }
            backgroundChain.addFilter(gpuImageChain);
            if (filterList != null && filterList.size() > 0) {
                backgroundChain.getFilters().addAll(filterList);
            }
            initFilterChain(backgroundChain, viewWidth, viewHeight);
        }

    }

    public void setFilterInverted(boolean inverted) {
        if (gpuImageChain != null) {
            gpuImageChain.setInverted(inverted);
        }
    }

    /**
     * False while a camera matrix transition is running.
     */
    public boolean isReady() {
        return !transitioning;
    }

    public void setFilterLevel4(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel4(level);
        }
    }

    public boolean hasGpuImageFilter() {
        return gpuImageChain != null;
    }

    public void setFilterLevel5(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel5(level);
        }
    }

    public void setFilterLevel6(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel6(level);
        }
    }

    public void setFilterLevel7(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel7(level);
        }
    }

    public void setFilterLevel8(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel8(level);
        }
    }

    public void setFilterLevel9(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel9(level);
        }
    }

    public void setFilterLevel10(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel10(level);
        }
    }

    public void setFilterLevel11(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel11(level);
        }
    }

    public void setFilterLevel12(float level) {
        if (gpuImageChain != null) {
            gpuImageChain.setLevel12(level);
        }
    }

    /**
     * Profiling runs before the released check, so frame intervals are still logged after the
     * context is destroyed.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        FrameStatistics.frameStart();

        if (profileEnabled) {
            if (lastFrameTime != 0) {
                Log.e("profile_log", "帧间耗时= " + (System.currentTimeMillis() - lastFrameTime));
                // The first 50 intervals are summed and the 51st triggers the average log and
                // reset.
                if (profileCounter == 50) {
                    Log.e("profile_log", "帧间耗时(均值)= " + profileTotalTime / 50);
                    profileCounter = 0;
                    profileTotalTime = 0;
                } else {
                    ++profileCounter;
                    profileTotalTime += (System.currentTimeMillis() - lastFrameTime);
                }
            }
            lastFrameTime = System.currentTimeMillis();
        }

        if (released) {
            return;
        }

        System.currentTimeMillis();
        processFrame();
        FrameStatistics.frameEnd();
    }

    /**
     * Sets the viewport every time but rebuilds size-dependent state only when the size changes;
     * relies on onSurfaceCreated having created the adjust and pass filters.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        Log.d(TAG, String.format("bdar:onSurfaceChanged thread name %s id %s width %d height %d",
                Thread.currentThread().getName(),
                Thread.currentThread().getId(), w, h));

        GLES20.glViewport(0, 0, w, h);

        if (viewWidth == w && viewHeight == h) {
            return;
        }

        viewWidth = w;
        viewHeight = h;

        Log.e(TAG, "bdar: glview Width = " + viewWidth + ", height = " + viewHeight);

        // The camera texture is released so the next frame re-creates and re-attaches it.
        releaseTextureId(textureIdHolder, surfaceTexture);

        gpuImageChain.setSize(w, h);
        passFilter.setSize(w, h);

        if (flipFilter != null) {
            flipFilter.setSize(w, h);
        }

        allocateFrameTextures(viewWidth, viewHeight);

        // Source-sized textures and mirror settings are updated only when a render mode and a
        // source size are known.
        if (renderMode != TextureParams.VideoRenderMode.NONE) {
            if (sourceWidth != 0 && sourceHeight != 0) {
                int screenShortSide = Math.min(sourceWidth, sourceHeight);
                int screenLongSide = Math.max(sourceWidth, sourceHeight);

                allocateScratchTextures(screenShortSide, screenLongSide);

                if (yuvFilter != null) {
                    yuvFilter.setSize(screenShortSide,
                            screenLongSide);
                }

                if (oesFilter != null) {
                    oesFilter.setSize(screenShortSide,
                            screenLongSide);
                }

                if (rotateFilter != null
                        && Float.compare(rotationDegrees, 0.0f) != 0) {
                    rotateFilter.setMirrorRotation(sourceWidth > sourceHeight
                            ? !mirrored
                            : mirrored, rotationDegrees);
                }

                if (flipFilter != null
                        && Float.compare(rotationDegrees, 0.0f) != 0) {
                    flipFilter.setMirrorRotation(sourceWidth > sourceHeight
                            ? !mirrored
                            : mirrored, rotationDegrees);
                }
            }

            if (renderMode == TextureParams.VideoRenderMode.FG) {
                fgBlendFilter.setSize(w, h);
                if (Float.compare(rotationDegrees, 0.0f) != 0
                        && sourceWidth != 0
                        && sourceHeight != 0) {
                    fgBlendFilter.setMirrorRotation(sourceWidth > sourceHeight
                            ? !mirrored
                            : mirrored, rotationDegrees);
                }
            }
        }

        GLES20.glFlush();
    }

    /**
     * Creates the filters, applying mirror rotation before init when a rotation and source size
     * are already known, gives the adjust filter any pending parameter, and puts it into both
     * groups before the shared framebuffer is created. A RuntimeException is logged, which leaves
     * later members null.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        try {
            Log.e(TAG, "bdar:onSurfaceCreated");
            released = false;

            yuvFilter = new YuvInputFilter();
            yuvFilter.init();

            oesFilter = new ResizeFilter();
            oesFilter.init();

            rotateFilter = new TexCoordAdjustFilter();
            if (Float.compare(rotationDegrees,
                    0.0f) != 0
                    && sourceWidth != 0
                    && sourceHeight != 0) {
                rotateFilter.setMirrorRotation(sourceWidth > sourceHeight
                        ? !mirrored
                        : mirrored, rotationDegrees);
            }
            rotateFilter.init();

            passFilter = new PassThroughFilter();
            passFilter.init();

            flipFilter = new AlphaBlendFilter();
            if (Float.compare(rotationDegrees, 0.0f) != 0
                    && sourceWidth != 0
                    && sourceHeight != 0) {
                flipFilter.setMirrorRotation(sourceWidth > sourceHeight
                        ? !mirrored
                        : mirrored, rotationDegrees);
            }
            flipFilter.init();

            fgBlendFilter = new ForegroundBlendFilter();
            if (Float.compare(rotationDegrees, 0.0f) != 0
                    && sourceWidth != 0
                    && sourceHeight != 0) {
                fgBlendFilter.setMirrorRotation(sourceWidth > sourceHeight
                        ? !mirrored
                        : mirrored, rotationDegrees);
            }
            fgBlendFilter.init();

            gpuImageChain = new GpuImageAdjustFilter();
            gpuImageChain.setParam(pendingParamKey, pendingParamValue);
            gpuImageChain.init();

            foregroundChain = new FilterGroup();
            foregroundChain.setEnabled(true);
            foregroundChain.addFilter(gpuImageChain);
            foregroundChain.init();

            backgroundChain = new FilterGroup();
            backgroundChain.setEnabled(true);
            backgroundChain.addFilter(gpuImageChain);
            backgroundChain.init();

            framebufferId = GLUtil.createFramebuffer();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

}
