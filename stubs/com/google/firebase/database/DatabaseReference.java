/*
 * Stand-in for com.google.firebase.database.DatabaseReference: a small working replacement written
 * for this project (see com.google.firebase.FirebaseStandIn and LocalStore). Writes apply at once
 * and return an already successful Task from the real play-services-tasks library.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseStandIn;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseReference {
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    /** path may hold several segments separated by '/'. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseStandIn.path(this.path, path));
    }

    /** A new child whose key sorts after every key push() made before. */
    public DatabaseReference push() {
        return child(LocalStore.pushKey(path));
    }

    /** Replaces the node: a Map becomes children, null removes it. */
    public Task<Void> setValue(Object value) {
        LocalStore.write(Collections.<List<String>, Object>singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Sets each key (a child path, may hold '/') to its value, leaving other children alone. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(FirebaseStandIn.path(path, e.getKey()), e.getValue());
        LocalStore.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalStore.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalStore.listen(path, listener, true);
    }

    /** Stops the listener added at this reference; deliveries already posted skip it. */
    public void removeEventListener(ValueEventListener listener) {
        LocalStore.unlisten(path, listener);
    }

    @Override
    public String toString() {
        return "stand-in:/" + String.join("/", path);
    }
}
