package com.talnetia.talnetia.ActivityByService;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talnetia.talnetia.Broadcast.ReceiverAll;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.Service.AlarmService;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;

/**
 * The ringing alarm: the time and the medicine, with stop and snooze. AlarmService and ReceiverAll
 * start it with the extras alarmIndeks, alarmWaktu and alarmCatatan. Back stops it as "Matikan" does.
 */
public class ShowAlarmActivity extends AppCompatActivity {
    private int alarmIndeks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_alarm);

        getSupportActionBar().setTitle("Alarm");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        alarmIndeks = getIntent().getIntExtra("alarmIndeks", -1);

        // The time it rings now (a snoozed alarm rings 15 minutes after its stored time), padded.
        TextView txt_display = findViewById(R.id.txt_display);
        txt_display.setText(WatchTime.alarmViewMinute());
        TextView txt_isi_obat = findViewById(R.id.txt_isi_obat);
        txt_isi_obat.setText(getIntent().getStringExtra("alarmCatatan"));

        findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAlarm(false);
            }
        });

        findViewById(R.id.btn_snooze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAlarm(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeAlarm(false);
    }

    /**
     * Stops the ringing and saves this minute to Skip.txt, so it does not ring again within it.
     * The alarm's delay goes back to 0 on stop, and rises by one on snooze (AlarmService then rings
     * it 15 minutes later). The screen then closes through Home's "transisiAlarm" path.
     */
    void closeAlarm(boolean snooze) {
        // pause, not stop: AlarmService starts its one prepared player again with seekTo(0)
        if (AlarmService.player != null && AlarmService.player.isPlaying()) AlarmService.player.pause();
        if (ReceiverAll.player != null && ReceiverAll.player.isPlaying()) ReceiverAll.player.pause();

        VoidIO.VoidSave(Global.skipAlarmFile, WatchTime.HourMinute(), getApplicationContext());

        if (alarmIndeks >= 0) {
            String[] alarmArr = VoidIO.VoidLoad(Global.getAlarmFile(alarmIndeks), getApplicationContext()).split(":");
            int delay = snooze ? Integer.valueOf(alarmArr[2]) + 1 : 0;
            VoidIO.VoidSave(Global.getAlarmFile(alarmIndeks), alarmArr[0] + ":" + alarmArr[1] + ":" + delay, getApplicationContext());
        }

        Intent intent = new Intent(ShowAlarmActivity.this, HomeActivity.class);
        intent.putExtra("transisiAlarm", true);
        startActivity(intent);
        finish();
    }
}
