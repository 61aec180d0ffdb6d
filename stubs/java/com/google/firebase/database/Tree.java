/*
 * Keeps the whole database in memory, with no server or security rules; listeners get only added,
 * changed and removed events, never onChildMoved.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in (see FirebaseDatabase): the process-wide tree and its child listeners. A node is a
 * TreeMap of children or a plain value. Maps are never changed in place: a write copies the maps
 * along its path, so the old root stays a snapshot to compare with. Empty nodes disappear.
 */
final class Tree {

    private static Object root;
    private static final Map<String, List<ChildEventListener>> LISTENERS = new HashMap<>();

    private Tree() {
    }

    static String split(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static String join(String parent, String child) {
        return split(parent + "/" + child);
    }

    /** Sets each child of path to its value (null deletes); a null map deletes path itself. */
    static synchronized void update(String path, Map<String, Object> children) {
        Object oldRoot = root;
        if (children == null) {
            root = set(root, segments(path), 0, null);
        } else {
            for (Map.Entry<String, Object> e : children.entrySet()) {
                root = set(root, segments(join(path, e.getKey())), 0, e.getValue());
            }
        }
        for (Map.Entry<String, List<ChildEventListener>> e : LISTENERS.entrySet()) {
            fire(e.getKey(), e.getValue(), childrenOf(oldRoot, e.getKey()), childrenOf(root, e.getKey()));
        }
    }

    static synchronized void listen(String path, ChildEventListener listener) {
        List<ChildEventListener> list = LISTENERS.get(path);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(path, list);
        }
        list.add(listener);
        List<ChildEventListener> one = new ArrayList<>();
        one.add(listener);
        fire(path, one, new TreeMap<String, Object>(), childrenOf(root, path));
    }

    static synchronized void unlisten(String path, ChildEventListener listener) {
        List<ChildEventListener> list = LISTENERS.get(path);
        if (list != null) {
            while (list.remove(listener)) ;
        }
    }

    private static synchronized boolean isListening(String path, ChildEventListener listener) {
        List<ChildEventListener> list = LISTENERS.get(path);
        return list != null && list.contains(listener);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = set(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) copy.remove(segs[i]);
        else copy.put(segs[i], child);
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> childrenOf(Object node, String path) {
        for (String s : segments(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(s) : null;
        }
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
    }

    /** Posts to the main thread one event per child that differs between before and after. */
    private static void fire(final String path, List<ChildEventListener> listeners,
                             TreeMap<String, Object> before, TreeMap<String, Object> after) {
        TreeSet<String> keys = new TreeSet<>(before.keySet());
        keys.addAll(after.keySet());
        for (String key : keys) {
            final Object old = before.get(key);
            final Object now = after.get(key);
            if (Objects.equals(old, now)) continue;
            // The previous sibling comes from plain String order of the keys, while Firebase puts
            // keys that parse as 32-bit integers first in numeric order, so "10" follows "9" there
            // but comes before it here.
            final String previous = after.lowerKey(key);
            final DataSnapshot snapshot = new DataSnapshot(
                    new DatabaseReference(join(path, key)), key, now != null ? now : old);
            for (final ChildEventListener listener : new ArrayList<>(listeners)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isListening(path, listener)) return;
                        if (old == null) listener.onChildAdded(snapshot, previous);
                        else if (now == null) listener.onChildRemoved(snapshot);
                        else listener.onChildChanged(snapshot, previous);
                    }
                });
            }
        }
    }
}
