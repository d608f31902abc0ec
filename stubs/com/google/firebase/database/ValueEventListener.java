/*
 * Stand-in for com.google.firebase.database.ValueEventListener: a small working replacement
 * written for this project (see com.google.firebase.FirebaseStandIn).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
