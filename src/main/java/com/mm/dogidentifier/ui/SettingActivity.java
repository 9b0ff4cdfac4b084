/*
 * Settings screen that stores user choices through PreferenceManager: a notification toggle, a
 * language spinner, and buttons opening the privacy policy and about screens, plus a banner ad
 * unless the app is ads-free. Picking a language maps the spinner index to a language code,
 * applies it to the application's resources and saves both the code and the index. It then
 * restarts the app from SplashActivity in a cleared task. The saved index preselects the spinner
 * on the next visit, so the list order in onCreate and the index-to-code mapping in changeLanguage
 * must stay aligned.
 */
package com.mm.dogidentifier.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends AppCompatActivity {

    Switch notificationSwithButton;
    PreferenceManager preferenceManager;
    FrameLayout faceBookAdView_Settings;
    ImageButton imageButtonSelectLanguage, homeScreenButton;
    Spinner spinnerSelectLanguage;
    ConstraintLayout observationView;
    Button privacyPolicyButton, aboutButton;
    /**
     * Counts onItemSelected callbacks so that the first one, fired when the spinner applies its
     * initial selection, does not change the language.
     */
    int check;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        notificationSwithButton = findViewById(R.id.notificationSwitch);

        preferenceManager = PreferenceManager.getInstance(this);

        // Logs a custom analytics event each time the screen is created.
        Answers.getInstance().logCustom(new CustomEvent(" Settings Activity"));
        faceBookAdView_Settings = findViewById(R.id.adView);


        imageButtonSelectLanguage = findViewById(R.id.imageButton_settings_dropdownSelectLanguage);
        spinnerSelectLanguage = findViewById(R.id.spinner_settings_languageSettings);
        privacyPolicyButton = findViewById(R.id.button_settings_privacyPolicy);
        aboutButton = findViewById(R.id.button_settings_about);

        // Notifications count as on when no value is stored.
        notificationSwithButton.setChecked(preferenceManager.getBoolean(PreferenceManager.Key.NOTIFICATION_STATE, true));


        notificationSwithButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The new state is stored on every toggle, before the toast confirms it.
            preferenceManager.put(PreferenceManager.Key.NOTIFICATION_STATE, isChecked);
            if (isChecked) {
                Toast.makeText(this, getString(R.string.notificationOn), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.notificationOff), Toast.LENGTH_SHORT).show();
            }
        });

        //ads
        if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
            AdsManager.getInstance().showAdaptiveBanner(faceBookAdView_Settings,getWindowManager().getDefaultDisplay());


        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, PrivacyPolicyActivity.class));
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        // Index order matters: position i is saved as LANGUAGE_ARRAY_POSITION and mapped to a code
        // in changeLanguage, e.g. index 4 "Türkçe" becomes "tr".
        List<String> languageList = new ArrayList<>();
        languageList.add("English Us");
        languageList.add("اردو");
        languageList.add("ألعربيه");
        languageList.add("فارسی");
        languageList.add("Türkçe");
        languageList.add("français");
        languageList.add("िन्दी");
        languageList.add("中文");
        languageList.add("Русский");
        languageList.add("български");
        languageList.add("español");
        languageList.add("português");
        languageList.add("German");


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, languageList);

        spinnerSelectLanguage.setAdapter(arrayAdapter);

        // Restores the last saved index, or 0 (English) when none is stored; applying this
        // selection produces the first callback, which is skipped.
        spinnerSelectLanguage.setSelection(preferenceManager.getInt(PreferenceManager.Key.LANGUAGE_ARRAY_POSITION, 0));

        imageButtonSelectLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the dropdown icon open the spinner as if the spinner itself were tapped.
                spinnerSelectLanguage.performClick();
            }
        });

        check = 0;
        spinnerSelectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long l) {
                // While check is 0 the callback only increments it, and every later selection
                // calls changeLanguage.
                if (check > 0) {
                    changeLanguage(postion);
                }
                check++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Maps indexes 0 to 12 to language codes, and any other index does nothing. In each branch
     * recreate runs after setLocal has already posted the SplashActivity restart and finish.
     */
    private void changeLanguage(int position) {
        //position start with 0 as English US

        if (position == 0) {
            setLocal("en", position);
            recreate();

        } else if (position == 1) {
            setLocal("ur", position);
            recreate();

        } else if (position == 2)

        {
            setLocal("ar", position);
            recreate();


        } else if (position == 3) {
            setLocal("fa", position);
            recreate();

        } else if (position == 4) {
            setLocal("tr", position);
            recreate();


        } else if (position == 5) {
            setLocal("fr", position);
            recreate();


        } else if (position == 6) {
            setLocal("hi", position);
            recreate();


        } else if (position == 7) {
            setLocal("zh", position);

            recreate();


        } else if (position == 8) {
            setLocal("ru", position);
            recreate();


        } else if (position == 9) {
            setLocal("bg", position);

            recreate();


        } else if (position == 10) {
            setLocal("es", position);
            recreate();


        } else if (position == 11) {
            setLocal("pt", position);
            recreate();


        } else if (position == 12) {
            setLocal("de", position);
            recreate();

        }

    }

    /**
     * Applies the locale to the JVM default and to the application's resources, then stores the
     * choice so it persists.
     */
    private void setLocal(String lang, int position) {

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // The configuration from the base context's resources is changed in place, then pushed to
        // the application resources together with their current display metrics.
        Configuration configuration = App.getInstance().getBaseContext().getResources().getConfiguration();
        configuration.setLocale(locale);
        App.getInstance().getResources().updateConfiguration(configuration,
                App.getInstance().getResources().getDisplayMetrics());


        // The code and the index are stored separately: the code names the locale, and the index
        // reselects the spinner entry.
        preferenceManager.put(PreferenceManager.Key.LANGUAGE, lang);


        preferenceManager.put(PreferenceManager.Key.LANGUAGE_ARRAY_POSITION, position);


        // Starts SplashActivity in a new task with the old task cleared, so existing screens are
        // dropped and rebuilt under the new locale. Called from the spinner callback on the main
        // thread, so runOnUiThread runs this at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SettingActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

    }

}
