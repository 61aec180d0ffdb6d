/*
 * Plain holder of eight string fields with getters and setters, flattened into a Parcel and
 * rebuilt from it in the same field order. Any field may be null. Phone sign-in in
 * BaseLoginActivity fills userId, phone and type. Google sign-in fills userId, name, email,
 * profilePic, birthDate and type. Neither sets phoneLocal.
 */
package com.ixronix.coffee.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's details, handed from the login screens to onboarding inside an Intent.
 * type tells which sign-in made it ("phone" or "google").
 */
public class LoginModel implements Parcelable {
    private String userId;
    private String name;
    private String phone;
    private String phoneLocal;
    private String email;
    private String profilePic;
    private String birthDate;
    private String type;

    public LoginModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected LoginModel(Parcel in) {
        // Each change to the field list must go into both this sequence and writeToParcel in the
        // same order. Swapping two reads would put, for example, the email into profilePic without
        // any error.
        userId = in.readString();
        name = in.readString();
        phone = in.readString();
        phoneLocal = in.readString();
        email = in.readString();
        profilePic = in.readString();
        birthDate = in.readString();
        type = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR so Android can rebuild a
     * LoginModel when the Intent extra is read.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new LoginModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null, so a partly filled model
        // survives the round trip.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(phoneLocal);
        dest.writeString(email);
        dest.writeString(profilePic);
        dest.writeString(birthDate);
        dest.writeString(type);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneLocal() {
        return phoneLocal;
    }

    public void setPhoneLocal(String phoneLocal) {
        this.phoneLocal = phoneLocal;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
