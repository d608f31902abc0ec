/*
 * Shows one photo loaded with Glide from the "url_str" extra in a portrait screen with Up and the
 * info item. It follows the app's lock cycle. onStop arms Global.LockKeamanan for a signed-in
 * user, and Back, Up and the info item first set Global.ItIsBackPressed to mark the exit as
 * in-app. onResume then opens KeamananActivity or clears both flags. A signed-in user with an
 * empty Global.primeInfoUser.id is sent to a fresh task.
 */
package com.talnetia.talnetia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Shows the photo whose address comes in the extra "url_str".
 */
public class LookPhotoActivity extends AppCompatActivity {
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            // The exit is marked only for a signed-in user, so the screen below skips the lock
            // when it resumes.
            case android.R.id.home :
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            case R.id.info_id:
                // DI_ToHome makes a screen below that checks it in onResume finish too, until the
                // return to Home is done.
                Global.DI_ToHome = true;
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Though not annotated, this overrides Activity.onRestart. It runs before onResume after a
     * stop; a signed-in user without a loaded id restarts at SplashScreenActivity.
     */
    protected void onRestart()
    {
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        super.onRestart();
    }
    protected void onResume()
    {
        //LOAD
        VoidIO.VoidLoadAll(getApplicationContext());
        // Checked after the load above; an empty id for a signed-in user leads to HomeActivity in
        // a cleared task.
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
            // Armed by onStop without an in-app mark, as after leaving the app; LockKeamanan stays
            // on until KeamananActivity takes the correct code.
            if (Global.LockKeamanan && !Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
            }else
            {
                // An in-app return or no armed lock: both flags reset so the next stop is judged
                // afresh.
                Global.ItIsBackPressed= false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The mark is set after finishing but before the screen below resumes, which then skips
        // the lock.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.ItIsBackPressed = true;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.LockKeamanan = true;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_photo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Foto");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView imgPhoto = findViewById(R.id.img_photo);
        // The address comes from the extra as given; this screen does not fall back to
        // Global.URL_default_photo.
        Glide.with(getApplicationContext()).load(getIntent().getStringExtra("url_str")).into(imgPhoto);
    }
}
