/*
 * Turns one bitmap into a list of detections with a TensorFlow Lite model. create reads the label
 * lines and the model bytes from assets, then sizes the input buffer once. Each recognizeImage
 * call reuses that buffer and pixel array: it packs the pixels as RGB bytes or normalised floats,
 * maps the four outputs by index in the configured order, and scales boxes from 0..1 to input
 * pixels. Because these buffers are shared fields, overlapping calls would overwrite each other's
 * input.
 */
package com.elmerex.objectdetection;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elmerex.cameramodule.TensorOutputOrder;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a TensorFlow Lite SSD-style detection model: one RGB image in, four outputs (locations as
 * ymin, xmin, ymax, xmax in 0..1, classes, scores and the detection count) in the order that
 * TensorOutputOrder names.
 */
public class TFLiteObjectDetectionAPIModel implements Classifier {
    /**
     * A label name with this prefix is opened by the path after it, because AssetManager.open
     * takes paths relative to assets.
     */
    private static final String ASSET_URI = "file:///android_asset/";
    // Float models take each channel as (value - 128) / 128.
    private static final float IMAGE_MEAN = 128.0f;
    private static final float IMAGE_STD = 128.0f;

    /**
     * Label text by class id: line i of the label file names class i.
     */
    private final List<String> labels = new ArrayList<>();
    /**
     * Side of the square input in pixels; it is also the factor that turns 0..1 box coordinates
     * back into pixels.
     */
    private int inputSize;
    /**
     * True packs one unsigned byte per channel; false packs one normalised float per channel.
     */
    private boolean isQuantized;
    /**
     * Rows in each output tensor; the model's reported count is capped by it.
     */
    private int numDetections;
    private TensorOutputOrder outputOrder;
    /**
     * ARGB pixels of the last image, reused on every call.
     */
    private int[] intValues;
    /**
     * Model input of inputSize * inputSize * 3 channels, in native byte order.
     */
    private ByteBuffer imgData;
    private Interpreter tfLite;

    private TFLiteObjectDetectionAPIModel() {
    }

    /**
     * Loads the model from its path under assets and the labels, one a line with the class id as
     * index, from their file:///android_asset/ URI.
     */
    public static Classifier create(
        AssetManager assetManager,
        String modelFilename,
        String labelFilename,
        int inputSize,
        boolean isQuantized,
        int numDetections,
        TensorOutputOrder outputOrder
    ) throws IOException {
        TFLiteObjectDetectionAPIModel d = new TFLiteObjectDetectionAPIModel();
        String labelAsset = labelFilename.startsWith(ASSET_URI)
            ? labelFilename.substring(ASSET_URI.length()) : labelFilename;
        try (BufferedReader reader =
                 new BufferedReader(new InputStreamReader(assetManager.open(labelAsset)))) {
            String line;
            // Every line, empty ones included, takes the next class id, so the order of lines must
            // match the model's class ids.
            while ((line = reader.readLine()) != null) {
                d.labels.add(line);
            }
        }
        d.inputSize = inputSize;
        d.isQuantized = isQuantized;
        d.numDetections = numDetections;
        d.outputOrder = outputOrder;
        d.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename));
        // Example: inputSize 300 gives 300*300*3*4 = 1,080,000 bytes for a float model and 270,000
        // for a quantized one.
        int bytesPerChannel = isQuantized ? 1 : 4;
        d.imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * bytesPerChannel);
        // Native order so that putFloat writes floats in the layout the interpreter reads.
        d.imgData.order(ByteOrder.nativeOrder());
        d.intValues = new int[inputSize * inputSize];
        return d;
    }

    /**
     * Copies the whole asset into a direct buffer in 8 KB chunks, which the interpreter then
     * receives.
     */
    private static ByteBuffer loadModelFile(AssetManager assets, String modelFilename)
        throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = assets.open(modelFilename)) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, n);
            }
        }
        ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
        model.put(bytes.toByteArray());
        // put leaves the position at the end of the buffer; rewind sets it back to 0 before the
        // interpreter gets the buffer.
        model.rewind();
        return model;
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        // Reads only the top-left inputSize square, so a bitmap smaller than that makes getPixels
        // throw.
        bitmap.getPixels(intValues, 0, inputSize, 0, 0, inputSize, inputSize);
        // Without the rewind, each call would write past the data of the last call instead of
        // overwriting it.
        imgData.rewind();
        for (int pixel : intValues) {
            // Red, green, blue.
            for (int shift = 16; shift >= 0; shift -= 8) {
                // Example: pixel 0xFF204060 gives 32, 64 and 96; as floats these become -0.75,
                // -0.5 and -0.25.
                int channel = (pixel >> shift) & 0xFF;
                if (isQuantized) {
                    // The byte cast keeps the 0..255 value as its low eight bits.
                    imgData.put((byte) channel);
                } else {
                    imgData.putFloat((channel - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }

        float[][][] locations = new float[1][numDetections][4];
        float[][] classes = new float[1][numDetections];
        float[][] scores = new float[1][numDetections];
        float[] count = new float[1];
        // The interpreter matches outputs by index, so the arrays must follow the model's own
        // output order; any order other than scores_locations_count_classes uses locations,
        // classes, scores, count.
        Object[] ordered = outputOrder == TensorOutputOrder.scores_locations_count_classes
            ? new Object[] {scores, locations, count, classes}
            : new Object[] {locations, classes, scores, count};
        Map<Integer, Object> outputs = new HashMap<>();
        for (int i = 0; i < ordered.length; i++) {
            outputs.put(i, ordered[i]);
        }
        tfLite.runForMultipleInputsOutputs(new Object[] {imgData}, outputs);

        // The model reports its count as a float; the cap keeps the loop inside the output arrays,
        // so a count of 12.0 with numDetections 10 reads 10 rows.
        int detected = Math.min(numDetections, (int) count[0]);
        List<Recognition> recognitions = new ArrayList<>(detected);
        for (int i = 0; i < detected; i++) {
            float[] box = locations[0][i];
            // Boxes come as ymin, xmin, ymax, xmax, hence indices 1, 0, 3, 2 for RectF's left,
            // top, right, bottom. Example: (0.2, 0.1, 0.6, 0.5) at size 300 gives 30, 60, 150,
            // 180.
            RectF location = new RectF(
                box[1] * inputSize, box[0] * inputSize, box[3] * inputSize, box[2] * inputSize);
            recognitions.add(
                new Recognition(labels.get((int) classes[0][i]), scores[0][i], location));
        }
        return recognitions;
    }
}
