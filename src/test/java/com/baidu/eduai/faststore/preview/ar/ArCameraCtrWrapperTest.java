/*
 * Drives ArCameraCtrWrapper.takePicture against Robolectric's shadow camera. setUp registers one
 * rear camera and hosts a PreviewView in a real activity. It also gives the wrapper a presenter
 * proxy that returns that view and reports permissions and resources ready, so onResume opens the
 * camera. tearDown stops it again. With a preview frame the callback receives a full-size bitmap
 * built from it; without one it receives a single failure.
 */
package com.baidu.eduai.faststore.preview.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.baidu.ar.TakePictureCallback2;
import com.baidu.eduai.faststore.preview.ar.camera.CameraHandlerThread;
import com.baidu.eduai.faststore.preview.ar.draw.PreviewView;
import com.baidu.eduai.faststore.preview.presenter.ArPreviewCameraPresenterProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ArCameraCtrWrapperTest {
    private ArCameraCtrWrapper mWrapper;
    /**
     * Filled in by the callback: how many times it ran, plus the last result and bitmap it
     * received.
     */
    private boolean mResult;
    private Bitmap mBitmap;
    private int mCalls;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PreviewView preview = new PreviewView(activity);
        mWrapper = new ArCameraCtrWrapper(activity, new ArPreviewCameraPresenterProxy(null) {
            @Override
            public GLSurfaceView getGLSurfaceView() {
                return preview;
            }

            @Override
            public boolean permissionPassedAndResReady() {
                return true;
            }
        });
        mWrapper.onResume();
    }

    @After
    public void tearDown() {
        mWrapper.onStop();
    }

    @Test
    public void cameraFrameComesBackAsThePicture() throws Exception {
        // A YUV 4:2:0 sized buffer: 1920 * 1080 luma bytes plus half as many chroma bytes,
        // 3,110,400 in all.
        byte[] frame = new byte[1920 * 1080 * 3 / 2];
        frame[0] = (byte) 200;
        // This is the last luma byte, index 2,073,599, which is the pixel at column 1919, row
        // 1079.
        frame[1920 * 1080 - 1] = 40;
        shadowOf(openedCamera()).invokePreviewCallback(frame);

        mWrapper.takePicture(callback());

        assertTrue(mResult);
        assertEquals(1920, mBitmap.getWidth());
        assertEquals(1080, mBitmap.getHeight());
        // Each checked pixel repeats its luma byte in all three channels with full alpha: 200 is
        // 0xc8 and 40 is 0x28.
        assertEquals(0xffc8c8c8, mBitmap.getPixel(0, 0));
        assertEquals(0xff282828, mBitmap.getPixel(1919, 1079));
    }

    @Test
    public void pictureWithoutAFrameReportsTheFailure() {
        mWrapper.takePicture(callback());

        // Exactly one callback, carrying false and no bitmap.
        assertEquals(1, mCalls);
        assertFalse(mResult);
        assertNull(mBitmap);
    }

    private TakePictureCallback2 callback() {
        return new TakePictureCallback2() {
            @Override
            public void onPictureTake(boolean result, Bitmap bitmap) {
                mCalls++;
                mResult = result;
                mBitmap = bitmap;
            }
        };
    }

    private Camera openedCamera() throws Exception {
        // Reads the private handler thread, then its camera, because the frame must reach the same
        // Camera instance the wrapper opened.
        Field thread = ArCameraCtrWrapper.class.getDeclaredField("mCameraHandlerThread");
        Field camera = CameraHandlerThread.class.getDeclaredField("mCamera");
        thread.setAccessible(true);
        camera.setAccessible(true);
        return (Camera) camera.get(thread.get(mWrapper));
    }
}
