/*
 * Stand-in for com.google.firebase.database.DataSnapshot: a small working replacement written for
 * this project (see com.google.firebase.FirebaseStandIn). Immutable: it holds its own deep copy of
 * the node, taken when it was delivered. A missing node is a snapshot that does not exist.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {
    private final String key;
    private final Object value;       // stored form (see FirebaseStandIn.normalize), never shared

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        List<String> p = FirebaseStandIn.path(Collections.<String>emptyList(), path);
        return p.isEmpty() ? this : new DataSnapshot(p.get(p.size() - 1), FirebaseStandIn.get(value, p));
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** Children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return Collections.unmodifiableList(children);
    }

    /**
     * String: any value in its String form (a node as JSON text). Boolean: only a boolean.
     * Long, Integer, Double and the like: a number, or a string holding one. Map or Object: a copy.
     * Null when the node is missing or does not convert.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type == String.class) return (T) asString();
        if (type == Boolean.class) return value instanceof Boolean ? (T) value : null;
        if (Number.class.isAssignableFrom(type)) return (T) asNumber(type);
        if (type == Object.class || type == Map.class) return (T) FirebaseStandIn.plainCopy(value);
        if (type.isInstance(value)) return (T) value;
        throw new UnsupportedOperationException("Firebase stand-in cannot convert a value to " + type.getName());
    }

    private String asString() {
        if (!(value instanceof Map)) return String.valueOf(value);
        try {
            return ((JSONObject) FirebaseStandIn.toJson(value)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private Number asNumber(Class<?> type) {
        Number n = null;
        if (value instanceof Number) n = (Number) value;
        else if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                n = s.matches("-?[0-9]{1,18}") ? (Number) Long.valueOf(s) : (Number) Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (n == null) return null;
        if (type == Long.class) return n.longValue();
        if (type == Integer.class) return n.intValue();
        if (type == Number.class) return n;
        if (type == Double.class) return n.doubleValue();
        if (type == Float.class) return n.floatValue();
        if (type == Short.class) return n.shortValue();
        if (type == Byte.class) return n.byteValue();
        return null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + asString() + " }";
    }
}
