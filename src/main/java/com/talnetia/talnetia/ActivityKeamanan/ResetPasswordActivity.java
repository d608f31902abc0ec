/*
 * Sends a Firebase password-reset mail to the typed address and closes once it is sent, while
 * keeping the shared lock flags in Global in step with the other screens. onStop arms
 * Global.LockKeamanan for a signed-in user, and each in-app exit (Up, Back, the info item) first
 * sets Global.ItIsBackPressed. onResume reads both flags to decide between opening
 * KeamananActivity and clearing the lock. A signed-in user whose Global.primeInfoUser.id is empty
 * is sent to a fresh task instead.
 */
package com.talnetia.talnetia.ActivityKeamanan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Reached from LoginActivity's "forgot password": sends a password reset mail to the given email.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Read only when the reset button is tapped; nothing is checked while typing.
     */
    MaterialEditText send_email;
    CardView btn_reset;

    /**
     * Set in onCreate before the click listener exists, so the listener always has it.
     */
    FirebaseAuth auth;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The info item asks to return to Home: DI_ToHome makes a screen below that checks it
            // in onResume, as this one does, finish too, and ItIsBackPressed keeps that screen
            // from locking on the way.
            case R.id.info_id:
                Global.DI_ToHome = true;
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            // Up acts like Back; only a signed-in user's exit is marked, since the lock applies
            // only to signed-in users.
            case android.R.id.home:
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // On a return from stop, a signed-in user with an empty id is restarted at
        // SplashScreenActivity in a cleared task.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals("")) {
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Runs before every check below, so the checks read Global.primeInfoUser and the flags as
        // they are after this call.
        VoidIO.VoidLoadAll(getApplicationContext());
        if (FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals("")) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        } else if (Global.DI_ToHome) {
            Global.ItIsBackPressed = true;
            finish();
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The lock is armed and no in-app exit was marked, as after leaving the app from here.
            // ItIsBackPressed is reset and LockKeamanan stays on until KeamananActivity gets the
            // right code.
            if (Global.LockKeamanan && !Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
            } else {
                // Back from a screen opened inside the app: onStop had armed the lock, but the
                // in-app mark cancels it, and both flags are reset for the next stop.
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this screen; the mark set after it is still in place when
        // the screen below resumes.
        super.onBackPressed();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop of a signed-in user arms the lock; the next onResume decides whether the stop
        // was an in-app move.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reset Password");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        auth = FirebaseAuth.getInstance();

        send_email = findViewById(R.id.send_email);
        btn_reset = findViewById(R.id.cv_reset);

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = send_email.getText().toString();

                // Only emptiness is checked here; any other text goes to Firebase, and a rejected
                // address shows the general error toast.
                if (TextUtils.isEmpty(email)) {
                    JsonModify.MakeToast(getApplicationContext(), "Email Harus Diisi");
                } else {
                    auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The reply arrives asynchronously. On success the screen closes; on
                            // failure it stays open for another try.
                            if (task.isSuccessful()) {
                                JsonModify.MakeToast(getApplicationContext(), "Silahkan Cek Email Kamu");
                                finish();
                            } else {
                                JsonModify.MakeToast(getApplicationContext(), "Terjadi Kesalahan");
                            }
                        }
                    });
                }
            }
        });
    }
}
