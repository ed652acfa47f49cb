package com.elmerex.cameramodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elmerex.stubs.JavaScriptSide;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Detection through CameraProcessor as MyCustomViewManager builds it, on a 640x480 preview.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionTest {
    private static final int W = 640, H = 480;
    private static final float EPS = 0.015f;

    private static ReadableMap onlyDetection(CameraViewHost host) {
        assertEquals(1, host.javaScript.events.size());
        JavaScriptSide.Event event = host.javaScript.events.get(0);
        assertEquals("onDetectionsEvent", event.name);
        assertEquals(Integer.valueOf(CameraViewHost.VIEW_TAG), event.viewTag);
        ReadableMap detections = (ReadableMap) event.payload;
        assertEquals(1, detections.toHashMap().size());
        return detections.getMap(detections.keySetIterator().nextKey());
    }

    private static void assertDetection(ReadableMap d, String name, double cx, double cy,
                                        double w, double h, double aspect) {
        assertEquals(name, d.getString("name"));
        assertEquals(cx, d.getDouble("centerX"), EPS);
        assertEquals(cy, d.getDouble("centerY"), EPS);
        assertEquals(w, d.getDouble("width"), EPS);
        assertEquals(h, d.getDouble("height"), EPS);
        assertEquals(1.0, d.getDouble("confidence"), EPS);
        assertEquals(aspect, d.getDouble("cameraAspectRatio"), 1e-4);
    }

    @Test
    public void scanningCropsTheCentreSquareAndReportsTheMirroredBox() {
        CameraViewHost host = new CameraViewHost();
        host.surfaceAppears(W, H);
        // Medball, landscape, scanning: crop x 200..440, y 120..360, resized to 300.
        host.command("initializeCamera", 3, false, 1);
        host.frame(CameraViewHost.brightRectangle(W, H, 240, 180, 300, 240));
        host.awaitCameraThread();
        // In the crop: x 40..100, y 60..120 of 240.
        assertDetection(onlyDetection(host), "medicine ball",
            1 - 70 / 240.0, 90 / 240.0, 0.25, 0.25, W / (double) H);
    }

    @Test
    public void boxingScanningReadsItsOutputOrderAndRotatesInPortrait() {
        CameraViewHost host = new CameraViewHost();
        host.surfaceAppears(W, H);
        host.command("initializeCamera", 5, true, 1);
        host.frame(CameraViewHost.brightRectangle(W, H, 240, 180, 300, 240));
        host.awaitCameraThread();
        // Rotated by 270: crop (x 40..100, y 60..120) lands at x 60..120, y 140..200 of 240.
        assertDetection(onlyDetection(host), "yellow",
            1 - 90 / 240.0, 170 / 240.0, 0.25, 0.25, H / (double) W);
    }

    @Test
    public void trackingResizesTheWholeFrame() {
        CameraViewHost host = new CameraViewHost();
        host.surfaceAppears(W, H);
        host.command("initializeCamera", 1, false, 2);
        host.frame(CameraViewHost.brightRectangle(W, H, 240, 180, 304, 244));
        host.awaitCameraThread();
        assertDetection(onlyDetection(host), "basketball",
            1 - 272 / 640.0, 212 / 480.0, 64 / 640.0, 64 / 480.0, W / (double) H);
    }

    @Test
    public void noModelInStateZeroAndNoFramesBeforeThePreviewStarts() {
        CameraViewHost host = new CameraViewHost();
        int[] bright = CameraViewHost.brightRectangle(W, H, 240, 180, 300, 240);
        host.command("initializeCamera", 3, false, 1);
        host.manager.cameraProcessor.onPreviewFrame(CameraViewHost.toNv21(bright, W, H), null);
        host.awaitCameraThread();
        assertTrue(host.javaScript.events.isEmpty());

        host.surfaceAppears(W, H);
        host.command("initializeCamera", 3, false, 0);
        host.frame(bright);
        host.awaitCameraThread();
        assertTrue(host.javaScript.events.isEmpty());
    }
}
