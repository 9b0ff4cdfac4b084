/*
 * Keeps a single, eagerly created holder that screens use to share lists of Post objects between
 * them. There is one general list, one list of all posts, and four lists by category. Each list is
 * set and read through its own getter and setter.
 */
package com.mm.dogidentifier.utils;

import com.mm.dogidentifier.feed.models.Post;

import java.util.List;

public class PostListHelper {

    List<Post> posts;
    List<Post> allPost;
    List<Post> insect;
    List<Post> butterfly;
    List<Post> beetle;
    List<Post> spider;

    public List<Post> getAllPost() {
        return allPost;
    }

    /**
     * Stores the given list reference as-is, so later changes to that list are seen by every
     * reader of this holder.
     */
    public void setAllPost(List<Post> allPost) {
        this.allPost = allPost;
    }

    public List<Post> getInsect() {
        return insect;
    }

    public void setInsect(List<Post> insect) {
        this.insect = insect;
    }

    public List<Post> getButterfly() {
        return butterfly;
    }

    public void setButterfly(List<Post> butterfly) {
        this.butterfly = butterfly;
    }

    public List<Post> getBeetle() {
        return beetle;
    }

    public void setBeetle(List<Post> beetle) {
        this.beetle = beetle;
    }

    public List<Post> getSpider() {
        return spider;
    }

    public void setSpider(List<Post> spider) {
        this.spider = spider;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * Created when the class loads; the private constructor makes getInstance the only way to
     * reach it.
     */
    private static PostListHelper instance = new PostListHelper();

    public static PostListHelper getInstance() {

        return instance;
    }


    private PostListHelper() {
    }

    public void popInstace()
    {
        instance = null;
    }
}
