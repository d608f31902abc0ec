/*
 * Asks whether today's medicine was taken. Either answer closes this screen into a fresh
 * HomeActivity, and only yes saves a record. The lifecycle methods repeat the shared pattern of
 * the other screens: onStop arms Global.LockKeamanan, back and up raise ItIsBackPressed, and
 * onResume reloads local data and uses both flags to decide whether KeamananActivity comes first.
 * DI_ToHome, set by the info menu item, makes the screen finish as soon as it resumes.
 */
package com.talnetia.talnetia.ActivityByService;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The daily check, opened from DailyService's reminder: has today's medicine been taken? Yes saves
 * "true" to "d:m:yyyy_<uid>" (WatchTime.DateMonthYear), the file DailyService and ReceiverAll read,
 * so today's reminders stop. Both answers go on to Home.
 */
public class DailyKuisionerActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    protected void onRestart()
    {
        // A signed-in user with an empty loaded id restarts from SplashScreenActivity in a cleared
        // task.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        super.onRestart();
    }
    /**
     * The info item also sets DI_ToHome; each of these screens acts on that flag by finishing when
     * it resumes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home :
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome = true;
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    protected void onResume()
    {
        //LOAD
        VoidIO.VoidLoadAll(getApplicationContext());
        // Cases are checked in order: an empty user id first, then DI_ToHome, then the lock check.
        // The lock check opens KeamananActivity only after a stop that was not an in-app return;
        // any other signed-in resume clears both flags.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(i);
            this.finish();
        }else if(Global.DI_ToHome)
        {
            Global.ItIsBackPressed = true;
            finish();
        }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (Global.LockKeamanan && !Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
            }else
            {
                Global.ItIsBackPressed= false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the lock for the next resume, whatever caused the stop.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen below resumes only after this returns, so it sees the flag.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_kuisioner);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cek Flo. Hari Ini");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.btn_ya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key joins today's date from WatchTime with the signed-in user's uid, so each
                // user gets a separate record per day. Only yes writes it; no writes nothing.
                String Today = WatchTime.DateMonthYear() + "_" + FirebaseAuth.getInstance().getCurrentUser().getUid();
                VoidIO.VoidSave(Today, "true", getApplicationContext());
                ToHome();
            }
        });

        findViewById(R.id.btn_tidak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToHome();
            }
        });
    }

    /**
     * Both answers end here. FLAG_ACTIVITY_CLEAR_TASK removes this screen and any screen below it,
     * and the back flag is raised as on the other in-app moves.
     */
    public void ToHome() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Global.ItIsBackPressed = true;
        startActivity(intent);
        finish();
    }
}
