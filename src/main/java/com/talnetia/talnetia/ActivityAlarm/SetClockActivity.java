package com.talnetia.talnetia.ActivityAlarm;

import android.os.Bundle;
import android.view.View;

import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;

import java.util.Calendar;

/**
 * Adds an alarm: the screen of EditAlarmActivity, starting from the current time. Saving takes
 * the next slot, N_ALARM, and raises the count by one.
 */
public class SetClockActivity extends EditAlarmActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        getIntent().putExtra("hour_edit", calendar.get(Calendar.HOUR_OF_DAY));
        getIntent().putExtra("minute_edit", calendar.get(Calendar.MINUTE));
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_tambahkan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored time is not padded, as in EditAlarmActivity: 7:05 is saved as "7:5:0".
                String Waktu = String.valueOf(hour_pick) + ":" + String.valueOf(minute_pick) + ":" + String.valueOf(0);
                String Obat = edt_txt_isi_obat.getText().toString();

                int nAlarm = VoidIO.VoidLoadNumberAlarm(getApplicationContext());
                VoidIO.VoidSave(Global.getAlarmFile(nAlarm), Waktu, getApplicationContext());
                VoidIO.VoidSave(Global.getObatFile(nAlarm), Obat, getApplicationContext());
                VoidIO.VoidSave(Global.nAlarmFile, String.valueOf(nAlarm + 1), getApplicationContext());

                // Set before finishing so the resumed screen skips the lock check.
                Global.ItIsBackPressed = true;
                finish();
            }
        });
    }
}
