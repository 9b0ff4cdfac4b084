package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth): the signed-in user of this
 * process, null until signInWithCredential signs in the user the credential carries.
 * Members: getInstance(), getCurrentUser(), getUid(), signInWithCredential, signOut(),
 * AuthStateListener.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.user == null) {
            return Tasks.forException(new IllegalArgumentException("The credential carries no user"));
        }
        FirebaseUser user = credential.user;
        // Signs in locally with no server check, so any credential that carries a user succeeds.
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
