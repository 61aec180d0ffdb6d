/*
 * Pairs a photo index with its URL, filled by Gson or the constructor, and is Parcelable so
 * UserModel can pass its photo list through a parcel. Only the URL can be changed afterwards.
 */
package com.ixronix.coffee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfilePhotoModel implements Parcelable {
    @SerializedName("photoIndex")
    private String photoIndex;

    @SerializedName("photoUrl")
    private String photoUrl;

    public ProfilePhotoModel(String photoIndex, String photoUrl) {
        this.photoIndex = photoIndex;
        this.photoUrl = photoUrl;
    }

    /**
     * Reads the two strings in the same order writeToParcel wrote them; changing the order on one
     * side alone would swap index and URL.
     */
    protected ProfilePhotoModel(Parcel in) {
        photoIndex = in.readString();
        photoUrl = in.readString();
    }

    public static final Creator<ProfilePhotoModel> CREATOR = new Creator<ProfilePhotoModel>() {
        @Override
        public ProfilePhotoModel createFromParcel(Parcel in) {
            return new ProfilePhotoModel(in);
        }

        @Override
        public ProfilePhotoModel[] newArray(int size) {
            return new ProfilePhotoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoIndex);
        dest.writeString(photoUrl);
    }

    public String getPhotoIndex() {
        return photoIndex;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
