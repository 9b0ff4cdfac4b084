/*
 * Bundles one page of feed posts with its paging state: whether another page exists, and the
 * creation time of the page's last post, which the next request can start from. The posts list
 * starts empty, so a page built without setPosts returns an empty list, not null.
 */
package com.mm.dogidentifier.feed.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of posts, with what is needed to ask for the next page.
 */
public class PostListResult {

    private List<Post> posts = new ArrayList<>();
    private boolean moreDataAvailable;
    private long lastItemCreatedDate;

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public boolean isMoreDataAvailable() {
        return moreDataAvailable;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.moreDataAvailable = moreDataAvailable;
    }

    public long getLastItemCreatedDate() {
        return lastItemCreatedDate;
    }

    public void setLastItemCreatedDate(long lastItemCreatedDate) {
        this.lastItemCreatedDate = lastItemCreatedDate;
    }
}
