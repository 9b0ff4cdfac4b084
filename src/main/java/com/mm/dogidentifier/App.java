package com.mm.dogidentifier;

import android.app.Application;

/**
 * The application object; the rest of the app reaches the application context through
 * getInstance.
 */
public class App extends Application {

    private static App instance;

    public App() {
        // Set at construction, before any content provider or component runs, because some
        // classes read it in their field initialisers.
        instance = this;
    }

    /**
     * Set in the constructor, so this returns the process's one Application object.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ads start only after the base Application has finished onCreate.
        AdsManager.getInstance().initialize(this);
    }
}
