/*
 * Signs a user in with Firebase email and password, then writes a hash of the typed password under
 * Password/<uid>. It reads the user's node under Users/<uid>, copies the profile fields into
 * Global.primeInfoUser, and hands the alarm and jadwal entries to VoidIO under indexed keys. Only
 * then does it open HomeActivity in a cleared task. The lifecycle methods share static flags in
 * Global (ItIsBackPressed, LockKeamanan, DI_ToHome) with other screens: onStop sets LockKeamanan,
 * and onResume reads the flags to redirect, finish or open KeamananActivity. The progress dialog
 * made on each login click is dismissed on every end path: empty field, failed sign-in,
 * FinishLogin and ShowError.
 */
package com.talnetia.talnetia.ActivityAkun;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.ActivityKeamanan.ResetPasswordActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {

    TextView forgot_password;
    MaterialEditText email, password;
    CardView btn_login;
    /**
     * Filled on each login click; txt_password is read again inside the asynchronous sign-in
     * callback to build the hash.
     */
    String txt_email, txt_password;

    /**
     * A new dialog is created on every click, so FinishLogin and ShowError dismiss the one from
     * the latest click and need a click to have happened first.
     */
    ProgressDialog progressDialog;
    FirebaseAuth auth;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items finish this screen; when someone is signed in they also set
        // ItIsBackPressed, so an onResume that reads it, like this class's, skips opening
        // KeamananActivity.
        switch (item.getItemId()) {
            case R.id.info_id:

                // info_id alone also sets DI_ToHome, which makes this class's onResume finish at
                // once on a later resume.
                Global.DI_ToHome = true;

                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    Global.ItIsBackPressed = true;
                }
                finish();

                return true;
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

        // A signed-in user whose cached id is empty is restarted at SplashScreenActivity in a
        // fresh task; this runs before super.onRestart.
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

        // Runs on every resume, before the flag checks below.
        VoidIO.VoidLoadAll(getApplicationContext());

        // Only the first matching branch runs. Example: signed in with a non-empty id, DI_ToHome
        // false, LockKeamanan true and ItIsBackPressed false opens KeamananActivity; the same
        // state with ItIsBackPressed true instead clears both flags and stays here.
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

            if (Global.LockKeamanan && !Global.ItIsBackPressed) {

                Global.ItIsBackPressed = false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));

            } else {
                // Clearing both flags means the lock is only re-armed by the next onStop while
                // signed in.
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            }
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The flag is set after super.onBackPressed, and only for a signed-in user.
        super.onBackPressed();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        // Paired with onResume: leaving the screen while signed in arms LockKeamanan for the next
        // resume.
        super.onStop();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // getSupportActionBar returns null when the theme has no action bar, and these calls would
        // then throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Masuk");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        auth = FirebaseAuth.getInstance();

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        btn_login = findViewById(R.id.cv_masuk);

        forgot_password = findViewById(R.id.forgot_password);
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });


        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and made non-cancelable before validation, so each branch
                // below must dismiss it itself.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Tunggu Sebentar");
                progressDialog.setCancelable(false);
                progressDialog.show();

                txt_email = email.getText().toString();
                txt_password = password.getText().toString();

                // TextUtils.isEmpty is true for null or zero length only; a field holding just
                // spaces passes and goes to Firebase.
                if (TextUtils.isEmpty(txt_email) || TextUtils.isEmpty(txt_password)) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "Semua Kolom Harus Diisi", Toast.LENGTH_SHORT).show();
                } else {

                    // Task listeners added without an executor run on the main thread, so the UI
                    // calls inside them need no extra handoff.
                    auth.signInWithEmailAndPassword(txt_email, txt_password)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {

                                    if (task.isSuccessful()) {

                                        // After a successful sign-in, getCurrentUser is the user
                                        // just signed in.
                                        String userid = auth.getCurrentUser().getUid();
                                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Password").child(userid);

                                        HashMap<String, String> hashMap = new HashMap<>();
                                        // setValue replaces the whole Password/<uid> node with
                                        // this single-key map.
                                        hashMap.put("password", JsonModify.HashPassword(txt_password));

                                        reference.setValue(hashMap)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        // getData is called from the write's completion
                                                        // listener whether the write succeeded or failed.
                                                        getData();

                                                    }
                                                });


                                    } else {
                                        // A failed sign-in ends here with the dialog dismissed and
                                        // no database access.
                                        progressDialog.dismiss();
                                        JsonModify.MakeToast(getApplicationContext(), "Terjadi Kesalahan");
                                    }
                                }
                            });
                }
            }
        });


    }

    /**
     * Clearing the task removes this screen from the back stack; ItIsBackPressed is set before
     * HomeActivity starts.
     */
    public void FinishLogin() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        Global.ItIsBackPressed = true;
        progressDialog.dismiss();
        startActivity(intent);
        finish();
    }

    public void getData() {
        // A single-value read fetches the node once and then removes the listener.
        String uid = auth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("Users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // getValue returns null for any child that is absent, so each profile
                        // field can become null.
                        Global.primeInfoUser.id = snapshot.child("id").getValue(String.class);
                        Global.primeInfoUser.nama = snapshot.child("nama").getValue(String.class);
                        Global.primeInfoUser.email = snapshot.child("email").getValue(String.class);
                        Global.primeInfoUser.usia = snapshot.child("usia").getValue(String.class);
                        Global.primeInfoUser.jenisKelamin = snapshot.child("jenis_kelamin").getValue(String.class);
                        Global.primeInfoUser.posisi = snapshot.child("posisi").getValue(String.class);
                        Global.primeInfoUser.kodeKeamanan = snapshot.child("kode_keamanan").getValue(String.class);
                        Global.primeInfoUser.photo = snapshot.child("photo").getValue(String.class);

                        VoidIO.VoidSaveInfoPrimeUser(getApplicationContext());

                        DataSnapshot alarmSnapshot = snapshot.child("alarm");
                        DataSnapshot jadwalSnapshot = snapshot.child("jadwal");

                        // The counts are saved before the entries; getChildrenCount returns a
                        // long, cast here to int.
                        int numberOfAlarm = (int) alarmSnapshot.getChildrenCount();
                        int numberOfJadwal = (int) jadwalSnapshot.getChildrenCount();

                        VoidIO.VoidSave(Global.nAlarmFile, String.valueOf(numberOfAlarm), getApplicationContext());
                        VoidIO.VoidSave(Global.nJadwalFile, String.valueOf(numberOfJadwal), getApplicationContext());

                        // Indexes run from 0 to n-1 in the snapshot's child order. Example: two
                        // alarm children are saved at indexes 0 and 1, with "2" as the count.
                        int seri_alarm = 0;
                        for (DataSnapshot data : alarmSnapshot.getChildren()) {
                            // ":0" is appended to each time value; if the alarm child is missing,
                            // Java string concatenation yields "null:0".
                            String txtAlarm = data.child("alarm").getValue(String.class) + ":0";
                            String txtObat = data.child("obat").getValue(String.class);

                            VoidIO.VoidSave(Global.getAlarmFile(seri_alarm), txtAlarm, getApplicationContext());
                            VoidIO.VoidSave(Global.getObatFile(seri_alarm), txtObat, getApplicationContext());

                            seri_alarm += 1;
                        }

                        int seri_jadwal = 0;
                        for (DataSnapshot data : jadwalSnapshot.getChildren()) {
                            String txtJadwal = data.child("jadwal").getValue(String.class) + ":0";
                            String txtCatatan = data.child("catatan").getValue(String.class);

                            VoidIO.VoidSave(Global.getJadwalFile(seri_jadwal), txtJadwal, getApplicationContext());
                            VoidIO.VoidSave(Global.getCatatanFile(seri_jadwal), txtCatatan, getApplicationContext());

                            seri_jadwal += 1;

                        }

                        // Called only after every save above, so HomeActivity starts with the data
                        // already handed to VoidIO.
                        FinishLogin();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A cancelled read ends the login with the shared error path instead of
                        // FinishLogin.
                        ShowError();
                    }
                });
    }

    /**
     * Shared failure path: dismisses the current dialog and shows a toast.
     */
    public void ShowError() {
        progressDialog.dismiss();
        JsonModify.MakeToast(getApplicationContext(), "Terjadi Kesalahan");
    }
}
