package com.talnetia.talnetia.ActivityKeamanan;

import android.support.v7.app.AppCompatActivity;

// declaration only: written under its issue
public class ResetPasswordActivity extends AppCompatActivity {
}
