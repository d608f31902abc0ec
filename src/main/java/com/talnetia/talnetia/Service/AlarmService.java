/*
 * Runs as a started service that checks the stored alarms once a minute. When one matches the
 * current time, it wakes the screen, opens ShowAlarmActivity with that alarm's index, stored time
 * and note, and loops the default ringtone on the alarm stream. Alarm entries are read through
 * VoidIO as hour:minute:delta strings, with their count from VoidLoadNumberAlarm, and a minute
 * equal to the skip-time file is passed over. Each onStartCommand posts another loop on the same
 * handler, all sharing the static player, and onDestroy cancels every loop.
 */
package com.talnetia.talnetia.Service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.talnetia.talnetia.ActivityByService.ShowAlarmActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;

import java.io.IOException;

public class AlarmService extends Service {

    /**
     * Counts onStartCommand calls minus onDestroy calls. Each call adds another polling loop;
     * onDestroy ends them all.
     */
    public static int RunningCount = 0;

    /**
     * Static, so every loop, including those from earlier calls, uses the newest player. A start
     * keeps one that still rings, so the ringing screen can stop it, and releases an idle one.
     */
    public static MediaPlayer player;
    Intent dialogIntent;
    /**
     * Created with no looper argument, so it posts to the thread that builds the service, and
     * every polling runnable runs there.
     */
    final Handler h = new Handler();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RunningCount++;
        if (player == null || !player.isPlaying()) {
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            try {
                player.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.setLooping(true);
        }


        // The first check happens one minute after the start, not at once.
        final int delay = 60000; //milliseconds // 1 menit

        h.postDelayed(new Runnable() {
            public void run() {
                //do something repeatedly
                // apabila waktu sesuai
                String skipTime = VoidIO.VoidLoad(Global.skipAlarmFile, getApplicationContext());
                if(!WatchTime.HourMinute().equals(skipTime)) {
                    // While the player rings, no search is made, so a ringing alarm is not
                    // restarted.
                    if (!player.isPlaying()) {

                        int indeks = 0;
                        boolean isSame = false;
                        int numberAlarm = VoidIO.VoidLoadNumberAlarm(getApplicationContext());

                        // Stops at the first match, leaving indeks one past it, which is why
                        // indeks-1 is used below.
                        while (!isSame && indeks < numberAlarm) {
                            String alarmString = VoidIO.VoidLoad(Global.getAlarmFile(indeks), getApplicationContext());
                            String[] alarmSplit = alarmString.split(":");
                            String hour = alarmSplit[0];
                            String minute = alarmSplit[1];
                            int delta = Integer.valueOf(alarmSplit[2]);

                            if(delta==0) {
                                String HHMM = hour + ":" + minute;
                                if (WatchTime.HourMinute().equals(HHMM)) {
                                    isSame = true;
                                }
                            } else {
                                // Moves the time forward by delta quarter hours and wraps the
                                // hour: 23:50 with delta 2 gives 1430+30=1460 minutes, hour
                                // 24%24=0, minute 20, so "0:20". String.valueOf adds no leading
                                // zero, so 7:50 with delta 1 gives "8:5", which matches only if
                                // HourMinute formats the same way.
                                int jumlah = (Integer.valueOf(hour)*60 + Integer.valueOf(minute) + delta *15) ;
                                int lhour = jumlah/60;
                                lhour = lhour%24;
                                int lmin = jumlah%60;

                                String jam = String.valueOf(lhour);
                                String menit = String.valueOf(lmin);

                                String HHMM = jam + ":" + menit;
                                if (WatchTime.HourMinute().equals(HHMM)) {
                                    isSame = true;
                                }
                            }
                            indeks++;
                        }

                        if (isSame && !player.isPlaying()) {
                            try {
                                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                                        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
                                // The lock times out after 60 seconds on its own; a failure to get
                                // it is ignored and the alarm still goes on.
                                wakeLock.acquire(60 * 1000L);
                            } catch (Exception e) {
                            }
                            dialogIntent = new Intent(getApplicationContext(), ShowAlarmActivity.class);
                            // NEW_TASK is needed to start an activity from a service context.
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);


                            dialogIntent.putExtra("alarmIndeks", (indeks-1));

                            // The note comes from the matching obat file, and the time is the raw
                            // stored entry, not the shifted one.
                            String Catatan = VoidIO.VoidLoad(Global.getObatFile(indeks-1), getApplicationContext());
                            String Waktu = VoidIO.VoidLoad(Global.getAlarmFile(indeks-1), getApplicationContext());

                            dialogIntent.putExtra("alarmWaktu", Waktu);
                            dialogIntent.putExtra("alarmCatatan", Catatan);

                            startActivity(dialogIntent);

                            try {
                                // Rewinds so a player stopped or paused earlier plays from the
                                // start.
                                player.seekTo(0);
                                player.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            Global.ItIsBackPressed = true;
                        }
                    }
                }
                h.postDelayed(this, delay);
            }
        }, delay);

        // After the process is killed the system recreates the service and calls onStartCommand
        // again, which increments RunningCount again.
        return START_STICKY;

    }


    @Override
    public void onDestroy() {
        RunningCount--;
        // A null token removes every pending post on h, ending the loops from all starts.
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
