package com.talnetia.talnetia.ActivityJadwal;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class SetCalendarActivity extends AppCompatActivity {
}
