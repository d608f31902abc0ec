/*
 * Shows the about screen and routes a tap on the admin-chat card to sign in, to verification or to
 * the admin chat, by the current Firebase user. It runs the same lock cycle as the other screens.
 * onStop arms Global.LockKeamanan for a signed-in user, every in-app exit sets
 * Global.ItIsBackPressed first, and onResume either opens KeamananActivity or clears both flags. A
 * signed-in user with an empty Global.primeInfoUser.id is sent to a fresh task.
 */
package com.talnetia.talnetia.ActivityTentangAplikasi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnetia.talnetia.ActivityAkun.StartLoginRegisterActivity;
import com.talnetia.talnetia.ActivityAkun.VerifikasiAkunActivity;
import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * About the app, with the way to the admin chat: signed-out users go to sign in and unverified
 * ones to the verification first, as Home's tiles do.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // Up marks an in-app exit only when someone is signed in, since the lock never applies
            // to a signed-out user.
            case android.R.id.home:
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            // Sets the request that makes the screens below finish until Home, marking the exit so
            // none of them locks.
            case R.id.info_id:
                Global.DI_ToHome = true;
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // Runs before onResume after a stop; a signed-in user without a loaded id restarts at
        // SplashScreenActivity in a cleared task.
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            if(Global.primeInfoUser.id.equals(""))
            {
                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Called before every check below, which read Global.primeInfoUser and the flags after it.
        VoidIO.VoidLoadAll(getApplicationContext());
        if(FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals(""))
        {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        }
        else if(Global.DI_ToHome)
        {
            Global.ItIsBackPressed = true;
            finish();
        }
        else if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            // No lock armed, or this resume follows an in-app move, as when returning from
            // ChatAdminActivity after the click handler marked the exit. Both flags are reset so
            // the next stop starts clean.
            if (!Global.LockKeamanan || Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            } else {
                // Reached only when the lock is armed and no in-app move was marked. LockKeamanan
                // stays on and is cleared only by a correct code in KeamananActivity.
                Global.ItIsBackPressed = false;
                //Pergi ke Keamanan
                Intent intent = new Intent(getApplicationContext(), KeamananActivity.class);
                startActivity(intent);
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The mark set after finishing is still in place when the screen below resumes, which then
        // skips the lock.
        super.onBackPressed();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the lock on every stop of a signed-in user; an in-app move cancels it on the next
        // resume.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tentang Aplikasi");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        CardView cv_chat_admin = findViewById(R.id.cv_chat_admin);
        cv_chat_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a sign-in or verification done since onCreate is seen.
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                Intent intent;
                if(firebaseUser == null)
                {
                    intent = new Intent(InfoActivity.this, StartLoginRegisterActivity.class);
                }
                else if(firebaseUser.isEmailVerified())
                {
                    intent = new Intent(InfoActivity.this, ChatAdminActivity.class);
                }
                else
                {
                    intent = new Intent(InfoActivity.this, VerifikasiAkunActivity.class);
                }
                // Set for all three targets, so returning here never asks for the security code.
                Global.ItIsBackPressed = true;
                startActivity(intent);
            }
        });
    }
}
