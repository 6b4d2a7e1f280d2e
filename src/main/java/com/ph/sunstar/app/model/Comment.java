/*
 * Holds one comment as the API sends it: id, parent, author id and names, avatar, text and
 * creation date. Parent, names, avatar and text have setters and can be filled on the device. Id,
 * user_id and create_date have neither a setter nor a constructor, so only reflection-based
 * parsing or deserialization can fill them.
 */
package com.ph.sunstar.app.model;

import java.io.Serializable;

/**
 * A comment on an item; parent_id is set only on replies.
 */
public class Comment implements Serializable {

    private String id;
    private String parent_id;
    private String user_id;
    private String firstname;
    private String lastname;
    private String avatar;
    private String content;
    /**
     * Shown as received; the comment screen fills its date row from this value.
     */
    private String create_date;

    public String getId() {
        return id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_date() {
        return create_date;
    }
}
