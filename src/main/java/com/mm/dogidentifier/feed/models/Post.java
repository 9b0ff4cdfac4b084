/*
 * Carries one community post between the server's JSON, the realtime database and the feed list.
 * Readers build it through the no-argument constructor and fill it through the setters or fields,
 * so a renamed field or accessor changes which stored key it reads. The ItemType constructor
 * instead makes a placeholder row for the list, with no post data and its row kind as its id. The
 * row kind is transient, so Gson skips it, and an object Gson builds through the no-argument
 * constructor keeps the initial ITEM.
 */
package com.mm.dogidentifier.feed.models;

import com.mm.dogidentifier.feed.enums.ItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A community post, read from the database and from the server's JSON through its field names,
 * so field names double as stored keys.
 */
public class Post implements Serializable {

    /**
     * For real posts this is the id the post is read with; for placeholders it is an ItemType
     * name.
     */
    private String id;
    private String title;
    private String description;
    /**
     * Primitive, so a post read without createdDate gets 0 and sorts as the oldest.
     */
    private long createdDate;
    private String imagePath;
    private String imageTitle;
    private String authorId;
    private long commentsCount;
    private long likesCount;
    private long watchersCount;
    /**
     * The getter is isHasComplain, so with the "is" prefix dropped the bean property is still
     * hasComplain, matching this field and its stored key.
     */
    private boolean hasComplain;
    private String filter;
    private String subFilterImageName;
    /**
     * lat and lng are primitives; a post read without coordinates gets 0.0 for both, which looks
     * the same as a real point at 0, 0.
     */
    private double lat;
    private double lng;
    private String location;
    private String country;
    /**
     * Starts empty, so a post whose source has no followPost returns an empty list instead of
     * null; setFollowPost can still replace it with null.
     */
    private List<FollowedPost> followPost = new ArrayList<>();
    // List-row kind only; neither sent to the server nor stored.
    private transient ItemType itemType = ItemType.ITEM;

    public Post() {
        // Default constructor required for calls to DataSnapshot.getValue(Post.class)
    }

    /**
     * A placeholder row (header or loading) of the post list; its id is the row kind.
     */
    public Post(ItemType itemType) {
        this.itemType = itemType;
        // The enum constant's name becomes the id, so two placeholders of the same kind share one
        // id.
        this.id = itemType.name();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public long getWatchersCount() {
        return watchersCount;
    }

    public void setWatchersCount(long watchersCount) {
        this.watchersCount = watchersCount;
    }

    public boolean isHasComplain() {
        return hasComplain;
    }

    public void setHasComplain(boolean hasComplain) {
        this.hasComplain = hasComplain;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getSubFilterImageName() {
        return subFilterImageName;
    }

    public void setSubFilterImageName(String subFilterImageName) {
        this.subFilterImageName = subFilterImageName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<FollowedPost> getFollowPost() {
        return followPost;
    }

    public void setFollowPost(List<FollowedPost> followPost) {
        this.followPost = followPost;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
