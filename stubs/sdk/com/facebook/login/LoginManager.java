package com.facebook.login;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Collection;

/**
 * Stand-in for com.facebook.login.LoginManager (facebook-login): Facebook login needs the
 * Facebook app and servers, which aren't here, so a login attempt only says so.
 * Members: getInstance(), logInWithReadPermissions(Activity, Collection).
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.w("LoginManager", "Facebook login is not available; asked for " + permissions);
        Toast.makeText(activity, "Facebook login is not available", Toast.LENGTH_SHORT).show();
    }
}
