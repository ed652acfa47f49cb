/*
 * Runs whole detection passes. Each detect call builds a host, brings up a 640x480 surface,
 * initializes with sport, orientation and state, sends one frame and waits for the camera thread.
 * It then unwraps the single onDetectionsEvent to its one detection. assertDetection compares the
 * box as fractions of the frame, within a small tolerance. SQUARE is a 60x60 white square at x
 * 240..300, y 180..240 on black.
 */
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
    /**
     * Tolerance for normalised box values; 0.015 of 640 is about 10 pixels.
     */
    private static final float EPS = 0.015f;
    private static final int[] SQUARE = CameraViewHost.brightRectangle(W, H, 240, 180, 300, 240);

    /** Initializes the view with the args [sport, portrait, state] and sends one frame. */
    private static ReadableMap detect(int sport, boolean portrait, int state, int[] frame) {
        CameraViewHost host = new CameraViewHost();
        host.surfaceAppears(W, H);
        host.command("initializeCamera", sport, portrait, state);
        host.frame(frame);
        host.awaitCameraThread();
        assertEquals(1, host.javaScript.events.size());
        JavaScriptSide.Event event = host.javaScript.events.get(0);
        assertEquals("onDetectionsEvent", event.name);
        assertEquals(Integer.valueOf(CameraViewHost.VIEW_TAG), event.viewTag);
        ReadableMap detections = (ReadableMap) event.payload;
        assertEquals(1, detections.toHashMap().size());
        // The detections map has one entry, whose key goes unchecked; its value is the detection
        // itself.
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
        // The aspect ratio is checked tightly: preview width over height in landscape, flipped in
        // portrait.
        assertEquals(aspect, d.getDouble("cameraAspectRatio"), 1e-4);
    }

    @Test
    public void scanningCropsTheCentreSquareAndReportsTheMirroredBox() {
        // Medball, landscape, scanning: crop x 200..440, y 120..360, resized to 300. In the crop
        // the square is x 40..100, y 60..120 of 240.
        ReadableMap d = detect(3, false, 1, SQUARE);
        // centerX is mirrored: the square's centre at 70 of 240 is reported as 1 - 70/240, about
        // 0.708, and its 60-pixel sides give 60/240 = 0.25.
        assertDetection(d, "medicine ball",
            1 - 70 / 240.0, 90 / 240.0, 0.25, 0.25, W / (double) H);
    }

    @Test
    public void boxingScanningReadsItsOutputOrderAndRotatesInPortrait() {
        ReadableMap d = detect(5, true, 1, SQUARE);
        // Rotated by 270: crop (x 40..100, y 60..120) lands at x 60..120, y 140..200 of 240.
        assertDetection(d, "yellow",
            1 - 90 / 240.0, 170 / 240.0, 0.25, 0.25, H / (double) W);
    }

    @Test
    public void trackingResizesTheWholeFrame() {
        // Tracking uses the whole 640x480 frame: the 64-pixel square centred at 272, 212 gives
        // centerX 1 - 272/640 = 0.575 and width 64/640 = 0.1.
        ReadableMap d = detect(1, false, 2, CameraViewHost.brightRectangle(W, H, 240, 180, 304, 244));
        assertDetection(d, "basketball",
            1 - 272 / 640.0, 212 / 480.0, 64 / 640.0, 64 / 480.0, W / (double) H);
    }

    @Test
    public void noModelInStateZeroAndNoFramesBeforeThePreviewStarts() {
        CameraViewHost host = new CameraViewHost();
        host.command("initializeCamera", 3, false, 1);
        // Before the surface appears the preview has not started, so a frame passed straight to
        // onPreviewFrame gives no event.
        host.manager.cameraProcessor.onPreviewFrame(CameraViewHost.toNv21(SQUARE, W, H), null);
        host.awaitCameraThread();
        assertTrue(host.javaScript.events.isEmpty());

        host.surfaceAppears(W, H);
        // State 0 loads no model, so even a frame after the preview starts gives no event.
        host.command("initializeCamera", 3, false, 0);
        host.frame(SQUARE);
        host.awaitCameraThread();
        assertTrue(host.javaScript.events.isEmpty());
    }
}
