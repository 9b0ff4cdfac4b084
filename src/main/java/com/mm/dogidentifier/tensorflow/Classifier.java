package com.mm.dogidentifier.tensorflow;

/**
 * An image classifier that holds a model until it is closed.
 */
public interface Classifier {

    /**
     * Frees the model; the classifier cannot be used afterwards.
     */
    void close();
}
