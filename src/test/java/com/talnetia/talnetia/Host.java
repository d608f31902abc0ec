package com.talnetia.talnetia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.FirebaseStandIn;
import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Broadcast.ReceiverAll;
import com.talnetia.talnetia.Models2.ListOfPrimeInfoUser;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.Service.AlarmService;
import com.talnetia.talnetia.Service.DailyService;
import com.talnetia.talnetia.Service.JadwalService;
import com.talnetia.talnetia.StaticClass.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part in tests: a fresh app state, and starting the activities the app asks for. */
public final class Host {
    private Host() {
    }

    /** A new install: empty stand-in state (or the given data file), the shared statics as at start. */
    public static void reset(String dataFile) {
        if (dataFile == null) System.clearProperty(FirebaseStandIn.PROPERTY);
        else System.setProperty(FirebaseStandIn.PROPERTY, dataFile);
        FirebaseStandIn.reset();
        Global.primeInfoUser = new PrimeInfoUser();
        Global.listOfApoteker = new ListOfPrimeInfoUser();
        Global.listOfPasien = new ListOfPrimeInfoUser();
        Global.listOfUmum = new ListOfPrimeInfoUser();
        Global.chatsUsers.clear();
        Global.chatsAdmin.clear();
        Global.listIsSeenUsers.clear();
        Global.GlobalSlider.clear();
        Global.GlobalCategory.clear();
        Global.GlobalPost.clear();
        Global.Global_id_category.clear();
        Global.ItIsBackPressed = false;
        Global.LockKeamanan = false;
        Global.DI_ToHome = false;
        AlarmService.RunningCount = 0;
        AlarmService.player = null;
        ReceiverAll.player = null;
        JadwalService.RunningCount = 0;
        DailyService.RunningCount = 0;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Starts the launcher from the manifest and follows the screens it opens; where a signed-in start
     * asks for the security code, enters the saved one as the user would. Returns the last other screen.
     */
    public static Activity launch() throws Exception {
        Activity last = null;
        for (Activity a = start(launcher()); a != null; a = next()) {
            if (a instanceof KeamananActivity) {
                ((TextView) a.findViewById(R.id.kode_keamanan)).setText(Global.primeInfoUser.kodeKeamanan);
                a.findViewById(R.id.cv_masuk).performClick();
                idle();
            } else last = a;
        }
        return last;
    }

    /** Creates, starts and resumes the activity the intent names, and lets the main looper run. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    /** The next activity the app asked for, started; null when it asked for none. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Starts every activity asked for in turn, and returns the last one. */
    public static Activity follow(Activity current) throws Exception {
        for (Activity n = next(); n != null; n = next()) current = n;
        return current;
    }
}
