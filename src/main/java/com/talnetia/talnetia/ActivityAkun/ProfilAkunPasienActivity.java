/*
 * Shows the signed-in user's name, email, sex, age and photo from Global.primeInfoUser, and signs
 * out after a confirmation dialog. The lifecycle methods share app-wide flags in Global with the
 * other screens: onStop raises LockKeamanan, each in-app move toward an earlier screen raises
 * ItIsBackPressed, and onResume reads both to decide whether KeamananActivity must be shown.
 * onResume also reloads local data, and it leaves the screen when the stored user id is empty or
 * when DI_ToHome is set.
 */
package com.talnetia.talnetia.ActivityAkun;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.LookPhotoActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.Others;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The signed-in user's own profile (Home's "Lihat Akun"), read from Global.primeInfoUser, with
 * sign out.
 */
public class ProfilAkunPasienActivity extends AppCompatActivity {
    /**
     * Both the up arrow and the menu's info item finish the screen. info_id also sets DI_ToHome,
     * so each of these screens that resumes with it set finishes in turn. The back flag is raised
     * only while signed in, because the lock checks run only then.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home :
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome = true;
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs when the screen comes back after a stop. A signed-in user whose loaded id is empty
     * restarts from SplashScreenActivity, and FLAG_ACTIVITY_CLEAR_TASK removes the rest of the
     * task.
     */
    protected void onRestart()
    {
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        super.onRestart();
    }
    /**
     * Reloads local data, then takes the first case that matches. An empty user id sends a
     * signed-in user to a fresh HomeActivity. DI_ToHome closes this screen as well. Otherwise,
     * while signed in, a stop that was not followed by an in-app return opens KeamananActivity,
     * and any other resume clears both flags.
     */
    protected void onResume()
    {
        //LOAD
        VoidIO.VoidLoadAll(getApplicationContext());
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(i);
            this.finish();
        }else if(Global.DI_ToHome)
        {
            Global.ItIsBackPressed = true;
            finish();
        }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Only the else path clears LockKeamanan; this branch leaves it set when it opens
            // KeamananActivity.
            if (Global.LockKeamanan && !Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
            }else
            {
                Global.ItIsBackPressed= false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen below resumes only after this handler returns, so it already sees the raised
        // flag.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.ItIsBackPressed = true;
        }
    }
    @Override
    protected void onStop() {
        // Any stop while signed in arms the lock, whether another app screen covers this one or
        // the user leaves the app. ItIsBackPressed is what tells these two cases apart.
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.LockKeamanan = true;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu supplies the info_id item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_akun);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profil Akun");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView txtNama = findViewById(R.id.txt_nama);
        txtNama.setText(Global.primeInfoUser.nama);

        TextView txtEmail = findViewById(R.id.txt_email);
        txtEmail.setText(Global.primeInfoUser.email);

        TextView txtJeniskelamin = findViewById(R.id.txt_jenis_kelamin);
        txtJeniskelamin.setText(Others.jenisKelamin(Global.primeInfoUser.jenisKelamin));

        TextView txtUsia = findViewById(R.id.txt_usia);
        txtUsia.setText(Others.usiaUser(Global.primeInfoUser.usia));

        final String photo = Global.primeInfoUser.photo;
        CircleImageView circleImageView = findViewById(R.id.profile_image);
        // When photo is the literal "default", the bundled drawable is shown and the image gets no
        // click listener. So only a loaded photo opens LookPhotoActivity.
        if(photo.equals("default"))
        {
            circleImageView.setImageResource(R.drawable.default_photo);
        }
        else {
            Glide.with(getApplicationContext()).load(photo).into(circleImageView);
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), LookPhotoActivity.class);
                    intent.putExtra("url_str", photo);
                    // Raised before leaving, as SetJadwalActivity's add button does, so that the
                    // return here counts as a move inside the app.
                    Global.ItIsBackPressed = true;
                    startActivity(intent);
                }
            });
        }

        CardView logout = findViewById(R.id.cv_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertShow();
            }
        });
    }

    /**
     * Asks for confirmation before signing out, as VerifikasiAkunActivity does.
     */
    public void AlertShow(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only Tidak or Ya closes it. Tidak just dismisses it.
        builder.setMessage("Anda Yakin Akan Keluar Dari Akun Ini?")
                .setCancelable(false)
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Ya opens a fresh HomeActivity in a cleared task, so no earlier screen
                        // remains. It then signs out and deletes the local files. Home is created
                        // only after this handler returns, so both steps are done by then.
                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Global.ItIsBackPressed = true;
                        startActivity(i);
                        finish();
                        FirebaseAuth.getInstance().signOut();
                        //delete local
                        VoidIO.VoidDeleteAll(getApplicationContext());
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }
}
