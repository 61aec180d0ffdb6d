/*
 * Holds one photo row: the constructor sets the owner's userId, the photo's index and its URL. id
 * stays 0 until setId assigns it, and nothing else can change after construction.
 */
package com.ixronix.coffee.model;

/**
 * One profile photo of a stored user, kept for local storage.
 */
public class ProfilePhotoDbModel {
    private int id;
    private String userId;
    private String photoIndex;
    private String photoUrl;

    /**
     * photoIndex is kept as the String given, with no check that it is numeric or unique per user.
     */
    public ProfilePhotoDbModel(String userId, String photoIndex, String photoUrl) {
        this.userId = userId;
        this.photoIndex = photoIndex;
        this.photoUrl = photoUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhotoIndex() {
        return photoIndex;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
