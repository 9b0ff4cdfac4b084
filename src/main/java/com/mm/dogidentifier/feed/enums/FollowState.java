package com.mm.dogidentifier.feed.enums;

/**
 * Follow relation between the current user and another user.
 */
public enum FollowState {
    /**
     * Following both ways has its own value, not two flags combined.
     */
    NO_ONE_FOLLOW, USER_FOLLOW_ME, I_FOLLOW_USER, FOLLOW_EACH_OTHER, MY_PROFILE
}
