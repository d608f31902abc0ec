/*
 * Stand-in for com.google.firebase.auth.AuthResult: a small working replacement written for this
 * project (see FirebaseAuth). The app only checks whether the task succeeded and then asks
 * FirebaseAuth for the current user, so it carries nothing.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
