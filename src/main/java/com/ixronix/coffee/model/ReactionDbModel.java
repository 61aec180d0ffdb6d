/*
 * Records one reaction of a given type from actionUserId to targetUserId at a timestamp, with a
 * separate numeric id.
 */
package com.ixronix.coffee.model;

public class ReactionDbModel {
    /**
     * Not taken by the constructor, so it stays 0 until setId assigns it.
     */
    private int id;
    private String actionUserId;
    private String targetUserId;
    private int reactionType;
    private long timestamp;

    public ReactionDbModel(String actionUserId, String targetUserId, int reactionType, long timestamp) {
        this.actionUserId = actionUserId;
        this.targetUserId = targetUserId;
        this.reactionType = reactionType;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActionUserId() {
        return actionUserId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public int getReactionType() {
        return reactionType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
