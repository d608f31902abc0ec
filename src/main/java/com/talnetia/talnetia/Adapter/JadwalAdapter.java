/*
 * Shows saved schedules, where each mJadwal entry is a colon-separated string of day, month, year,
 * start hour, start minute, end hour and end minute. onBindViewHolder splits that string into a
 * date line and an "HH.MM - HH.MM" range built by setDisplayJam. Rows offer edit and delete
 * actions. Edit passes the stored slot, raw string and note to SetCalendarActivity. Delete goes
 * through AlertShow, which compacts the numbered schedule and note files through VoidIO and then
 * starts NullActivity. mJadwal, mCatatan and mIndeks are read by the same position, and only
 * mJadwal sets the row count.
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

import com.talnetia.talnetia.ActivityJadwal.SetCalendarActivity;
import com.talnetia.talnetia.NullActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;

import java.io.Serializable;
import java.util.List;

public class JadwalAdapter extends RecyclerView.Adapter<JadwalAdapter.ViewHolder>{

    private Context mContext;
    private List<String> mJadwal ;
    private List<String> mCatatan ;
    /**
     * Maps each row position to its storage slot, which is the number passed to
     * Global.getJadwalFile and Global.getCatatanFile. Rows and slots need not line up.
     */
    private List<Integer> mIndeks ;

    public  JadwalAdapter(Context mContext, List<String> jadwal, List<String> catatan, List<Integer> indeks){
        this.mContext = mContext ;
        this.mJadwal  = jadwal;
        this.mCatatan  = catatan;
        this.mIndeks  = indeks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.jadwal_item,parent,false);
        return new JadwalAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String jadwal = mJadwal.get(position);
        String catatan = mCatatan.get(position);

        holder.txt_catatan.setText(catatan);

        // The string must have at least seven colon-separated fields, or the reads below throw
        // ArrayIndexOutOfBoundsException. For example, "d:m:y:8:5:17:30" yields the date from d, m
        // and y and the time text "08.05 - 17.30".
        String[] jadwalArr = jadwal.split(":");
        String tanggal = jadwalArr[0];
        String bulan = jadwalArr[1];
        String tahun = jadwalArr[2];

        // Only the month field goes through WatchTime.namaBulan; day and year are shown as stored.
        String str_tanggal = tanggal + " " + WatchTime.namaBulan(bulan) + " " + tahun;
        holder.txt_tanggal.setText(str_tanggal);

        holder.delete_jadwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot, not the row position, is handed to AlertShow, because the files are
                // numbered by slot.
                final int indeks = mIndeks.get(position);
                AlertShow(indeks);
            }
        });

        holder.txt_edit_jadwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SetCalendarActivity.class);
                Global.ItIsBackPressed=true;
                intent.putExtra("indeks_jadwal", (Serializable) mIndeks.get(position));
                intent.putExtra("date_jadwal",mJadwal.get(position));
                intent.putExtra("catatan_jadwal",mCatatan.get(position));
                // isEditDate true tells SetCalendarActivity the extras describe an existing entry
                // at indeks_jadwal.
                intent.putExtra("isEditDate", true);
                mContext.startActivity(intent);
            }
        });

        // Fields 3 to 6 are parsed as integers in setDisplayJam, so a non-numeric value there
        // throws NumberFormatException while binding.
        String JamAwalhour = jadwalArr[3];
        String JamAwalMinute = jadwalArr[4];
        String JamAkhirHour = jadwalArr[5];
        String JamAkhirMinute = jadwalArr[6];

        String str_jam_alarm = setDisplayJam(JamAwalhour, JamAwalMinute) + " - " + setDisplayJam(JamAkhirHour, JamAkhirMinute);
        holder.txt_jam.setText(str_jam_alarm);
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside or pressing
     * back, so one of the two buttons must be chosen. On "Ya" it deletes slot index by moving
     * every later slot down by one and shrinking the stored count. For example, with 4 slots and
     * index 1, slot 2 goes to 1, slot 3 goes to 2, slot 3 is blanked and the count becomes 3.
     */
    public void AlertShow(final int index) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage("Anda Yakin Akan Menghapus Jadwal Ini?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The count is read from storage rather than taken from this adapter's
                        // lists, so the shift covers every saved slot even if the list shows
                        // fewer.
                        int nJadwal = VoidIO.VoidLoadNumberJadwal(mContext);

                        // shift every following schedule one slot down
                        for (int i = (index + 1); i < nJadwal; i++) {

                            String jadwal1 = VoidIO.VoidLoad(Global.getJadwalFile(i), mContext);
                            String getCatatan1 = VoidIO.VoidLoad(Global.getCatatanFile(i), mContext);

                            VoidIO.VoidSave(Global.getJadwalFile(i - 1), jadwal1, mContext);
                            VoidIO.VoidSave(Global.getCatatanFile(i - 1), getCatatan1, mContext);
                        }
                        // After the shift, the last slot still holds a copy of its old content; it
                        // is blanked next, and the count is written last.
                        nJadwal = nJadwal - 1;

                        VoidIO.VoidSave(Global.getJadwalFile(nJadwal), "", mContext);
                        VoidIO.VoidSave(Global.getCatatanFile(nJadwal), "", mContext);
                        VoidIO.VoidSave(Global.nJadwalFile, String.valueOf(nJadwal), mContext);

                        // The adapter's own lists are not changed here; the screen change follows
                        // the file update.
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
     * Pads hour and minute to two digits and joins them with a dot. "7" and "5" give "07.05", and
     * "13" and "30" give "13.30".
     */
    public String setDisplayJam(String jam, String menit){
        int hour = Integer.valueOf(jam);
        int minute = Integer.valueOf(menit);

        String str_jam = "";
        if(hour < 10){
            str_jam += "0"+ String.valueOf(hour);
        }else{
            str_jam += String.valueOf(hour);
        }

        str_jam += ".";

        if(minute < 10){
            str_jam += "0"+ String.valueOf(minute);
        }else{
            str_jam += String.valueOf(minute);
        }

        return str_jam;
    }

    @Override
    public int getItemCount() {
        // Only mJadwal sets the count, so mCatatan and mIndeks must be at least as long.
        return mJadwal.size();
    }

    /**
     * The delete card and the edit layout act as the row's two buttons; the text views hold the
     * note, date and time range.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_catatan,txt_tanggal,txt_jam;
        public CardView delete_jadwal;
        public LinearLayout txt_edit_jadwal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_catatan = itemView.findViewById(R.id.txt_isi_obat);
            txt_tanggal = itemView.findViewById(R.id.txt_clock_alarm);
            delete_jadwal = itemView.findViewById(R.id.txt_delete_alarm2);
            txt_edit_jadwal = itemView.findViewById(R.id.txt_edit_alarm);
            txt_jam = itemView.findViewById(R.id.txt_jam);
        }
    }
}
