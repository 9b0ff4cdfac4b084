/*
 * Holds one comment on a post as a plain bean that the database client fills through the public
 * no-argument constructor and the setters, matching each stored key to a field name.
 */
package com.mm.dogidentifier.feed.models;

/**
 * A comment on a post, read from the database through its field names.
 */
public class Comment {

    private String id;
    private String postId;
    private String authorId;
    private String text;
    /**
     * A primitive long, so a comment whose stored node has no createdDate reads as 0 rather than
     * null.
     */
    private long createdDate;

    public Comment() {
        // Default constructor required for calls to DataSnapshot.getValue(Comment.class)
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
