/*
 * Gson maps the JSON "data" array into a list of UserModel objects and "status" into a string; a
 * missing key leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NearestUserResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private ArrayList<UserModel> userModel;

    public ArrayList<UserModel> getUserModel() {
        return userModel;
    }

    public String getStatus() {
        return status;
    }
}
