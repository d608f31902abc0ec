package com.talnetia.talnetia;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class LookPhotoActivity extends AppCompatActivity {
}
