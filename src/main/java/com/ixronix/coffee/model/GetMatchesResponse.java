/*
 * Gson maps the JSON "data" array into a list of UserModel objects and "status" into a string; a
 * missing key leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMatchesResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private ArrayList<UserModel> userModels;

    public ArrayList<UserModel> getUserModels() {
        return userModels;
    }

    public String getStatus() {
        return status;
    }
}
