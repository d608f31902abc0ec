/*
 * Stand-in for com.google.firebase.storage.StorageReference: a small working replacement written
 * for this project (see FirebaseStorage). It names a location in the storage bucket.
 */
package com.google.firebase.storage;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        if (path == null) throw new NullPointerException("location");
        this.path = "/" + path.replaceAll("^/+|/+$", "");
    }

    @Override
    public String toString() {
        return "stand-in-storage:" + path;
    }
}
