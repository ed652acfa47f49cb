/*
 * Runs on-device object detection on camera preview frames and reports what it finds to a
 * listener. The surface callbacks start the camera preview with this class as its frame callback.
 * initialize picks the sport, loads its scanning or tracking model and sets the state that
 * DoImageProcessing switches on. In scanning each NV21 frame is converted, cropped to a square and
 * scaled to the model input, while tracking scales the whole frame; both post the inference to
 * mHandler. processImage normalizes the boxes and hands them to nativeEventListener, and the
 * pixels and bitmap buffers are reused across frames.
 */
package com.elmerex.cameramodule;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elmerex.objectdetection.Classifier;
import com.elmerex.objectdetection.TFLiteObjectDetectionAPIModel;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraProcessor implements  Camera.PreviewCallback, SurfaceHolder.Callback, LifecycleEventListener {
    private ThemedReactContext mThemedReactContext;
    /**
     * Fraction of preview height used as the scan square's side for sports other than basketball
     * and soccer; where it is used it is capped at 1.
     */
    private double SCAN_BOX_SIZE_RELATIVE_TO_HEIGHT = 0.5;// 1; = 1 full height of box
    private NativeEventListener nativeEventListener;

    private Bitmap bitmap = null;

    /**
     * One ARGB int per preview pixel, filled by convertYUVtoRGB and then copied into bitmap; sized
     * once from the same dimensions the preview is later set to.
     */
    private int[] pixels = null;

    private CameraUtils cameraUtils = new CameraUtils();

    private Classifier detector;
    private String TAG = "CameraProcessor";

    private Camera mCamera = null;
    private int PreviewSizeWidth;
    private int PreviewSizeHeight;
    /**
     * Side in pixels of the square model input; replaced by the loaded model's inputSize, and also
     * the divisor normalize uses to scale box coordinates.
     */
    private int TF_OD_API_INPUT_SIZE = 300;

    private int NUM_DETECTIONS = 10;

    private int roiX = 0;
    private int roiY = 0;

    /**
     * True while a posted tracking task runs; while it is set, tracking frames post no new work.
     */
    private boolean isProcessingFrame = false;

    private ModelsForSport modelsForSport;
    private DUSportType SPORT_TYPE;

    public int cameraFrameHeight = 0;
    public int cameraFrameWidth = 0;
    public int cameraFrameLeftOffset = 0;
    /**
     * Read from the camera parameters when preview starts; until then it holds 0, so no frame
     * passes the NV21 check.
     */
    private int imageFormat;
    private boolean isPortraitMode = true;

    private SurfaceHolder surfaceHolder;

    /**
     * Camera states as plain ints: initialize compares its argument against them, and
     * DoImageProcessing switches on currentState.
     */
    int DUDoNothingState = 0, DUScanningState = 1, DUTrackingState = 2;
    int currentState = DUDoNothingState;
    private static final boolean TF_OD_API_IS_QUANTIZED = true;

    Handler mHandler;
    public CameraProcessor(
        int PreviewSizeWidth,
        int PreviewSizeHeight,
        ThemedReactContext context,
        Camera camera,
        NativeEventListener _nativeEventListener,
        Handler mHandler
    ) {
        this.mHandler = mHandler;
        nativeEventListener = _nativeEventListener;
        mThemedReactContext = context;
        // Paired with the removal in onHostDestroy.
        context.addLifecycleEventListener(this);
        this.PreviewSizeHeight = PreviewSizeHeight;
        this.PreviewSizeWidth = PreviewSizeWidth;

        // Full-frame bitmap reused for every frame; it has the same size as pixels, so setPixels
        // can copy the whole buffer.
        bitmap = Bitmap.createBitmap(
            PreviewSizeWidth,
            PreviewSizeHeight,
            Bitmap.Config.ARGB_8888
        );
        pixels = new int[this.PreviewSizeWidth * this.PreviewSizeHeight];
        mCamera = camera;
        Log.d(TAG, "CameraPreview created");
    }

    public void updateCameraFrame(int width, int height, int leftOffset) {
        this.cameraFrameHeight = height;
        this.cameraFrameWidth = width;
        this.cameraFrameLeftOffset = leftOffset;
    }

    /**
     * Loads the sport's tracking model, updating the input size and detection count so normalize
     * and the resize step use its dimensions. On IOException detector stays null and processImage
     * skips detection.
     */
    public void loadTrackingModel() {
        // Cleared first so that a failed load leaves no model rather than the previous one.
        detector = null;
        try {
            TF_OD_API_INPUT_SIZE = modelsForSport.tracking.inputSize;
            NUM_DETECTIONS = modelsForSport.tracking.numDetections;
            detector =
                TFLiteObjectDetectionAPIModel.create(
                    mThemedReactContext.getApplicationContext().getAssets(),
                    modelsForSport.tracking.modelFile,
                    modelsForSport.tracking.labelFile,
                    TF_OD_API_INPUT_SIZE,
                    TF_OD_API_IS_QUANTIZED,
                    NUM_DETECTIONS,
                    modelsForSport.tracking.tensorOutputOrder
                );
            Log.d(TAG, "Successfully loaded Tracking Model: " + modelsForSport.tracking.modelFile);
        } catch (IOException e) {
            Log.d(TAG, "ERROR: Exception initializing TRACKING classifier!" + e.toString());
        }
    }

    /**
     * Same as the tracking load but with the scanning model's files and sizes.
     */
    public void loadScanningModel() {
        detector = null;
        TF_OD_API_INPUT_SIZE = modelsForSport.scanning.inputSize;
        NUM_DETECTIONS = modelsForSport.scanning.numDetections;

        try {
            detector =
                TFLiteObjectDetectionAPIModel.create(
                    mThemedReactContext.getApplicationContext().getAssets(),
                    modelsForSport.scanning.modelFile,
                    modelsForSport.scanning.labelFile,
                    TF_OD_API_INPUT_SIZE,
                    TF_OD_API_IS_QUANTIZED,
                    NUM_DETECTIONS,
                    modelsForSport.scanning.tensorOutputOrder
                );
            Log.d(TAG, "Successfully loaded Scanning Model: " + modelsForSport.scanning.modelFile);
        } catch (IOException e) {
            Log.d(TAG, "ERROR:Exception initializing SCANNING classifier!" + e.toString());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only NV21 frames are processed; any other preview format is ignored.
        if (imageFormat == ImageFormat.NV21) {
            DoImageProcessing(data);
        }
    }

    public void onPause() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        Log.d(TAG, "Camera Stopped Preview ");
    }

    /**
     * Rebinds the camera to the surface and restarts preview. If attaching fails, the camera is
     * released and nulled, and later calls return early. The second block sets the preview size to
     * the buffer dimensions and records the preview format that gates onPreviewFrame.
     */
    public void startCameraPreviewWithSurface(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "[LIFECYCLE] Starting camera preview with Surface Holder");
        if (mCamera == null) {
            Log.d(TAG, "[LIFECYCLE] Camera is null, can't start camera preview");
            return;
        }
        try {
            // Preview is stopped before the display and parameters change, since the camera may
            // already be previewing.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.setPreviewCallback(this);
            Log.d(TAG, "[LIFECYCLE] Setting preview display & callback ");
        } catch (Exception e) {
            Log.d(TAG, "[LIFECYCLE] Exception = " + e.toString());
            Log.d(TAG, "[LIFECYCLE] Releasing Camera and setting to null");
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }

        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(PreviewSizeWidth, PreviewSizeHeight);
                // Read back here so onPreviewFrame can tell whether frames are NV21.
                imageFormat = parameters.getPreviewFormat();
                mCamera.setParameters(parameters);
                mCamera.startPreview();
                Log.d(TAG, "[LIFECYCLE] Camera Start Preview ");
            } else {
                Log.d(TAG, "[LIFECYCLE] mCamera is null");
            }
        } catch (Exception e) {
            Log.d(TAG, "[LIFECYCLE] Camera Surface changed error ");
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void surfaceChanged(
        SurfaceHolder surfaceHolder,
        int format,
        int width,
        int height
    ) {
        Log.d(TAG, "[LIFECYCLE] Surface changed");
        // Each size or format change restarts the preview at the same fixed preview size.
        startCameraPreviewWithSurface(surfaceHolder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "[LIFECYCLE] Surface Created");
        // Kept so that initialize can start the preview when the surface already exists.
        this.surfaceHolder = surfaceHolder;
    }

    public void lockAutoExposure() {
        if (mCamera != null) {
            cameraUtils.lockAutoExposure(
                mCamera,
                true,
                PreviewSizeWidth,
                PreviewSizeHeight
            );
        }
    }

    public void stopCamera() {
        Log.d(TAG, "stopCamera Called Camera");
        currentState = DUDoNothingState;
        if (mCamera != null) {
            // The callback is removed before stopping so no more frames arrive; currentState was
            // already reset, so a frame in flight returns early.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "[LIFECYCLE] Camera Surface Destroyed");
        this.surfaceHolder = null;
    }

    /**
     * Runs on the camera callback thread. The aspect ratio is height/width in portrait and
     * width/height otherwise, and stays 1 if either dimension is zero. For example, a 640x480
     * preview in portrait gives 480/640 = 0.75.
     */
    private void DoImageProcessing(byte[] data) {
        float aspectRatio = 1.0f;
        if (PreviewSizeWidth > 0 && PreviewSizeHeight > 0) {
            if (isPortraitMode) {
                aspectRatio = (float) PreviewSizeHeight / (float) PreviewSizeWidth;
            } else {
                aspectRatio = (float) PreviewSizeWidth / (float) PreviewSizeHeight;
            }
        }

        if (currentState == DUDoNothingState) {
            return;
        } else if (currentState == DUScanningState) {
            // In scanning the conversion runs synchronously here, so the crop below reads a fully
            // written bitmap; if conversion fails the frame is dropped.
            try {
                cameraUtils.convertYUVtoRGB(
                    pixels,
                    data,
                    PreviewSizeWidth,
                    PreviewSizeHeight
                );
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return;
            }
            bitmap.setPixels(
                pixels,
                0,
                PreviewSizeWidth,
                0,
                0,
                PreviewSizeWidth,
                PreviewSizeHeight
            );
            //    Get bounding box for centered object based on orientation
            int startY;

            // Top of the crop is 10% of the height for basketball and 1% for soccer; otherwise the
            // square is centered vertically. For example, height 480 with ratio 0.5 gives (480 -
            // 240) / 2 = 120.
            if (SPORT_TYPE == DUSportType.BASKETBALL) {
                startY = (int) (PreviewSizeHeight * 0.1);
            } else if (SPORT_TYPE == DUSportType.SOCCER) {
                startY = (int) (PreviewSizeHeight * 0.01);
            } else {
                startY = (int) ((PreviewSizeHeight -
                    (((Math.min(SCAN_BOX_SIZE_RELATIVE_TO_HEIGHT, 1)) * PreviewSizeHeight))) /
                    2);

                if (startY < 0) {
                    startY = 0;
                }
            }

            // Side of the square crop: 80% of the height for basketball and soccer, otherwise the
            // ratio times the height, e.g. 0.5 x 480 = 240.
            int heightCut;
            if (SPORT_TYPE == DUSportType.BASKETBALL) {
                //    Crop it down to 80% of its original size
                heightCut = (int) (PreviewSizeHeight * 0.8);
            } else if (SPORT_TYPE == DUSportType.SOCCER) {
                heightCut = (int) (PreviewSizeHeight * 0.8);
            } else {
                heightCut = (int) ((Math.min(
                    SCAN_BOX_SIZE_RELATIVE_TO_HEIGHT,
                    1
                )) *
                    PreviewSizeHeight);
            }

            // The square is centered horizontally. For example, width 640 and basketball's side of
            // 384 give startX (640 - 384) / 2 = 128, with rows 48 to 432. createBitmap throws if
            // the square does not fit in the frame.
            int startX = (PreviewSizeWidth - heightCut) / 2;
            roiX = startX;
            roiY = startY;

            final Bitmap croppedBitmap = Bitmap.createBitmap(
                bitmap,
                startX,
                startY,
                heightCut,
                heightCut
            );

            final Bitmap resizedBitmap = cameraUtils.getResizedBitmap(
                croppedBitmap,
                TF_OD_API_INPUT_SIZE,
                TF_OD_API_INPUT_SIZE,
                isPortraitMode
            );

            // Copied to a final local for the lambda. Inference runs on mHandler's thread while
            // the camera thread returns for the next frame.
            final float finalAspectRatio = aspectRatio;
            mHandler.post(() -> {
                try {
                    processImage(resizedBitmap, finalAspectRatio);
                } catch(Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            });
        } else if (currentState == DUTrackingState) {
            // Unlike scanning, conversion and resizing happen inside the posted task, which reads
            // the data array captured from this callback.
            if (!isProcessingFrame) {
                final float finalAspectRatio = aspectRatio;
                mHandler.post(() -> {
                    isProcessingFrame = true;
                    cameraUtils.convertYUVtoRGB(
                        pixels,
                        data,
                        PreviewSizeWidth,
                        PreviewSizeHeight
                    );
                    bitmap.setPixels(
                        pixels,
                        0,
                        PreviewSizeWidth,
                        0,
                        0,
                        PreviewSizeWidth,
                        PreviewSizeHeight
                    );
                    
                    // The whole frame is scaled without cropping, so box coordinates refer to the
                    // full preview.
                    Bitmap resizedBitmap = cameraUtils.getResizedBitmap(
                        bitmap,
                        TF_OD_API_INPUT_SIZE,
                        TF_OD_API_INPUT_SIZE,
                        isPortraitMode
                    );

                    if (resizedBitmap != null) {
                        try {
                            processImage(resizedBitmap, finalAspectRatio);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    // Reached even when processImage throws, because that exception is caught
                    // above.
                    isProcessingFrame = false;
                });
            }
        }
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "[LIFECYCLE] Host Destroyed");
        mThemedReactContext.removeLifecycleEventListener(this);
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "[LIFECYCLE] Host Paused");
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "[LIFECYCLE] Host Resume");
    }

    /**
     * Rounds to two decimals, e.g. 0.12345 becomes 12.345, which rounds to 12, giving 0.12.
     */
    float roundFloat(float d) {
        return Math.round(d * 100.0f) / 100.0f;
    }

    /**
     * Turns a model-input pixel coordinate into a fraction of the input size, rounded to two
     * places; for example, 150 with an input of 300 gives 0.5.
     */
    float normalize(float v) {
        return roundFloat(v / this.TF_OD_API_INPUT_SIZE);
    }

    /**
     * The horizontal center is mirrored: a box centered at x = 60 of 300 gives 1 - 0.2 = 0.8.
     */
    private float getNormalizedCx(RectF bbox) {
        float cx = normalize(bbox.centerX());

        return 1.0f - cx;
    }

    /**
     * Synchronized so two posted tasks never run the detector at once. It returns without
     * notifying the listener when there is no bitmap or no loaded model. Otherwise each
     * recognition becomes a DetectedItem with a normalized size and center, its confidence and the
     * frame's aspect ratio, and the list is sent even when empty.
     */
    protected synchronized void processImage(Bitmap resizedBitmap, float aspectRatio) {
        if (resizedBitmap == null || detector == null) {
            return;
        }

        final List<Classifier.Recognition> results = detector.recognizeImage(resizedBitmap);

        ArrayList<DetectedItem> detectedItems = new ArrayList<>();

        for (final Classifier.Recognition result : results) {
            String title = result.getTitle();

            RectF location = result.getLocation();

            float sourceWidth = normalize(location.width());
            float sourceHeight = normalize(location.height());
            float cx = getNormalizedCx(location);
            float cy = normalize(location.centerY());
            detectedItems.add(
                new DetectedItem(
                    title,
                    cx,
                    cy,
                    sourceWidth,
                    sourceHeight,
                    result.getConfidence().floatValue(),
                    aspectRatio
                )
            );
        }

        nativeEventListener.onDetectionsEvent(detectedItems);
    }

    /**
     * Maps the codes 1 to 9 to sport types; any other value yields null, which sends
     * DoImageProcessing to the centered scan-box branch.
     */
    public DUSportType getSportTypeEnum(int x) {
        switch (x) {
            case 1:
                return DUSportType.BASKETBALL;
            case 2:
                return DUSportType.SOCCER;
            case 3:
                return DUSportType.MEDBALL;
            case 4:
                return DUSportType.BASEBALL;
            case 5:
                return DUSportType.BOXING;
            case 6:
                return DUSportType.WEIGHTS;
            case 7:
                return DUSportType.TRAMPOLINE;
            case 8:
                return DUSportType.KETTLEBELL;
            case 9:
                return DUSportType.TENNIS;
            default:
                return null;
        }
    }

    /**
     * Builds the sport's model set and loads the model for the requested state before setting
     * currentState, so frames stay ignored until a load has been attempted. Any state other than
     * scanning or tracking loads no model. If the surface already exists, the preview is
     * restarted, which also reads the preview format.
     */
    public void initialize(int sportType, int cameraState, boolean isPortraitMode) {
        SPORT_TYPE = getSportTypeEnum(sportType);
        modelsForSport = new ModelsForSport(SPORT_TYPE);

        if (cameraState == DUScanningState) {
            loadScanningModel();
        }
        if (cameraState == DUTrackingState) {
            loadTrackingModel();
        }

        this.isPortraitMode = isPortraitMode;
        this.currentState = cameraState;

        if (surfaceHolder != null) {
            startCameraPreviewWithSurface(surfaceHolder);
        }
    }
}
