package com.mm.dogidentifier.feed.enums;

/**
 * Whether the current user is signed in and has a profile.
 */
public enum ProfileStatus {
    /**
     * checkAuthorization accepts only PROFILE_CREATED; the others open the login screen.
     */
    NOT_AUTHORIZED, NO_PROFILE, PROFILE_CREATED
}
