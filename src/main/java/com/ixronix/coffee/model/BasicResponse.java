package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for "status" plus a plain string under "data": an error text or, for uploads, the
 * stored file's URL.
 */
public class BasicResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private String data;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
