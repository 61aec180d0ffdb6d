/*
 * Gson fills a daily-free count and a subscribed flag string; isSubscribed() is true only for
 * exactly "1" and throws on a missing flag.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionStatusModel {
    @SerializedName("dailyFree")
    private int dailyFree;
    @SerializedName("isSubscribed")
    private String isSubscribed;
    public boolean isSubscribed() {
        return isSubscribed.equals("1");
    }
    public int getDailyFree() {
        return dailyFree;
    }
}
