/*
 * Tests libmcl on Robolectric cameras: camera 0 at the back with preview sizes 320x240, 640x480
 * and 1280x720, and camera 1 at the front with 352x288 and 800x600. frame() pushes one buffer of
 * width*height*3/2 bytes through the camera that mclCamera holds open. It then checks the sizes
 * mcl records in its static fields, showing which preview size the library picked and that the
 * frame reached the tracker. tearDown releases mclCamera's camera so each test starts without one.
 */
package com.syviria.mcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;

import com.syviria.iyike.Host;
import com.syviria.mclswig.mcl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The engine's calls on libmcl, on the host's cameras: 0 at the back, 1 at the front. */
@RunWith(RobolectricTestRunner.class)
public class LibmclTest {
    private Activity activity;
    private libmcl lib;

    @Before
    public void setUp() {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 320, 240, 640, 480, 1280, 720);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 352, 288, 800, 600);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lib = new libmcl(activity);
    }

    @After
    public void tearDown() {
        mclCamera.getInstance(activity).Release();
    }

    /**
     * sizes holds flat width, height pairs. The camera is opened only to reach its parameters,
     * then released at once so the library can open it later.
     */
    static void camera(int id, int facing, int... sizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        ShadowCamera.ShadowParameters params = Shadows.shadowOf(camera.getParameters());
        params.initSupportedPreviewSizes();
        for (int i = 0; i < sizes.length; i += 2) {
            params.addSupportedPreviewSize(sizes[i], sizes[i + 1]);
        }
        camera.release();
    }

    /** The camera mclCamera has open, after one preview frame of the given size went through it. */
    private static ShadowCamera frame(int width, int height) {
        // The open camera is read from mclCamera's static mCamera field by reflection.
        ShadowCamera camera = Shadows.shadowOf((Camera) ReflectionHelpers.getStaticField(mclCamera.class, "mCamera"));
        // For example, 640x480 gives 640 * 480 * 3 / 2 = 460800 bytes.
        camera.invokePreviewCallback(new byte[width * height * 3 / 2]);
        assertEquals(width + "x" + height, mcl.lastCamWidth + "x" + mcl.lastCamHeight);
        assertEquals(width * height * 3 / 2, mcl.lastDataLength);
        return camera;
    }

    @Test
    public void initAndStartFromTheEngineThreadSendFramesAtTheNearestLargerSize() {
        // Init and Start run on a thread of their own, as the engine calls them; the frame is sent
        // only after that thread has ended.
        final Thread engine = new Thread() {
            public void run() {
                lib.Init(600, 400);
                lib.Start();
            }
        };
        engine.start();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !engine.isAlive();
            }
        });
        int frames = mcl.frameCount;
        // A wanted 600x400 is served at 640x480, the smallest back size at least that large both
        // ways: 320x240 is too small and 1280x720 is larger.
        assertTrue(frame(640, 480).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(600 + "x" + 400, mcl.lastDesiredWidth + "x" + mcl.lastDesiredHeight);
        // frameCount goes up by exactly one for the single frame delivered.
        assertEquals(frames + 1, mcl.frameCount);
    }

    @Test
    public void switchKeepsTheFacingThroughTheScreensRestartThenStopAndRelease() {
        lib.Init(640, 480);
        lib.Start();
        lib.Switch();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // After Switch the front camera serves a wanted 640x480 at 800x600, its only size at least
        // that large.
        assertTrue(frame(800, 600).isPreviewing());
        // the AR screen's onStop and onStart
        mclCamera.getInstance(activity).Release();
        // Release then Start through the singleton mirror the screen's lifecycle; the facing
        // chosen by Switch survives, so camera 1 opens again.
        mclCamera.getInstance(activity).Start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        lib.Switch();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera back = frame(640, 480);
        lib.Stop();
        // Stop ends the preview but keeps the camera open; Release then frees it, and the library
        // reports no camera working.
        assertFalse(back.isPreviewing());
        lib.Release();
        assertTrue(back.isReleased());
        assertFalse(mclCamera.isCameraWorking());
    }

    @Test
    public void supportedResolutionsListTheCamerasPreviewSizes() {
        // The back camera's sizes, in the order they were added, joined by commas; asking for them
        // leaves no camera working.
        assertEquals("320x240,640x480,1280x720", lib.GetSupportedResolutions());
        assertFalse(mclCamera.isCameraWorking());
    }
}
