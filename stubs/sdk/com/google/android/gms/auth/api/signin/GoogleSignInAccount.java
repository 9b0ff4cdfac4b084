package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth):
 * the Google account a sign-in returned. Without an ID token in the result, getIdToken() gives an
 * unsigned JWT whose claims (sub, email, name, picture) are this account's, which
 * GoogleAuthProvider.getCredential reads back.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String givenName,
                        String familyName, String photoUrl, String idToken) {
        // A missing id falls back to the e-mail here. Play services does not do this.
        this.id = id != null ? id : email;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /**
     * Play services returns null when no ID token was requested. Here an unsigned token is built
     * instead: a header, a claims object, and an empty signature part.
     */
    public String getIdToken() {
        if (idToken != null) return idToken;
        try {
            JSONObject claims = new JSONObject().put("sub", id).put("email", email)
                    .put("name", displayName).put("picture", photoUrl);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
