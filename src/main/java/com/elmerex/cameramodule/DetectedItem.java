/*
 * Immutable record of one detection: label name, box center and size, confidence and the camera
 * aspect ratio. Each instance also gets a random UUID string id, which MyCustomViewManager uses as
 * the item's key in its event map.
 */
package com.elmerex.cameramodule;

import java.util.UUID;

public class DetectedItem {
    final String id = UUID.randomUUID().toString();
    final String name;
    final float centerX;
    final float centerY;
    final float width;
    final float height;
    final float confidence;
    final float cameraAspectRatio;
    public DetectedItem(String name, float centerX, float centerY, float width, float height, float confidence, float cameraAspectRatio) {
        this.name = name;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.confidence = confidence;
        this.cameraAspectRatio = cameraAspectRatio;
    }
}
