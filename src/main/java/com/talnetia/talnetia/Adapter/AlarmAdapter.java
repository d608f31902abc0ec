/*
 * Lists the stored alarms and lets each be edited or deleted. Each row reads the alarm string and
 * medicine at the same position, and tapping edit passes hour, minute, medicine and position to
 * EditAlarmActivity. Deletion writes storage directly through VoidIO rather than changing the
 * adapter's lists. It then starts NullActivity so that the list is rebuilt from storage.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityAlarm.EditAlarmActivity;
import com.talnetia.talnetia.NullActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;

import java.util.List;

/**
 * Shows stored alarms; mAlarm and mObat are parallel lists, and a position is also the storage
 * slot, since SetAlarmActivity reads slots 0 to N_ALARM - 1 in order. Rows use jadwal_item.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Each entry must have at least two numeric colon-separated parts, or binding fails when
     * parsing.
     */
    private List<String> mAlarm ;
    /**
     * Must be at least as long as mAlarm, since each row reads the same position from both lists.
     */
    private List<String> mObat ;

    public AlarmAdapter(Context mContext, List<String> alarm, List<String> obat){
        this.mContext = mContext ;
        this.mAlarm = alarm;
        this.mObat = obat;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.jadwal_item,parent,false);
        return new AlarmAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // An alarm is "hour:minute:delay", unpadded; the row shows "HH:MM".
        final String[] alarmArr = mAlarm.get(position).split(":");
        // Only hour and minute are shown; the third part is neither displayed nor passed to the
        // editor.
        holder.str_alarm.setText(setDisplayJam(alarmArr[0], alarmArr[1]));
        holder.str_obat.setText(mObat.get(position));

        holder.delete_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertShow(position);
            }
        });

        holder.txt_edit_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditAlarmActivity.class);
                // Marks the move as in-app, so the screen under the editor does not ask for the
                // security code on return.
                Global.ItIsBackPressed=true;
                intent.putExtra("hour_edit", Integer.parseInt(alarmArr[0]));
                intent.putExtra("minute_edit", Integer.parseInt(alarmArr[1]));
                intent.putExtra("obat_edit", mObat.get(position));
                // The position doubles as the storage slot the editor writes back to.
                intent.putExtra("index_edit", position);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Deletes slot index as JadwalAdapter does: every later alarm and medicine moves down one
     * slot, the last slot is cleared and the count decremented, then NullActivity is started so
     * that the list rebuilds in SetAlarmActivity's onResume.
     */
    public void AlertShow(final int index) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage("Anda Yakin Akan Menghapus Alarm Ini?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The count is read from storage, not from mAlarm, so the shift covers
                        // every stored slot.
                        int nAlarm = VoidIO.VoidLoadNumberAlarm(mContext);

                        // shift every following alarm one slot down
                        for (int i = (index + 1); i < nAlarm; i++) {
                            VoidIO.VoidSave(Global.getAlarmFile(i - 1), VoidIO.VoidLoad(Global.getAlarmFile(i), mContext), mContext);
                            VoidIO.VoidSave(Global.getObatFile(i - 1), VoidIO.VoidLoad(Global.getObatFile(i), mContext), mContext);
                        }
                        nAlarm = nAlarm - 1;

                        // The old last slot now holds a duplicate, or the deleted entry itself, so
                        // it is emptied.
                        VoidIO.VoidSave(Global.getAlarmFile(nAlarm), "", mContext);
                        VoidIO.VoidSave(Global.getObatFile(nAlarm), "", mContext);
                        VoidIO.VoidSave(Global.nAlarmFile, String.valueOf(nAlarm), mContext);

                        // The adapter's lists are never changed; the list updates only after the
                        // screen reloads from storage.
                        mContext.startActivity(new Intent(mContext, NullActivity.class));
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Zero-pads hour and minute to two digits: ("7", "5") gives "07:05".
     */
    public String setDisplayJam(String jam, String menit){
        // Both parts must parse as integers; leading zeros in the input, as in "07", parse to 7
        // and are padded again.
        int hour = Integer.valueOf(jam);
        int minute = Integer.valueOf(menit);
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    @Override
    public int getItemCount() {
        // The row count follows mAlarm alone.
        return mAlarm.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView str_obat,str_alarm;
        public CardView delete_alarm;
        public LinearLayout txt_edit_alarm;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            str_obat = itemView.findViewById(R.id.txt_isi_obat);
            str_alarm = itemView.findViewById(R.id.txt_clock_alarm);
            delete_alarm = itemView.findViewById(R.id.txt_delete_alarm2);
            txt_edit_alarm = itemView.findViewById(R.id.txt_edit_alarm);
        }
    }
}
