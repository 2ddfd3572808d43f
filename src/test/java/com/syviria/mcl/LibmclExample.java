package com.syviria.mcl;

import android.app.Activity;
import android.hardware.Camera;

import com.syviria.mclswig.mcl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * The mcl library's example (README): does the AR engine's part on libmcl, on a host with a back and a front camera,
 * and prints what the library computed: the supported resolutions, and the size of the frames that reach the
 * tracker's input after Init with a wanted size, Start and Switch. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LibmclExample {

    /** The open camera delivers one preview frame of the size the library set; prints what reached the tracker. */
    private static void frame(String when) {
        Camera camera = ReflectionHelpers.getStaticField(mclCamera.class, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Shadows.shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        System.out.println(when + ": tracker input " + mcl.lastCamWidth + "x" + mcl.lastCamHeight + " (wanted "
                + mcl.lastDesiredWidth + "x" + mcl.lastDesiredHeight + ", " + mcl.lastDataLength + " bytes)");
    }

    @Test
    public void engine() {
        LibmclTest.camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 320, 240, 640, 480, 1280, 720);
        LibmclTest.camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 352, 288, 800, 600);
        libmcl lib = new libmcl(Robolectric.buildActivity(Activity.class).setup().get());
        System.out.println("GetSupportedResolutions(): " + lib.GetSupportedResolutions());
        lib.Init(600, 400);
        lib.Start();
        frame("Init(600, 400), Start()");
        lib.Switch();
        frame("Switch()");
        lib.Stop();
        lib.Release();
        System.out.println("Stop(), Release(): camera working " + mclCamera.isCameraWorking());
    }
}
