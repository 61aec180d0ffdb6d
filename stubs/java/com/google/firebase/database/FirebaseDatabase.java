package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database (not served by any registry here): one in-memory
 * tree per process, shared by every caller, so another user's writes go through the same API.
 * Only the members this app calls.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.split(path));
    }
}
