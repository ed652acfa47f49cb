/*
 * Names two output tensor layouts a model can declare; ModelsForSport assigns one to each model.
 */
package com.elmerex.cameramodule;

public enum TensorOutputOrder {
    scores_locations_count_classes,
    locations_classes_scores_count_normal
}
