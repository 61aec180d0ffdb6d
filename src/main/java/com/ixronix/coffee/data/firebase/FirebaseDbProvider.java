/*
 * Sends reactions between users through two Firebase Realtime Database trees and pulls incoming
 * ones into the local store. Outgoing reactions go under reaction/{target}/{me} and
 * action_reaction/{me}/{target}. startReadingReaction listens on reaction/{me}, hands each new or
 * changed entry to ReactionDataLoader, then deletes it from Firebase, so that node works as an
 * inbox. The single shared instance keeps the listener between startReadingReaction and
 * stopReadingReaction, which must be called with the same user id.
 */
package com.ixronix.coffee.data.firebase;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixronix.coffee.data.database.loader.ReactionDataLoader;
import com.ixronix.coffee.model.ReactionDbModel;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDbProvider {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static FirebaseDbProvider firebaseDbProvider;
    private DatabaseReference dbTargetReactions, dbActionReactions;
    /**
     * Listener made by the last startReadingReaction call; stopReadingReaction needs this same
     * object to detach it.
     */
    private ChildEventListener childEventListener;

    private FirebaseDbProvider() {
        FirebaseDatabase firebaseDb = FirebaseDatabase.getInstance();
        dbTargetReactions = firebaseDb.getReference(FirebaseDbKey.DB_TARGET_REACTION);
        dbActionReactions = firebaseDb.getReference(FirebaseDbKey.DB_ACTION_REACTION);
    }

    public static FirebaseDbProvider getInstance() {
        if (firebaseDbProvider == null) {
            firebaseDbProvider = new FirebaseDbProvider();
        }
        return firebaseDbProvider;
    }

    /**
     * updateChildren merges just this one key, so reactions from other senders to the same target
     * stay in place; String.valueOf turns a null id into the key "null".
     */
    public void writeTargetReaction(String myUserId, String targetUserId, int reaction) {
        Map<String, Object> map = new HashMap<>();
        map.put(String.valueOf(myUserId), reaction);
        dbTargetReactions.child(String.valueOf(targetUserId)).updateChildren(map);
    }

    /**
     * Mirror of writeTargetReaction, keyed by sender first: user A reacting 1 to B sets
     * action_reaction/A/B = 1.
     */
    public void writeActionReaction(String myUserId, String targetUserId, int reaction) {
        Map<String, Object> map = new HashMap<>();
        map.put(String.valueOf(targetUserId), reaction);
        dbActionReactions.child(String.valueOf(myUserId)).updateChildren(map);
    }

    public void startReadingReaction(Context context, String myUserId) {
        // Each child under reaction/{myUserId} is keyed by the id of the user who reacted, with
        // the reaction number as its value.
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                ReactionDbModel reactionDbModel = getReactionDbModel(snapshot, myUserId);
                insertReactionData(context, reactionDbModel);
                // removeValue then fires onChildRemoved, which does nothing, so the deletion is
                // not fed back into the local store.
                snapshot.getRef().removeValue(); // delete from firebase database
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {
                ReactionDbModel reactionDbModel = getReactionDbModel(snapshot, myUserId);
                updateReactionData(context, reactionDbModel);
                snapshot.getRef().removeValue(); // delete from firebase database
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        dbTargetReactions.child(myUserId).addChildEventListener(childEventListener);
    }

    /**
     * Reads the sender id from the key and the reaction as an Integer; a missing or non-integer
     * value makes the read or the unboxing throw, and null is returned. The time stamp is when
     * this device received the entry, not when it was written.
     */
    private ReactionDbModel getReactionDbModel(DataSnapshot snapshot, String myUserId) {
        try {
            String targetUserId = snapshot.getKey();
            int reaction = snapshot.getValue(Integer.class);
            long reactionTime = System.currentTimeMillis();
            return new ReactionDbModel(targetUserId, myUserId, reaction, reactionTime);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * Detaches only from reaction/{myUserId}, so the id must match the one passed to
     * startReadingReaction.
     */
    public void stopReadingReaction(String myUserId) {
        if (childEventListener != null) {
            dbTargetReactions.child(myUserId).removeEventListener(childEventListener);
        }
    }

    /**
     * Runs ReactionDataLoader with code 7 for a newly added reaction; updateReactionData below
     * uses code 5 for a changed one.
     */
    private void insertReactionData(Context context, ReactionDbModel model) {
        new ReactionDataLoader(context).execute(7, model);
    }

    private void updateReactionData(Context context, ReactionDbModel model) {
        new ReactionDataLoader(context).execute(5, model);
    }
}
