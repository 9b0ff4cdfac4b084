/*
 * Inflates a title-less dialog whose three layout buttons each pass a fixed model string to the
 * listener given at construction. The dialog never dismisses itself, so the listener decides when
 * to close it.
 */
package com.mm.dogidentifier.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.mm.dogidentifier.R;

/**
 * Asks which model classifies the photo and hands the choice, "BUTTERFLY", "INSECT" or "SPIDER",
 * to its listener.
 */
public class ModelSelectionDialog extends Dialog {

    private final OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(String selectedOption);
    }

    public ModelSelectionDialog(@NonNull Context context, OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_model_selection);

        // The listener must not be null, or the first tap throws.
        findViewById(R.id.button_model_butterfly).setOnClickListener(v -> onClickListener.onClick("BUTTERFLY"));
        findViewById(R.id.button_model_insect).setOnClickListener(v -> onClickListener.onClick("INSECT"));
        findViewById(R.id.button_model_spider).setOnClickListener(v -> onClickListener.onClick("SPIDER"));
    }
}
