package com.mm.dogidentifier.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.dogidentifier.PreferenceManager;

/**
 * The launcher: counts the launch for the rate dialog, then opens MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NewsFeedFragment offers the rate dialog when the count reaches 4 and resets it.
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        // This runs once per launch of this activity and before MainActivity starts, so each
        // launch adds exactly one.
        preferenceManager.put(PreferenceManager.Key.RATING_DIALOG_COUNT,
                preferenceManager.getInt(PreferenceManager.Key.RATING_DIALOG_COUNT) + 1);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
