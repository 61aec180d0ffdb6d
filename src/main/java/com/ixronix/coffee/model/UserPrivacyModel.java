package com.ixronix.coffee.model;

/**
 * Block or mute state of one other user, kept for local storage. status is 1 blocked or 2 muted.
 */
public class UserPrivacyModel {
    /**
     * Stays 0 until setId is called, because the constructor does not take it.
     */
    private int id;
    private String userId;
    private String name;
    private String profilePic;
    private int status;

    public UserPrivacyModel(String userId, String name, String profilePic, int status) {
        this.userId = userId;
        this.name = name;
        this.profilePic = profilePic;
        this.status = status;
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

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getStatus() {
        return status;
    }
}
