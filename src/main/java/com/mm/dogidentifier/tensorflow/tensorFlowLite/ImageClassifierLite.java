package com.mm.dogidentifier.tensorflow.tensorFlowLite;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.mm.dogidentifier.tensorflow.Classifier;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Classifies a DIM_IMG_SIZE_X x DIM_IMG_SIZE_Y RGB bitmap with a TensorFlow Lite model and its
 * labels, both read from assets.
 */
public class ImageClassifierLite implements Classifier {

    private static final String TAG = "ImageClassifierLite";

    /**
     * Number of results shown after the timing line.
     */
    private static final int RESULTS_TO_SHOW = 3;
    private static final int DIM_BATCH_SIZE = 1;
    /**
     * Three bytes per pixel, R, G and B, with no alpha.
     */
    private static final int DIM_PIXEL_SIZE = 3;

    /**
     * Input size of the model; callers may change it before building a classifier.
     */
    public static int DIM_IMG_SIZE_X = 224;
    /**
     * Read only in the constructor; a later change does not resize an existing classifier's
     * buffers.
     */
    public static int DIM_IMG_SIZE_Y = 224;

    private Interpreter tflite;
    private List<String> labelList;
    private final int[] intValues;
    private final ByteBuffer imgData;
    private final float[][] labelProbArray;

    public ImageClassifierLite(Activity activity, String modelPath, String labelPath) throws IOException {
        tflite = new Interpreter(loadModelFile(activity, modelPath));
        labelList = loadLabelList(activity, labelPath);
        intValues = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
        // One byte per channel: 1 x 224 x 224 x 3 = 150528 bytes, so the model must take uint8
        // input.
        imgData = ByteBuffer.allocateDirect(DIM_BATCH_SIZE * DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y * DIM_PIXEL_SIZE);
        // Native byte order, as the interpreter expects of direct buffers.
        imgData.order(ByteOrder.nativeOrder());
        // One score per label, so the model's output must have exactly as many classes as the
        // label file has lines.
        labelProbArray = new float[1][labelList.size()];
        Log.d(TAG, "Created a TensorFlow Lite image classifier for " + modelPath);
    }

    /**
     * Returns the run time on the first line ("12ms"), then the three most likely labels, highest
     * first, one "label: value" line each with the value between 0 and 1.
     */
    public String classifyFrame(Bitmap bitmap) {
        // close sets tflite to null; every later call gets this text instead of a result.
        if (tflite == null) {
            Log.e(TAG, "Image classifier has not been initialized; Skipped.");
            return "Uninitialized Classifier.";
        }
        // Conversion happens before the timer starts, so the time covers inference only.
        convertBitmapToByteBuffer(bitmap);
        long startTime = SystemClock.uptimeMillis();
        tflite.run(imgData, labelProbArray);
        long endTime = SystemClock.uptimeMillis();
        // Example: "12ms\nlabelA: 0.81\nlabelB: 0.10\nlabelC: 0.03"; each label line starts with
        // its own newline.
        return (endTime - startTime) + "ms" + printTopKLabels();
    }

    @Override
    public void close() {
        // A second call finds null and does nothing.
        if (tflite != null) {
            tflite.close();
            tflite = null;
        }
    }

    /**
     * Memory-maps the model file from assets.
     */
    private MappedByteBuffer loadModelFile(Activity activity, String modelPath) throws IOException {
        // openFd fails when the asset is stored compressed, so the model must be kept uncompressed
        // in the APK.
        AssetFileDescriptor fileDescriptor = activity.getAssets().openFd(modelPath);
        try (FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            // The asset sits inside the APK file, hence the start offset and declared length; the
            // mapping stays valid after the stream closes.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
        }
    }

    /**
     * One label per line.
     */
    private List<String> loadLabelList(Activity activity, String labelPath) throws IOException {
        List<String> labels = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(labelPath)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, blank ones too, becomes a label; line i names output i.
                labels.add(line);
            }
        }
        return labels;
    }

    /**
     * Writes the bitmap's pixels into imgData as R, G, B bytes, row by row.
     */
    private void convertBitmapToByteBuffer(Bitmap bitmap) {
        imgData.rewind();
        // The bitmap must be DIM_IMG_SIZE_X by DIM_IMG_SIZE_Y, because only that many pixels go
        // into the buffer.
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel = 0; pixel < DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y; pixel++) {
            final int val = intValues[pixel];
            // An ARGB int holds red in bits 16-23, green in 8-15 and blue in 0-7; alpha is
            // dropped.
            imgData.put((byte) ((val >> 16) & 0xFF));
            imgData.put((byte) ((val >> 8) & 0xFF));
            imgData.put((byte) (val & 0xFF));
        }
        // Rewound so the interpreter reads from the first byte.
        imgData.rewind();
    }

    private String printTopKLabels() {
        // Min-heap on score: polling whenever it grows past three drops the lowest, leaving the
        // top three.
        PriorityQueue<Integer> sortedLabels = new PriorityQueue<>(RESULTS_TO_SHOW,
                (first, second) -> Float.compare(labelProbArray[0][first], labelProbArray[0][second]));
        for (int i = 0; i < labelList.size(); ++i) {
            sortedLabels.add(i);
            if (sortedLabels.size() > RESULTS_TO_SHOW) {
                sortedLabels.poll();
            }
        }
        // The queue gives the lowest first, so the lines are put together from the end.
        String textToShow = "";
        while (!sortedLabels.isEmpty()) {
            int label = sortedLabels.poll();
            // Scores print with two decimals, e.g. 0.8137 as "0.81"; the default locale may use a
            // comma.
            textToShow = String.format(Locale.getDefault(), "\n%s: %4.2f", labelList.get(label), labelProbArray[0][label]) + textToShow;
        }
        return textToShow;
    }
}
