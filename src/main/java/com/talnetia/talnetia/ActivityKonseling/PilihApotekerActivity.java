/*
 * Shows pharmacists through ApotekerAdapter in a single-column RecyclerView, after getIsSeen
 * copies each seen flag from Global.listIsSeenUsers onto the matching entry in
 * Global.listOfApoteker. The flags and the adapter are set up in onCreate and again on every
 * onResume, after VoidIO.VoidLoadAll. Menu, back and stop handling share the Global lock flags:
 * in-app exits set ItIsBackPressed so the next resume skips KeamananActivity, and onStop sets
 * LockKeamanan so that a return from outside shows it.
 */
package com.talnetia.talnetia.ActivityKonseling;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Adapter.ApotekerAdapter;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.Others;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

public class PilihApotekerActivity extends AppCompatActivity {

    RecyclerView myrv;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            case R.id.info_id:
                // DI_ToHome stays set after this screen finishes, so the screen below also
                // finishes if its onResume checks the flag.
                Global.DI_ToHome = true;
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // With a signed-in user and an empty cached profile id, the app restarts from
        // SplashScreenActivity in a fresh task; this check runs before super.onRestart.
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            if(Global.primeInfoUser.id.equals(""))
            {
                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        VoidIO.VoidLoadAll(getApplicationContext());
        // The flags are reapplied and a new adapter is installed on every resume, before the
        // redirect checks, so this also runs when the screen is about to finish.
        getIsSeen();

        myrv = findViewById(R.id.recyclerview_id);
        myrv.setHasFixedSize(true);
        ApotekerAdapter myApotekerAdapter = new ApotekerAdapter(PilihApotekerActivity.this);
        // A GridLayoutManager with a span count of 1 lays the items out as one column.
        myrv.setLayoutManager(new GridLayoutManager(this, 1));
        myrv.setAdapter(myApotekerAdapter);

        if(FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals(""))
        {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        }
        else if(Global.DI_ToHome)
        {
            Global.ItIsBackPressed = true;
            finish();
        }
        else if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Both flags are reset after in-app navigation or when no lock is set; otherwise only
            // ItIsBackPressed is cleared, LockKeamanan stays true, and KeamananActivity opens.
            if (!Global.LockKeamanan || Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            } else {
                Global.ItIsBackPressed = false;
                //Pergi ke Keamanan
                Intent intent = new Intent(getApplicationContext(), KeamananActivity.class);
                startActivity(intent);
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.LockKeamanan = true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_apoteker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pilih Apoteker");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The flags are applied before the adapter is created; on first launch, onResume repeats
        // these same steps right after onCreate.
        getIsSeen();

        myrv = findViewById(R.id.recyclerview_id);
        myrv.setHasFixedSize(true);
        ApotekerAdapter myApotekerAdapter = new ApotekerAdapter(PilihApotekerActivity.this);
        myrv.setLayoutManager(new GridLayoutManager(this, 1));
        myrv.setAdapter(myApotekerAdapter);
    }

    public void getIsSeen()
    {
        //Set isSeen to Global
        for(int i = 0; i < Global.listIsSeenUsers.size(); i++)
        {
            // Ids that give -1 are skipped; if an id appears twice in listIsSeenUsers, the later
            // entry's value is the one kept.
            int index = Others.indexFromIdApoteker(Global.listIsSeenUsers.get(i).getId());
            if(index != -1)
            {
                Global.listOfApoteker.infoUserArrayList.get(index).isSeenUser = Global.listIsSeenUsers.get(i).isSeen();
            }
        }
    }
}
