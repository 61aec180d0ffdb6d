/*
 * Main user profile type: Gson fills it from JSON keys named after each field, and it implements
 * Parcelable so a whole profile, including its photo list, can be written into a parcel and
 * rebuilt through CREATOR. Four constructors set different subsets of fields and leave the rest
 * null. The parcel round trip writes and reads 24 strings and then the photo list in one fixed
 * order, and lastActive is not among them. Five fields are public so MessageHistoryModel can
 * assign them directly.
 */
package com.ixronix.coffee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserModel implements Parcelable {
    /**
     * MessageHistoryModel's constructor assigns this field and the other four public ones
     * directly.
     */
    @SerializedName("userId")
    public String userId;
    @SerializedName("name")
    public String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("phoneLocal")
    private String phoneLocal;
    @SerializedName("email")
    private String email;
    @SerializedName("profilePic")
    public String profilePic;
    @SerializedName("gender")
    private String gender;
    @SerializedName("age")
    private String age;
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("visibility")
    private String visibility;
    @SerializedName("address")
    private String address;
    @SerializedName("country")
    private String country;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("aboutMe")
    private String aboutMe;
    @SerializedName("jobTitle")
    private String jobTitle;
    @SerializedName("company")
    private String company;
    @SerializedName("school")
    private String school;
    @SerializedName("showAge")
    private String showAge;
    @SerializedName("showMyDistance")
    private String showMyDistance;
    @SerializedName("userType")
    private String userType;
    @SerializedName("osName")
    public String osName;
    @SerializedName("messageKey")
    public String messageKey;
    /**
     * Set only by Gson or setLastActive; it is neither parceled nor taken by any constructor.
     */
    @SerializedName("lastActive")
    private String lastActive;
    /**
     * Parceled last among the strings; no constructor sets it, so it comes from Gson, setDistance
     * or a parcel.
     */
    @SerializedName("distance")
    private String distance;
    /**
     * May be null; the parcel code writes it as a typed list, and a null list comes back as null.
     */
    @SerializedName("photos")
    private ArrayList<ProfilePhotoModel> photos;

    /**
     * Leaves every field null; MessageHistoryModel's constructor runs this one implicitly before
     * filling its own fields.
     */
    public UserModel() {
    }

    /**
     * Sets only userType; every other field stays null.
     */
    public UserModel(String userType) {
        this.userType = userType;
    }

    /**
     * Sets only the five public fields; the others stay null.
     */
    public UserModel(String userId, String name, String profilePic, String osName, String messageKey) {
        this.userId = userId;
        this.name = name;
        this.profilePic = profilePic;
        this.osName = osName;
        this.messageKey = messageKey;
    }

    /**
     * distance, lastActive and photos are not set here and stay null.
     */
    public UserModel(String userId, String name, String phone, String phoneLocal, String email, String profilePic, String gender, String age, String birthDate, String visibility, String address, String country, String latitude, String longitude, String aboutMe, String jobTitle, String company, String school, String showAge, String showMyDistance, String userType, String osName, String messageKey) {
        this.userId = userId;
        this.name = name;
        this.phone = phone;
        this.phoneLocal = phoneLocal;
        this.email = email;
        this.profilePic = profilePic;
        this.gender = gender;
        this.age = age;
        this.birthDate = birthDate;
        this.visibility = visibility;
        this.address = address;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.aboutMe = aboutMe;
        this.jobTitle = jobTitle;
        this.company = company;
        this.school = school;
        this.showAge = showAge;
        this.showMyDistance = showMyDistance;
        this.userType = userType;
        this.osName = osName;
        this.messageKey = messageKey;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, because a parcel holds
     * values by position, not by name; one mismatch shifts every later string into the wrong
     * field. lastActive is skipped on both sides, so it is null after a round trip.
     */
    protected UserModel(Parcel in) {
        userId = in.readString();
        name = in.readString();
        phone = in.readString();
        phoneLocal = in.readString();
        email = in.readString();
        profilePic = in.readString();
        gender = in.readString();
        age = in.readString();
        birthDate = in.readString();
        visibility = in.readString();
        address = in.readString();
        country = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        aboutMe = in.readString();
        jobTitle = in.readString();
        company = in.readString();
        school = in.readString();
        showAge = in.readString();
        showMyDistance = in.readString();
        userType = in.readString();
        osName = in.readString();
        messageKey = in.readString();
        distance = in.readString();
        // Rebuilds each photo with ProfilePhotoModel.CREATOR; if a null list was written it
        // returns null rather than an empty list.
        photos = in.createTypedArrayList(ProfilePhotoModel.CREATOR);
    }

    /**
     * Android reads this static field to rebuild objects; createFromParcel delegates to the Parcel
     * constructor and always returns a UserModel.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        // Write order is the read order of the Parcel constructor: 24 strings from userId to
        // distance, then the photo list. Any field added must go at the same position on both
        // sides.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(phoneLocal);
        dest.writeString(email);
        dest.writeString(profilePic);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(birthDate);
        dest.writeString(visibility);
        dest.writeString(address);
        dest.writeString(country);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(aboutMe);
        dest.writeString(jobTitle);
        dest.writeString(company);
        dest.writeString(school);
        dest.writeString(showAge);
        dest.writeString(showMyDistance);
        dest.writeString(userType);
        dest.writeString(osName);
        dest.writeString(messageKey);
        dest.writeString(distance);
        // writeTypedList writes a -1 length for a null list, which createTypedArrayList turns back
        // into null.
        dest.writeTypedList(photos);
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneLocal() {
        return phoneLocal;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompany() {
        return company;
    }

    public String getSchool() {
        return school;
    }

    public String getShowAge() {
        return showAge;
    }

    public String getShowMyDistance() {
        return showMyDistance;
    }

    public String getUserType() {
        return userType;
    }

    public String getOsName() {
        return osName;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * No constructor takes distance, so this setter, Gson or a parcel is how it gets a value.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public ArrayList<ProfilePhotoModel> getPhotos() {
        return photos;
    }

    /**
     * One of seven setters; the other profile strings change only through Gson, a constructor, a
     * parcel or, for the public fields, direct assignment.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Stores the given list itself, so later changes to that list are visible through getPhotos().
     */
    public void setPhotos(ArrayList<ProfilePhotoModel> photos) {
        this.photos = photos;
    }
}
