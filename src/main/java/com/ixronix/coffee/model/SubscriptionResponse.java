/*
 * Gson maps the JSON "data" array into a list of SubscriptionModel objects and "status" into a
 * string; a missing key leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscriptionResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private ArrayList<SubscriptionModel> subscriptionModels;

    public ArrayList<SubscriptionModel> getSubscriptionModels() {
        return subscriptionModels;
    }

    public String getStatus() {
        return status;
    }
}
