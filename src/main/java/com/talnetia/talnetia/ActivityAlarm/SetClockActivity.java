package com.talnetia.talnetia.ActivityAlarm;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class SetClockActivity extends AppCompatActivity {
}
