/*
 * Shows one patient's profile, parsed from the JSON string passed as the "pasien_umum" extra.
 * Tapping a photo that isn't "default" opens it in LookPhotoActivity, and the chat button opens
 * ChatActivity for that patient's id. The lifecycle methods share Global flags with other screens:
 * onStop sets LockKeamanan while someone is signed in, in-app navigation sets ItIsBackPressed just
 * before leaving, and onResume either clears both or opens KeamananActivity. Once DI_ToHome is set
 * from the menu, this screen closes itself on resume.
 */
package com.talnetia.talnetia.ActivityKonseling;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.LookPhotoActivity;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.Others;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

public class LihatPasienActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate from the intent extra; the click listeners later read its photo and
     * id.
     */
    PrimeInfoUser infoPasienUmum = new PrimeInfoUser();

    CircleImageView circleImageView;

    FirebaseUser firebaseUser;

    StorageReference storageRef;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onRestart() {
        // Runs before super.onRestart: if a user is signed in but the cached profile id is empty,
        // the app restarts from SplashScreenActivity, and FLAG_ACTIVITY_CLEAR_TASK removes every
        // screen in the task, this one included.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // Both items finish the screen after setting ItIsBackPressed, so the screen below
            // resumes without the lock; info_id also sets DI_ToHome, which makes any screen whose
            // onResume checks it, like this one, close too.
            case android.R.id.home:
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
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
    protected void onResume() {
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
            // Trace: the user leaves the app, so onStop sets LockKeamanan to true while
            // ItIsBackPressed stays false, and on return the else branch opens KeamananActivity.
            // After the chat button, ItIsBackPressed is true on return, so both flags are reset
            // and no lock is shown.
            if (!Global.LockKeamanan || Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            } else {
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
        // super finishes the screen first; the flag then tells the previous screen's onResume to
        // skip the lock.
        super.onBackPressed();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.LockKeamanan = true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lihat_pasien);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profil Akun");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        storageRef = FirebaseStorage.getInstance().getReference("photo");

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // The starting intent must carry extras containing a "pasien_umum" string, because
        // getExtras() returns null when no extras were added.
        String pasien_umum = getIntent().getExtras().getString("pasien_umum");
        infoPasienUmum.SetClassByJsonArray(pasien_umum);

        TextView txtNama = findViewById(R.id.txt_nama);
        txtNama.setText(infoPasienUmum.nama);

        TextView txtEmail = findViewById(R.id.txt_email);
        txtEmail.setText(infoPasienUmum.email);

        TextView txtJeniskelamin = findViewById(R.id.txt_jenis_kelamin);
        txtJeniskelamin.setText(Others.jenisKelamin(infoPasienUmum.jenisKelamin));

        TextView txtUsia = findViewById(R.id.txt_usia);
        txtUsia.setText(Others.usiaUser(infoPasienUmum.usia));

        circleImageView = findViewById(R.id.profile_image);

        // photo must be non-null; "default" shows the bundled image and adds no click handler, and
        // any other value goes to Glide and later to LookPhotoActivity as "url_str".
        if(infoPasienUmum.photo.equals("default"))
        {
            circleImageView.setImageResource(R.drawable.default_photo);
        }
        else {
            Glide.with(getApplicationContext()).load(infoPasienUmum.photo).into(circleImageView);
            //Ketika Lihat Photo
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), LookPhotoActivity.class);
                    intent.putExtra("url_str", infoPasienUmum.photo);
                    // Set before leaving so that on return onResume counts this as in-app
                    // navigation, even though onStop will have set LockKeamanan by then.
                    Global.ItIsBackPressed = true;
                    startActivity(intent);
                }
            });
        }

        LinearLayout btnChatKonseling = findViewById(R.id.btn_chat_konseling);

        btnChatKonseling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LihatPasienActivity.this, ChatActivity.class);
                intent.putExtra("type", "pasien_umum");
                // Only the id is sent, under the same key that carried the full JSON into this
                // screen, together with "type" set to "pasien_umum".
                intent.putExtra("pasien_umum", infoPasienUmum.id);
                Global.ItIsBackPressed = true;
                startActivity(intent);
            }
        });
    }
}
