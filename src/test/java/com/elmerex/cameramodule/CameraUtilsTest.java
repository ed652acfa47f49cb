/*
 * Tests CameraUtils against Robolectric's shadow camera. It covers colour conversion from NV21,
 * the choice of preview resolution from the supported sizes, and finding front and back camera
 * ids. Finding an id also records that camera's orientation. addCamera registers camera info under
 * an id before the code under test queries it.
 */
package com.elmerex.cameramodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void yuvToRgbGivesTheKnownColour() {
        // 2x2 NV21: Y 81 everywhere, then V 240, U 90: pure red in BT.601.
        byte[] nv21 = {81, 81, 81, 81, (byte) 240, 90};
        int[] rgb = new int[4];
        // Buffer sizes: 2x2 pixels need 4 Y bytes plus one V,U pair, 6 bytes in all.
        new CameraUtils().convertYUVtoRGB(rgb, nv21, 2, 2);
        for (int pixel : rgb) {
            assertEquals(0xFFFE0000, pixel);
        }
    }

    @Test
    public void resolutionIs1280OnlyWhen1280x720IsListed() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraUtils utils = new CameraUtils();
        Camera camera = Camera.open(0);
        // Until 1280x720 is among the supported preview sizes, the answer is 640.
        assertEquals(640, utils.getOptimalResolution(camera));
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        camera.setParameters(parameters);
        assertEquals(1280, utils.getOptimalResolution(camera));
    }

    @Test
    public void cameraIdsAndTheOrientationEachRecords() {
        CameraUtils utils = new CameraUtils();
        // With no camera registered yet, the front id comes out as 0.
        assertEquals(0, utils.getFrontCameraId());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        assertEquals(1, utils.getFrontCameraId());
        assertEquals(270, utils.cameraOrientation);
        assertEquals(0, utils.getBackCameraId());
        // The back camera was added with 90, yet the recorded orientation is 180, so for the back
        // camera the recorded value differs from the raw one.
        assertEquals(180, utils.cameraOrientation);
    }
}
