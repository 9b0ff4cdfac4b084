package com.mm.dogidentifier.feed.models;

import java.io.Serializable;

/**
 * A user's profile as the server sends it (the id is the e-mail address; the token comes with a
 * newly created profile) and as the app stores it in preferences.
 */
public class Profile implements Serializable {

    private String id;
    private String email;
    private String username;
    private String photoUrl;
    private String token;
    /**
     * likesCount is a long, while the follower counts are ints with the smaller int range.
     */
    private long likesCount;
    /**
     * Gson maps by field name, so renaming a field here drops that value from profiles already
     * stored as JSON.
     */
    private int followersCount;
    private int followingCount;

    /**
     * Gson also builds through this constructor when reading the profile stored in preferences.
     */
    public Profile() {
        // Default constructor required for calls to DataSnapshot.getValue(Profile.class)
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }
}
