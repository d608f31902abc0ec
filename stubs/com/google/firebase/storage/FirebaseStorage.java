/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage: a small working replacement written
 * for this project. The app only takes a reference to its "photo" folder and stores nothing, so
 * this gives references and holds no files.
 */
package com.google.firebase.storage;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }
}
