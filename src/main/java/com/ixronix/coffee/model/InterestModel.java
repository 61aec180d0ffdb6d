/*
 * Holds one interest and its category, each as a key and a display value, plus a marked flag that
 * callers can toggle; Gson fills all five fields from the matching JSON keys.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class InterestModel {
    @SerializedName("categoryKey")
    private String categoryKey;
    @SerializedName("categoryValue")
    private String categoryValue;
    @SerializedName("interestKey")
    private String interestKey;
    @SerializedName("interestValue")
    private String interestValue;
    @SerializedName("isMarked")
    private boolean isMarked;

    /**
     * The marked flag is not a parameter, so objects built here start unmarked until
     * setMarked(true) is called.
     */
    public InterestModel(String categoryKey, String categoryValue, String interestKey, String interestValue) {
        this.categoryKey = categoryKey;
        this.categoryValue = categoryValue;
        this.interestKey = interestKey;
        this.interestValue = interestValue;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    public String getInterestKey() {
        return interestKey;
    }

    public String getInterestValue() {
        return interestValue;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }
}
