package com.mm.dogidentifier.feed.models;

/**
 * A profile that a user follows.
 */
public class Following {

    /**
     * Same shape as Follower; only the class tells which way the link points.
     */
    private String id;
    private String profileId;

    public Following() {
        // Default constructor required for calls to DataSnapshot.getValue(Following.class)
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
