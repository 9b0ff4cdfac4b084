package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth): turns a Google ID
 * token (GoogleSignInAccount.getIdToken()) into a credential for that Google user. The token is a
 * JWT; its claims sub, name, email and picture become the user's uid, name, e-mail and photo.
 * The signature is not checked: there is no Google server here to check it against.
 */
public class GoogleAuthProvider {

    /**
     * Ignores accessToken, and a malformed token throws here rather than failing at sign-in as it
     * does in the real client.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        try {
            String[] parts = idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            String picture = claims.optString("picture", null);
            return new AuthCredential(new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
                    claims.optString("email", null), picture == null ? null : Uri.parse(picture)));
        } catch (JSONException | java.io.IOException | RuntimeException e) {
            throw new IllegalArgumentException("Not a Google ID token: " + idToken, e);
        }
    }
}
