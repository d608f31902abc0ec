/*
 * Lists patients as rows of pasien_item with name and photo, and opens LihatPasienActivity when a
 * row is tapped. Unlike the chat list, the whole user record is sent, serialised by
 * toStringJsonArray under the "pasien_umum" extra. The screen therefore gets its data from that
 * string rather than from an id lookup. The list is stored as given and its size is the row count.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityKonseling.LihatPasienActivity;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.bumptech.glide.Glide;

import java.util.List;

public class PasienAdapter extends RecyclerView.Adapter<PasienAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Each entry gives one row; an entry's photo must not be null, because equals is called on it
     * when binding.
     */
    private List<PrimeInfoUser> mUsers;

    public PasienAdapter(Context mContext, List<PrimeInfoUser> mUsers) {
        this.mContext = mContext;
        this.mUsers = mUsers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pasien_item, parent, false);
        return new PasienAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Declared final so the click listener below captures this row's record.
        final PrimeInfoUser dataUser = mUsers.get(position);

        holder.username.setText(dataUser.nama);


        // "default" loads the shared Global.URL_default_photo; any other value is treated as the
        // image address for Glide.
        if (dataUser.photo.equals("default")) {
            Glide.with(mContext).load(Global.URL_default_photo).into(holder.profile_image);
        } else {
            Glide.with(mContext).load(dataUser.photo).into(holder.profile_image);
        }


        // Reattached on every bind so a recycled row opens the patient it currently shows.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LihatPasienActivity.class);
                intent.putExtra("pasien_umum", dataUser.toStringJsonArray());
                Global.ItIsBackPressed = true;
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count equals the user list size; an empty list shows nothing.
        return mUsers.size();
    }

    /**
     * Looks up the name text, the photo and the clickable row layout once per inflated view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public ImageView profile_image;
        public RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
            relativeLayout = itemView.findViewById(R.id.btn_userpasien);
        }

    }
}
