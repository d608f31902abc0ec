package com.talnetia.talnetia.ActivityKeamanan;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;

import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * The security lock: opened by a screen's onResume after the app was left while signed in. Only
 * the user's 6-digit security code closes it; Back sends the app to the background, still locked.
 */
public class KeamananActivity extends AppCompatActivity {

    MaterialEditText kode_keamanan;
    CardView btn_masuk;

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keamanan);

        getSupportActionBar().setTitle("Kode Keamanan");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        kode_keamanan = findViewById(R.id.kode_keamanan);
        btn_masuk = findViewById(R.id.cv_masuk);

        btn_masuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt_kode = kode_keamanan.getText().toString();

                if (TextUtils.isEmpty(txt_kode)) {
                    JsonModify.MakeToast(getApplicationContext(), "Kode Keamanan Harus Diisi");
                } else if (txt_kode.equals(Global.primeInfoUser.kodeKeamanan)) {
                    // The screen underneath resumes as after an in-app move, and clears the lock.
                    Global.ItIsBackPressed = true;
                    Global.LockKeamanan = false;
                    finish();
                } else {
                    JsonModify.MakeToast(getApplicationContext(), "Kode Keamanan Salah");
                }
            }
        });
    }
}
