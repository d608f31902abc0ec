/*
 * Edits one existing alarm slot, whose hour, minute, medicine text and slot index arrive as intent
 * extras. The time is shown as HH:MM and can be changed with a 24-hour TimePickerDialog. Saving
 * writes the time and text into that slot's files through VoidIO, then finishes. The lifecycle
 * methods follow the same Global lock-flag protocol as the other screens.
 */
package com.talnetia.talnetia.ActivityAlarm;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

public class EditAlarmActivity extends AppCompatActivity {
    TimePicker alarmTime;
    EditText edt_txt_isi_obat;
    /**
     * The currently chosen time. It starts from the extras, is updated by timeSetListener, and is
     * read when saving.
     */
    int hour_pick, minute_pick;
    /**
     * Assigned after the clock listener is registered; that is fine because no click can arrive
     * before onCreate returns.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private int hourEditIntent;
    private int minuteEditIntent;
    private String obatEditIntent;
    /**
     * Slot number passed to Global.getAlarmFile and Global.getObatFile to choose which files get
     * overwritten.
     */
    private int indexEditIntent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    protected void onRestart()
    {
        // Signed in but with no cached profile id, the screen restarts the app from
        // SplashScreenActivity.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals(""))
        {
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        super.onRestart();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home :
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            case R.id.info_id:
                // info_id starts the unwind: every shown onResume finishes its screen while
                // DI_ToHome is true.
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
        // The profile check comes before the DI_ToHome and lock checks, so a missing profile
        // always sends the user to HomeActivity.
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
            // The lock opens only after a stop that was not marked as in-app navigation.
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
        // Arms the lock for the next resume; navigation paths set ItIsBackPressed to get past it.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarm);
        // getExtras must not be null, so the caller has to send extras. A missing int key reads as
        // 0, so without index_edit slot 0 would be overwritten.
        hourEditIntent = getIntent().getExtras().getInt("hour_edit");
        minuteEditIntent = getIntent().getExtras().getInt("minute_edit");
        // A missing medicine text defaults to an empty field instead of null.
        obatEditIntent = getIntent().getExtras().getString("obat_edit","");
        indexEditIntent = getIntent().getExtras().getInt("index_edit");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Set Alarm");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        alarmTime = findViewById(R.id.time_picker);
        edt_txt_isi_obat = findViewById(R.id.txt_isi_obat);
        edt_txt_isi_obat.setText(obatEditIntent);
        alarmTime = new TimePicker(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));

        hour_pick = hourEditIntent;
        minute_pick = minuteEditIntent;

        setTextDisplay(hour_pick, minute_pick);

        final LinearLayout clock = findViewById(R.id.clock_);
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the last chosen time, not the original extras, and the final true
                // selects the 24-hour view.
                TimePickerDialog popTimePicker = new TimePickerDialog(EditAlarmActivity.this,
                        android.R.style.Theme_Holo_Dialog_MinWidth,
                        timeSetListener, hour_pick, minute_pick, true);
                // A color value of 0 is fully transparent, so only the picker itself is drawn over
                // the screen.
                popTimePicker.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                popTimePicker.show();
            }
        });

        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                hour_pick = hour;
                minute_pick = minute;
                setTextDisplay(hour, minute);
            }
        };

        CardView tambahkan = findViewById(R.id.btn_tambahkan);
        tambahkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not zero-padded and seconds are always 0: 9:05 is saved as "9:5:0", although the
                // label shows "09:05".
                String Waktu = String.valueOf(hour_pick) + ":" + String.valueOf(minute_pick) + ":" + String.valueOf(0);
                String Obat = edt_txt_isi_obat.getText().toString();

                // Only the slot's two files are overwritten and no alarm count is written, so the
                // slot must already be counted to appear in SetAlarmActivity's list.
                VoidIO.VoidSave(Global.getAlarmFile(indexEditIntent), Waktu, getApplicationContext());

                VoidIO.VoidSave(Global.getObatFile(indexEditIntent), Obat, getApplicationContext());

                // Lets SetAlarmActivity resume without the lock; its onResume rereads the slot
                // files, so the edit shows up there.
                Global.ItIsBackPressed = true;
                finish();
            }
        });

    }

    /**
     * Pads each part to two digits, so (7, 5) becomes "07:05" and (13, 45) becomes "13:45"; the
     * label view is looked up again on every call.
     */
    public void setTextDisplay(int hour, int minute){
        TextView myDisplayLabel = findViewById(R.id.txt_display);
        String display = "";

        if (hour < 10){
            display += "0" + String.valueOf(hour) + ":";
        }else {
            display += String.valueOf(hour) + ":";
        }

        if (minute < 10){
            display += "0" + String.valueOf(minute);
        }else {
            display += String.valueOf(minute);
        }

        myDisplayLabel.setText(display);

    }


}
