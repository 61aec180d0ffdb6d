/*
 * Gson fills a carrier, a phone number in two forms and an IP string from matching JSON keys; only
 * getters expose them.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class MsisdnModel {
    @SerializedName("carrier")
    private String carrier;
    @SerializedName("msisdn")
    private String msisdn;
    /**
     * The annotation links the snake_case JSON key to this camelCase field.
     */
    @SerializedName("msisdn_local")
    private String msisdnLocal;
    @SerializedName("ip")
    private String ip;

    public String getCarrier() {
        return carrier;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getMsisdnLocal() {
        return msisdnLocal;
    }

    public String getIp() {
        return ip;
    }
}
