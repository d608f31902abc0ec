/*
 * Drives the app under Robolectric from prepared state and checks its behaviour. Each test resets
 * Host, either with null or with a JSON state file written by state() or signedIn(). It then
 * launches the app or builds activities, and checks views, Global statics, started services, the
 * wake lock and what the app wrote to the database. read() fetches a database path synchronously:
 * it registers a one-shot listener and idles Host before returning the captured snapshot. setUp
 * resets with null before every test, so a test that needs data resets again with its own file.
 */
package com.talnetia.talnetia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talnetia.talnetia.ActivityAlarm.EditAlarmActivity;
import com.talnetia.talnetia.ActivityAlarm.SetAlarmActivity;
import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Models2.IsSeenClass;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A state file for the stand-in with one signed-in account u1 and its Users record. */
    static String signedIn(boolean verified, String posisi) throws Exception {
        // verified is spliced in as a bare JSON boolean and posisi inside quotes, so
        // signedIn(true, "pasien") yields "verified":true and "posisi":"pasien"; a posisi
        // containing a quote or backslash would break the JSON.
        return state("{\"database\":{\"Users\":{\"u1\":{\"id\":\"u1\",\"nama\":\"Budi\",\"email\":\"budi@x.id\",\"usia\":\"2\","
                + "\"jenis_kelamin\":\"1\",\"posisi\":\"" + posisi + "\",\"kode_keamanan\":\"123456\",\"photo\":\"default\"}}},"
                + "\"auth\":{\"accounts\":{\"u1\":{\"email\":\"budi@x.id\",\"password\":\"rahasia1\",\"verified\":" + verified + "}},"
                + "\"currentUser\":\"u1\"}}");
    }

    static String state(String json) throws Exception {
        // Each call creates a new uniquely named temp file with prefix flo and suffix .json, and
        // nothing here deletes it.
        File f = File.createTempFile("flo", ".json");
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    static DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener hand its snapshot back, since a local
        // variable captured by an inner class must be effectively final.
        final DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is called only while Host.idle runs pending work; if onDataChange never
        // fires, read returns null.
        Host.idle();
        return got[0];
    }

    static String text(Activity a, int id) {
        // The id must name a TextView present in the activity's layout, or the cast or getText
        // call throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        Host.reset(null);
    }

    @Test
    public void launcherReachesHomeWithTheSlidesAndStartsTheServices() throws Exception {
        // The sample file path is relative to the working directory; its contents are copied into
        // a fresh temp file through state().
        Host.reset(state(new String(Files.readAllBytes(new File("stubs/sample-data.json").toPath()), StandardCharsets.UTF_8)));
        Activity home = Host.launch();
        assertTrue(home instanceof HomeActivity);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewhomepager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.dots_slider)).getChildCount());
        ImageView slide = home.findViewById(R.id.slideimg);
        // Polls at most 50 times at 100 ms, about five seconds, idling between sleeps and stopping
        // as soon as a drawable appears, because the image is loaded off the test thread.
        for (int i = 0; i < 50 && slide.getDrawable() == null; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        assertNotNull("the first slide's image loaded", slide.getDrawable());
        assertEquals("Masuk\nAkun", text(home, R.id.teks_akun));
        assertEquals("Atur\nAlarm", text(home, R.id.teks_alarm));
        String services = "";
        // getNextStartedService removes each intent it returns, so the loop drains the queue in
        // start order; every name is followed by a space, which is why the expected string ends
        // with one.
        for (Intent i = shadowOf(Host.app()).getNextStartedService(); i != null; i = shadowOf(Host.app()).getNextStartedService()) {
            services += i.getComponent().getShortClassName() + " ";
        }
        assertEquals(".Service.AlarmService .Service.JadwalService .Service.DailyService ", services);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Nothing in the test releases the lock, so after two simulated minutes it must have been
        // released by the app itself.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertFalse("Home's wake lock ends by itself", wakeLock.isHeld());
    }

    @Test
    public void accountTileFollowsTheSignInState() throws Exception {
        Host.reset(signedIn(false, "pasien"));
        Activity home = Host.launch();
        assertEquals("Verifikasi\nAkun", text(home, R.id.teks_akun));
        assertEquals("Budi", Global.primeInfoUser.nama);

        Host.reset(signedIn(true, "pasien"));
        // Blanking the id before the second launch makes the following assertion show that the
        // launch fills the user record in again as u1.
        Global.primeInfoUser.id = "";
        assertEquals("Lihat\nAkun", text(Host.launch(), R.id.teks_akun));
        assertEquals("u1", Global.primeInfoUser.id);
    }

    @Test
    public void everyMinuteHomeWritesOnlineAlarmsAndSchedules() throws Exception {
        Host.reset(signedIn(true, "pasien"));
        // Seeds one alarm and one schedule in the local files: each count file holds 1 and the
        // entries sit at index 0.
        VoidIO.VoidSave(Global.nAlarmFile, "1", Host.app());
        VoidIO.VoidSave(Global.getAlarmFile(0), "7:5:2", Host.app());
        VoidIO.VoidSave(Global.getObatFile(0), "Parasetamol", Host.app());
        VoidIO.VoidSave(Global.nJadwalFile, "1", Host.app());
        VoidIO.VoidSave(Global.getJadwalFile(0), "1:0:2030:8:0:9:30:1", Host.app());
        VoidIO.VoidSave(Global.getCatatanFile(0), "Kontrol", Host.app());
        Host.launch();
        // idleFor runs every main-looper task due within 61 simulated seconds, so work repeated
        // once a minute runs at least once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(WatchTime.DateMonthYear(), read("Users/u1/online/date").getValue(String.class));
        // The alarm's child key is not known here, so the first child found under the path is
        // taken.
        DataSnapshot alarm = read("Users/u1/alarm").getChildren().iterator().next();
        // The stored "7:5:2" comes back as "7:5", and likewise the schedule loses its last field,
        // "…:9:30:1" becoming "…:9:30".
        assertEquals("7:5", alarm.child("alarm").getValue(String.class));
        assertEquals("Parasetamol", alarm.child("obat").getValue(String.class));
        DataSnapshot jadwal = read("Users/u1/jadwal").getChildren().iterator().next();
        assertEquals("1:0:2030:8:0:9:30", jadwal.child("jadwal").getValue(String.class));
        assertEquals("Kontrol", jadwal.child("catatan").getValue(String.class));
    }

    @Test
    public void upClosesAScreenAndTheInfoItemUnwindsToHome() throws Exception {
        Host.reset(signedIn(true, "pasien"));
        Host.launch();
        // setup() drives create, start and resume; the click only records the intent, so the test
        // builds SetAlarmActivity from it itself.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.cv_set_alarm).performClick();
        Intent toAlarm = shadowOf(Host.app()).getNextStartedActivity();
        ActivityController<SetAlarmActivity> alarm = Robolectric.buildActivity(SetAlarmActivity.class, toAlarm).setup();
        home.pause().stop();
        // Global's flags are static, so each assertion below reads state left by the lifecycle
        // steps before it.
        Global.ItIsBackPressed = true;
        Intent toEdit = new Intent(Host.app(), EditAlarmActivity.class).putExtra("hour_edit", 7);
        EditAlarmActivity edit = Robolectric.buildActivity(EditAlarmActivity.class, toEdit).setup().get();
        alarm.pause().stop();

        // Up finishes the edit screen without setting DI_ToHome, whereas the info item finishes it
        // with DI_ToHome set; the alarm screen then finishes on resume, and home clears the flag
        // when it resumes.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing() && Global.ItIsBackPressed && !Global.DI_ToHome);
        edit = Robolectric.buildActivity(EditAlarmActivity.class, toEdit).setup().get();
        shadowOf(edit).clickMenuItem(R.id.info_id);
        assertTrue(edit.isFinishing() && Global.DI_ToHome);
        alarm.restart().start().resume();
        assertTrue(alarm.get().isFinishing());
        home.restart().start().resume();
        assertTrue(!home.get().isFinishing() && !Global.DI_ToHome);
        // Resuming home through that unwind starts no further screen, while a plain stop and
        // resume afterwards leads to KeamananActivity.
        assertEquals(null, Host.next());
        home.pause().stop().restart().start().resume();
        assertTrue("leaving and coming back asks for the code", Host.next() instanceof KeamananActivity);
    }

    @Test
    public void cachesReadBackWhatWasSaved() throws Exception {
        Global.primeInfoUser.id = "u1";
        // Quotes, a backslash and a newline in the name check that the saved user cache keeps such
        // characters intact.
        Global.primeInfoUser.nama = "Budi \"Bud\" \\ Santoso\nJr";
        VoidIO.VoidSaveInfoPrimeUser(Host.app());
        Global.listIsSeenUsers.add(new IsSeenClass("a1", true));
        Global.listIsSeenUsers.add(new IsSeenClass("a2", false));
        VoidIO.VoidSaveListIsSeenUsers(Host.app());

        // After a reset without a state file, VoidLoadAll must restore the name and both seen
        // entries in their saved order with their flags.
        Host.reset(null);
        VoidIO.VoidLoadAll(Host.app());
        assertEquals("Budi \"Bud\" \\ Santoso\nJr", Global.primeInfoUser.nama);
        assertEquals(2, Global.listIsSeenUsers.size());
        assertTrue(Global.listIsSeenUsers.get(0).isSeen());
        assertEquals("a2", Global.listIsSeenUsers.get(1).getId());
        assertTrue(!Global.listIsSeenUsers.get(1).isSeen());
    }
}
