package com.talnetia.talnetia.ActivityAkun;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class ProfilAkunApotekerActivity extends AppCompatActivity {
}
