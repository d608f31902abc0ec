/*
 * Shows a signed-in user whose email is unverified a greeting built from Global.primeInfoUser,
 * with actions to resend the verification email, re-check the status, or sign out. The re-check
 * reloads the Firebase user and, once it reads as verified, opens HomeActivity in a cleared task.
 * The lifecycle methods share static flags in Global with the other screens. onStop sets
 * LockKeamanan for a signed-in user. The next onResume then opens KeamananActivity, unless
 * ItIsBackPressed says the return came from in-app navigation such as up, back or a deliberate
 * screen switch.
 */
package com.talnetia.talnetia.ActivityAkun;

import android.app.ProgressDialog;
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
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class VerifikasiAkunActivity extends AppCompatActivity {
    /**
     * Shared by the reload click and both reload callbacks; each click replaces it with a new
     * dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Reassigned by the click handler and again inside each callback, so it always holds the
     * latest getCurrentUser result.
     */
    FirebaseUser firebaseUser;
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both items finish this screen. info_id also sets DI_ToHome, and the shown onResume
        // finishes any screen while that flag is true, so the back stack keeps closing as each
        // screen underneath resumes.
        switch (item.getItemId()){
            case android.R.id.home :
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    // Marks the exit as in-app, so the screen resumed next skips the
                    // KeamananActivity lock that this screen's onStop is about to arm.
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
    protected void onRestart()
    {
        // A signed-in user with an empty cached profile id means Global holds no profile, so the
        // app restarts from SplashScreenActivity with the task cleared.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        super.onRestart();
    }
    protected void onResume()
    {
        //LOAD
        VoidIO.VoidLoadAll(getApplicationContext());
        // Checked in this order: the empty-profile redirect, then the DI_ToHome unwind, then the
        // lock. A screen that is being sent home never opens the lock screen.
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
            // Example: the user leaves the app, so onStop sets LockKeamanan while ItIsBackPressed
            // stays false, and resuming opens KeamananActivity. After a back press from the screen
            // above, ItIsBackPressed is true, so the else branch runs instead.
            if (Global.LockKeamanan && !Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
            }else
            {
                // Clearing both flags uses up the one-time pass, so the next stop that is not a
                // navigation locks again.
                Global.ItIsBackPressed= false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // The finish requested by super is carried out after this method returns, so setting the
        // flag here still comes before the previous screen's onResume.
        super.onBackPressed();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.ItIsBackPressed = true;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            // Every stop arms the lock, including stops caused by moving between screens, which is
            // why each navigation path sets ItIsBackPressed.
            Global.LockKeamanan = true;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_akun);
        final CardView logout = findViewById(R.id.cv_logout);
        CardView emailverif = findViewById(R.id.cv_emailverif);
        CardView reload = findViewById(R.id.cv_reload);

        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verifikasi Akun");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextView txtInfo = findViewById(R.id.txtInfo);
        // Built once at creation from the cached profile; later changes to primeInfoUser do not
        // update the text.
        txtInfo.setText("Hai  " + Global.primeInfoUser.nama + ",\n"+
                "Email kamu " + Global.primeInfoUser.email + " harus diverifikasi untuk menggunakan fitur aplikasi ini ");
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(VerifikasiAkunActivity.this);
                progressDialog.setMessage("Tunggu Sebentar");
                progressDialog.show();

                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                // Two reloads are issued one after the other. This first listener fires only on
                // success and acts only when the user is verified; the second, complete listener
                // below also handles the unverified and failed outcomes.
                if(firebaseUser!=null) {
                    firebaseUser.reload().addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            // read once the reload has come back, not before
                            if (firebaseUser.isEmailVerified()) {
                                progressDialog.dismiss();

                                Intent i = new Intent(VerifikasiAkunActivity.this, HomeActivity.class);
                                // Clearing the task removes this screen and everything under it,
                                // so back from HomeActivity cannot return to verification.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Global.ItIsBackPressed = true;
                                startActivity(i);
                                finish();

                            }
                        }
                    });
                }

                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                if(firebaseUser!=null) {
                    // A complete listener runs whether the reload succeeded or failed, so the else
                    // branch also covers network errors.
                    firebaseUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                            if (firebaseUser.isEmailVerified()) {
                                progressDialog.dismiss();

                                Intent i = new Intent(VerifikasiAkunActivity.this, HomeActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Global.ItIsBackPressed = true;
                                startActivity(i);
                                finish();

                            }else{
                                // Reached when the user still reads as unverified, also when the
                                // reload failed. The progress dialog is dismissed on both outcomes.
                                JsonModify.MakeToast(getApplicationContext(), "Email Kamu Belum Diverifikasi");
                                progressDialog.dismiss();
                            }
                        }
                    });
                }

            }
        });
        emailverif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a signed-in user, because getCurrentUser is dereferenced without a check;
                // the toast reports only whether sending the email succeeded.
                FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            JsonModify.MakeToast(getApplicationContext(), "Email Verifikasi Telah Terkirim");
                        } else {
                            JsonModify.MakeToast(getApplicationContext(), "Terjadi Kesalahan");
                        }
                    }
                });
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out goes through a confirmation dialog rather than happening on the tap.
                AlertShow();
            }
        });

    }


    /**
     * Shows a yes/no confirmation. Ya starts HomeActivity in a cleared task, then signs out of
     * Firebase and deletes local data through VoidIO.VoidDeleteAll. Both of these run inside this
     * click, before the new activity runs its own lifecycle callbacks.
     */
    public void AlertShow(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means that only the two buttons close the dialog; tapping outside
        // it or pressing back does nothing.
        builder.setMessage("Anda Yakin Akan Keluar Dari Akun Ini?")
                .setCancelable(false)
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent i = new Intent(VerifikasiAkunActivity.this, HomeActivity.class);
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
