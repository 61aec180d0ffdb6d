/*
 * Gson maps the JSON "data" object into one SubscriptionStatusModel and "status" into a string; a
 * missing key leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionStatusResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private SubscriptionStatusModel subscriptionStatusModel;

    public String getStatus() {
        return status;
    }

    public SubscriptionStatusModel getSubscriptionStatusModel() {
        return subscriptionStatusModel;
    }
}
