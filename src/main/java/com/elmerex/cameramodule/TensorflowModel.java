package com.elmerex.cameramodule;

class TensorflowModel {
    String modelFile;
    String labelFile;
    int inputSize;
    int numDetections;
    TensorOutputOrder tensorOutputOrder;
    public TensorflowModel(String modelFile, String labelFile, int inputSize, int numDetections, TensorOutputOrder tensorOutputOrder) {
        // The model path is relative to the assets folder, while the label path is a full
        // android_asset URI.
        this.modelFile = "models/" + modelFile + ".tflite";
        this.labelFile = "file:///android_asset/models/" + labelFile + ".txt";
        this.inputSize = inputSize;
        this.numDetections = numDetections;
        this.tensorOutputOrder = tensorOutputOrder;
    }
}
