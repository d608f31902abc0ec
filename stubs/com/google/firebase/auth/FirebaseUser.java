/*
 * Stand-in for com.google.firebase.auth.FirebaseUser: a small working replacement written for this
 * project (see FirebaseAuth and com.google.firebase.FirebaseStandIn). Like the real one it keeps
 * the verified flag it was made with until reload().
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseStandIn;

import java.util.Map;

public final class FirebaseUser {
    private final String uid;
    private volatile boolean verified;

    FirebaseUser(String uid, boolean verified) {
        this.uid = uid;
        this.verified = verified;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    /** Takes the account afresh from the stand-in's data (the state file, if set) on the main looper, as a reply comes later. */
    public Task<Void> reload() {
        final TaskCompletionSource<Void> reply = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseStandIn.LOCK) {
                    FirebaseStandIn.rereadAccounts();
                    Map<String, Object> account = FirebaseAuth.account(uid);
                    if (account == null) {
                        reply.setException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
                        return;
                    }
                    verified = FirebaseAuth.verified(account);
                }
                reply.setResult(null);
            }
        });
        return reply.getTask();
    }

    /** No mail is sent: the account is verified by setting "verified": true in the state. */
    public Task<Void> sendEmailVerification() {
        synchronized (FirebaseStandIn.LOCK) {
            if (FirebaseAuth.account(uid) == null) return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }
}
