/*
 * A plain data holder for one like on a post, with a no-argument constructor and a getter and
 * setter for every field so the Firebase Realtime Database can map records to and from it.
 */
package com.mm.dogidentifier.feed.models;

import java.util.Calendar;

public class Like {

    private String id;

    private String postId;

    private String profileId;

    private String authorId;

    /**
     * Epoch milliseconds, taken from the device clock when the author constructor is used.
     */
    private long createdDate;

    public Like() {
        // Default constructor required for calls to DataSnapshot.getValue(Like.class)
    }

    /**
     * Sets only authorId and the timestamp; id, postId and profileId stay null until their setters
     * run.
     */
    public Like(String authorId) {
        this.authorId = authorId;
        this.createdDate = Calendar.getInstance().getTimeInMillis();
    }

    public String getId() {
        return id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getPostId() {
        return postId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
