package com.elmerex.cameramodule;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elmerex.stubs.JavaScriptSide;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.uimanager.ThemedReactContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * Does the React Native host's part for the tests and the example: a front camera, the view
 * manager from the app's ReactPackage, the view created as React Native creates it, the surface
 * callbacks that Android makes, commands by name, preview frames, and what JavaScript receives,
 * read through the stand-in in stubs/.
 */
public class CameraViewHost {
    public static final int VIEW_TAG = 11;

    public final JavaScriptSide javaScript;
    public final MyCustomViewManager manager;
    public final ViewGroup view;

    public CameraViewHost() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        javaScript = new JavaScriptSide(RuntimeEnvironment.getApplication());
        manager = (MyCustomViewManager) new CameraModulePackage()
            .createViewManagers(javaScript).get(0);
        view = (ViewGroup) manager.createView(
            VIEW_TAG, new ThemedReactContext(javaScript, javaScript), null, null, null);
    }

    public SurfaceView surfaceView() {
        return (SurfaceView) view.getChildAt(0);
    }

    public Camera camera() {
        return ReflectionHelpers.getField(manager, "mCamera");
    }

    /** The surface appears: Android calls each callback that the view's holder holds. */
    public void surfaceAppears(int width, int height) {
        SurfaceHolder holder = surfaceView().getHolder();
        Set<SurfaceHolder.Callback> callbacks =
            shadowOf(surfaceView()).getFakeSurfaceHolder().getCallbacks();
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    public void command(String name, Object... args) {
        int id = manager.getCommandsMap().get(name);
        manager.receiveCommand(view, id, JavaOnlyArray.of(args));
    }

    /** Sends one ARGB image of the preview size to the camera's preview callback as NV21. */
    public void frame(int[] argb) {
        Camera.Size size = camera().getParameters().getPreviewSize();
        shadowOf(camera()).invokePreviewCallback(toNv21(argb, size.width, size.height));
    }

    /** Waits until the camera thread has handled all that was posted to it. */
    public void awaitCameraThread() {
        shadowOf(manager.cameraProcessor.mHandler.getLooper()).idle();
    }

    /** A black image of the given size with one white rectangle [left, right) x [top, bottom). */
    public static int[] brightRectangle(
        int width, int height, int left, int top, int right, int bottom) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < right && y >= top && y < bottom;
                argb[y * width + x] = inside ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return argb;
    }

    /** BT.601 limited-range NV21: the Y plane, then one V,U pair for each 2x2 block. */
    public static byte[] toNv21(int[] argb, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    nv21[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
