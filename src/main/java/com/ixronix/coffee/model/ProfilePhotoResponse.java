/*
 * Gson target whose "data" key nests another instance of this class; getData() gives that inner
 * object, whose photo index and URL come from the keys inside "data".
 */
package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

public class ProfilePhotoResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private ProfilePhotoResponse data;
    @SerializedName("photoIndex")
    private String photoIndex;
    @SerializedName("photoUrl")
    private String photoUrl;

    public ProfilePhotoResponse getData() {
        return data;
    }

    public String getPhotoIndex() {
        return photoIndex;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
