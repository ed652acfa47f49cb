/*
 * Callback for one batch of detections; MyCustomViewManager's lambda forwards each batch to
 * JavaScript.
 */
package com.elmerex.cameramodule;

import java.util.ArrayList;

public interface NativeEventListener {
    void onDetectionsEvent(ArrayList<DetectedItem> detectedItems);
}
