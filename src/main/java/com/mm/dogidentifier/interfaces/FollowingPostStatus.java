/*
 * Reports the outcome of an action as plain success or failure, with no data attached.
 */
package com.mm.dogidentifier.interfaces;

public interface FollowingPostStatus {

    void onSuccess();

    void onFailure();

}
