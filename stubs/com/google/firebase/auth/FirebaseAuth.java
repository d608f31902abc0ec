/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth: a small working replacement written for this
 * project. Accounts (uid -> email, password, verified) and the signed-in uid live in
 * com.google.firebase.FirebaseStandIn, under "auth" in the same state file as the database, so the
 * signed-in user survives a restart. Results are real play-services-tasks Tasks, already complete.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseStandIn;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    private static final AuthResult RESULT = new AuthResult() {};

    private FirebaseUser user;           // the current user's object, kept as long as the same uid is signed in
    private int userGeneration;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseStandIn.LOCK) {
            Object uid = FirebaseStandIn.getAuth().get("currentUser");
            if (!(uid instanceof String)) return null;
            if (user == null || !user.getUid().equals(uid) || userGeneration != FirebaseStandIn.generation()) {
                Map<String, Object> account = account((String) uid);
                user = new FirebaseUser((String) uid, verified(account));
                userGeneration = FirebaseStandIn.generation();
            }
            return user;
        }
    }

    /** Fails for a badly formed or taken email or a password under 6 characters; signs the new user in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (FirebaseStandIn.LOCK) {
            FirebaseStandIn.rereadAccounts();
            if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("The email address is badly formatted.");
            if (password == null || password.length() < 6) return fail("The given password is invalid. [ Password should be at least 6 characters ]");
            if (uidOf(email) != null) return fail("The email address is already in use by another account.");
            Map<String, Object> accounts = accounts();
            String uid;
            do {
                uid = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 28);
            } while (accounts.containsKey(uid));
            TreeMap<String, Object> account = new TreeMap<>();
            account.put("email", email.trim());
            account.put("password", password);
            account.put("verified", false);
            accounts.put(uid, account);
            signIn(uid);
        }
        return Tasks.forResult(RESULT);
    }

    /** Fails for an unknown email or a wrong password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (FirebaseStandIn.LOCK) {
            FirebaseStandIn.rereadAccounts();
            String uid = uidOf(email);
            if (uid == null) return fail(NO_USER);
            if (password == null || !password.equals(account(uid).get("password"))) return fail("The password is invalid or the user does not have a password.");
            signIn(uid);
        }
        return Tasks.forResult(RESULT);
    }

    public void signOut() {
        synchronized (FirebaseStandIn.LOCK) {
            if (FirebaseStandIn.getAuth().remove("currentUser") != null) FirebaseStandIn.save();
            user = null;
        }
    }

    /** No mail is sent; fails for an empty or unknown email. */
    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (FirebaseStandIn.LOCK) {
            FirebaseStandIn.rereadAccounts();
            if (email == null || email.trim().isEmpty()) return fail("Given String is empty or null");
            if (uidOf(email) == null) return fail(NO_USER);
        }
        return Tasks.forResult(null);
    }

    private void signIn(String uid) {
        FirebaseStandIn.getAuth().put("currentUser", uid);
        user = null;
        FirebaseStandIn.save();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> accounts() {
        return (Map<String, Object>) FirebaseStandIn.getAuth().get("accounts");
    }

    /** The account's live map, or null. The caller holds FirebaseStandIn.LOCK. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> account(String uid) {
        Object a = accounts().get(uid);
        return a instanceof Map ? (Map<String, Object>) a : null;
    }

    static boolean verified(Map<String, Object> account) {
        Object v = account == null ? null : account.get("verified");
        return Boolean.TRUE.equals(v) || "true".equals(v);
    }

    private static String uidOf(String email) {
        if (email == null) return null;
        for (Map.Entry<String, Object> e : accounts().entrySet()) {
            Object stored = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("email") : null;
            if (stored instanceof String && ((String) stored).trim().equalsIgnoreCase(email.trim())) return e.getKey();
        }
        return null;
    }

    private static <T> Task<T> fail(String message) {
        return Tasks.forException(new Exception(message));
    }
}
