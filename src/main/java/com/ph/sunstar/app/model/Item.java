/*
 * Carries one post's text, date, category, photo and author lists, and its like, comment, liked
 * and bookmarked state. Most fields are read-only; only the two counters and the two flags have
 * setters, and those are what the article screen changes before returning the item or saving it to
 * the bookmark file. Counters are kept as strings and the flags as ints.
 */
package com.ph.sunstar.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A news or service post. Field names are the JSON keys of the API.
 */
public class Item implements Serializable {

    private String id;
    private String title;
    private String content;
    private String post_date;
    private String category_name;
    /**
     * The article screen shows only the first photo; a null or empty list hides the image view.
     */
    private ArrayList<String> photos;
    /**
     * The article screen shows only the first author.
     */
    private ArrayList<String> authors;
    private ArrayList<String> author_imgs;
    /**
     * A decimal string that the article screen parses with Integer.parseInt and writes back as a
     * string; null hides the like controls there.
     */
    private String like_count;
    private String comment_count;
    /**
     * 0 means not liked; the article screen treats any other value as liked but writes only 0 or
     * 1.
     */
    private int has_liked;
    /**
     * Same 0/1 convention as has_liked; the bookmark file keeps an item only while this is 1.
     */
    private int has_bookmarked;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPost_date() {
        return post_date;
    }

    public String getCategory_name() {
        return category_name;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public ArrayList<String> getAuthors() {
        return authors;
    }

    public ArrayList<String> getAuthor_imgs() {
        return author_imgs;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }

    public int getHas_bookmarked() {
        return has_bookmarked;
    }

    public void setHas_bookmarked(int has_bookmarked) {
        this.has_bookmarked = has_bookmarked;
    }
}
