/*
 * Robolectric tests for medicine alarms, visit schedules, the daily check and the boot receiver.
 * Screen tests drive the list activities through ActivityControllers and check both the rows shown
 * and the numbered files in internal storage. Service and receiver tests write those files
 * directly, then advance the main looper a minute at a time so each polling check runs. Alarm
 * records are "hour:minute:snooze" and schedule records
 * "day:month:year:startH:startM:endH:endM:flag", with a 0-based month. Tests that compare against
 * the current minute call awayFromMinuteEnd first, so the wall clock cannot move into the next
 * minute between writing and checking.
 */
package com.talnetia.talnetia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.talnetia.talnetia.ActivityAlarm.EditAlarmActivity;
import com.talnetia.talnetia.ActivityAlarm.SetAlarmActivity;
import com.talnetia.talnetia.ActivityAlarm.SetClockActivity;
import com.talnetia.talnetia.ActivityByService.DailyKuisionerActivity;
import com.talnetia.talnetia.ActivityByService.ShowAlarmActivity;
import com.talnetia.talnetia.ActivityJadwal.SetCalendarActivity;
import com.talnetia.talnetia.ActivityJadwal.SetJadwalActivity;
import com.talnetia.talnetia.Broadcast.ReceiverAll;
import com.talnetia.talnetia.Service.AlarmService;
import com.talnetia.talnetia.Service.DailyService;
import com.talnetia.talnetia.Service.JadwalService;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** Alarms, the ringing alarm, visit schedules and their reminders, the daily check, the receiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJadwalTest {
    /**
     * The application context, used for file IO, shadows and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        // Every test starts without a state file, so no one is signed in unless the test signs in.
        Host.reset(null);
        app = RuntimeEnvironment.getApplication();
        // Registers the default ringtone and notification URIs with ShadowMediaPlayer, each
        // lasting 1000 ms with no preparation delay. A MediaPlayer given either URI can then
        // prepare, play and report isPlaying.
        for (android.net.Uri uri : new android.net.Uri[] {Settings.System.DEFAULT_RINGTONE_URI, Settings.System.DEFAULT_NOTIFICATION_URI})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // ---- helpers

    /** Keeps off the last seconds of a minute, so a test that aims at the current minute stays in it. */
    private static void awayFromMinuteEnd() throws InterruptedException {
        // ms is the position within the current minute. Past 54 s the method sleeps to half a
        // second into the next minute; at 57 200 ms, for example, it sleeps 3 300 ms.
        long ms = System.currentTimeMillis() % 60000;
        if (ms > 54000) Thread.sleep(60500 - ms);
    }

    private String load(String file) {
        return VoidIO.VoidLoad(file, app);
    }

    private void save(String file, String value) {
        VoidIO.VoidSave(file, value, app);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idleMinute() {
        // Advances the main looper by 60 s, enough for each 60 000 ms postDelayed loop to run
        // once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    /** The list screen a Home tile opens, kept as a controller so it can be resumed. */
    private static <T extends Activity> ActivityController<T> openFromHome(int tile, Class<T> cls) throws Exception {
        // Takes the intent the tile started instead of having Host start it. The test then owns
        // the controller and can pause and resume the list.
        Host.launch().findViewById(tile).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as a normal launch would.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        Host.idle();
        return c;
    }

    /** Starts the screen the list asked for, with the list going to the background. */
    private static Activity over(ActivityController<?> list, Class<?> expected) throws Exception {
        Activity a = Host.next();
        assertEquals(expected, a.getClass());
        // The list is paused and stopped only after the new screen exists, the order in which
        // Android moves it to the background.
        list.pause().stop();
        return a;
    }

    /** Back on the list after the screen on top closed; returns its rows. */
    private static RecyclerView back(ActivityController<?> list) {
        // The restart and resume make the list's onResume rebuild the rows. The RecyclerView is
        // then measured and laid out by hand, so getChildAt finds the row views.
        list.restart().resume();
        Host.idle();
        RecyclerView rv = list.get().findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void pickTime(Activity a, int clickable, int hour, int minute) {
        a.findViewById(clickable).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's time is set first, so the positive button reports that time to the screen.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static void confirmDelete() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** The intent Home used to start the service, as the system would get it. */
    private Intent startedService(Class<?> cls) {
        // Takes started services in order until it reaches the wanted class. Any services taken
        // before that one are lost to later calls.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null;
                i = shadowOf(app).getNextStartedService())
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        throw new AssertionError(cls + " not started");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private String signInPasien() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pasien@flo.id", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Global.primeInfoUser.id = uid;
        Global.primeInfoUser.posisi = "pasien";
        VoidIO.VoidSaveInfoPrimeUser(app);
        return uid;
    }

    /** "d:m:yyyy:0:0:23:59:0" for today plus days: the whole day as the visit window, month 0-based. */
    private static String jadwalInDays(int days) {
        // For 0 days this gives today's day, 0-based month and year, then 0:0 to 23:59 and flag 0,
        // so any minute of that day falls inside the window.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.get(Calendar.DATE) + ":" + c.get(Calendar.MONTH) + ":" + c.get(Calendar.YEAR) + ":0:0:23:59:0";
    }

    // ---- the screens

    @Test
    public void alarmsAreAddedEditedAndDeletedWithLaterOnesShiftingDown() throws Exception {
        ActivityController<SetAlarmActivity> list = openFromHome(R.id.cv_set_alarm, SetAlarmActivity.class);
        String[][] alarms = {{"7", "5", "Obat A"}, {"13", "45", "Obat B"}, {"21", "0", "Obat C"}};
        for (String[] a : alarms) {
            // The clock screen opens at the current minute and its display is compared with the
            // minute read again, so both reads must fall in the same minute.
            awayFromMinuteEnd();
            list.get().findViewById(R.id.add_alarm).performClick();
            Activity clock = over(list, SetClockActivity.class);
            assertEquals(WatchTime.alarmViewMinute(), text(clock, R.id.txt_display)); // starts at now
            pickTime(clock, R.id.clock_, Integer.parseInt(a[0]), Integer.parseInt(a[1]));
            ((EditText) clock.findViewById(R.id.txt_isi_obat)).setText(a[2]);
            clock.findViewById(R.id.btn_tambahkan).performClick();
            assertTrue(clock.isFinishing());
            back(list);
        }
        // Three alarms fill slots 0 to 2 in the order they were added. Times are stored unpadded,
        // as "7:5:0", and shown padded, as "07:05".
        assertEquals("3", load(Global.nAlarmFile));
        assertEquals("7:5:0", load(Global.getAlarmFile(0)));
        assertEquals("Obat C", load(Global.getObatFile(2)));
        RecyclerView rv = back(list);
        assertEquals(3, rv.getChildCount());
        assertEquals("07:05", rowText(rv, 0, R.id.txt_clock_alarm));
        assertEquals("Obat A", rowText(rv, 0, R.id.txt_isi_obat));

        // edit the second: the screen starts from its values, saving overwrites its slot
        rv.getChildAt(1).findViewById(R.id.txt_edit_alarm).performClick();
        // The edit screen starts from slot 1's stored time and medicine.
        Activity edit = over(list, EditAlarmActivity.class);
        assertEquals("13:45", text(edit, R.id.txt_display));
        assertEquals("Obat B", text(edit, R.id.txt_isi_obat));
        pickTime(edit, R.id.clock_, 14, 0);
        ((EditText) edit.findViewById(R.id.txt_isi_obat)).setText("Obat B2");
        edit.findViewById(R.id.btn_tambahkan).performClick();
        // Saving overwrites slot 1's files in place, and its snooze count is 0 again.
        assertEquals("14:0:0", load(Global.getAlarmFile(1)));
        assertEquals("Obat B2", load(Global.getObatFile(1)));
        rv = back(list);
        assertEquals("14:00", rowText(rv, 1, R.id.txt_clock_alarm));

        // delete the first after the confirmation: the later ones move down a slot, the last is cleared
        rv.getChildAt(0).findViewById(R.id.txt_delete_alarm2).performClick();
        confirmDelete();
        // Deleting slot 0 moves slots 1 and 2 down and clears slot 2. With the count at 2, no old
        // third record is left behind.
        assertEquals("2", load(Global.nAlarmFile));
        assertEquals("14:0:0", load(Global.getAlarmFile(0)));
        assertEquals("Obat B2", load(Global.getObatFile(0)));
        assertEquals("21:0:0", load(Global.getAlarmFile(1)));
        assertEquals("", load(Global.getAlarmFile(2)));
        assertEquals("", load(Global.getObatFile(2)));
        // The delete starts NullActivity, which finishes at once, so the list resumes and shows 2
        // rows.
        Activity nul = over(list, NullActivity.class);
        assertTrue(nul.isFinishing());
        rv = back(list);
        assertEquals(2, rv.getChildCount());
        assertEquals("21:00", rowText(rv, 1, R.id.txt_clock_alarm));
    }

    @Test
    public void alarmRingsAtItsMinuteAndSnoozeDelaysItOneStep() throws Exception {
        // Launching Home starts the services whose intents startedService picks up below.
        Host.launch();
        awayFromMinuteEnd();
        String now = WatchTime.HourMinute();
        save(Global.nAlarmFile, "2");
        // Slot 0 matches this minute but has been snoozed once, so it is due 15 minutes later.
        // Only slot 1, with count 0, is due now.
        save(Global.getAlarmFile(0), now + ":1"); // snoozed once: due 15 minutes later, not now
        save(Global.getObatFile(0), "Obat lain");
        save(Global.getAlarmFile(1), now + ":0");
        save(Global.getObatFile(1), "Paracetamol");
        // Built from the intent Home sent. The first check is posted a minute ahead, so nothing
        // has started yet.
        Robolectric.buildService(AlarmService.class, startedService(AlarmService.class)).create().startCommand(0, 1);
        assertNull(shadowOf(app).peekNextStartedActivity()); // nothing before the minute's check
        idleMinute();

        Intent shown = shadowOf(app).getNextStartedActivity();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // alarmIndeks tells the ringing screen which slot rang, here slot 1.
        assertEquals(1, shown.getIntExtra("alarmIndeks", -1));
        assertTrue(AlarmService.player.isPlaying());
        Activity alarm = Host.start(shown);
        assertEquals("Paracetamol", text(alarm, R.id.txt_isi_obat));
        assertEquals(WatchTime.alarmViewMinute(), text(alarm, R.id.txt_display));

        alarm.findViewById(R.id.btn_snooze).performClick();
        assertFalse(AlarmService.player.isPlaying());
        // Snooze raises slot 1's count to 1, which pushes its due time 15 minutes on, and writes
        // this minute to the skip file.
        assertEquals(now + ":1", load(Global.getAlarmFile(1)));
        assertEquals(now, load(Global.skipAlarmFile));
        assertTrue(alarm.isFinishing());
        Activity home = Host.next(); // closes through Home's transisiAlarm path
        assertTrue(home instanceof HomeActivity && home.isFinishing());

        idleMinute(); // this minute is skipped, and the snoozed alarm is due 15 minutes later
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AlarmService.player.isPlaying());
        idleMinute(); // the wake lock the ringing took has lapsed
        assertFalse(lock.isHeld());
    }

    @Test
    public void snoozeDelayWrapsPastMidnightAndStopResetsIt() throws Exception {
        awayFromMinuteEnd();
        // For now = 600 (10:00), delay is 41 and stored is 600 + 1440 - 615 = 1425, which is
        // 23:45. Adding 41 × 15 = 615 minutes gives 2040, wrapping past midnight to 600, so the
        // alarm is due now.
        int now = (int) WatchTime.timeNowToMinutes();
        int delay = now / 15 + 1;                 // enough 15-minute steps to pass midnight
        int stored = now + 1440 - delay * 15;     // 23:45 to 23:59
        String alarm = stored / 60 + ":" + stored % 60;
        save(Global.nAlarmFile, "1");
        save(Global.getAlarmFile(0), alarm + ":" + delay);
        save(Global.getObatFile(0), "Amoxicillin");
        // Built without Home's intent; onStartCommand needs no extras for the check.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        idleMinute();

        Activity ringing = Host.next();
        assertEquals(ShowAlarmActivity.class, ringing.getClass());
        assertEquals("Amoxicillin", text(ringing, R.id.txt_isi_obat));
        ringing.findViewById(R.id.btn_stop).performClick();
        assertFalse(AlarmService.player.isPlaying());
        // Stop sets the count back to 0 and keeps the stored time, so the alarm returns to its
        // original minute.
        assertEquals(alarm + ":0", load(Global.getAlarmFile(0)));
        assertEquals(WatchTime.HourMinute(), load(Global.skipAlarmFile));
    }

    @Test
    public void backOnTheRingingScreenStopsItAndALaterAlarmRings() throws Exception {
        awayFromMinuteEnd();
        String now = WatchTime.HourMinute();
        save(Global.nAlarmFile, "1");
        save(Global.getAlarmFile(0), now + ":0");
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        idleMinute();
        Activity ringing = Host.next();
        // Back acts as Stop: the player stops, the minute is skipped, and the screen leaves
        // through Home.
        ringing.onBackPressed();
        assertTrue(ringing.isFinishing());
        assertFalse(AlarmService.player.isPlaying());
        assertEquals(now, load(Global.skipAlarmFile));
        assertTrue(Host.next() instanceof HomeActivity);

        // The record still matches this minute with count 0, so the next check rings it again.
        save(Global.skipAlarmFile, ""); // as when that minute has passed and a later alarm is due
        idleMinute();
        assertEquals(ShowAlarmActivity.class, Host.next().getClass());
        assertTrue(AlarmService.player.isPlaying());
    }

    @Test
    public void schedulesAreAddedEditedAndDeleted() throws Exception {
        ActivityController<SetJadwalActivity> list = openFromHome(R.id.cv_set_jadwal, SetJadwalActivity.class);
        list.get().findViewById(R.id.add_jadwal).performClick();
        Activity cal = over(list, SetCalendarActivity.class);
        cal.findViewById(R.id.date_).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so 2 is the third month. The screen shows it by name
        // and stores it as 2.
        d.updateDate(2026, 2, 31);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        pickTime(cal, R.id.clock_awal, 8, 0);
        pickTime(cal, R.id.clock_akhir, 9, 30);
        assertEquals("31 Maret 2026", text(cal, R.id.txt_date));
        assertEquals("09.30", text(cal, R.id.txt_jam_akhir));
        ((EditText) cal.findViewById(R.id.txt_catatan)).setText("Kontrol");
        cal.findViewById(R.id.btn_tambahkan).performClick();
        assertTrue(cal.isFinishing());
        assertEquals("1", load(Global.nJadwalFile));
        // The record holds day, 0-based month, year, start 8:0, end 9:30 and flag 0.
        assertEquals("31:2:2026:8:0:9:30:0", load(Global.getJadwalFile(0)));
        assertEquals("Kontrol", load(Global.getCatatanFile(0)));
        // Setting the flag to 1 lets the edit below show that saving resets it to 0.
        save(Global.getJadwalFile(0), "31:2:2026:8:0:9:30:1"); // as if already notified
        RecyclerView rv = back(list);
        assertEquals("31 Maret 2026", rowText(rv, 0, R.id.txt_clock_alarm));
        assertEquals("08.00 - 09.30", rowText(rv, 0, R.id.txt_jam));

        // edit: it starts from the stored values, keeps its slot, and its flag goes back to 0
        rv.getChildAt(0).findViewById(R.id.txt_edit_alarm).performClick();
        cal = over(list, SetCalendarActivity.class);
        assertEquals("31 Maret 2026", text(cal, R.id.txt_date));
        assertEquals("08.00", text(cal, R.id.txt_jam_awal));
        assertEquals("Kontrol", text(cal, R.id.txt_catatan));
        pickTime(cal, R.id.clock_akhir, 10, 15);
        cal.findViewById(R.id.btn_tambahkan).performClick();
        assertEquals("1", load(Global.nJadwalFile));
        // The edit keeps slot 0 and the count of 1, takes the new end time and writes flag 0.
        assertEquals("31:2:2026:8:0:10:15:0", load(Global.getJadwalFile(0)));
        rv = back(list);

        rv.getChildAt(0).findViewById(R.id.txt_delete_alarm2).performClick();
        confirmDelete();
        // Deleting the only schedule sets the count to 0 and clears slot 0, so the list shows no
        // rows.
        assertEquals("0", load(Global.nJadwalFile));
        assertEquals("", load(Global.getJadwalFile(0)));
        assertTrue(over(list, NullActivity.class).isFinishing());
        assertEquals(0, back(list).getChildCount());
    }

    @Test
    public void scheduleRemindersOnTheDayAndThreeAndSevenDaysBeforeOnlyOnce() throws Exception {
        Host.launch();
        awayFromMinuteEnd();
        // Visits today and in 3, 5 and 7 days. Only 0, 3 and 7 match a reminder, so the 5-day
        // visit gives no notification and keeps flag 0.
        int[] days = {0, 3, 5, 7};
        String[] notes = {"Hari H", "Tiga", "Lima", "Tujuh"};
        save(Global.nJadwalFile, "4");
        for (int i = 0; i < 4; i++) {
            save(Global.getJadwalFile(i), jadwalInDays(days[i]));
            save(Global.getCatatanFile(i), notes[i]);
        }
        Robolectric.buildService(JadwalService.class, startedService(JadwalService.class)).create().startCommand(0, 1);
        idleMinute();

        List<String> seen = new ArrayList<>();
        for (Notification n : notifications()) seen.add(title(n));
        seen.sort(null);
        assertEquals(List.of("Jadwal Berkunjung/Hari H", "Reminder 3 hari lagi/Tiga", "Reminder 7 hari lagi/Tujuh"), seen);
        // Showing the day-of notification sets that record's flag to 1.
        assertTrue(load(Global.getJadwalFile(0)).endsWith(":1"));
        assertTrue(load(Global.getJadwalFile(2)).endsWith(":0"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the notifications cleared, a further check shows nothing, because each flag records
        // its reminder as shown.
        idleMinute();
        assertTrue(notifications().isEmpty());

        // days pass for the visit entered 7 days ahead (its record keeps the flag the check wrote):
        // the 3-day and the day-of reminders follow, each once
        String[] later = {"Reminder 3 hari lagi/Tujuh", "Jadwal Berkunjung/Tujuh"};
        for (int step = 0; step < 2; step++) {
            // Moves the 7-day visit to 3 days ahead, then to today, keeping the flag the last
            // check wrote (record[7]). The substring drops the trailing 0 of the new record and
            // keeps its colon.
            String[] record = load(Global.getJadwalFile(3)).split(":");
            String moved = jadwalInDays(step == 0 ? 3 : 0);
            save(Global.getJadwalFile(3), moved.substring(0, moved.length() - 1) + record[7]);
            idleMinute();
            assertEquals(1, notifications().size());
            assertEquals(later[step], title(notifications().get(0)));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            idleMinute();
            assertTrue(notifications().isEmpty());
        }
    }

    @Test
    public void dailyReminderForAPatientStopsOnceTodaysCheckIsDone() throws Exception {
        // The daily reminder needs a signed-in patient; the profile is saved so the check can read
        // it.
        String uid = signInPasien();
        Host.launch();
        awayFromMinuteEnd();
        // The reminder's time is set to this minute so the first check fires it.
        save(Global.dailyFile, WatchTime.HourMinute());
        Robolectric.buildService(DailyService.class, startedService(DailyService.class)).create().startCommand(0, 1);
        idleMinute();

        List<Notification> shown = notifications();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shown.size());
        assertEquals("Flo./yuk cek Flo. hari ini", title(shown.get(0)));
        // The notification's contentIntent carries the intent that opens the daily check screen.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Activity check = Host.start(open);
        assertEquals(DailyKuisionerActivity.class, check.getClass());
        check.findViewById(R.id.btn_ya).performClick();
        // Answering yes writes "true" to a file named by today's date and the user id.
        assertEquals("true", load(WatchTime.DateMonthYear() + "_" + uid));
        assertEquals(HomeActivity.class, Host.next().getClass());

        // due again (the mark reset as a non-matching minute does): no reminder after the check
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        awayFromMinuteEnd();
        save(Global.dailyFile, WatchTime.HourMinute());
        // The mark back at 0 makes the reminder due again, and only today's done file keeps it
        // quiet.
        save(Global.markFile, "0");
        idleMinute();
        assertTrue(notifications().isEmpty());
        idleMinute(); // the reminder's wake lock has lapsed
        assertFalse(lock.isHeld());
    }

    @Test
    public void bootBroadcastRunsTheAlarmScheduleAndDailyChecks() throws Exception {
        String uid = signInPasien();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Exactly one manifest receiver takes BOOT_COMPLETED. It is created by class name and
        // called directly, as the system would.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(1, found.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance();

        awayFromMinuteEnd();
        save(Global.nAlarmFile, "1");
        save(Global.getAlarmFile(0), WatchTime.HourMinute() + ":0");
        save(Global.getObatFile(0), "Parasetamol");
        save(Global.nJadwalFile, "1");
        save(Global.getJadwalFile(0), jadwalInDays(0));
        save(Global.getCatatanFile(0), "Kontrol");
        save(Global.dailyFile, WatchTime.HourMinute());
        // One onReceive runs the alarm, schedule and daily checks. All three records are due this
        // minute, so each fires.
        receiver.onReceive(app, boot);
        // The first call's player is kept so the test can check that both calls' players are
        // silent after Snooze.
        MediaPlayer first = ReceiverAll.player;
        receiver.onReceive(app, boot); // due again while it rings: no second screen or player

        assertTrue(ReceiverAll.player.isPlaying());
        List<String> seen = new ArrayList<>();
        for (Notification n : notifications()) seen.add(title(n));
        seen.sort(null);
        // The receiver's daily text differs from DailyService's, so this notification shows it
        // came from the receiver.
        assertEquals(List.of("Flo./yuk! Cek Flo. hari ini :)", "Jadwal Berkunjung/Kontrol"), seen);
        Activity ringing = Host.next();
        assertEquals(ShowAlarmActivity.class, ringing.getClass());
        // The second call started no second ringing screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("Parasetamol", text(ringing, R.id.txt_isi_obat));
        ringing.findViewById(R.id.btn_snooze).performClick();
        assertFalse(ReceiverAll.player.isPlaying());
        assertFalse(first.isPlaying());
        // Snooze from the receiver's screen raises slot 0's count to 1, as it does for the
        // service.
        assertEquals(WatchTime.HourMinute() + ":1", load(Global.getAlarmFile(0)));

        // today's check done, under the name the daily check writes: the receiver stays quiet
        save(WatchTime.DateMonthYear() + "_" + uid, "true");
        save(Global.markFile, "0");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With today's check done and the notifications cleared, this call shows nothing and plays
        // nothing.
        receiver.onReceive(app, boot);
        assertTrue(notifications().isEmpty());
        assertFalse(ReceiverAll.player.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2)); // the broadcast's last wake lock has lapsed
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // ---- rules

    @Test
    public void dateMinusDaysCrossesMonthAndYearEnds() {
        // {days, day, month (0-based), year, expected}. February targets are the ones a Date set on the
        // 29th-31st rolled over before the move to the 1st, where each setter normalises (Android 5-6);
        // the JVM's Date normalises late, so that slip cannot show here, only the arithmetic
        Object[][] cases = {
            {3, 31, 2, 2026, "28:2:2026"}, {7, 1, 0, 2026, "25:11:2025"}, {3, 2, 1, 2026, "30:0:2026"},
            {7, 1, 2, 2024, "23:1:2024"}, {3, 29, 1, 2024, "26:1:2024"}, {1, 1, 3, 2026, "31:2:2026"}};
        // Both date helpers must agree on every case. For {3, 31, 2, ...}, three days before the
        // 31st of month 2 is the 28th of the same month; {7, 1, 0, ...} crosses into month 11 of
        // the year before.
        ReceiverAll receiver = new ReceiverAll();
        for (Object[] c : cases) {
            int n = (int) c[0], d = (int) c[1], m = (int) c[2], y = (int) c[3];
            assertEquals(c[4], WatchTime.DateMonthYearMinus(n, d, m, y));
            assertEquals(c[4], receiver.DateBefore(n, d, m, y));
        }
    }
}
