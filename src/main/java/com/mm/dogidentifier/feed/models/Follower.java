package com.mm.dogidentifier.feed.models;

/**
 * A user who follows a profile.
 */
public class Follower {

    /**
     * Same shape as Following; only the class tells which way the link points.
     */
    private String id;
    private String profileId;

    public Follower() {
        // Default constructor required for calls to DataSnapshot.getValue(Follower.class)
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
