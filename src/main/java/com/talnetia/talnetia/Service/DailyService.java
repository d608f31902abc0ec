/*
 * Runs as a started service that checks once a minute whether a signed-in Firebase user whose
 * saved profile has posisi "pasien" is due for the daily reminder. If so, it shows a notification
 * that opens DailyKuisionerActivity, plays the default notification sound once and wakes the
 * screen. The reminder time comes from the daily file (21:00 when empty) and repeats every
 * jarakTime minutes from that time until midnight. A per-user, per-day file reading "true" stops
 * it for that day, and the mark file keeps several ticks in the same minute from notifying twice.
 * Each onStartCommand adds another loop; onDestroy cancels them all.
 */
package com.talnetia.talnetia.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talnetia.talnetia.ActivityByService.DailyKuisionerActivity;
import com.talnetia.talnetia.ActivityKonseling.DirectVerifikasiAkunActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;

public class DailyService extends Service {

    /**
     * Counts onStartCommand calls minus onDestroy calls. onDestroy ends the polling loops.
     */
    public static int RunningCount = 0;
    /**
     * Copy of the mark file, loaded by each tick just before AllNotif reads it; "1" means a notice
     * was already given in this matching minute.
     */
    String mark;
    final Handler h = new Handler();

    /**
     * Period in minutes between reminders after the daily time; with 20:30 the checks match at
     * 20:30, 21:30, 22:30 and 23:30.
     */
    int jarakTime = 60;
    /**
     * Used both as the notification text and as the channel name.
     */
    String title = "yuk cek Flo. hari ini";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RunningCount++;

        // cek apakah sudah diingatkan kah

        final int delay = 60000; //milliseconds // 1 menit

        h.postDelayed(new Runnable() {
            public void run() {
                //do something repeatedly

                // apabila waktu sesuai
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                // Without a signed-in user the tick does nothing, not even resetting the mark.
                if(firebaseUser!=null){
                    String primeUserString = VoidIO.VoidLoad(Global.primeInfoUserFile, getApplicationContext());
                    // Overwrites the shared Global.primeInfoUser from the saved file on every
                    // tick.
                    Global.primeInfoUser.SetClassByJsonArray(primeUserString);
                    if(Global.primeInfoUser.posisi.equals("pasien")) {
                        String dailyTimeString = VoidIO.VoidLoad(Global.dailyFile, getApplicationContext());
                        if (dailyTimeString.equals("")) {
                            dailyTimeString = "21:00";
                        }
                        // waktu alarm
                        String[] pecahString = dailyTimeString.split(":");
                        int Hour = Integer.valueOf(pecahString[0]);
                        int Minute = Integer.valueOf(pecahString[1]);
                        // Minutes since midnight; 21:00 gives 1260.
                        int Daily = Hour * 60 + Minute;


                        // waktu now
                        String[] pecahMM = WatchTime.HourMinute().split(":");
                        int nowHour = Integer.valueOf(pecahMM[0]);
                        int nowMinute = Integer.valueOf(pecahMM[1]);
                        int Now = nowHour * 60 + nowMinute;

                        mark = VoidIO.VoidLoad(Global.markFile, getApplicationContext());
                        if (mark.equals("")) {
                            mark = "0";
                        }
                        // Due when now and the daily time fall on the same minute within the hour
                        // and now is not earlier. With 1260, 22:00 (1320) matches since both leave
                        // 0 mod 60, but 20:00 (1200) does not, being earlier.
                        if ((Now % jarakTime) == (Daily % jarakTime) && Now >= Daily) {
                            // Keying the file on date and uid gives each user a separate flag for
                            // each day.
                            String Today = WatchTime.DateMonthYear() + "_" + firebaseUser.getUid();

                            String isDoubledaily = VoidIO.VoidLoad(Today, getApplicationContext());
                            // Skipped once today's entry for this user reads "true" (the daily
                            // check answered yes today).
                            if (!isDoubledaily.equals("true")) {
                                AllNotif();
                            }
                        } else {
                            // Any non-matching tick resets the mark, re-arming AllNotif for the
                            // next matching minute.
                            VoidIO.VoidSave(Global.markFile, "0", getApplicationContext());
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
    /**
     * Relies on mark having been loaded; the polling loop sets it just before calling, and it is
     * null until the first tick loads it.
     */
    public void AllNotif() {

        if(mark.equals("0"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                String channelId = "99";

                // The channel is created only when absent, so its name and importance are fixed by
                // the first creation.
                if (notificationManager.getNotificationChannel(channelId) == null) {

                    NotificationChannel mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);

                    notificationManager.createNotificationChannel(mChannel);
                }


                Intent resultIntent = new Intent(getApplicationContext(), DailyKuisionerActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                // Puts the manifest-declared parents of DirectVerifikasiAkunActivity under the
                // questionnaire, so Back from it goes through them.
                stackBuilder.addParentStack(DirectVerifikasiAkunActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it
                // each time.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
                builder.setSmallIcon(R.drawable.ic_filter_vintage_green_24dp).
                        setContentTitle("Flo.").
                        setContentText(title).
                        setDefaults(Notification.DEFAULT_ALL).
                                setContentIntent(resultPendingIntent).
        setAutoCancel(true).
                        build();

                // A fixed id of 99 replaces the previous reminder instead of adding another.
                notificationManager.notify(99, builder.build());
            } else {

                Intent resultIntent = new Intent(getApplicationContext(), DailyKuisionerActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                stackBuilder.addParentStack(DirectVerifikasiAkunActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // The channel id is ignored below Android O, where this branch runs.
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), "99").
                        setSmallIcon(R.drawable.ic_filter_vintage_green_24dp).
                        setContentTitle("Flo.").
                        setContentText(title).
                        setDefaults(Notification.DEFAULT_ALL).
                                        setPriority(5).
                                setContentIntent(resultPendingIntent).
        setAutoCancel(true).
                        build();

                notificationManager.notify(99, notification);
            }

            // sound
            MediaPlayer Player = new MediaPlayer();
            Player.setAudioStreamType(AudioManager.STREAM_RING);
            // Looping is off, so completion fires after one play and releases the player.
            Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            try {
                Player.setDataSource(getApplicationContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
                Player.prepare();
                Player.setLooping(false);
                Player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // power supply
            try {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
                // The wake lock times out after 60 seconds by itself; failures are ignored.
                wakeLock.acquire(60 * 1000L);
            } catch (Exception e) {
            }


            // Saved last, so other loops ticking in the same minute load "1" and skip.
            VoidIO.VoidSave(Global.markFile, "1", getApplicationContext());
        }

    }

@Override
public void onDestroy() {
        RunningCount--;
        // A null token removes every pending post on h, ending all loops.
        h.removeCallbacksAndMessages(null);
    super.onDestroy();
        }

@Nullable
@Override
public IBinder onBind(Intent intent) {
        return null;
        }


}
