/*
 * Names the two Firebase Realtime Database root nodes that reactions are written under.
 */
package com.ixronix.coffee.data.firebase;

public class FirebaseDbKey {

    public static final String DB_TARGET_REACTION = "reaction";
    public static final String DB_ACTION_REACTION = "action_reaction";

}
