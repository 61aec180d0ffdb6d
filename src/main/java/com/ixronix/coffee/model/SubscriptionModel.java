/*
 * Describes one package as Gson parses it: name, label, id, price and currency, activation and
 * deactivation codes, an SMS shortcode, a note, a type and a subscribed flag held as a string.
 * Price, currency and that flag have setters so callers can overwrite them after parsing.
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionModel {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("price")
    private String price;
    @SerializedName("currency")
    private String currency;
    @SerializedName("packageLabel")
    private String packageLabel;
    @SerializedName("packageId")
    private String packageId;
    @SerializedName("activationCode")
    private String activationCode;
    @SerializedName("deactivationCode")
    private String deactivationCode;
    @SerializedName("smsShortcode")
    private String smsShortcode;
    @SerializedName("isSubscribed")
    private String isSubscribed;
    @SerializedName("priceNote")
    private String priceNote;
    @SerializedName("type")
    private String type;

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }


    public String getPackageLabel() {
        return packageLabel;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getDeactivationCode() {
        return deactivationCode;
    }

    public String getSmsShortcode() {
        return smsShortcode;
    }

    public boolean isSubscribed() {
        // True only when the stored string is exactly "1"; "0", "true" or "1 " give false, and a
        // null value from a missing key throws NullPointerException.
        return isSubscribed.equals("1");
    }

    public String getPriceNote() {
        return priceNote;
    }

    public String getType() {
        return type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Passing "1" makes isSubscribed() return true; any other non-null string makes it false.
     */
    public void setIsSubscribed(String isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
}
