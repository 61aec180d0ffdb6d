/*
 * Gson maps the JSON "data" array into a list of InterestModel objects and "status" into a string;
 * a missing key leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InterestResponse {
    @SerializedName("data")
    private ArrayList<InterestModel> interestModels;

    @SerializedName("status")
    private String status;

    public ArrayList<InterestModel> getInterestModels() {
        return interestModels;
    }

    public String getStatus() {
        return status;
    }
}
