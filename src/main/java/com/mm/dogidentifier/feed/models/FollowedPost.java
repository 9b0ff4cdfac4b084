package com.mm.dogidentifier.feed.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user following a post; travels inside a Post, so it is Serializable too.
 */
public class FollowedPost implements Serializable {

    /**
     * All fields are Strings, so Java serialization of a Post can carry its followPost list with
     * no extra work.
     */
    private String postId;
    private String userId;
    private String authorId;

    public FollowedPost() {
        // Default constructor required for calls to DataSnapshot.getValue(FollowedPost.class)
    }

    /**
     * Keys match the property names so a map written from here reads back into a FollowedPost.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("postId", postId);
        result.put("userId", userId);
        result.put("authorId", authorId);
        return result;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
