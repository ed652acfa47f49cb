/*
 * Exposes a camera preview to React Native as the view "MyCustomView". createViewInstance opens
 * the front camera on a dedicated HandlerThread and waits for the attempt, then picks a preview
 * size. It builds a CameraProcessor that gets the camera, the handler and a detection listener,
 * and places a full-size SurfaceView, whose holder callbacks go to that processor, inside a black
 * RelativeLayout. The listener turns each batch of DetectedItem objects into a map keyed by item
 * id and emits it to JavaScript as onDetectionsEvent. JavaScript drives the rest through the named
 * commands; these rely on fields set in createViewInstance, so it must run first.
 */
package com.elmerex.cameramodule;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.elmerex.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class MyCustomViewManager extends SimpleViewManager<View> {
    private final String TAG = "CameraViewManager";
    private ThemedReactContext mContext;
    private Camera mCamera = null;
    /**
     * Replaced by each createViewInstance call; every command goes to the latest one.
     */
    public CameraProcessor cameraProcessor;
    private final CameraUtils cameraUtils = new CameraUtils();
    /**
     * Created on the first camera open and reused after that; its constructor also sets mHandler.
     */
    private CameraHandlerThread mHandlerThread = null;
    /**
     * Bound to the camera handler thread's looper; used to open the camera and handed to
     * CameraProcessor.
     */
    private Handler mHandler;
    private SurfaceView camView;
    @Nullable private RelativeLayout relativeLayout;
    private SurfaceHolder mCamHolder;
    /**
     * Command ids sent from JavaScript; getCommandsMap pairs each with the name JavaScript uses.
     */
    public static final int COMMAND_STOP_CAMERA = 3;
    public static final int COMMAND_CAMERA_LANDSCAPE_LEFT = 4;
    public static final int COMMAND_INITIALIZE_CAMERA = 5;
    public static final int COMMAND_CAMERA_LANDSCAPE_RIGHT = 6;
    public static final int COMMAND_CAMERA_PORTRAIT_UP = 7;
    public static final int COMMAND_CAMERA_PORTRAIT_DOWN = 8;
    /**
     * Defaults to 1280x720; createViewInstance sets 1280x720 or 640x480 when a camera is open.
     */
    private int PreviewSizeWidth = 1280;
    private int PreviewSizeHeight = 720;
    /**
     * Set from the initializeCamera arguments; decides whether width or height is trimmed when
     * tracking starts.
     */
    private boolean isPortraitMode = false;
    /**
     * Needs createViewInstance to have run first, since cameraProcessor is null before that.
     */
    public void stopCamera() {
        cameraProcessor.stopCamera();
    }
    @Override
    public String getName() {
        return "MyCustomView";
    }
    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        // The orientation commands do nothing when createViewInstance could not open the camera.
        super.receiveCommand(root, commandId, args);
        // Ids not listed here fall to the default branch and are only logged.
        switch (commandId) {
            case COMMAND_STOP_CAMERA:
                Log.d(TAG, "Received Camera Command stopCamera" );
                stopCamera();
                break;
            case COMMAND_CAMERA_PORTRAIT_DOWN:
                Log.d(TAG, "Received Camera Command COMMAND_CAMERA_PORTRAIT_DOWN" );
                if (mCamera != null) {
                    mCamera.setDisplayOrientation(270);
                }
                break;
            case COMMAND_CAMERA_PORTRAIT_UP:
                Log.d(TAG, "Received Camera Command COMMAND_CAMERA_PORTRAIT_UP" );
                if (mCamera != null) {
                    mCamera.setDisplayOrientation(90);
                }
                break;
            case COMMAND_CAMERA_LANDSCAPE_LEFT:
                Log.d(TAG, "Received Camera Command COMMAND_CAMERA_LANDSCAPE_LEFT" );
                if (mCamera != null) {
                    mCamera.setDisplayOrientation(0);
                }
                break;
            case COMMAND_CAMERA_LANDSCAPE_RIGHT:
                Log.d(TAG, "Received Camera Command COMMAND_CAMERA_LANDSCAPE_RIGHT" );
                if (mCamera != null) {
                    mCamera.setDisplayOrientation(180);
                }
                break;
            case COMMAND_INITIALIZE_CAMERA:
                // Arguments arrive in this order: sport type (int), portrait flag (boolean), camera
                // state (int).
                int sportType = args.getInt(0);
                isPortraitMode = args.getBoolean(1);
                int cameraState = args.getInt(2);
                    // Only the tracking state resizes the surface. Example: a 2340x1080 landscape
                    // screen renders 2320x1080 with leftOffset (2340-2320)/2 = 10. Portrait keeps
                    // the full width, so leftOffset is 0.
                    if (cameraState == cameraProcessor.DUTrackingState) {
                        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                        int renderWidth = isPortraitMode ? screenWidth : screenWidth - 20;
                        int renderHeight = isPortraitMode ? screenHeight - 40 : screenHeight;
                        int leftOffset = (screenWidth - renderWidth)/2;

                        Log.d(TAG, "[LIFECYCLE] initializeTracking, with CamView Dimensions = " + renderHeight + " x " + renderWidth);

                        // Centering in the parent splits the removed margin evenly, which matches
                        // the leftOffset given to the processor. In portrait, the 40 trimmed
                        // pixels of height are split 20 above and 20 below.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(renderWidth, renderHeight);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        cameraProcessor.updateCameraFrame(renderWidth, renderHeight, leftOffset);
                        this.camView.setLayoutParams(params);
                    }
                // Runs for every state, after the optional resize.
                cameraProcessor.initialize(sportType, cameraState, isPortraitMode);
                break;
            default:
                Log.d(TAG, "Invalid command = 0");
                break;
        }
    }
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the command names JavaScript dispatches; each resolves to the id that
        // receiveCommand switches on.
        return MapBuilder.of(
                "initializeCamera", COMMAND_INITIALIZE_CAMERA,
                "stopCamera", COMMAND_STOP_CAMERA,
                "cameraLandscapeLeft", COMMAND_CAMERA_LANDSCAPE_LEFT,
                "cameraLandscapeRight", COMMAND_CAMERA_LANDSCAPE_RIGHT,
                "cameraPortraitUp", COMMAND_CAMERA_PORTRAIT_UP,
                "cameraPortraitDown", COMMAND_CAMERA_PORTRAIT_DOWN
        );
    }
    private void rotateCameraToOrientation () {
        if (mCamera == null) {
            return;
        }
        if (isPortraitMode) {
            mCamera.setDisplayOrientation(90);
        }
    }
    /**
     * Opens the front camera, or camera 0 if none is front-facing, and returns only after the
     * attempt ends. The sequence runs inside synchronized(mHandlerThread) because openCamera calls
     * wait(), which needs that monitor. Holding the monitor before the post also means the
     * handler's finished() cannot notify until wait() has released it, so the wake-up cannot be
     * missed.
     */
    private void newOpenCamera() {
        if (mHandlerThread == null) {
            mHandlerThread = new CameraHandlerThread();
        }
        synchronized (mHandlerThread) {
            int cameraId = cameraUtils.getFrontCameraId();
            mHandlerThread.setCameraId(cameraId);
            mHandlerThread.openCamera();
        }
    }
    private class CameraHandlerThread extends HandlerThread {
        private int cameraId;
        CameraHandlerThread() {
            super("CameraHandlerThread");
            // The thread must be started before getLooper, which waits until the looper exists;
            // the handler goes into the outer mHandler field.
            start();
            mHandler = new Handler(getLooper());
        }
        /**
         * synchronized because notify() needs the monitor of this thread object, the same one the
         * caller waits on.
         */
        synchronized void finished() {
            notify();
        }
        void setCameraId(int id) {
            this.cameraId = id;
        }
        // Opens the camera on the handler thread and blocks until the open has been tried
        void openCamera() {
            mHandler.post(() -> {
                try {
                    // If this throws, mCamera keeps its previous value, which is null for the
                    // first view.
                    mCamera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Could not open camera " + cameraId + ": " + e);
                }
                // Called on both paths so the caller blocked in wait() is always released.
                finished();
            });
            try {
                // Releases the monitor taken in newOpenCamera and sleeps until finished()
                // notifies.
                wait();
            }
            catch (InterruptedException e) {
                // ignore
            }
        }
    }
    @Override
    public View createViewInstance(ThemedReactContext reactContext) {
        // The open has been tried here. getOptimalResolution reads the camera's parameters next;
        // without a camera the preview size keeps its previous value.
        newOpenCamera();
        relativeLayout = new RelativeLayout(reactContext);
        relativeLayout.setBackgroundColor(Color.BLACK);
        // sendNativeEvent and the tracking resize read mContext, so it is set here, before any
        // event or command.
        mContext = reactContext;
        Log.d(TAG, "Opening Camera isPortrait Mode = " + isPortraitMode);
        if (mCamera != null) {
            // Example: a camera listing 1280x720 gives width 1280 and height 720; one without it
            // gives 640 and 480.
            PreviewSizeWidth = cameraUtils.getOptimalResolution(mCamera);
        }
        if (PreviewSizeWidth == 1280) {
            PreviewSizeHeight = 720;
        }
        if (PreviewSizeWidth == 640) {
            PreviewSizeHeight = 480;
        }
        Log.d(TAG, "Creating CameraPreview  " + PreviewSizeHeight + " x " + PreviewSizeWidth);
        // Builds one nested map per item under its UUID id and widens the float fields to double;
        // an empty batch still sends an empty map.
        NativeEventListener nativeEventListener = detectedItems -> {
            final WritableMap nativeEvent = Arguments.createMap();
            for (DetectedItem item : detectedItems) {
                WritableMap map = Arguments.createMap();
                map.putString("name", item.name);
                map.putDouble("height", item.height);
                map.putDouble("width", item.width);
                map.putDouble("confidence", item.confidence);
                map.putDouble("centerX", item.centerX);
                map.putDouble("centerY", item.centerY);
                map.putDouble("cameraAspectRatio", item.cameraAspectRatio);
                nativeEvent.putMap(item.id, map);
            }
            sendNativeEvent("onDetectionsEvent", nativeEvent);
        };
        // mCamera is null here if the open failed.
        cameraProcessor = new CameraProcessor(PreviewSizeWidth, PreviewSizeHeight, mContext, mCamera, nativeEventListener, mHandler);
        camView = new SurfaceView(mContext);
        camView.setBackgroundResource(R.drawable.test);
        mCamHolder = camView.getHolder();
        // Registering CameraProcessor as the holder callback lets it learn when the surface is
        // created, changed or destroyed.
        mCamHolder.addCallback(cameraProcessor);
        // Fills the parent until an initializeCamera command in tracking state replaces these
        // params with a centered, trimmed size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(camView, params);
        Log.d(TAG, "Creating View Instance" );

        return relativeLayout;
    }
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers onDetectionsEvent as a bubbling event whose JavaScript prop has the same name,
        // matching the name sendNativeEvent emits.
        return MapBuilder.builder()
                .put(
                        "onDetectionsEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onDetectionsEvent")))
                .build();
    }
    public void sendNativeEvent(String eventName, WritableMap event) {
        // Events target the root RelativeLayout's view id, the view React Native got from
        // createViewInstance; mContext and relativeLayout must already be set.
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(relativeLayout.getId(), eventName, event);
    }
}
