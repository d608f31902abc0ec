/*
 * Shows the account entry screen, with two cards that open LoginActivity or RegisterActivity. It
 * shares Global lifecycle flags with the other screens. onStop raises LockKeamanan for a signed-in
 * user, and onResume decides whether to redirect, finish, ask for the security screen or clear the
 * flags. Both cards set ItIsBackPressed before navigating, which marks the move as in-app
 * navigation rather than a return from outside.
 */
package com.talnetia.talnetia.ActivityAkun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

public class StartLoginRegisterActivity extends AppCompatActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Before onResume, a signed-in user with no cached profile id is restarted from
	 * SplashScreenActivity in a fresh task.
	 */
	@Override
	protected void onRestart() {
		if (FirebaseAuth.getInstance().getCurrentUser() != null){
			if (Global.primeInfoUser.id.equals("")){
				Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}

		super.onRestart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// DI_ToHome makes onResume here, and in any screen that checks it, finish as well,
			// unwinding the stack.
			case R.id.info_id:
				Global.DI_ToHome = true;
				if (FirebaseAuth.getInstance().getCurrentUser() != null){
					Global.ItIsBackPressed = true;
				}
				finish();
				return true;
			case android.R.id.home: // Btn Back
				if (FirebaseAuth.getInstance().getCurrentUser() != null){
					Global.ItIsBackPressed = true;
				}
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		VoidIO.VoidLoadAll(getApplicationContext());

		// Same order of checks as in RegisterActivity: first a signed-in user with an empty
		// profile id, then DI_ToHome, then the lock flag against the in-app navigation flag.
		if (FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals("")){
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Global.ItIsBackPressed = true;
			startActivity(intent);
			finish();
		} else if (Global.DI_ToHome){
			Global.ItIsBackPressed = true;
			finish();
		}  else {
			if (FirebaseAuth.getInstance().getCurrentUser() != null){
				if (Global.LockKeamanan && !Global.ItIsBackPressed){
					Global.ItIsBackPressed = false;
					startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
				} else {
					Global.ItIsBackPressed = false;
					Global.LockKeamanan = false;
				}
			}
		}
		
		super.onResume();
	}

	public void onBackPressed() {
		super.onBackPressed();
		if (FirebaseAuth.getInstance().getCurrentUser() != null){
			Global.ItIsBackPressed = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Raised whenever a signed-in user leaves; the next onResume shows KeamananActivity unless
		// ItIsBackPressed was set.
		if (FirebaseAuth.getInstance().getCurrentUser() != null){
			Global.LockKeamanan = true;
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_login_register);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Masuk Akun");
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		CardView btn_login					=		findViewById(R.id.cv_login);
		CardView btn_register				=		findViewById(R.id.cv_register);

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartLoginRegisterActivity.this, LoginActivity.class);
				// Set before opening LoginActivity so the next onResume that checks it treats the
				// move as in-app navigation and clears the lock.
				Global.ItIsBackPressed = true;
				startActivity(intent);
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartLoginRegisterActivity.this, RegisterActivity.class);
				Global.ItIsBackPressed  = true;
				startActivity(intent);
			}
		});
	}
}
