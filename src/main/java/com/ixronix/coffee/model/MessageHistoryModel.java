/*
 * Extends UserModel with a message, its timestamp, an unread count and the incomingOrOutgoing and
 * type values for one user. It inherits UserModel's parcel code and CREATOR unchanged, and these
 * cover only UserModel's fields.
 */
package com.ixronix.coffee.model;

public class MessageHistoryModel extends UserModel{
    private long timestamp;
    private int unreadCount;
    private String message;
    private int incomingOrOutgoing;
    private int type;

    /**
     * The implicit super() runs UserModel's no-argument constructor, so every inherited field
     * other than the five assigned here stays null.
     */
    public MessageHistoryModel(String userId, String name, String profilePic, String osName, String messageKey, long timestamp, int unreadCount, String message, int incomingOrOutgoing, int type) {
        this.userId = userId;
        this.name = name;
        this.profilePic = profilePic;
        this.osName = osName;
        this.messageKey = messageKey;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
        this.message = message;
        this.incomingOrOutgoing = incomingOrOutgoing;
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getMessage() {
        return message;
    }

    public int getIncomingOrOutgoing() {
        return incomingOrOutgoing;
    }

    public int getType() {
        return type;
    }
}
