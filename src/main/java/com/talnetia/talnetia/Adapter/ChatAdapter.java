/*
 * Renders a chat list in three row kinds. getItemViewType classifies each Chat by sender,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the text and, except
 * on day headers, the time. The own side is found by comparing with Global.primeInfoUser.id at
 * bind time.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetia.talnetia.Model.Chat;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;

import java.util.List;

/**
 * Shows a conversation: the day headers the chat screens insert (empty ids, the label in pesan),
 * the own messages on the right and the other's on the left, each with its HH:mm.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;
    public static final int MSG_TYPE_DATE = 2;

    private Context mContext;
    private List<Chat> mChat;

    public ChatAdapter(Context mContext, List<Chat> mChat) {
        this.mContext = mContext;
        this.mChat = mChat;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        // The type always comes from getItemViewType, so the layout matches the same test used
        // when binding.
        if (viewType == MSG_TYPE_DATE) {
            layout = R.layout.chat_item_date;
        } else if (viewType == MSG_TYPE_RIGHT) {
            layout = R.layout.chat_item_right;
        } else {
            layout = R.layout.chat_item_left;
        }
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new ChatAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Chat chat = mChat.get(position);

        // For a day header, pesan holds the day label and is the only text set.
        holder.show_message.setText(chat.pesan);

        // date is "HH:mm:<day>:<month>:<year>"; a header has no date and no time
        if (getItemViewType(position) != MSG_TYPE_DATE) {
            // Example: "09:07:<day>:<month>:<year>" splits to "09" and "07" and shows "09:07". The
            // string must have at least two parts.
            String[] split_time = chat.date.split(":");
            holder.txt_time.setText(split_time[0] + ":" + split_time[1]);
        }
    }

    @Override
    public int getItemCount() {
        return mChat.size();
    }

    @Override
    public int getItemViewType(int position) {
        Chat chat = mChat.get(position);
        // The empty sender check comes first; header rows would otherwise fall to the left side.
        if (chat.id_pengirim.equals("")) {
            return MSG_TYPE_DATE;
        } else if (chat.id_pengirim.equals(Global.primeInfoUser.id)) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView show_message, txt_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            show_message = itemView.findViewById(R.id.show_message);
            txt_time = itemView.findViewById(R.id.txt_time);
        }
    }
}
