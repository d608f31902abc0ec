/*
 * Decides, on launch, whether the signed-in user's profile must be read from the database before
 * Home opens. Cached files are loaded first, so a profile id already in Global.primeInfoUser lets
 * it go on at once. Otherwise the Users/<uid> node is read once and copied field by field into the
 * shared profile, which is then saved. Every path ends in ToHome, which replaces the task with
 * Home.
 */
package com.talnetia.talnetia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The launcher, and where every screen sends a signed-in user whose profile was lost: the profile
 * is read again from Users/<uid> before Home opens.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs before the id check below, which reads Global.primeInfoUser after the cached files
        // are loaded.
        VoidIO.VoidLoadAll(getApplicationContext());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Signed out, or a profile id already present: there is nothing to fetch. The return keeps
        // the database read from starting after ToHome has finished this screen.
        if (user == null || !Global.primeInfoUser.id.equals("")) {
            ToHome();
            return;
        }

        // A single read, not a live listener, so the callback runs once and the screen closes
        // after it.
        FirebaseDatabase.getInstance().getReference("Users").child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Keys are the database names, which differ from the field names for
                            // jenis_kelamin and kode_keamanan.
                            Global.primeInfoUser.id = snapshot.child("id").getValue(String.class);
                            Global.primeInfoUser.nama = snapshot.child("nama").getValue(String.class);
                            Global.primeInfoUser.email = snapshot.child("email").getValue(String.class);
                            Global.primeInfoUser.usia = snapshot.child("usia").getValue(String.class);
                            Global.primeInfoUser.jenisKelamin = snapshot.child("jenis_kelamin").getValue(String.class);
                            Global.primeInfoUser.posisi = snapshot.child("posisi").getValue(String.class);
                            Global.primeInfoUser.kodeKeamanan = snapshot.child("kode_keamanan").getValue(String.class);
                            Global.primeInfoUser.photo = snapshot.child("photo").getValue(String.class);
                            // Writes the restored profile to its cache file as well.
                            VoidIO.VoidSaveInfoPrimeUser(getApplicationContext());
                        } else {
                            // no profile to restore: start again signed out
                            FirebaseAuth.getInstance().signOut();
                        }
                        // Reached in both branches, so the splash always moves on whatever the
                        // read found.
                        ToHome();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failed read is handled like a missing profile: the user is signed out,
                        // so Home never opens signed in without profile data.
                        FirebaseAuth.getInstance().signOut();
                        ToHome();
                    }
                });
    }

    public void ToHome() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity under Home, so Back from Home cannot
        // return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // a signed-in user is asked for the security code on every start
        if (FirebaseAuth.getInstance().getCurrentUser() != null) intent.putExtra("transisiKeamanan", "callKeamanan");
        Global.ItIsBackPressed = true;
        startActivity(intent);
        finish();
    }
}
