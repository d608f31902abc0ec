/*
 * Holds one schedule record in working fields and changes it through a date dialog and two time
 * dialogs, refreshing the text after each change. The record is written to storage only when the
 * add button is pressed. onCreate fills the fields from the current moment or, for an edit, by
 * splitting the record passed in the intent. The save then rebuilds the same colon-separated
 * record and picks its slot. The lifecycle methods share Global's flags with the other screens:
 * onStop arms LockKeamanan, back and up raise ItIsBackPressed, and onResume shows KeamananActivity
 * after a stop that was not an in-app return.
 */
package com.talnetia.talnetia.ActivityJadwal;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;

/**
 * Adds a visit schedule, or edits one (isEditDate, from JadwalAdapter): date, start and end time,
 * and a note. Saved as JADWAL_GET_i "d:m:yyyy:startH:startM:endH:endM:0" (month 0-based, flag 0:
 * no reminder shown yet) and CATATAN_GET_i; a new one takes slot N_JADWAL.
 */
public class SetCalendarActivity extends AppCompatActivity {
    /**
     * Filled from catatan_jadwal when editing, and saved to CATATAN_GET_i as typed.
     */
    EditText edt_txt_catatan;
    /**
     * The working record. The month is 0-based and hours run 0-23. hour_awal and minute_awal fill
     * the record's start fields, and hour_akhir and minute_akhir fill its end fields; each pair
     * changes only through its own dialog.
     */
    int date_pick, month_pick, year_pick, hour_awal, minute_awal, hour_akhir, minute_akhir;
    /**
     * True only when the screen is opened with isEditDate. In that case the save overwrites
     * indeksJadwal instead of adding a slot.
     */
    private boolean isEditDate;
    /**
     * Read only when editing. For a new schedule the save takes its slot from N_JADWAL instead.
     */
    private int indeksJadwal;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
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
     * Up and the info item both finish. Info also sets DI_ToHome, so the screens below close as
     * they resume.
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
        // Cases are checked in order. An empty user id sends a signed-in user to a fresh Home, and
        // DI_ToHome finishes this screen. Otherwise the lock opens only if LockKeamanan is set and
        // ItIsBackPressed is not; any other signed-in resume clears both.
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
        // Arms the lock on each stop while signed in. The date and time dialogs of this screen do
        // not stop the activity.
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
        setContentView(R.layout.activity_set_calendar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Set Jadwal");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        edt_txt_catatan = findViewById(R.id.txt_catatan);

        // A new schedule starts from today and the current time.
        Calendar calendar = Calendar.getInstance();
        date_pick = calendar.get(Calendar.DAY_OF_MONTH);
        month_pick = calendar.get(Calendar.MONTH);
        year_pick = calendar.get(Calendar.YEAR);
        hour_awal = hour_akhir = calendar.get(Calendar.HOUR_OF_DAY);
        minute_awal = minute_akhir = calendar.get(Calendar.MINUTE);

        // An edit starts from the stored record; JadwalAdapter puts the slot as a Serializable.
        isEditDate = getIntent().getBooleanExtra("isEditDate", false);
        if (isEditDate) {
            indeksJadwal = (Integer) getIntent().getSerializableExtra("indeks_jadwal");
            // Only the first seven fields are read, so the trailing reminder flag is dropped and
            // the save writes 0 in its place. For a record ending ":8:0:9:30:1", the start becomes
            // 8:00 and the end 9:30.
            String[] jadwalArr = getIntent().getStringExtra("date_jadwal").split(":");
            date_pick = Integer.valueOf(jadwalArr[0]);
            month_pick = Integer.valueOf(jadwalArr[1]);
            year_pick = Integer.valueOf(jadwalArr[2]);
            hour_awal = Integer.valueOf(jadwalArr[3]);
            minute_awal = Integer.valueOf(jadwalArr[4]);
            hour_akhir = Integer.valueOf(jadwalArr[5]);
            minute_akhir = Integer.valueOf(jadwalArr[6]);
            edt_txt_catatan.setText(getIntent().getStringExtra("catatan_jadwal"));
        }
        setTextDisplay();

        findViewById(R.id.date_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are 0-based, as stored.
                new DatePickerDialog(SetCalendarActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        year_pick = year;
                        month_pick = month;
                        date_pick = dayOfMonth;
                        setTextDisplay();
                    }
                }, year_pick, month_pick, date_pick).show();
            }
        });

        findViewById(R.id.clock_awal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each time dialog opens at its own pair, writes back only that pair, then
                // refreshes the text.
                showTimePicker(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        hour_awal = hour;
                        minute_awal = minute;
                        setTextDisplay();
                    }
                }, hour_awal, minute_awal);
            }
        });

        findViewById(R.id.clock_akhir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        hour_akhir = hour;
                        minute_akhir = minute;
                        setTextDisplay();
                    }
                }, hour_akhir, minute_akhir);
            }
        });

        // Builds the record from the working fields with no padding: a start of 8:05 and an end of
        // 9:30 make it end in "8:5:9:30:0". It then writes the record and the note to the chosen
        // slot.
        findViewById(R.id.btn_tambahkan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpadded, as ReceiverAll reads it; flag 0, so an edited schedule gets its reminders again.
                String Jadwal = date_pick + ":" + month_pick + ":" + year_pick + ":" + hour_awal + ":" + minute_awal
                        + ":" + hour_akhir + ":" + minute_akhir + ":0";

                // A new schedule takes the current count as its slot and raises the count. With 3
                // stored, it goes to slot 3 and N_JADWAL becomes "4". An edit keeps indeksJadwal
                // and leaves the count unchanged.
                int indeks = indeksJadwal;
                if (!isEditDate) {
                    indeks = VoidIO.VoidLoadNumberJadwal(getApplicationContext());
                    VoidIO.VoidSave(Global.nJadwalFile, String.valueOf(indeks + 1), getApplicationContext());
                }
                // Both files of the slot are written on each save, so an edit replaces the old
                // note too.
                VoidIO.VoidSave(Global.getJadwalFile(indeks), Jadwal, getApplicationContext());
                VoidIO.VoidSave(Global.getCatatanFile(indeks), edt_txt_catatan.getText().toString(), getApplicationContext());

                // Set before finishing so the resumed screen skips the lock check.
                Global.ItIsBackPressed = true;
                finish();
            }
        });
    }

    /**
     * The 24-hour dialog of EditAlarmActivity, opened at the given time.
     */
    void showTimePicker(TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        // The last argument, true, selects 24-hour mode, which matches the 0-23 hours kept in the
        // fields.
        TimePickerDialog popTimePicker = new TimePickerDialog(SetCalendarActivity.this,
                android.R.style.Theme_Holo_Dialog_MinWidth, listener, hour, minute, true);
        // A ColorDrawable of 0 is fully transparent, so only the Holo dialog's own frame shows.
        popTimePicker.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        popTimePicker.show();
    }

    /**
     * Shows the date as JadwalAdapter does ("5 Maret 2026") and the times as "08.00".
     */
    void setTextDisplay() {
        ((TextView) findViewById(R.id.txt_date)).setText(date_pick + " " + WatchTime.namaBulan(String.valueOf(month_pick)) + " " + year_pick);
        ((TextView) findViewById(R.id.txt_jam_awal)).setText(pad(hour_awal) + "." + pad(minute_awal));
        ((TextView) findViewById(R.id.txt_jam_akhir)).setText(pad(hour_akhir) + "." + pad(minute_akhir));
    }

    /**
     * Adds a leading zero below 10, so 8 gives "08" and 30 stays "30".
     */
    static String pad(int n) {
        return (n < 10 ? "0" : "") + n;
    }
}
