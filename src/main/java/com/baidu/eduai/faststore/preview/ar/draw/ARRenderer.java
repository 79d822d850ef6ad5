/*
 * The three Renderer callbacks run on the GLSurfaceView's render thread. Frame listeners,
 * setARRenderCallback and release can come from other threads. So the texture fields, the
 * drawers-created flag and the surface size are written under the instance lock, and the
 * frame-ready flags are volatile. Each texture's frame listener raises its ready flag and passes
 * the frame on to the listener from setARFrameListener. onDrawFrame then latches the newest images
 * and draws one full-screen quad with an external-texture shader, using the shown texture's own
 * transform matrix.
 */
package com.baidu.eduai.faststore.preview.ar.draw;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera screen. It owns two external textures: the camera texture that the camera
 * fills (the AR engine's input) and the AR texture that the engine draws into (its output). On the
 * first surface size it reports the camera drawer, then the AR drawer, to the ARRenderCallback, and
 * later sizes as changes; a callback set afterwards gets the created drawers at once. Each frame
 * draws the AR texture once the engine has drawn into it, else the camera texture.
 */
public class ARRenderer implements GLSurfaceView.Renderer {

    /**
     * Used only for the size reported to the camera drawer: 1920 x 1080 in landscape, swapped to
     * 1080 x 1920 in portrait.
     */
    private static final int CAMERA_WIDTH = 1920;
    private static final int CAMERA_HEIGHT = 1080;

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * A full-screen quad drawn as a triangle strip in clip space: bottom-left, bottom-right,
     * top-left, top-right. TEX_COORDS maps the same corners onto 0..1, and uTexMatrix then adjusts
     * them.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final boolean mLandscape;
    private ARRenderCallback mRenderCallback;
    private SurfaceTexture.OnFrameAvailableListener mARFrameListener;

    private SurfaceTexture mCameraTexture;
    private SurfaceTexture mARTexture;
    private int mCameraTextureId;
    private int mARTextureId;
    /**
     * True from the first onSurfaceChanged after a surface is created until the next
     * onSurfaceCreated or release. It decides between reporting the drawers as created and
     * reporting a changed size.
     */
    private boolean mDrawersCreated;
    private int mWidth;
    private int mHeight;
    /**
     * Set by frame listeners on other threads and cleared on the render thread. A frame that
     * arrives after the clear sets it again, so the next draw latches that frame too.
     */
    private volatile boolean mCameraFrameReady;
    private volatile boolean mARFrameReady;
    /**
     * Once the AR texture has produced a frame, the display stays on it. It does not fall back to
     * the camera texture until onSurfaceCreated runs again.
     */
    private boolean mARDrawn;

    private int mProgram;
    private final float[] mTexMatrix = new float[16];
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoordBuffer;

    public ARRenderer(boolean landscape) {
        mLandscape = landscape;
        // The camera is opened before the GL surface exists, so its texture is made detached
        // here and attached to the GL context in onSurfaceCreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCameraTexture = new SurfaceTexture(false);
            // Listening starts now, so frames that arrive before the GL surface exists still mark
            // the camera frame as ready.
            listenCameraFrames();
        }
    }

    /**
     * The listener is told of every new frame to draw (it calls requestRender).
     */
    public void setARFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        mARFrameListener = listener;
    }

    public synchronized void setARRenderCallback(ARRenderCallback callback) {
        mRenderCallback = callback;
        // The drawers are reported on the caller's thread, with the instance lock held.
        if (callback != null && mDrawersCreated) {
            notifyDrawersCreated(callback);
        }
    }

    /**
     * The texture the camera preview goes to; null before the GL surface exists on Android
     * versions before O.
     */
    public SurfaceTexture getCameraTexture() {
        return mCameraTexture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Two texture names: index 0 becomes the camera texture and index 1 the AR texture. Linear
        // filtering with edge clamping is used, because external textures allow neither mipmaps
        // nor repeat.
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        mCameraTextureId = textures[0];
        mARTextureId = textures[1];
        synchronized (this) {
            // The AR texture exists only after an earlier onSurfaceCreated, so the camera texture
            // is then attached to a lost context and is made anew.
            if (mCameraTexture != null && mARTexture != null) {
                mCameraTexture.release();
                mCameraTexture = null;
            }
            // Before O, or after a lost context, a new camera texture is made here. A texture
            // fetched earlier through getCameraTexture is then no longer the one drawn.
            if (mCameraTexture == null) {
                mCameraTexture = new SurfaceTexture(mCameraTextureId);
                listenCameraFrames();
            } else {
                // On O and later, the first surface attaches the detached texture made in the
                // constructor, so getCameraTexture keeps returning the same object.
                mCameraTexture.attachToGLContext(mCameraTextureId);
            }
            // The AR texture is made anew for each surface, and any earlier one is released first.
            if (mARTexture != null) {
                mARTexture.release();
            }
            mARTexture = new SurfaceTexture(mARTextureId);
            mARTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    mARFrameReady = true;
                    notifyFrame(surfaceTexture);
                }
            });
            // Both flags are reset, so the next onSurfaceChanged reports the drawers as created
            // again and drawing starts from the camera texture.
            mDrawersCreated = false;
            mARDrawn = false;
        }
        // A link failure leaves mProgram at 0, and onDrawFrame then only clears the screen to
        // black.
        mProgram = createProgram();
        mVertexBuffer = asBuffer(VERTICES);
        mTexCoordBuffer = asBuffer(TEX_COORDS);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The values are copied under the lock, and the callback is called outside it.
        ARRenderCallback callback;
        boolean created;
        synchronized (this) {
            mWidth = width;
            mHeight = height;
            created = mDrawersCreated;
            mDrawersCreated = true;
            callback = mRenderCallback;
        }
        if (callback == null) {
            return;
        }
        if (created) {
            // Only the AR drawer hears of a new size, because the camera drawer's size depends
            // only on the orientation.
            callback.onARDrawerChanged(mARTexture, width, height);
        } else {
            notifyDrawersCreated(callback);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each texture field is read once into a local, so the null checks and the calls below use
        // the same objects.
        SurfaceTexture cameraTexture = mCameraTexture;
        SurfaceTexture arTexture = mARTexture;
        if (cameraTexture != null && mCameraFrameReady) {
            mCameraFrameReady = false;
            // updateTexImage runs on the render thread, whose GL context both textures are
            // attached to.
            cameraTexture.updateTexImage();
        }
        if (arTexture != null && mARFrameReady) {
            mARFrameReady = false;
            arTexture.updateTexImage();
            mARDrawn = true;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Before the engine's first frame, mARDrawn is false and the camera image is shown. After
        // it, the AR image is shown on every frame, even when only the camera has a new frame.
        SurfaceTexture shown = mARDrawn ? arTexture : cameraTexture;
        if (shown == null || mProgram == 0) {
            return;
        }
        // The texture's own transform matrix sets the image's orientation and crop in the shader.
        shown.getTransformMatrix(mTexMatrix);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mARDrawn ? mARTextureId : mCameraTextureId);
        // Uniform and attribute locations are looked up on every frame rather than stored.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Drops both textures and the callback. A later onSurfaceCreated then makes a new camera
     * texture and a new AR texture.
     */
    public synchronized void release() {
        if (mCameraTexture != null) {
            mCameraTexture.release();
            mCameraTexture = null;
        }
        if (mARTexture != null) {
            mARTexture.release();
            mARTexture = null;
        }
        mRenderCallback = null;
        mDrawersCreated = false;
    }

    private void listenCameraFrames() {
        mCameraTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mCameraFrameReady = true;
                notifyFrame(surfaceTexture);
            }
        });
    }

    /**
     * Both textures share this one forwarding listener, so it is called for a new frame from
     * either source.
     */
    private void notifyFrame(SurfaceTexture surfaceTexture) {
        SurfaceTexture.OnFrameAvailableListener listener = mARFrameListener;
        if (listener != null) {
            listener.onFrameAvailable(surfaceTexture);
        }
    }

    /**
     * The camera drawer goes first: the AR drawer's receiver needs the camera source.
     */
    private void notifyDrawersCreated(ARRenderCallback callback) {
        // The camera drawer gets the fixed orientation size. The AR drawer gets the AR texture,
        // the forwarding frame listener and the current surface size.
        callback.onCameraDrawerCreated(mCameraTexture,
                mLandscape ? CAMERA_WIDTH : CAMERA_HEIGHT, mLandscape ? CAMERA_HEIGHT : CAMERA_WIDTH);
        callback.onARDrawerCreated(mARTexture, mARFrameListener, mWidth, mHeight);
    }

    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link deletes the program and returns 0. Shader compile status is not checked,
        // so a compile error also shows up here as a link failure.
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer asBuffer(float[] values) {
        // Four bytes per float, in native order, in direct memory that GL can read. The position
        // is reset to 0 so glVertexAttribPointer starts reading at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
