package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): one child's key and value as they were when the event fired.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final String key;
    private final Object value;

    DataSnapshot(DatabaseReference ref, String key, Object value) {
        this.ref = ref;
        this.key = key;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return key;
    }

    /** Numbers are converted to the asked number type; anything else is cast. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (valueType == Long.class) return (T) Long.valueOf(n.longValue());
            if (valueType == Double.class) return (T) Double.valueOf(n.doubleValue());
        }
        return valueType.cast(value);
    }
}
