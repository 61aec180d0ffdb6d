package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

/**
 * One configuration pair from the server. Both values arrive as strings.
 */
public class ConfigModel {
    @SerializedName("configKey")
    private String configKey;
    @SerializedName("configValue")
    private String configValue;

    public String getConfigKey() {
        return configKey;
    }

    public String getConfigValue() {
        return configValue;
    }
}
