/*
 * Flat copy of a user profile with no Gson annotations: it has the same fields as UserModel except
 * photos, plus a numeric id and two ints, entryType and reaction. Every value is set once through
 * the constructor except id, which has its own setter, and all are read through getters.
 */
package com.ixronix.coffee.model;

public class UserDbModel {
    /**
     * Not a constructor argument, so it is 0 until setId is called; constructing an object never
     * assigns it.
     */
    private int id;
    private String userId;
    private String name;
    private String phone;
    private String phoneLocal;
    private String email;
    private String profilePic;
    private String gender;
    /**
     * Age is a string here, as in UserModel, so no numeric parsing or range check happens in this
     * class.
     */
    private String age;
    private String birthDate;
    private String visibility;
    private String address;
    private String country;
    /**
     * Latitude and longitude are likewise kept as unparsed strings.
     */
    private String latitude;
    private String longitude;
    private String aboutMe;
    private String jobTitle;
    private String company;
    private String school;
    private String showAge;
    private String showMyDistance;
    private String userType;
    private String osName;
    private String messageKey;
    private String distance;
    /**
     * entryType and reaction are plain ints with no range check; this class gives no meaning to
     * their values.
     */
    private int entryType;
    private int reaction;
    private String lastActive;

    /**
     * Takes 27 arguments by position; 25 of them are Strings, so swapping two of those still
     * compiles and silently stores values under the wrong fields. The order follows the field
     * declarations, with id left out.
     */
    public UserDbModel(String userId, String name, String phone, String phoneLocal, String email, String profilePic, String gender, String age, String birthDate, String visibility, String address, String country, String latitude, String longitude, String aboutMe, String jobTitle, String company, String school, String showAge, String showMyDistance, String userType, String osName, String messageKey, String distance, int entryType, int reaction, String lastActive) {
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
        this.distance = distance;
        this.entryType = entryType;
        this.reaction = reaction;
        this.lastActive = lastActive;
    }

    /**
     * The only way to change id; nothing else in this class writes it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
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

    /**
     * Distance is stored as text and returned as given; no unit or format is imposed here.
     */
    public String getDistance() {
        return distance;
    }

    public int getEntryType() {
        return entryType;
    }

    public int getReaction() {
        return reaction;
    }

    /**
     * lastActive is the last constructor argument and, like every field but id, has no setter.
     */
    public String getLastActive() {
        return lastActive;
    }
}
