/*
 * Builds the settings screen: a notification switch, an ad banner unless the app is marked
 * ad-free, buttons for the privacy policy and about screens, and a language spinner. The shared
 * PreferenceManager instance supplies the starting switch state and spinner position, and it
 * receives every toggle and language pick. Picking a language calls changeLanguage, which turns
 * the spinner index into a language code and passes it to setLocal. setLocal applies the locale to
 * the app resources, saves it, and restarts the app from SplashActivity.
 */
package com.mm.dogidentifier.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.ui.AboutActivity;
import com.mm.dogidentifier.ui.PrivacyPolicyActivity;
import com.mm.dogidentifier.ui.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends Fragment {
    /**
     * Host activity, captured in onCreateView. It is the Context for toasts, intents, the adapter
     * and recreate, so it is only set once the view has been created.
     */
    Activity activity;
    Switch notificationSwithButton;
    PreferenceManager preferenceManager;
    FrameLayout faceBookAdView_Settings;
    View view;
    ImageButton homeScreenButton;
    Button aboutButton;
    Button privacyPolicyButton;
    ImageButton imageButtonSelectLanguage;
    Spinner spinnerSelectLanguage;
    /**
     * Number of selection callbacks seen since the listener was attached; onItemSelected only acts
     * once this is above zero.
     */
    int check;
    ConstraintLayout observationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        activity = getActivity();
        notificationSwithButton = view.findViewById(R.id.notificationSwitch);
        preferenceManager = PreferenceManager.getInstance(activity);
        Answers.getInstance().logCustom(new CustomEvent(" Settings Activity"));

        faceBookAdView_Settings = view.findViewById(R.id.adView);

        imageButtonSelectLanguage = view.findViewById(R.id.imageButton_settings_dropdownSelectLanguage);
        spinnerSelectLanguage = view.findViewById(R.id.spinner_settings_languageSettings);
        privacyPolicyButton = view.findViewById(R.id.button_settings_privacyPolicy);
        aboutButton = view.findViewById(R.id.button_settings_about);
        // When no state has been saved yet, the value defaults to true, so the switch starts on.
        if(preferenceManager.getBoolean(PreferenceManager.Key.NOTIFICATION_STATE,true)){
            notificationSwithButton.setChecked(true);
        }else {
            notificationSwithButton.setChecked(false);
        }
        // Each toggle writes the new boolean under NOTIFICATION_STATE, which the initial read
        // above uses the next time this screen opens.
        notificationSwithButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferenceManager.put(PreferenceManager.Key.NOTIFICATION_STATE,isChecked);
            if(isChecked){
                Toast.makeText(activity,activity.getString(R.string.notificationOn),Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(activity,activity.getString(R.string.notificationOff),Toast.LENGTH_SHORT).show();
            }


        });

        // The ad-free flag counts as false when it is unset, so the banner is shown by default; it
        // is sized from the activity's default display.
        if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, Boolean.FALSE)) {
            AdsManager.getInstance().showAdaptiveBanner(faceBookAdView_Settings, getActivity().getWindowManager().getDefaultDisplay());
        }

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PrivacyPolicyActivity.class));
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, AboutActivity.class));
            }
        });
        // The order of this list must match changeLanguage: the entry at index i must correspond
        // to the code chosen for position i there. That same index is what gets saved as
        // LANGUAGE_ARRAY_POSITION, so adding an entry means appending here and adding a matching
        // branch there.
        List<String> languageList = new ArrayList<>();
        languageList.add("English Us");
        languageList.add("\u0627\u0631\u062f\u0648");
        languageList.add("\u0623\u0644\u0639\u0631\u0628\u064a\u0647");
        languageList.add("\u0641\u0627\u0631\u0633\u06cc");
        languageList.add("Türkçe");
        languageList.add("français");
        languageList.add("\u093f\u0928\u094d\u0926\u0940");
        languageList.add("中文");
        languageList.add("Русский");
        languageList.add("български");
        languageList.add("español");
        languageList.add("português");

        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.item_spinner, languageList);
        spinnerSelectLanguage.setAdapter(adapter);

        // Restores the index saved by setLocal, or the first entry (index 0) when no index is
        // stored.
        spinnerSelectLanguage.setSelection(preferenceManager.getInt(PreferenceManager.Key.LANGUAGE_ARRAY_POSITION,0));


        imageButtonSelectLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button only opens the spinner's dropdown, so both controls lead to the
                // same selection listener.
                spinnerSelectLanguage.performClick();            }
        });



        // the first selection callback comes from setSelection above and is skipped
        check = 0;
        spinnerSelectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Example: with saved position 3, restoring it calls onItemSelected(3) while check
                // is 0, which only raises check to 1. A later user pick of 5 then reaches
                // changeLanguage(5).
                if (check > 0) {
                    changeLanguage(position);
                }
                check++;
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        return view;
    }
    /**
     * Turns a spinner index into a language code, e.g. 4 gives "tr" and 11 gives "pt"; an index
     * outside 0 to 11 changes nothing. Each branch calls setLocal and then recreates the host
     * activity.
     */
    private void changeLanguage(int position) {
        if (position == 0) {
            setLocal("en" , position);
            activity.recreate();

        } else if (position == 1) {
            setLocal("ur" , position);
            activity.recreate();
        } else if (position == 2) {
            setLocal("ar" , position);
            activity.recreate();
        } else if (position == 3) {
            setLocal("fa" , position);
            activity.recreate();
        } else if (position == 4) {
            setLocal("tr" , position);
            activity.recreate();
        } else if (position == 5) {
            setLocal("fr" , position);
            activity.recreate();
        } else if (position == 6) {
            setLocal("hi" , position);
            activity.recreate();
        } else if (position == 7) {
            setLocal("zh" , position);
            activity.recreate();
        } else if (position == 8) {
            setLocal("ru" , position);
            activity.recreate();
        } else if (position == 9) {
            setLocal("bg" , position);
            activity.recreate();
        } else if (position == 10) {
            setLocal("es" , position);
            activity.recreate();
        } else if (position == 11) {
            setLocal("pt" , position);
            activity.recreate();
        }
    }
    private void setLocal(String lang , int position) {
        // Setting both the JVM default and the resources configuration makes Locale.getDefault()
        // lookups and string resources follow the chosen language in the running process.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = App.getInstance().getBaseContext().getResources().getConfiguration();
        config.setLocale(locale);
        App.getInstance().getResources().updateConfiguration(config, App.getInstance().getResources().getDisplayMetrics());
        // Both the code and the spinner index are saved; the index lets onCreateView preselect the
        // same entry later.
        preferenceManager.put(PreferenceManager.Key.LANGUAGE , lang);
        preferenceManager.put(PreferenceManager.Key.LANGUAGE_ARRAY_POSITION , position);

        // The restart goes to SplashActivity with NEW_TASK and CLEAR_TASK, so the task's existing
        // activities are removed and the app is rebuilt with the new resources. The host activity
        // is then finished.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent refresh = new Intent(activity, SplashActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(refresh);               activity.finish();
            }
        });

    }
}
