package com.google.firebase.database;

import java.util.Map;

/**
 * Stand-in (see FirebaseDatabase): a path into the process-wide in-memory tree.
 */
public class DatabaseReference {

    final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Tree.join(path, pathString));
    }

    /** Sets each given child of this node; other children stay. A null value deletes the child. */
    public void updateChildren(Map<String, Object> update) {
        Tree.update(path, update);
    }

    public void removeValue() {
        Tree.update(path, null);
    }

    /** Reports the existing children as added, then every add, change and removal, on the main thread. */
    public void addChildEventListener(ChildEventListener listener) {
        Tree.listen(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.unlisten(path, listener);
    }
}
