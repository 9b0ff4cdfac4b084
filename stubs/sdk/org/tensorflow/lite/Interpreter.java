package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Stand-in for org.tensorflow.lite.Interpreter (tensorflow-lite): the real runtime's native
 * libraries exist only for Android devices. This one is a small linear classifier whose weights
 * are drawn from a seed taken from the model file's bytes, so each model file gives its own,
 * fixed classifier.
 *
 * Members (what the image classifier calls):
 * - Interpreter(ByteBuffer model): the model file, e.g. a MappedByteBuffer of the asset.
 * - run(Object input, Object output): input is a ByteBuffer of a 224x224 RGB image, 3 bytes per
 *   pixel (UINT8, row by row), read from index 0; output is byte[1][N] or float[1][N] with N the
 *   number of labels. The image is reduced to 48 features (mean red, green and blue of each cell
 *   of a 4x4 grid, scaled to -1..1); each label's score is the weighted sum of the features, and
 *   the scores are turned into probabilities with softmax. float output gets the probabilities
 *   (summing to 1); byte output gets them quantised to 0..255 (read back with & 0xFF).
 *   The same image and model always give the same scores; different images rank differently.
 * - close().
 */
public class Interpreter implements AutoCloseable {

    private static final int SIDE = 224;
    private static final int GRID = 4;
    private static final int FEATURES = GRID * GRID * 3;

    private final long seed;
    private boolean closed;

    /**
     * Unlike TensorFlow Lite, this stub never runs the model's graph. Its bytes only seed the
     * weights.
     */
    public Interpreter(ByteBuffer model) {
        long hash = 1125899906842597L;
        for (int i = 0; i < model.limit(); i++) hash = 31 * hash + model.get(i);
        seed = hash;
    }

    public void run(Object input, Object output) {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        double[] features = features((ByteBuffer) input);
        int labels = output instanceof float[][] ? ((float[][]) output)[0].length : ((byte[][]) output)[0].length;
        double[] scores = new double[labels];
        double max = Double.NEGATIVE_INFINITY;
        for (int label = 0; label < labels; label++) {
            Random weights = new Random(seed * 31 + label);
            for (double feature : features) scores[label] += feature * weights.nextGaussian();
            scores[label] *= 4.0 / Math.sqrt(FEATURES);
            max = Math.max(max, scores[label]);
        }
        double sum = 0;
        for (int label = 0; label < labels; label++) sum += scores[label] = Math.exp(scores[label] - max);
        for (int label = 0; label < labels; label++) {
            double probability = scores[label] / sum;
            if (output instanceof float[][]) ((float[][]) output)[0][label] = (float) probability;
            else ((byte[][]) output)[0][label] = (byte) Math.round(probability * 255);
        }
    }

    /** Mean of each colour channel in each cell of a GRID x GRID split of the image, in -1..1. */
    private static double[] features(ByteBuffer image) {
        double[] sums = new double[FEATURES];
        int cell = SIDE / GRID;
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                int at = (y * SIDE + x) * 3;
                int base = ((y / cell) * GRID + x / cell) * 3;
                for (int c = 0; c < 3; c++) sums[base + c] += image.get(at + c) & 0xFF;
            }
        }
        for (int i = 0; i < FEATURES; i++) sums[i] = sums[i] / (cell * cell) / 127.5 - 1;
        return sums;
    }

    @Override
    public void close() {
        closed = true;
    }
}
