/*
 * Offers a single card that opens StartLoginRegisterActivity. The lifecycle methods repeat the
 * shared flag logic of the counselling screens: onStop sets Global.LockKeamanan while a user is
 * signed in, and onResume acts on that flag. onResume opens KeamananActivity unless
 * Global.ItIsBackPressed marks in-app navigation, finishes when Global.DI_ToHome is set, and
 * restarts at HomeActivity when the signed-in user's id is empty.
 */
package com.talnetia.talnetia.ActivityKonseling;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.talnetia.talnetia.ActivityAkun.StartLoginRegisterActivity;
import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

public class DirectLoginRegisterActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu,menu);
        return true;
    }

    @Override
    protected void onRestart() {
        // If a user is signed in but Global.primeInfoUser has no id, the task is cleared and the
        // app restarts at SplashScreenActivity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            if (Global.primeInfoUser.id.equals("")){
                Intent intent = new Intent(getApplicationContext(),SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the info item both finish this screen; the info item also sets Global.DI_ToHome,
        // so the screens resumed after this one finish too.
        switch (item.getItemId()){
            case android.R.id.home:
                if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome = true;
                if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // After VoidIO.VoidLoadAll, the checks run in order. An empty user id while signed in goes
        // to HomeActivity on a cleared task, and DI_ToHome finishes this screen. Otherwise a
        // signed-in user with the lock set and no back-press mark gets KeamananActivity, and any
        // other signed-in resume clears both flags.
        VoidIO.VoidLoadAll(getApplicationContext());
        if (FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals("")){
            Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        } else if (Global.DI_ToHome){
            Global.ItIsBackPressed = true;
            finish();
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null){
            if (Global.LockKeamanan && !Global.ItIsBackPressed){
                Global.ItIsBackPressed = false;
                Intent intent = new Intent(getApplicationContext(),KeamananActivity.class);
                startActivity(intent);
            }else{
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the return as in-app navigation so the next resumed screen skips KeamananActivity;
        // this happens only when signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the lock for the next onResume, but only for a signed-in user.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.LockKeamanan = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_direct_login_register);
        getSupportActionBar().setTitle("Konseling");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CardView toLoginRegister = findViewById(R.id.cv_tologinregister);
        toLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DirectLoginRegisterActivity.this, StartLoginRegisterActivity.class);
                // ItIsBackPressed is set before the next screen starts, whether or not a user is
                // signed in, so the next onResume that reaches the lock check clears the flags
                // instead of opening KeamananActivity.
                Global.ItIsBackPressed = true;
                startActivity(intent);
            }
        });
    }
}
