/*
 * Builds an ImageClassifierLite for an activity from the given model and label file names.
 */
package com.mm.dogidentifier.utils;

import android.app.Activity;

import com.mm.dogidentifier.tensorflow.tensorFlowLite.ImageClassifierLite;

import java.io.IOException;

public class TensorFlowLiteUtils
{
    private String MODEL_FILE;
    private String LABEL_FILE;

    public ImageClassifierLite getClassifier(Activity activity,String modelFile, String labelFile)
    {
        ImageClassifierLite imageClassifierLite = null;
        try
        {
            // If the constructor throws an IOException, the error is only printed and null is
            // returned, so callers must check the result for null.
            imageClassifierLite = new ImageClassifierLite(activity,modelFile,labelFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return imageClassifierLite;
    }
}
