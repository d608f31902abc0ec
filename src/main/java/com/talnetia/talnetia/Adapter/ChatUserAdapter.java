/*
 * Fills a chat list where each row pairs a user from primeInfoUserArrayList with the message
 * string at the same index in mChat. onBindViewHolder sets the name, the message and the photo,
 * and shows the is_seen indicator when isSeenUser is false. Tapping a row opens ChatActivity for
 * that user's id. The two lists are stored as given and read by the same position, but the row
 * count comes only from the user list. mChat must therefore hold at least as many entries as the
 * user list, or binding throws IndexOutOfBoundsException.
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
import java.util.List;

public class ChatUserAdapter extends RecyclerView.Adapter<ChatUserAdapter.ViewHolder> {

    private Context mContext;

    private ArrayList<PrimeInfoUser> primeInfoUserArrayList;
    /**
     * Parallel to primeInfoUserArrayList: entry i is the text shown under user i.
     */
    private List<String> mChat;

    public ChatUserAdapter(Context mContext, ArrayList<PrimeInfoUser> primeInfoUserArrayList, List<String> mChat) {
        this.mContext = mContext;
        this.primeInfoUserArrayList = primeInfoUserArrayList;
        this.mChat = mChat;
    }

    @NonNull
    @Override
    public ChatUserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_user_item, parent, false);
        return new ChatUserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatUserAdapter.ViewHolder holder, int position) {

        // The same position indexes both lists, so the two lists must stay in matching order.
        final PrimeInfoUser dataUser = primeInfoUserArrayList.get(position);
        final String chat = mChat.get(position);

        holder.username.setText(dataUser.nama);
        holder.chat_user.setText(chat);

        // equals is called on photo, so photo must not be null. The literal "default" switches to
        // the shared Global.URL_default_photo, and any other value is loaded by Glide as given.
        if (dataUser.photo.equals("default")) {
            Glide.with(mContext).load(Global.URL_default_photo).into(holder.profile_image);
        } else {
            Glide.with(mContext).load(dataUser.photo).into(holder.profile_image);
        }

        // The listener is reattached on every bind, so a recycled holder captures the dataUser of
        // its current row rather than the row it was first made for.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The receiving activity gets the mode string under "type" and the user's id under
                // the key named by that mode.
                intent.putExtra("type", "pasien_umum");
                intent.putExtra("pasien_umum", dataUser.id);
                Global.ItIsBackPressed = true;
                mContext.startActivity(intent);
            }
        });

        // Both branches set visibility explicitly; setting only one would let a recycled row keep
        // the previous user's state.
        if (dataUser.isSeenUser) {
            holder.isSeen_.setVisibility(View.GONE);
        } else {
            holder.isSeen_.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Only the user list decides the count; extra entries in mChat are never shown.
        return primeInfoUserArrayList.size();
    }

    /**
     * Caches the row's child views once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView username, chat_user;
        public ImageView profile_image, isSeen_;
        public RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            chat_user = itemView.findViewById(R.id.chat);
            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
            relativeLayout = itemView.findViewById(R.id.btn_userpasien);
            isSeen_ = itemView.findViewById(R.id.is_seen);
        }

    }
}
