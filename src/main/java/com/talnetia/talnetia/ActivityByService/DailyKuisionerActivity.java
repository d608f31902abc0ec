package com.talnetia.talnetia.ActivityByService;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class DailyKuisionerActivity extends AppCompatActivity {
}
