package com.google.firebase.iid;

/**
 * Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid).
 */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
