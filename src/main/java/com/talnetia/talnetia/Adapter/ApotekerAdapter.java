/*
 * Lists pharmacists from a copy of Global.listOfApoteker taken when the adapter is built. Each row
 * shows the name and photo, with an unread mark when isSeenUser is false. A tap opens ChatActivity
 * with that pharmacist's id.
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

import com.talnetia.talnetia.ActivityKonseling.ChatActivity;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Lists the pharmacists of Global.listOfApoteker with name, photo and the unread mark; a tap opens
 * the chat with that pharmacist.
 */
public class ApotekerAdapter extends RecyclerView.Adapter<ApotekerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<PrimeInfoUser> mUsers;

    /**
     * Takes the pharmacists as they are now; the screen builds a new adapter on every resume.
     */
    public ApotekerAdapter(Context mContext) {
        this.mContext = mContext;
        // A new list is made here, so adding or removing entries in the global list later does not
        // change this adapter's count.
        this.mUsers = new ArrayList<>(Global.listOfApoteker.infoUserArrayList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_user_item, parent, false);
        return new ApotekerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final PrimeInfoUser dataUser = mUsers.get(position);

        holder.username.setText(dataUser.nama);

        // "default" marks a user without an uploaded photo; such users get
        // Global.URL_default_photo, and any other value is loaded as an address.
        if (dataUser.photo.equals("default")) {
            Glide.with(mContext).load(Global.URL_default_photo).into(holder.profile_image);
        } else {
            Glide.with(mContext).load(dataUser.photo).into(holder.profile_image);
        }

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                // ChatActivity gets "type" set to "apoteker" and the pharmacist's id in
                // "apoteker".
                intent.putExtra("type", "apoteker");
                intent.putExtra("apoteker", dataUser.id);
                // Marks the move as in-app, so this screen does not ask for the security code when
                // the chat closes.
                Global.ItIsBackPressed = true;
                mContext.startActivity(intent);
            }
        });

        // Both branches set the visibility, because recycled rows keep the state of the row they
        // showed before.
        if (dataUser.isSeenUser) {
            holder.isSeen_.setVisibility(View.GONE);
        } else {
            holder.isSeen_.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public ImageView profile_image, isSeen_;
        public RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
            relativeLayout = itemView.findViewById(R.id.btn_userpasien);
            isSeen_ = itemView.findViewById(R.id.is_seen);
        }
    }
}
