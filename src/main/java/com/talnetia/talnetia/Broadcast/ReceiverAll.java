/*
 * On each broadcast, runs three time-based checks in order: alarms, schedule reminders and a daily
 * reminder. Each check reads its settings from small text files in app-private storage through
 * Load and Save and compares them with the current clock. A matching alarm opens ShowAlarmActivity
 * and loops a ringtone on the static MediaPlayer. Matching schedule records and the daily check
 * post notifications, play the default notification sound and wake the screen for up to a minute.
 * The context field must be set, by onReceive or the JadwalServiceReceive(Context) overload,
 * before any other method runs, because every file access and notification goes through it.
 */
package com.talnetia.talnetia.Broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talnetia.talnetia.ActivityByService.ShowAlarmActivity;
import com.talnetia.talnetia.ActivityKonseling.DirectVerifikasiAkunActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each entry point sets context and reloads mark before using them. The static player is the only
 * field meant to outlive a single call.
 */
public class ReceiverAll extends BroadcastReceiver {
    /**
     * Assigned at the start of onReceive and of JadwalServiceReceive(Context). Load, Save, the
     * notification managers and startActivity all read it, so calling any other method first finds
     * it null.
     */
    private Context context;
    /**
     * Public and static, so the looping alarm player stays reachable after this call returns. A
     * later broadcast uses isPlaying on it to avoid starting a second alarm.
     */
    public static MediaPlayer player;

    @Override
    public void onReceive(Context receiver_context, Intent intent) {
        // Must come first, because each of the three checks below reads its files through this
        // context.
        this.context = receiver_context;

        // Each check decides from the clock and its own files whether it is due, so all three run
        // on every broadcast.
        AlarmServiceReceive();
        JadwalServiceReceive();
        DailyServiceReceive();
    }

    /** START KRPB SERVICE **/
    int jarakTime = 60;
    /**
     * Holds "0" or "1", mirrored in Global.markFile. "1" means the daily notification was already
     * shown during the current matching minute. AllNotif reads this field, so DailyServiceReceive
     * must load it first.
     */
    String mark;
    /**
     * Fires each hour at the requested minute, not only once a day. It stops only when today's
     * check file reads "true". Outside the matching minute it resets the mark to "0", so the next
     * matching minute can notify again.
     */
    void DailyServiceReceive(){
        String reqTime = Load(Global.dailyFile);
        // With no saved time, the default of 21:00 gives a minute-of-hour of 0.
        if (reqTime.equals("")){ reqTime = "21:00"; }
        String[] jam = reqTime.split(":");
        // Convert Req Time to minute
        int reqTime_min = (Integer.valueOf(jam[0]) * 60) +  Integer.valueOf(jam[1]);

        // The clock string is unpadded, for example "9:5", but it is split and parsed to numbers,
        // so the padding does not matter here.
        jam = HourMinute_FromCurrentTime().split(":");
        // Convert time now to minute
        int timeNow_min = (Integer.valueOf(jam[0]) * 60) +  Integer.valueOf(jam[1]);

           // Loaded before the branch, so AllNotif sees the stored value when the minute matches.
           mark = Load(Global.markFile);
           if (mark.equals("")){ mark = "0"; }

        // Compares minutes within the hour. For example, a request of 21:00 gives 1260 % 60 = 0,
        // and 14:00 gives 840 % 60 = 0, so they match. At 14:01, 841 % 60 = 1, so the else branch
        // resets the mark.
        if (timeNow_min % jarakTime == reqTime_min % jarakTime){
            // Atur setiap jarak waktu dari jadwal Daily
            // Cek apakah user sudah login
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();

            if(user != null) {
                // Cek ke file lokal, apakah datanya sudah di save atau blm? The same name that
                // DailyService reads and DailyKuisionerActivity writes: "d:m:yyyy_<uid>", month 0-based.
                String file_name = DateMonthYear_FromCurrentTime() + "_" + user.getUid();

                // Only the exact text "true" counts as done. A missing file reads as "", which
                // lets the notification through.
                String check = Load(file_name);
                if (!check.equals("true")) {
                    AllNotif();
                }
            }
        }else{
            // Reset Mark.txt
            Save(Global.markFile, "0");
        }
    }
    /**
     * Used as the notification text and, on O and later, as the name of channel "99" when it is
     * first created.
     */
    String title = "yuk! Cek Flo. hari ini :)";
    /**
     * Runs only while mark is "0" and sets it to "1" at the end. Repeated broadcasts within the
     * same matching minute therefore post, ring and wake only once.
     */
    public void AllNotif(){
        if (mark.equals("0")) {
            // From O onward a notification needs a channel. Below O the channel id passed to the
            // compat builder is ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Looked up first so the channel is created only once. Later calls reuse it with
                // its first name and settings.
                NotificationChannel mChannel = notificationManager.getNotificationChannel("99");
                if (mChannel == null) {
                    mChannel = new NotificationChannel("99", title, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }
                Intent intent = new Intent(context, HomeActivity.class);
                // The parent chain declared for DirectVerifikasiAkunActivity is placed below
                // HomeActivity, so Back from the opened screen follows that chain.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(DirectVerifikasiAkunActivity.class);
                stackBuilder.addNextIntent(intent);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later call updates this
                // PendingIntent rather than adding another.
                PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(this.context, "99");
                notification_builder
                        .setSmallIcon(R.drawable.ic_filter_vintage_green_24dp)
                        .setContentTitle("Flo.")
                        .setContentText(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();

                Notification notification = notification_builder.build();
                // The fixed id 99 replaces any earlier daily notification instead of stacking. It
                // lies outside ids 0 to 4, which the schedule check cancels.
                notificationManager.notify(99, notification);
            }else{
                Intent intent = new Intent(context, HomeActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(DirectVerifikasiAkunActivity.class);
                stackBuilder.addNextIntent(intent);
                PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                Notification notification = new NotificationCompat.Builder(context, "99")
                        .setSmallIcon(R.drawable.ic_filter_vintage_green_24dp)
                        .setContentTitle("Flo.")
                        .setContentText(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(5)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
                notificationManager.notify(99, notification);
            }
            // --------- putar suara notifikasi
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            // If the URI cannot be set or prepared, the exception is printed and the method
            // continues to the wake lock and the mark.
            try {
                mediaPlayer.setDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any exception is swallowed, so a failure to wake the screen does not stop the mark
            // from being saved below.
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK), "My Tag");
                // The 60-second timeout releases the lock on its own, because no reference is kept
                // to release it later.
                wakeLock.acquire(60 * 1000L);
            }catch (Exception e){}

            // Blocks further notifications until DailyServiceReceive sees the minute move on and
            // writes "0".
            Save(Global.markFile, "1");
        }
    }
    /**
     * Returns "day-month-year" with a 1-based month, for example "9-3-yyyy" in March. This differs
     * from DateMonthYear_FromCurrentTime, which uses ':' and a 0-based month; the daily check file
     * is named by the latter.
     */
    public String StrFileDate(){
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);

        Calendar c = Calendar.getInstance();
        // The year comes from Calendar while day and month come from the deprecated Date getters;
        // both read the current moment.
        String year_new = String.valueOf(c.get(Calendar.YEAR));
        int month_new = date.getMonth();

        // Bulan yang di dapatkan -1 bulan sebelumnya.
        month_new++;
        int date_new = date.getDate();

        return  date_new + "-" + month_new + "-" + year_new;
    }
    /** END KRPB SERVICE **/

    /** START JADWAL KUNJUNGAN SERVICE **/
    /** The same check, run each minute by JadwalService with its context. */
    public void JadwalServiceReceive(Context service_context) {
        // Sets the context first because Load, Save and the notifications below all need it.
        this.context = service_context;
        JadwalServiceReceive();
    }

    /**
     * Skips the whole check on the day named in SkipJadwal.txt. Otherwise it collects each record
     * whose time window contains the current minute on the record's date, or 3 or 7 days before
     * it. It notifies once per record per reminder stage and cancels notifications when nothing is
     * in a window.
     */
    void JadwalServiceReceive() {
        String skip = Load("SkipJadwal.txt");
        // The skip value must use the same "d:m:yyyy" form with a 0-based month to match.
        if (!DateMonthYear_FromCurrentTime().equals(skip)) {
            // A missing count file reads as "", so zero records are read and the else branch
            // cancels notifications.
            String getNJadwal = Load(Global.nJadwalFile);
            int n_jadwal = 0;

            if (!getNJadwal.equals("")) {
                n_jadwal = Integer.valueOf(getNJadwal);
            }

            List<String> jadwal = new ArrayList<>();
            List<Integer> index = new ArrayList<>();
            List<Integer> mode = new ArrayList<>(); // 0 = hari H, 1 = 3 hari sebelumnya, 2= 7 hari sebelumnya
            boolean check_jadwal = false;
            // ---------- Baca Data Jadwal dari Text
            for (int i = 0; i < n_jadwal; i++) {
                // Each record is colon-separated: day, 0-based month, year, start hour, start
                // minute, end hour, end minute, then a flag. Reading the first seven needs at
                // least seven fields.
                String getJadwal = Load(Global.getJadwalFile(i));
                String[] wk_jadwal = getJadwal.split(":");
                String date = wk_jadwal[0];
                String month = wk_jadwal[1];
                String year = wk_jadwal[2];
                // * 60, supaya menjadi menit
                long mulai = Integer.valueOf(wk_jadwal[3]) * 60 + Integer.valueOf(wk_jadwal[4]);
                long selesai = Integer.valueOf(wk_jadwal[5]) * 60 + Integer.valueOf(wk_jadwal[6]);

                // ---------- 7 Hari, 3 Hari Sebelumnya
                String DateBefore7 = DateBefore(7, Integer.valueOf(date), Integer.valueOf(month), Integer.valueOf(year));
                String DateBefore3 = DateBefore(3, Integer.valueOf(date), Integer.valueOf(month), Integer.valueOf(year));

                // Checked in the order event day, 3 days before, 7 days before, so each record
                // gets at most one mode. The same start and end times apply on all three days.
                if (DateMonthYear_FromCurrentTime().equals(date + ":" + month + ":" + year)
                        && time_now() <= selesai && time_now() >= mulai) {
                    // Jika hari dan jam sama maka ada jadwal hari ini
                    check_jadwal = true;

                    // Dapatkan / save jadwal
                    jadwal.add(getJadwal);
                    index.add(i);
                    mode.add(0);

                }else if(DateMonthYear_FromCurrentTime().equals(DateBefore3) && time_now() <= selesai && time_now() >= mulai){
                    // Set var untuk muncul Notifikasi
                    check_jadwal = true;

                    // Dapatkan / save jadwal
                    jadwal.add(getJadwal);
                    index.add(i);
                    mode.add(1);

                }else if(DateMonthYear_FromCurrentTime().equals(DateBefore7) && time_now() <= selesai && time_now() >= mulai){
                    // Set var untuk muncul Notifikasi
                    check_jadwal = true;

                    // Dapatkan / save jadwal
                    jadwal.add(getJadwal);
                    index.add(i);
                    mode.add(2);
                }
            }

            if (check_jadwal) {
                // Counts only notifications actually posted, so repeated ticks inside one window
                // stay silent after the first.
                int n_notif_jadwal = 0;
                // ---- Munculkan Notifikasi
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder notification_builder[] = new NotificationCompat.Builder[jadwal.size()];

                    // create Notification buat muncul notif di area layar
                    for (int i = 0; i < jadwal.size(); i++) {
                        // Uses the record's own index, not the position in the matched list, to
                        // find its note.
                        String catatan = Load(Global.getCatatanFile(index.get(i)));

                        String title;
                        if (mode.get(i) == 0){
                            title = "Jadwal Berkunjung";
                        }else if(mode.get(i) == 1){
                            title = "Reminder 3 hari lagi";
                        }else{
                            title = "Reminder 7 hari lagi";
                        }

                        // Created once, with the title of whichever record first needed it. Later
                        // titles do not rename the channel.
                        NotificationChannel mChannel = notificationManager.getNotificationChannel("1");
                        if (mChannel == null) {
                            mChannel = new NotificationChannel("1", title, NotificationManager.IMPORTANCE_HIGH);
                            mChannel.enableVibration(true);
                            notificationManager.createNotificationChannel(mChannel);
                        }

                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Every record uses the same request code and intent, so all schedule
                        // notifications open HomeActivity the same way.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, 0);

                        notification_builder[i] = new NotificationCompat.Builder(context, "1");
                        notification_builder[i]
                                .setSmallIcon(R.drawable.ic_filter_vintage_green_24dp)
                                .setContentTitle(title)
                                .setContentText(catatan)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(contentIntent)
                                .setAutoCancel(true)
                                .build();

                        // Check apakah Notifikasi sudah muncul sebelumnya?
                        String getJadwal = jadwal.get(i);
                        String[] wk_jadwal = getJadwal.split(":");
                        // The rebuilt record has the layout
                        // "day:month:year:startHour:startMinute:endHour:endMinute:flag" with the
                        // flag set to mode + 1, the reminder last shown. A later match of the same
                        // reminder does not notify again; the next reminder's window does.
                        String save_jadwal = wk_jadwal[0]+ ":"+wk_jadwal[1]+ ":"+wk_jadwal[2]+ ":"+wk_jadwal[3]+ ":"+wk_jadwal[4]+ ":"+wk_jadwal[5]+ ":"+wk_jadwal[6] + ":" + (mode.get(i) + 1);

                        // Check apakah Notifikasi sudah muncul sebelumnya?
                        int check_jadwal_save = Integer.valueOf(Load(Global.getJadwalFile(index.get(i))).split(":")[7]);
                        // Field [7] of the stored record is the stage last shown. With flag 0, the
                        // 7-days-before window has mode 2 and compares with 3, so it notifies and
                        // saves 3. Later ticks that day read 3 and stay silent. Three days before,
                        // mode 1 compares with 2, so it notifies again.
                        Notification note = notification_builder[i].build();

                        if(check_jadwal_save != mode.get(i) + 1){
                            // The id is the position in this tick's matched list, not the record
                            // index. The same record can therefore get a different id on another
                            // tick.
                            notificationManager.notify(i, note);
                            n_notif_jadwal++;
                        }

                        // Written even when no notification was posted; the content is then
                        // unchanged.
                        Save(Global.getJadwalFile(index.get(i)), save_jadwal);
                    }
                } else {
                    // Below O, notifications are posted through the compat manager with no channel
                    // setup.
                    final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    Notification notification[] = new Notification[jadwal.size()];

                    for (int i = 0; i < jadwal.size(); i++) {

                        String catatan = Load(Global.getCatatanFile(index.get(i)));
                        String title;

                        if (mode.get(i) == 0){
                            title = "Jadwal Berkunjung";
                        }else if(mode.get(i) == 1){
                            title = "Reminder 3 hari lagi";
                        }else{
                            title = "Reminder 7 hari lagi";
                        }

                        notification[i] = new NotificationCompat.Builder(context, "1")
                                .setSmallIcon(R.drawable.ic_filter_vintage_green_24dp)
                                .setContentTitle(title)
                                .setContentText(catatan)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setPriority(5)
                                .build();

                        // Check apakah Notifikasi sudah muncul sebelumnya?
                        String getJadwal = jadwal.get(i);
                        String[] wk_jadwal = getJadwal.split(":");

                        String save_jadwal = wk_jadwal[0] + ":" + wk_jadwal[1] + ":" + wk_jadwal[2] + ":" + wk_jadwal[3] + ":" + wk_jadwal[4] + ":" + wk_jadwal[5] + ":" + wk_jadwal[6] + ":" + (mode.get(i) + 1);
                        // Same stage check as the O branch. The stored record must carry the
                        // eighth field.
                        int check_jadwal_save = Integer.valueOf(Load(Global.getJadwalFile(index.get(i))).split(":")[7]);

                        if (check_jadwal_save != mode.get(i) + 1) {
                            notificationManager.notify(i, notification[i]);
                            n_notif_jadwal++;
                        }

                        Save(Global.getJadwalFile(index.get(i)), save_jadwal);
                    }
                }

                // Sound and screen wake happen only when this tick posted at least one new
                // notification.
                if (n_notif_jadwal > 0) {
                    // --------- putar suara notifikasi
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    try {
                        mediaPlayer.setDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI);
                        mediaPlayer.prepare();
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK), "My Tag");
                        // The timeout frees the lock after one minute, since no reference is kept.
                        wakeLock.acquire(60 * 1000L);
                    } catch (Exception e) {
                    }
                }

            } else {
                // Runs on every tick with no record in a window, so schedule notifications
                // disappear once their windows pass.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Clears ids 0 to 4, which are the first five list positions used by notify above.
                // The daily notification's id 99 is untouched.
                for (int i = 0; i < 5; i++) {
                    notificationManager.cancel(i);
                }
            }
        }
    }
    /** END JADWAL KUNJUNGAN SERVICE **/

    /** START ALARM SERVICE **/
    Intent dialogIntentAlarm;
    /**
     * Keeps a prepared, looping ringtone player in the static field. It then looks for the first
     * alarm due this minute and, if one is found, opens ShowAlarmActivity with that alarm's data
     * and starts the ringtone from the beginning.
     */
    void AlarmServiceReceive() {
        // A fresh player is built on a broadcast and stored in the static field, so it is
        // reachable outside this receiver instance. One that still rings is kept, so the checks
        // below see it and the ringing screen can stop it; an idle one is released.
        if (player == null || !player.isPlaying()) {
            // The idle old player is released before it is replaced, freeing its resources.
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);

            try {
                player.setDataSource(context, Settings.System.DEFAULT_RINGTONE_URI);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Loops until stopped elsewhere through the static field. While it plays, later
            // broadcasts return early below.
            player.setLooping(true);
        }

        // Langsung keluar dari fungsi, jika ada yang menekan tombol skip alarm
        String skip = Load(Global.skipAlarmFile);
        // The skip value is an unpadded "H:M" string, so it only blocks the minute it names. For
        // example, "7:5" suppresses alarms only during 07:05.
        if (HourMinute_FromCurrentTime().equals(skip)) {
            return;
        } 

        // Langusng keluar dari fungsi, jika music alarm sedang dibunyikan.
        if (player.isPlaying()) {
            return;
        } 

        String getNAlarm = Load(Global.nAlarmFile);
        int n_alarm = 0;
        int i = 0;

        int alarm = 0;
        if (!getNAlarm.equals("")) {
            n_alarm = Integer.valueOf(getNAlarm);
        }

        // Stops at the first match. Because i is incremented after the test, the matched alarm is
        // at i - 1.
        while ((alarm == 0) && (i< n_alarm)) {
            String getJam = Load(Global.getAlarmFile(i));
            String[] wk_getJam = getJam.split(":");
            String hour = wk_getJam[0];
            String minute = wk_getJam[1];
            // Each alarm record is "hour:minute:delay", where delay counts 15-minute steps.
            int delay = Integer.valueOf(wk_getJam[2]);

            if (delay == 0){
                String jam = hour + ":" + minute;
                // Compared as text against the unpadded clock, so a stored "07" never equals the
                // current "7".
                if (HourMinute_FromCurrentTime().equals(jam)) {
                    alarm = 1; 
                } 
            }else{
                // Mencari menit_alarm
                int menit_alarm = Integer.valueOf(hour) * 60 + Integer.valueOf(minute) + (delay * 15);
                // Mengembalikan Menit_alarm ke hour dan minute
                int hour_new = (menit_alarm / 60) % 24;
                int minute_new = menit_alarm % 60;
                String jam_new = String.valueOf(hour_new) + ":" + String.valueOf(minute_new);
                if (HourMinute_FromCurrentTime().equals(jam_new)) {
                    alarm = 1;
                } 
            }
            i++;
        }

        if (alarm == 1) {
            // Langusng keluar dari fungsi, jika music alarm sedang dibunyikan.
            if(player.isPlaying()){ return;}

            try{
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK), "My Tag");
                wakeLock.acquire(60 * 1000L);
            }catch (Exception e){}

            // Uses i - 1, the index of the matched alarm, for both its note and its stored time.
            String isi_obat = Load(Global.getObatFile(i-1));
            String waktu_alarm = Load(Global.getAlarmFile(i-1));

            dialogIntentAlarm = new Intent(context, ShowAlarmActivity.class);
            // Required because the activity is started from a receiver or service context rather
            // than from an Activity.
            dialogIntentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntentAlarm.putExtra("alarmIndeks", i-1);
            dialogIntentAlarm.putExtra("alarmWaktu", waktu_alarm);
            dialogIntentAlarm.putExtra("alarmCatatan", isi_obat);
            context.startActivity(dialogIntentAlarm);

            try {
                // Rewinds so each alarm rings from the start. If prepare failed earlier, the
                // IllegalStateException is printed and the screen still opens.
                player.seekTo(0);
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            Global.ItIsBackPressed = true;
        }
    }
    /** END ALARM SERVICE **/

    /** Library Operasi TIME & INTERNAL STORAGE.TXT **/
    public String HourMinute_FromCurrentTime(){
        // Hours and minutes are not zero-padded: 9:05 gives "9:5". Stored alarm and skip values
        // must use this same form.
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        String hour = String.valueOf(date.getHours());
        String minute = String.valueOf(date.getMinutes());

        return  hour + ":" + minute;
    }
    /**
     * Returns "day:month:year" with a 0-based month, for example "9:2:yyyy" on 9 March. Check file
     * names and schedule dates are compared against this form.
     */
    public String DateMonthYear_FromCurrentTime(){
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);

        Calendar c = Calendar.getInstance();
        String year_new = String.valueOf(c.get(Calendar.YEAR));
        int month_new = date.getMonth();
        int date_new = date.getDate();

        return  date_new + ":" + month_new + ":" + year_new;
    }
    /**
     * Month is 0-based on input and output. Calendar carries across month and year ends, for
     * example day 2, month 0 minus 3 days gives "30:11:" and the previous year. The date moves to
     * the 1st first, so that today's day (29 to 31) cannot roll a shorter month over.
     */
    public String DateBefore(int n_day, int date, int month, int year){
        Date now = new Date();
        now.setDate(1);
        // Date stores years as an offset from 1900, so it is subtracted here and added back in the
        // return.
        now.setYear(year - 1900);
        now.setMonth(month);
        now.setDate(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.DAY_OF_MONTH, - n_day);
        now = cal.getTime();

        return now.getDate() + ":" + now.getMonth() + ":" + (now.getYear() + 1900);
    }
    /**
     * Returns minutes since midnight, from 0 to 1439. For example, 14:30 gives 870.
     */
    public long time_now(){
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        return  date.getHours() * 60 + date.getMinutes();
    }

    /* STORAGE LOAD DATA */
    public String Load(String filename){
        // Reads the whole private file and joins its lines with no separator between them. Values
        // are therefore single-line by convention.
        try {
            FileInputStream fileInputStream = context.openFileInput(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuffer stringBuffer = new StringBuffer();
            String lines = bufferedReader.readLine();
            if (lines != null) {
                stringBuffer.append(lines);
            }
            while ((lines = bufferedReader.readLine()) != null) {
                stringBuffer.append(lines);
            }
            bufferedReader.close();

            return stringBuffer.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or unreadable file yields "". Every caller treats "" as unset and applies its
        // own default.
        return "";
    }
    /* SAVE DATA TO INTERNAL STORAGE */
    public void Save(String filename, String get_value){

        // MODE_PRIVATE replaces the file's previous contents. Errors are only printed, so a failed
        // write leaves the old value in place.
        try {
            FileOutputStream outputStreamWriter = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStreamWriter.write(get_value.getBytes());
            outputStreamWriter.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
