/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase: a small working replacement written
 * for this project. The data lives in com.google.firebase.FirebaseStandIn (one JSON-like tree,
 * kept in the file named by the system property firebase.data when it is set).
 */
package com.google.firebase.database;

import java.util.Collections;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
