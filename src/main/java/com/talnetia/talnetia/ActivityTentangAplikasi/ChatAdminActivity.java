/*
 * Runs the signed-in user's chat with the admin. readMessage first shows the conversation cached
 * in Global.chatsAdminFile, then listens on ChatsAdmin/<user id> in the Realtime Database. Each
 * snapshot replaces Global.chatsAdmin and listChats, is shown through setMessages and is written
 * back to the cache by saveChatsAdmin. sendMessage only writes to the database, so a sent message
 * reaches the screen through that listener. onStop, onBackPressed and onResume share the Global
 * lock flags that decide when KeamananActivity is shown.
 */
package com.talnetia.talnetia.ActivityTentangAplikasi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Adapter.ChatAdapter;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.Model.Chat;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAdminActivity extends AppCompatActivity {

    ChatAdapter adapter;

    /**
     * The list handed to ChatAdapter: the messages in listChats plus a header entry before each
     * new day; setMessages replaces it with a new list on every call.
     */
    List<Chat> mChat;

    RecyclerView recyclerView;

    /**
     * Raw messages in database order, kept in step with Global.chatsAdmin.
     */
    List<Chat> listChats;

    TextView text_send;

    DatabaseReference referenceChatsAdmin;

    ValueEventListener listenerChatsAdmin;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome = true;
                if(FirebaseAuth.getInstance().getCurrentUser() != null)
                {
                    Global.ItIsBackPressed = true;
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            if(Global.primeInfoUser.id.equals(""))
            {
                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        VoidIO.VoidLoadAll(getApplicationContext());
        if(FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals(""))
        {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        }
        else if(Global.DI_ToHome)
        {
            Global.ItIsBackPressed = true;
            finish();
        }
        else if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (!Global.LockKeamanan || Global.ItIsBackPressed) {
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            } else {
                Global.ItIsBackPressed = false;
                //Pergi ke Keamanan
                Intent intent = new Intent(getApplicationContext(), KeamananActivity.class);
                startActivity(intent);
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.ItIsBackPressed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Global.LockKeamanan = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in readMessage; a Firebase value listener stays attached
        // until it is removed, so without this line it would keep calling setMessages after the
        // screen is gone.
        referenceChatsAdmin.removeEventListener(listenerChatsAdmin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_admin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Chat Admin");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end anchors the list at the bottom, so the newest messages are in
        // view.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Both lists must exist, and recyclerView must already be bound, before readMessage runs,
        // because it clears listChats and sets adapters on recyclerView.
        mChat = new ArrayList<>();
        listChats = new ArrayList<>();

        readMessage();

        // If the cache was empty, setMessages set no adapter, so this line provides one; otherwise
        // it replaces the one setMessages set, using the same list.
        adapter = new ChatAdapter(ChatAdminActivity.this, mChat);
        recyclerView.setAdapter(adapter);

        LinearLayout btnSend = findViewById(R.id.btn_send);
        text_send = findViewById(R.id.text_send);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = text_send.getText().toString();
                // An empty string shows a toast instead of sending, while text of only spaces is
                // still sent; the field is cleared in both cases.
                if(!msg.equals(""))
                {
                    sendMessage(Global.primeInfoUser.id, msg);
                }
                else {
                    Toast.makeText(ChatAdminActivity.this, "Kamu Tidak Bisa Mengirim Pesan Kosong", Toast.LENGTH_SHORT).show();
                }
                text_send.setText("");

                // Rebinds the current mChat; the new message itself arrives through the listener
                // in readMessage.
                adapter = new ChatAdapter(ChatAdminActivity.this, mChat);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    public void readMessage()
    {
        // Starts from the copy on disk, so cached messages show before the listener is attached.
        listChats.clear();

        VoidIO.SetGlobalChatsAdmin(VoidIO.VoidLoad(Global.chatsAdminFile, getApplicationContext()));
        for(int i = 0; i < Global.chatsAdmin.size(); i++)
        {
            listChats.add(Global.chatsAdmin.get(i));
        }
        setMessages();

        // The listener covers the whole per-user node, so every change delivers the full
        // conversation; that is why the handler clears both lists and rebuilds them.
        referenceChatsAdmin = FirebaseDatabase.getInstance().getReference("ChatsAdmin").child(Global.primeInfoUser.id);
        listenerChatsAdmin = referenceChatsAdmin.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                listChats.clear();
                Global.chatsAdmin.clear();
                for(DataSnapshot dataSnapshot : snapshot.getChildren())
                {
                    Chat chat = new Chat();
                    // A missing field is read as null, and a null date makes setMessages throw
                    // when it splits it.
                    String receiver = dataSnapshot.child("id_penerima").getValue(String.class);
                    String sender = dataSnapshot.child("id_pengirim").getValue(String.class);
                    String message = dataSnapshot.child("pesan").getValue(String.class);
                    String date = dataSnapshot.child("date").getValue(String.class);
                    chat.id_pengirim = sender;
                    chat.id_penerima = receiver;
                    chat.pesan = message;
                    chat.date = date;
                    Global.chatsAdmin.add(chat);
                    listChats.add(chat);
                }
                setMessages();
                // Saved after rendering, so the next readMessage starts from the last snapshot
                // shown.
                saveChatsAdmin();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public void sendMessage(String sender, String message)
    {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id_pengirim", sender);
        hashMap.put("id_penerima", Global.ID_ADMIN);
        hashMap.put("pesan", message);
        // Joins WatchTime.alarmViewMinute() and WatchTime.DateMonthYear() with ':'; setMessages
        // needs at least five ':'-separated fields and reads fields 2 to 4 as the day.
        hashMap.put("date", WatchTime.alarmViewMinute() + ":" + WatchTime.DateMonthYear());

        // push() creates a child with a generated, time-ordered key, so the listener reads
        // messages back in the order they were sent.
        databaseReference.child("ChatsAdmin").child(sender).push().setValue(hashMap);

        // A separate write that sets IsSeensAdmin/<sender> to false on every send, regardless of
        // whether the push succeeds.
        FirebaseDatabase.getInstance().getReference("IsSeensAdmin").child(sender).setValue(false);
    }

    public void setMessages()
    {
        mChat = new ArrayList<>();
        String date_message = "";
        for(int i = 0; i < listChats.size(); i++)
        {
            Chat chat = listChats.get(i);
            // Example: a date "a:b:c:d:e" gives the day key "c:d:e", and a header reading "c",
            // namaBulan("d"), "e" is added whenever that key differs from the previous message's
            // key. A date with fewer than five fields throws ArrayIndexOutOfBoundsException.
            String[] split_time = chat.date.split(":");
            String date = split_time[2] + ":" + split_time[3] + ":" + split_time[4];
            if(!date_message.equals(date))
            {
                //Masukan Judul Pada MChat
                Chat chat1 = new Chat();
                // The header is a Chat with empty ids and an empty date, whose text is the
                // formatted day.
                chat1.id_pengirim = "";
                chat1.id_penerima = "";
                chat1.date = "";
                chat1.pesan = split_time[2] + " " + WatchTime.namaBulan(split_time[3]) + " " + split_time[4];
                mChat.add(chat1);

                date_message = date;
            }
            mChat.add(chat);
            // A new adapter is set after each message, so the last one holds the whole list; if
            // listChats is empty, no adapter is set and the RecyclerView keeps its previous one.
            adapter = new ChatAdapter(ChatAdminActivity.this, mChat);
            recyclerView.setAdapter(adapter);
        }
    }

    public void saveChatsAdmin()
    {
        // Joins each chat's toString() with commas. An empty list passes an empty string to InBrackets.
        // The loader used in readMessage must accept whatever format this produces.
        String strChatsAdmin = "";
        for(int i = 0; i < Global.chatsAdmin.size(); i++)
        {
            if(i==0)
            {
                strChatsAdmin += Global.chatsAdmin.get(i).toString();
            }
            else {
                strChatsAdmin += "," + Global.chatsAdmin.get(i).toString();
            }
        }
        strChatsAdmin = JsonModify.InBrackets(strChatsAdmin);
        VoidIO.VoidSave(Global.chatsAdminFile, strChatsAdmin, getApplicationContext());
    }
}
