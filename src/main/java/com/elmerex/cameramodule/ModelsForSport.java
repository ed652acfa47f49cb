/*
 * Chooses the two detector configurations for a sport: a scanning model with a larger input, and a
 * tracking model whose input is always 192. The constructor fills both fields from a switch on the
 * sport. TRAMPOLINE has no case, so for it both fields stay null. Every tracking model uses
 * locations_classes_scores_count_normal output order and keeps 40 detections.
 */
package com.elmerex.cameramodule;

public class ModelsForSport {
    TensorflowModel scanning;
    TensorflowModel tracking;
    /**
     * Each model takes a model file name, a label file name, an input size, a detection count and
     * an output order, and TensorflowModel turns the names into asset paths. sport must be
     * non-null, since switching on a null enum throws NullPointerException.
     */
    public ModelsForSport(DUSportType sport ) {
        switch (sport) {
            case BOXING:
                // Boxing scanning is the only model with the scores-first output order, and it
                // keeps 25 detections.
                scanning = new TensorflowModel("scanning_boxing", "scanning_boxing", 320, 25, TensorOutputOrder.scores_locations_count_classes);
                tracking = new TensorflowModel("tracking_boxing", "tracking_boxing", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            // Here the model and label names differ, so the .tflite file and the label .txt are
            // separate assets with different names.
            case WEIGHTS:
                scanning = new TensorflowModel("weights_scanning_ignore", "scanning_multiweights", 320, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("weights_fast_v8", "tracking_multiweights", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            case TENNIS:
                scanning = new TensorflowModel("scanning_tennis","scanning_tennis", 320, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("tennis_tracking_may11", "tracking_tennis", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            case BASEBALL:
                scanning = new TensorflowModel("baseball_scanning_jun8","scanning_baseball", 320, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("baseball_tracking_mar9","tracking_baseball", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            case BASKETBALL:
                scanning = new TensorflowModel("scanning_bball", "scanning_bball", 320, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("tracking_bball", "tracking_bball", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            case SOCCER:
                scanning = new TensorflowModel("scanning_soccer", "scanning_soccer", 320, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("tracking_soccer", "tracking_soccer", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            case MEDBALL:
                // Medball scanning is the only model with a 300 input instead of 320, and it keeps
                // at most 10 detections.
                scanning = new TensorflowModel("scanning_medball", "scanning_medball", 300, 10, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("tracking_medball", "tracking_medball", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
            case KETTLEBELL:
                scanning = new TensorflowModel("scanning_kettlebell", "scanning_kettlebell", 320, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                tracking = new TensorflowModel("tracking_kettlebell", "tracking_kettlebell", 192, 40, TensorOutputOrder.locations_classes_scores_count_normal);
                break;
        }
    }
}
