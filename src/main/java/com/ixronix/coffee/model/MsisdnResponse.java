/*
 * Gson maps the JSON "data" object into one MsisdnModel and "status" into a string; a missing key
 * leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class MsisdnResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private MsisdnModel msisdnModel;

    public String getStatus() {
        return status;
    }

    public MsisdnModel getMsisdnModel() {
        return msisdnModel;
    }
}
