package com.mm.dogidentifier.feed.enums;

/**
 * Whether the current user follows a post.
 */
public enum FollowPostState {
    /**
     * Guests are always in UN_FOLLOW_STATE.
     */
    FOLLOW_STATE, UN_FOLLOW_STATE
}
