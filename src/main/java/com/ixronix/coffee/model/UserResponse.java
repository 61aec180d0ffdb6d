/*
 * Gson maps the JSON "data" object into one UserModel and "status" into a string; a missing key
 * leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private UserModel userModel;

    public UserModel getUserModel() {
        return userModel;
    }

    public String getStatus() {
        return status;
    }
}
