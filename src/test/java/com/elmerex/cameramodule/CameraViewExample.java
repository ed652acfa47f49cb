/*
 * Runs the camera view end to end and prints the results. It builds a CameraViewHost, brings up
 * the surface at the camera's preview size, and sends initializeCamera with arguments taken from
 * system properties. It then feeds each PNG named in the frames property as a preview frame and
 * prints every event JavaScript receives.
 */
package com.elmerex.cameramodule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.elmerex.stubs.JavaScriptSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example, left out of the default test run: plays the React Native host on the stand-ins in
 * stubs/ and prints what JavaScript receives. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewExample {
    @Test
    public void run() throws IOException {
        CameraViewHost host = new CameraViewHost();
        Camera.Size size = host.camera().getParameters().getPreviewSize();
        host.surfaceAppears(size.width, size.height);
        // Read again after surfaceAppears, because the surface callbacks can set a new preview
        // size; frames are scaled to this one.
        size = host.camera().getParameters().getPreviewSize();
        System.out.println("preview " + size.width + "x" + size.height);

        // When the properties are unset, the defaults are sport 3, landscape and state 1.
        host.command("initializeCamera", Integer.getInteger("sport", 3),
            Boolean.getBoolean("portrait"), Integer.getInteger("state", 1));
        // An unset frames property splits into one empty path, which the check below skips.
        for (String path : System.getProperty("frames", "").split(",")) {
            if (path.isEmpty()) {
                continue;
            }
            byte[] file = Files.readAllBytes(Paths.get(path));
            Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
            if (png == null) {
                throw new IllegalArgumentException("not a PNG: " + path);
            }
            Bitmap frame = Bitmap.createScaledBitmap(png, size.width, size.height, true);
            int[] argb = new int[size.width * size.height];
            frame.getPixels(argb, 0, size.width, 0, 0, size.width, size.height);
            host.frame(argb);
            // Lets the camera thread finish each frame before the next one is sent.
            host.awaitCameraThread();
        }
        for (JavaScriptSide.Event event : host.javaScript.events) {
            System.out.println("JavaScript receives " + event);
        }
    }
}
