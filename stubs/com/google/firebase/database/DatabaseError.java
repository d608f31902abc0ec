/*
 * Stand-in for com.google.firebase.database.DatabaseError: a small working replacement written for
 * this project (see com.google.firebase.FirebaseStandIn). The stand-in has no permissions and no
 * network, so no read is ever cancelled and no DatabaseError is ever made.
 */
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {}
}
