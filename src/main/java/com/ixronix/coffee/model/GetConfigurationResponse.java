/*
 * Gson maps the JSON "data" array into a ConfigModel list and "status" into a string; a missing
 * key leaves its field null.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetConfigurationResponse {
    @SerializedName("data")
    private ArrayList<ConfigModel> configModels;
    @SerializedName("status")
    private String status;

    public ArrayList<ConfigModel> getConfigModels() {
        return configModels;
    }

    public String getStatus() {
        return status;
    }
}
