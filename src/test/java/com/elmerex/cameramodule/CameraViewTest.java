/*
 * Drives the camera view through CameraViewHost as the React Native host would, then checks
 * Robolectric's shadow camera and the events JavaScriptSide records. Each test builds a new host,
 * which registers a front camera and creates the view. Most tests make the surface appear before
 * sending commands, because the preview starts only once a surface exists. ShadowBusyCamera
 * replaces Camera.open with a version that always throws, to cover a camera that cannot be opened.
 */
package com.elmerex.cameramodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Map;

/** The view as the React Native host creates and drives it through the app's ReactPackage. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    @Test
    public void createViewOpensTheFrontCameraAndHoldsTheSurface() {
        CameraViewHost host = new CameraViewHost();
        // The package offers no native modules; the cast works because the host's JavaScriptSide
        // is a ReactApplicationContext.
        assertTrue(new CameraModulePackage()
            .createNativeModules((ReactApplicationContext) host.javaScript).isEmpty());
        assertEquals("MyCustomView", host.manager.getName());
        // CameraViewHost looks command ids up by name in this map and passes them to
        // receiveCommand, so these numbers decide which command runs.
        assertEquals(Map.of(
                "initializeCamera", 5, "stopCamera", 3,
                "cameraLandscapeLeft", 4, "cameraLandscapeRight", 6,
                "cameraPortraitUp", 7, "cameraPortraitDown", 8),
            host.manager.getCommandsMap());
        assertEquals(Map.of("onDetectionsEvent",
                Map.of("phasedRegistrationNames", Map.of("bubbled", "onDetectionsEvent"))),
            host.manager.getExportedCustomBubblingEventTypeConstants());

        // Creating the view alone opens camera 0, the front camera the host registered.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(host.view instanceof RelativeLayout);
        assertEquals(CameraViewHost.VIEW_TAG, host.view.getId());
        assertEquals(Color.BLACK, ((ColorDrawable) host.view.getBackground()).getColor());
        assertEquals(1, host.view.getChildCount());

        // A 640x480 surface becomes the preview display, starts the preview, and sets a matching
        // preview size.
        host.surfaceAppears(640, 480);
        assertEquals(host.surfaceView().getHolder(), shadowOf(host.camera()).getPreviewDisplay());
        assertTrue(shadowOf(host.camera()).isPreviewing());
        assertEquals(640, host.camera().getParameters().getPreviewSize().width);
        assertEquals(480, host.camera().getParameters().getPreviewSize().height);
    }

    /** Camera.open as on a device where another app holds the front camera. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * The test passes if none of these calls throws or runs past the timeout while no camera is
     * open.
     */
    @Test(timeout = 20000)
    @Config(shadows = ShadowBusyCamera.class)
    public void aBusyCameraLeavesTheViewWithoutPreview() {
        CameraViewHost host = new CameraViewHost();
        // With open failing, no camera is kept, yet the surface view is still added.
        assertNull(host.camera());
        assertEquals(1, host.view.getChildCount());
        host.surfaceAppears(1280, 720);
        host.command("cameraPortraitUp");
        host.command("initializeCamera", 3, false, 1);
        // onPause must also cope with the missing camera.
        host.manager.cameraProcessor.onPause();
    }

    @Test
    public void initializeWithoutASurfaceWaitsForTheNextOne() {
        CameraViewHost host = new CameraViewHost();
        host.surfaceAppears(640, 480);
        host.command("stopCamera");
        // After stopCamera and the surface being destroyed, no surface is left, so
        // initializeCamera cannot start the preview until surfaceAppears runs again.
        host.manager.cameraProcessor.surfaceDestroyed(host.surfaceView().getHolder());
        host.command("initializeCamera", 3, false, 1);
        assertFalse(shadowOf(host.camera()).isPreviewing());
        host.surfaceAppears(640, 480);
        assertTrue(shadowOf(host.camera()).isPreviewing());
    }

    @Test
    public void orientationCommandsTurnTheDisplay() {
        CameraViewHost host = new CameraViewHost();
        // Each command paired with the display orientation it sets, in degrees.
        Object[][] commands = {
            {"cameraPortraitUp", 90}, {"cameraPortraitDown", 270},
            {"cameraLandscapeLeft", 0}, {"cameraLandscapeRight", 180}};
        for (Object[] command : commands) {
            host.command((String) command[0]);
            assertEquals(command[1], shadowOf(host.camera()).getDisplayOrientation());
        }
    }

    @Test
    public void stopCameraStopsThePreviewAndTheFrames() {
        CameraViewHost host = new CameraViewHost();
        host.surfaceAppears(640, 480);
        host.command("initializeCamera", 3, false, 1);
        host.command("stopCamera");
        assertFalse(shadowOf(host.camera()).isPreviewing());
        host.frame(CameraViewHost.brightRectangle(640, 480, 240, 180, 300, 240));
        // Neither the host's frame nor a direct onPreviewFrame call after stopCamera may reach
        // JavaScript.
        host.manager.cameraProcessor.onPreviewFrame(new byte[640 * 480 * 3 / 2], host.camera());
        host.awaitCameraThread();
        assertTrue(host.javaScript.events.isEmpty());
    }

    @Test
    public void trackingSizesTheSurfaceFromTheScreen() {
        CameraViewHost host = new CameraViewHost();
        // State 1 leaves the surface at MATCH_PARENT; state 2 sizes it from the screen.
        host.command("initializeCamera", 1, false, 1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
            host.surfaceView().getLayoutParams().width);

        host.command("initializeCamera", 1, false, 2);
        int screenWidth = host.view.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = host.view.getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) host.surfaceView().getLayoutParams();
        // Example: a 1080-pixel-wide screen gives a 1060-wide surface, centred, with a left offset
        // of 10, half of the 20 removed.
        assertEquals(screenWidth - 20, params.width);
        assertEquals(screenHeight, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        CameraProcessor processor = host.manager.cameraProcessor;
        assertEquals(screenWidth - 20, processor.cameraFrameWidth);
        assertEquals(screenHeight, processor.cameraFrameHeight);
        assertEquals(10, processor.cameraFrameLeftOffset);
    }

    @Test
    public void lockAutoExposureSetsTheLock() {
        CameraViewHost host = new CameraViewHost();
        Camera camera = host.camera();
        assertFalse(camera.getParameters().getAutoExposureLock());
        // Called on the processor directly, since no command in the map leads to it.
        host.manager.cameraProcessor.lockAutoExposure();
        assertTrue(camera.getParameters().getAutoExposureLock());
    }
}
