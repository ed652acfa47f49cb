/*
 * Camera helpers built on the legacy android.hardware.Camera API: converting NV21 frame bytes to
 * packed ARGB ints, rotating and scaling bitmaps, metering and locking exposure, choosing a video
 * resolution, and finding camera ids by facing. The only shared state is cameraOrientation. The id
 * lookups overwrite it as a side effect, so a caller can read the chosen sensor's orientation
 * afterwards. getOptimalResolution builds on getSupportedVideoSizes, which falls back to preview
 * sizes when the camera lists no video sizes.
 */
package com.elmerex.cameramodule;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {
    private String TAG = "CameraUtils";
    /**
     * Written by getFrontCameraId (the raw orientation) and getBackCameraId (orientation plus 90);
     * stays 0 until one of them finds a matching camera.
     */
    public int cameraOrientation = 0;
    /**
     * Rotates 270 degrees when rotate is set, then scales so the output is exactly targetWidth by
     * targetHeight. A 270-degree turn swaps the axes, so the x factor divides by the source height
     * and the y factor by the width. Example: a 640x480 source with target 320x240 and rotate set
     * uses 320/480 and 240/640, giving 320 wide and 240 tall. filter is false, so no smoothing is
     * applied while scaling.
     */
    public Bitmap getResizedBitmap(Bitmap source, int targetHeight, int targetWidth, boolean rotate) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        if (rotate) {
            mtx.postRotate(270);
        }
        mtx.postScale(rotate ? targetWidth / (float) h : targetWidth / (float) w, rotate ? targetHeight / (float) w : targetHeight / (float) h);
        // Rotate and scale the bitmap to the target size
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, false);
    }
    /**
     * Expects a full Y plane of width*height bytes followed by interleaved V,U byte pairs, one
     * pair per 2x2 pixel block (NV21 order, V first). rgbPixels needs width*height entries.
     */
    public void convertYUVtoRGB(int[] rgbPixels, byte[] yuv, int width, final int height) {
        // The chroma plane starts right after the frameSize luma bytes.
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row holds width bytes (width/2 V,U pairs) and serves two pixel rows, so
            // rows 0 and 1 both read from frameSize, and rows 2 and 3 from frameSize + width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = 0xff & yuv[yp];
                // Luma below 16 is raised to 16, the video-range black level, so y - 16 never goes
                // negative.
                if (y < 16) {
                    y = 16;
                }
                // A new V,U pair is read on even columns only and reused for the following odd
                // column.
                if ((i & 1) == 0) {
                    v = 0xff & yuv[uvp++];
                    u = 0xff & yuv[uvp++];
                }
                // Fixed-point math with 10 fractional bits: 1192, 1634, 833, 400 and 2066 are the
                // usual video-range YUV-to-RGB coefficients times 1024, for example 1192/1024 ≈
                // 1.164.
                int y1192 = 1192 * (y - 16);
                int r = (y1192 + (1634 * (v - 128)));
                int g = (y1192 - (833 * (v - 128)) - (400 * (u - 128)));
                int b = (y1192 + (2066 * (u - 128)));
                // Each channel is clamped to 0..262143, which is 18 bits: 8 integer bits plus the
                // 10 fractional ones. Example: y = 235 with u = v = 128 gives 1192 * 219 = 261048,
                // inside the range, which becomes 254 per channel after the shift.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                // The packing below keeps bits 10..17 of each channel: r shifted left 6 lands in
                // bits 16..23, g shifted right 2 in bits 8..15, and b shifted right 10 in bits
                // 0..7, with alpha forced to 0xff.
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);
                // RGB 8Bit Per Color
                rgbPixels[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }
    /**
     * Unlocking first installs one metering area with weight 1000 in the camera's -1000..1000
     * coordinate space, a rectangle from x -300 to 300 and y 100 to 900, then clears the lock;
     * locking only sets the lock. width and height are used only for logging. Any exception from
     * reading or writing the parameters is caught and logged, and the method returns normally.
     */
    public void lockAutoExposure(Camera camera, boolean lock, int width, int height) {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (!lock) {
                    Rect exposureRect = new Rect();
                    exposureRect.bottom = 900;
                    exposureRect.right = 300;
                    exposureRect.left = - 300;
                    exposureRect.top = 100;
                    List<Camera.Area> list = new ArrayList<>();
                    list.add(new Camera.Area(exposureRect, 1000));
                    params.setMeteringAreas(list);
                    Log.d(TAG, "[EXPOSURE] Frame Size,  height=" + Integer.toString(height) + "  width=" + Integer.toString(width));
                    Log.d(TAG, "[EXPOSURE] AE Rectangle " + Integer.toString(exposureRect.left) + ", " + Integer.toString(exposureRect.top) + " , " + Integer.toString(exposureRect.right) + ", " + Integer.toString(exposureRect.bottom));
                    Log.d(TAG, "[EXPOSURE] Max Metering Areas " + Integer.toString(params.getMaxNumMeteringAreas()));
                    Log.d(TAG, "[EXPOSURE] Camera Auto about to set lock to " + Boolean.toString(lock));
                    Log.d(TAG, "[EXPOSURE] Is Auto Exposure Lock supported = " + Boolean.toString(params.isAutoExposureLockSupported()));
                }
                // The changed parameters reach the device only when setParameters applies them.
                params.setAutoExposureLock(lock);
                camera.setParameters(params);
            } catch (Exception e) {
                Log.d(TAG, "Camera Exception" + e.toString());
            }
        }
    }
    /**
     * camera must be non-null; the parameters are read fresh on each call.
     */
    public List<Camera.Size> getSupportedVideoSizes(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedVideoSizes() != null) {
            return parameters.getSupportedVideoSizes();
        } else {
            // Video sizes may be null, which indicates that all the supported
            // preview sizes are supported for video recording.
            return parameters.getSupportedPreviewSizes();
        }
    }
    /**
     * Returns only a width: 1280 as soon as an exact 1280x720 entry appears in the list, otherwise
     * 640. Callers derive the height themselves; MyCustomViewManager maps 1280 to 720 and 640 to
     * 480.
     */
    public int getOptimalResolution(Camera camera) {
        List<Camera.Size> list = getSupportedVideoSizes(camera);
        for (int i = 0; i < list.size(); i++) {
            int supportedHeight = list.get(i).height;
            int supportedWidth = list.get(i).width;

            Log.d(TAG, "Supported Camera Resolution: " + Integer.toString(supportedWidth) + " x " + Integer.toString(supportedHeight));
            if (supportedWidth == 1280 && supportedHeight == 720) {
                Log.d(TAG, "Awesome! 1280x720 is suppported!");
                return 1280;
            }
        }
        Log.d(TAG, "OK, reverting to 640x480 resolution suppported!");
        return 640;
    }
    // Returns the id of the first front-facing camera, or 0 if none is found
    public int getFrontCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            Log.d(TAG, " # Cameras = " + Integer.toString(numberOfCameras));

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.d(TAG, "Front Camera Orientation = " + Integer.toString(cameraInfo.orientation) + " Camera Id = " + Integer.toString(i));
                // Stores the front sensor's orientation as-is, unlike getBackCameraId, which adds
                // 90.
                cameraOrientation = cameraInfo.orientation;
                return i;
            }
        }
        Log.d(TAG, "Error no front facing Camera found");
        return 0;
    }
    /**
     * Returns the first back-facing camera id and stores its orientation plus 90 in
     * cameraOrientation, so 90 becomes 180. With no back camera it returns 0 and leaves
     * cameraOrientation unchanged.
     */
    public int getBackCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            Log.d(TAG, " # Cameras = " + Integer.toString(numberOfCameras));
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Log.d(TAG, "Back Camera Orientation = " + Integer.toString(cameraInfo.orientation));
                cameraOrientation = cameraInfo.orientation + 90;
                return i;
            }
        }
        return 0;
    }
}
