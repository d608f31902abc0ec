package com.talnetia.talnetia.ActivityTentangAplikasi;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class InfoActivity extends AppCompatActivity {
}
