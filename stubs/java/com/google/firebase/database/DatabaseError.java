package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): the in-memory tree never cancels a listener, so none is made.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
