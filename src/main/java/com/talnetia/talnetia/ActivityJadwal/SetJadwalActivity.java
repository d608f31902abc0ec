/*
 * Builds the schedule list from local storage. It reads the count, then each slot's record and
 * note, and hands the three parallel lists to JadwalAdapter. The list is rebuilt in onCreate and
 * again on every resume, with a new adapter each time, so records saved by SetCalendarActivity
 * appear once this screen is back in front. The add button opens SetCalendarActivity without
 * isEditDate, so that screen adds a new schedule. The lifecycle methods share Global's lock flags
 * with the other screens.
 */
package com.talnetia.talnetia.ActivityJadwal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Adapter.JadwalAdapter;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored visit schedules with their notes; entry i of mJadwal, mCatatan and mIndeks
 * belong together, mIndeks being the storage slot.
 */
public class SetJadwalActivity extends AppCompatActivity {
    private RecyclerView myrv;
    private List<String> mJadwal;
    private List<String> mCatatan;
    private List<Integer> mIndeks;
    /**
     * Replaced on each rebuild rather than updated.
     */
    private JadwalAdapter myAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    /**
     * Up and the info item finish the screen. Info also sets DI_ToHome for the screens below.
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

    protected void onRestart()
    {
        // After a stop, a signed-in user with an empty loaded id restarts from
        // SplashScreenActivity in a cleared task.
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
     * The list is rebuilt before the checks below, so it is built even when the screen then
     * finishes or opens KeamananActivity.
     */
    @Override
    protected void onResume() {
        //LOAD
        VoidIO.VoidLoadAll(getApplicationContext());

        // Rebuilt on every resume, so changes saved while another screen was on top appear here.
        getJadwalAndCatatan();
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
            // Opens the lock only when LockKeamanan is set and ItIsBackPressed is not. The else
            // branch clears both.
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
    public void onBackPressed() {
        super.onBackPressed();
        // The screen below resumes only after this returns, so it sees the flag.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the lock for the next resume on each stop while signed in.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_jadwal);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Set Jadwal");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Must be assigned before getJadwalAndCatatan, which sets its layout manager and adapter.
        myrv = findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on how many records the adapter holds.
        myrv.setHasFixedSize(true);

        getJadwalAndCatatan();

        LinearLayout btn_add = findViewById(R.id.add_jadwal);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SetCalendarActivity.class);
                // Set before leaving so the next onResume check skips KeamananActivity.
                Global.ItIsBackPressed = true;
                startActivity(i);
            }
        });
    }
    /**
     * Reads slots from 0 up to the stored count, one record and one note each, and keeps the slot
     * number alongside. A count of 0 gives empty lists and an empty view. With a count of 3, slots
     * 0, 1 and 2 are loaded and mIndeks is [0, 1, 2].
     */
    public void getJadwalAndCatatan(){
        mJadwal = new ArrayList<>();
        mCatatan = new ArrayList<>();
        mIndeks = new ArrayList<>();

        int jadwalCount = VoidIO.VoidLoadNumberJadwal(getApplicationContext());

        for(int i=0;i<jadwalCount;i++){
            mJadwal.add(VoidIO.VoidLoad(Global.getJadwalFile(i),getApplicationContext()));
            mCatatan.add(VoidIO.VoidLoad(Global.getCatatanFile(i),getApplicationContext()));
            mIndeks.add(i);
        }

        // A fresh layout manager and adapter are set on each call, so the view shows exactly the
        // lists just read.
        myAdapter = new JadwalAdapter(this,mJadwal,mCatatan,mIndeks);
        myrv.setLayoutManager(new LinearLayoutManager(SetJadwalActivity.this));
        myrv.setAdapter(myAdapter);
    }
}
