package com.talnetia.talnetia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talnetia.talnetia.Broadcast.ReceiverAll;

/**
 * Once a minute, runs ReceiverAll's visit-schedule check: a notification on the day within the
 * time window, and 3 and 7 days before, each reminder once (the record's flag holds the last shown).
 */
public class JadwalService extends Service {

    /**
     * Counts onStartCommand calls minus onDestroy calls. Each call adds another polling loop.
     */
    public static int RunningCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RunningCount++;

        final Handler h = new Handler();
        final int delay = 60000; //milliseconds // 1 menit

        h.postDelayed(new Runnable() {
            public void run() {
                new ReceiverAll().JadwalServiceReceive(getApplicationContext());
                h.postDelayed(this, delay);
            }
        }, delay);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        RunningCount--;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
