package com.elmerex.objectdetection;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * An object detector: CameraProcessor hands it a bitmap of the model's input size and reads what
 * it recognised.
 */
public interface Classifier {
    List<Recognition> recognizeImage(Bitmap bitmap);

    /**
     * One detection: its label, its confidence, and its box in model-input pixels.
     */
    class Recognition {
        private final String title;
        private final Float confidence;
        private final RectF location;

        public Recognition(String title, Float confidence, RectF location) {
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }

        public RectF getLocation() {
            return location;
        }
    }
}
