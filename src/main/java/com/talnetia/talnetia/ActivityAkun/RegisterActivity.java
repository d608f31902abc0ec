/*
 * Signs up a new account through Firebase. A button click validates the form and creates the auth
 * user. It then chains asynchronous writes of a hashed password, a Users record and a group
 * record, saves the profile locally, sends a verification email and opens HomeActivity. Form
 * values are copied into fields on the click because putData and the callbacks read them later.
 * The lifecycle methods share Global flags with other screens: onStop raises a lock flag for a
 * signed-in user, and onResume either redirects, finishes, opens KeamananActivity or clears the
 * flags.
 */
package com.talnetia.talnetia.ActivityAkun;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {

	/**
	 * Created anew on each register click and not cancelable, so each branch that ends an attempt
	 * has to dismiss it; ShowError, the auth-failure branch and SendVerificationEmail's success
	 * path do this.
	 */
	ProgressDialog progressDialog;

	MaterialEditText username;
	MaterialEditText email;
	MaterialEditText password;
	MaterialEditText kode_keamanan;

	CardView btn_register;

	FirebaseAuth auth;

	DatabaseReference reference;

	RadioGroup rg_usia;
	RadioButton usia1, usia2, usia3, usia4, usia5;
	RadioGroup rg_jenis_kelamin;
	RadioButton jk_pria, jk_wanita;
	RadioGroup rg_kelompok;
	RadioButton kel_pasien, kel_umum;

	/**
	 * Filled from the views on each register click and read afterwards by putData inside
	 * asynchronous callbacks, so they hold the values captured at the latest click, not the live
	 * text.
	 */
	String txt_username, txt_email, txt_password, txt_kode_keamanan;
	String usia, jenis_kelamin;
	String kelompok;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Runs before onResume when the screen comes back from the background; a signed-in user whose
	 * cached profile id is empty is sent to SplashScreenActivity in a fresh task.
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
			// Sets DI_ToHome before finishing; onResume here, and any other screen that checks the
			// flag, then finishes as well, unwinding the stack.
			case R.id.info_id:
				Global.DI_ToHome = true;
				if (FirebaseAuth.getInstance().getCurrentUser() != null){
					Global.ItIsBackPressed = true;
				}
				finish();
				return true;
			// For a signed-in user, ItIsBackPressed marks this as in-app navigation, so the next
			// onResume that checks it clears the lock instead of opening KeamananActivity.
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
		// Reloads saved state into Global before any of the checks below read it.
		VoidIO.VoidLoadAll(getApplicationContext());
		// Checks in order: a signed-in user with an empty profile id goes to HomeActivity in a new
		// task; otherwise DI_ToHome finishes this screen; otherwise a signed-in user with
		// LockKeamanan set and no in-app navigation flagged gets KeamananActivity, and in the
		// remaining signed-in case both flags are cleared.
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
		// Raised each time a signed-in user leaves this screen, so the next onResume asks for
		// KeamananActivity unless ItIsBackPressed was set in between.
		if (FirebaseAuth.getInstance().getCurrentUser() != null){
			Global.LockKeamanan = true;
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Daftar");
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		username					=			findViewById(R.id.username);
		email						=			findViewById(R.id.email);
		password					=			findViewById(R.id.password);
		kode_keamanan				=			findViewById(R.id.kode_keamanan);
		btn_register				=			findViewById(R.id.cv_register);

		//usia
		rg_usia						=			findViewById(R.id.rg_usia);
		usia1						=			findViewById(R.id.usia_1);
		usia2						=			findViewById(R.id.usia_2);
		usia3						=			findViewById(R.id.usia_3);
		usia4						=			findViewById(R.id.usia_4);
		usia5						=			findViewById(R.id.usia_5);

		//jenis_kelamin
		rg_jenis_kelamin			=			findViewById(R.id.rg_jenis_kelamin);
		jk_pria						=			findViewById(R.id.jk_pria);
		jk_wanita					=			findViewById(R.id.jk_wanita);

		//kelompok
		rg_kelompok					=			findViewById(R.id.rg_kelompok);
		kel_pasien					=			findViewById(R.id.kel_pasien);
		kel_umum					=			findViewById(R.id.kel_umum);

		auth						=			FirebaseAuth.getInstance();

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progressDialog				=			new ProgressDialog(RegisterActivity.this);
				progressDialog.setMessage("Tunggu Sebentar");
				progressDialog.setCancelable(false);
				progressDialog.show();

				txt_username				=			username.getText().toString();
				txt_email					=			email.getText().toString();
				txt_password				=			password.getText().toString();
				txt_kode_keamanan			=			kode_keamanan.getText().toString();

				// Validation stops at the first failure. It checks for an empty username, email or
				// password, then a password under 6 characters (5 is rejected, 6 passes), then a
				// security code whose length is not exactly 6. Only the code's length is checked
				// here.
				if (TextUtils.isEmpty(txt_username) || TextUtils.isEmpty(txt_email) || TextUtils.isEmpty(txt_password)){
					progressDialog.dismiss();
					Toast.makeText(RegisterActivity.this, "Semua Kolom Harus Diisi", Toast.LENGTH_SHORT).show();
				} else if (txt_password.length() < 6){
					progressDialog.dismiss();
					Toast.makeText(RegisterActivity.this, "Password minimal harus 6 karakter", Toast.LENGTH_SHORT).show();
				} else if (txt_kode_keamanan.length() != 6){
					progressDialog.dismiss();
					Toast.makeText(RegisterActivity.this, "Kode Keamanan harus 6 digit angka", Toast.LENGTH_SHORT).show();
				} else {

					//usia
					int selectedIdUsia = rg_usia.getCheckedRadioButtonId();
					RadioButton radioButtonUsia = findViewById(selectedIdUsia);
					usia = radioButtonUsia.getHint().toString();

					//jenis_kelamin
					int selectedIdJK = rg_jenis_kelamin.getCheckedRadioButtonId();
					RadioButton radioButtonJK = findViewById(selectedIdJK);
					jenis_kelamin = radioButtonJK.getHint().toString();

					//kelompok
					int selectedIdKelompok = rg_kelompok.getCheckedRadioButtonId();
					RadioButton radioButtonKelompok = findViewById(selectedIdKelompok);
					kelompok = radioButtonKelompok.getHint().toString();

					// A successful create also signs the new user in, so getCurrentUser in the
					// callbacks returns the new account.
					auth.createUserWithEmailAndPassword(txt_email, txt_password)
							.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
								@Override
								public void onComplete(@NonNull Task<AuthResult> task) {
									if (task.isSuccessful()){
										String USER_ID				= 			auth.getCurrentUser().getUid();
										// The hashed password goes under Password/<uid>, apart
										// from the Users record; putData runs only after this
										// write succeeds.
										DatabaseReference passTodatabase = 		FirebaseDatabase.getInstance().getReference("Password").child(USER_ID);
										HashMap<String, String> data = new HashMap<>();
										data.put("password", JsonModify.HashPassword(txt_password));
										passTodatabase.setValue(data)
												.addOnCompleteListener(new OnCompleteListener<Void>() {
													@Override
													public void onComplete(@NonNull Task<Void> task) {
														if (task.isSuccessful()){
															putData();
														} else {
															ShowError();
														}
													}
												});
									} else {
										// An auth failure ends the attempt here with the same
										// message that ShowError shows.
										progressDialog.dismiss();
										JsonModify.MakeToast(getApplicationContext(), "Terjadi Kesalahan");
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Writes one map to Users/<uid> and then to a group node, and copies the same values into
	 * Global.primeInfoUser. The Global copy is set before the first write completes, so it keeps
	 * these values even if a write later fails.
	 */
	public void putData(){

		String USER_ID					=			auth.getCurrentUser().getUid();

		DatabaseReference reference		=		FirebaseDatabase.getInstance().getReference("Users").child(USER_ID);

		HashMap<String, String> data	=		new HashMap<>();
		data.put("id", USER_ID);
		data.put("nama", txt_username);
		data.put("email", txt_email);
		data.put("usia", usia);
		data.put("jenis_kelamin", jenis_kelamin);
		data.put("posisi", kelompok);
		data.put("kode_keamanan", txt_kode_keamanan);
		data.put("photo", "default");

		Global.primeInfoUser.id = USER_ID;
		Global.primeInfoUser.nama = txt_username;
		Global.primeInfoUser.email = txt_email;
		Global.primeInfoUser.usia = usia;
		Global.primeInfoUser.jenisKelamin = jenis_kelamin;
		Global.primeInfoUser.posisi = kelompok;
		Global.primeInfoUser.kodeKeamanan = txt_kode_keamanan;
		Global.primeInfoUser.photo = "default";

		reference			.			setValue(data)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()){
							DatabaseReference referenceKelompok;

							// Only the exact value "pasien" selects UsersPasien; any other hint
							// value goes to UsersUmum.
							if (kelompok.equals("pasien")){
								referenceKelompok						=			FirebaseDatabase.getInstance().getReference("UsersPasien").child(USER_ID);
							} else {
								referenceKelompok						=			FirebaseDatabase.getInstance().getReference("UsersUmum").child(USER_ID);
							}

							referenceKelompok 			.			setValue(data)
									.addOnCompleteListener(new OnCompleteListener<Void>() {
										@Override
										public void onComplete(@NonNull Task<Void> task) {
											if (task.isSuccessful()){
												// The profile is persisted and both saved files
												// start at "0" before the email step, so this local
												// state exists even if sending the email fails.
												VoidIO.VoidSaveInfoPrimeUser(getApplicationContext());

												VoidIO.VoidSave(Global.nAlarmFile, "0", getApplicationContext());
												VoidIO.VoidSave(Global.nJadwalFile, "0", getApplicationContext());

												SendVerificationEmail();
											}
										}
									})
									.addOnFailureListener(new OnFailureListener() {
										@Override
										public void onFailure(@NonNull Exception e) {
											ShowError();
										}
									});
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						ShowError();
					}
				});
	}

	/**
	 * Runs last in the chain. On success it dismisses the dialog and replaces the whole task with
	 * HomeActivity. On failure it shows the generic error, while the account and the records
	 * already written stay in place.
	 */
	public void SendVerificationEmail(){
		auth				.				getCurrentUser()
				.sendEmailVerification()
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()){
							JsonModify.MakeToast(getApplicationContext(), "Kamu Harus Meverifikasi Emailmu Untuk Dapat Menggunakan Fitur Lain Aplikasi Ini");
							Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
							// Marks the move as in-app navigation for the next onResume that
							// checks the flag, so it clears the lock rather than opening
							// KeamananActivity.
							Global.ItIsBackPressed  = true;
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							progressDialog.dismiss();
							startActivity(intent);
							finish();
						} else {
							ShowError();
						}
					}
				});
	}

	/**
	 * Ends a failed attempt by dismissing the dialog opened on click and showing a generic error
	 * toast.
	 */
	public void ShowError(){
		progressDialog.dismiss();
		JsonModify.MakeToast(getApplicationContext(), "Terjadi Kesalahan");
	}
}
