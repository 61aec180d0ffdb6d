/*
 * Holds four address strings set once through the constructor and read back through getters; the
 * fields have package access, so other classes in this package could still assign them directly.
 */
package com.ixronix.coffee.model;

public class AddressModel {
    String address;
    String country;
    String locality;
    String featureName;

    public AddressModel(String address, String country, String locality, String featureName) {
        this.address = address;
        this.country = country;
        this.locality = locality;
        this.featureName = featureName;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getLocality() {
        return locality;
    }

    public String getFeatureName() {
        return featureName;
    }
}
