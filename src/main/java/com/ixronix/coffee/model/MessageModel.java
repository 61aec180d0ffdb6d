/*
 * Holds one chat message as plain fields. The constructor fills every field except id, which stays
 * 0 until setId gives it one. After that, only id, the message text and status can change through
 * setters, so a status move such as 1 to 2 is made in place on the same object.
 */
package com.ixronix.coffee.model;

/**
 * One chat message, stored locally. userId, name and profilePic are the other user's, whichever
 * way the message went. incomingOrOutgoing is 1 in or 2 out; status is 1 sending, 2 sent, 4 seen
 * or 6 received.
 */
public class MessageModel {
    private int id;
    private String userId;
    private String name;
    private String profilePic;
    private int type;
    private String os;
    private String pushTopic;
    private String message;
    private int incomingOrOutgoing;
    private int status;
    private long timestamp;

    /**
     * The ten arguments are stored as given, in field order, with no checks, so a null string
     * stays null and any int is kept for type, direction and status.
     */
    public MessageModel(String userId, String name, String profilePic, int type, String os, String pushTopic, String message, int incomingOrOutgoing, int status, long timestamp) {
        this.userId = userId;
        this.name = name;
        this.profilePic = profilePic;
        this.type = type;
        this.os = os;
        this.pushTopic = pushTopic;
        this.message = message;
        this.incomingOrOutgoing = incomingOrOutgoing;
        this.status = status;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getType() {
        return type;
    }

    public String getOs() {
        return os;
    }

    public String getPushTopic() {
        return pushTopic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIncomingOrOutgoing() {
        return incomingOrOutgoing;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The value is not checked against the codes listed above; any int is stored as it is.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
