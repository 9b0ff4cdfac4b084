/*
 * Static screen that shows the about text under a toolbar whose up arrow closes it.
 */
package com.mm.dogidentifier.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mm.dogidentifier.R;

/**
 * Shows what the app does.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.toolbar_info);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(R.string.about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = findViewById(R.id.textView_info);
        textView.setText(R.string.about_text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to the activity that opened this one; returning true marks the up
        // press as handled.
        finish();
        return true;
    }
}
