package com.talnetia.talnetia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talnetia.talnetia.StaticClass.Global;

/**
 * Started after a delete (AlarmAdapter, JadwalAdapter): it closes at once, so the list under it
 * rebuilds in its onResume. The move counts as inside the app, so no security lock is asked.
 */
public class NullActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.ItIsBackPressed = true;
        finish();
    }
}
