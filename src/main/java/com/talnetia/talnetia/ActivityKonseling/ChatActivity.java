/*
 * Shows one counselling conversation between the signed-in user and one counterpart, and lets the
 * user send messages to it. onCreate reads the counterpart id from the launching intent. BacaPesan
 * filters the shared Global.chatsUsers cache into listChat and keeps a Firebase listener on the
 * user's Chats node, and SetPesan turns listChat into mChat with date header rows for the
 * RecyclerView adapter. KirimPesan writes each new message under both participants' Chats nodes
 * and clears the receiver's IsSeen flag. The lifecycle methods share Global flags with the sibling
 * screens to decide when to show KeamananActivity, finish, or restart the app.
 */
package com.talnetia.talnetia.ActivityKonseling;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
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

public class ChatActivity extends AppCompatActivity {
    ChatAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rows handed to the adapter: listChat's messages with a header row before each new date key;
     * SetPesan replaces this list on every run.
     */
    List<Chat> mChat;
    TextView text_send;
    /**
     * Messages of this conversation only, kept in Global.chatsUsers order; filled by BacaPesan and
     * read by SetPesan.
     */
    List<Chat> listChat;
    /**
     * typeIntent names which intent extra holds the counterpart id; at most one of the two id
     * fields is set and the other stays null.
     */
    String typeIntent,idApotekerIntent,idPasienUmumIntent;
    DatabaseReference referenceChat;
    /**
     * Kept so onDestroy can detach the listener that BacaPesan registered on referenceChat.
     */
    ValueEventListener listenerChat;
    @Override
    protected void onRestart() {
        // If a user is signed in but Global.primeInfoUser has an empty id when the screen comes
        // back, the whole task is cleared and the app restarts at SplashScreenActivity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            if (Global.primeInfoUser.id.equals("")){
                Intent intent = new Intent(getApplicationContext(),SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the info item both finish this screen; the info item also sets Global.DI_ToHome,
        // which makes each of these screens finish itself in onResume. ItIsBackPressed is set only
        // when signed in, so the next resumed screen clears the lock instead of opening
        // KeamananActivity.
        switch (item.getItemId()){
            case android.R.id.home:
                if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome = true;
                if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // VoidIO.VoidLoadAll runs before any Global flag is read. The branches run in order: a
        // signed-in user with an empty id restarts at HomeActivity on a cleared task; DI_ToHome
        // finishes this screen; otherwise, when signed in, a lock set by onStop opens
        // KeamananActivity unless ItIsBackPressed marks in-app navigation, in which case both
        // flags are cleared.
        VoidIO.VoidLoadAll(getApplicationContext());
        if (FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals("")){
            Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        } else if (Global.DI_ToHome){
            Global.ItIsBackPressed = true;
            finish();
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null){
            if (Global.LockKeamanan && !Global.ItIsBackPressed){
                Global.ItIsBackPressed = false;
                Intent intent = new Intent(getApplicationContext(),KeamananActivity.class);
                startActivity(intent);
            }else{
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground while signed in arms the lock that onResume checks.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.LockKeamanan = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Chats listener so it no longer calls SetPesan after the screen is gone.
        referenceChat.removeEventListener(listenerChat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Chat Konseling");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle intentGet = getIntent().getExtras();
        // The extra "type" ("apoteker" or "pasien_umum") picks which extra carries the counterpart
        // id; any other value leaves both id fields null.
        typeIntent = intentGet.getString("type","");
        if (typeIntent.equals("apoteker")){
            idApotekerIntent = getIntent().getExtras().getString("apoteker");
        }
        else if (typeIntent.equals("pasien_umum"))idPasienUmumIntent = getIntent().getExtras().getString("pasien_umum");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // stackFromEnd anchors the list at the bottom so the newest rows are visible first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        mChat = new ArrayList<>();
        // The counterpart is chosen by the user's own posisi: "apoteker" chats with
        // idPasienUmumIntent and any other posisi chats with idApotekerIntent. BacaPesan runs
        // before the adapter is created, so the adapter built next wraps the mChat that SetPesan
        // has already filled.
        if (Global.primeInfoUser.posisi.equals("apoteker")){
            BacaPesan(idPasienUmumIntent);
        }else{
            BacaPesan(idApotekerIntent);
        }
        adapter = new ChatAdapter(ChatActivity.this,mChat);
        recyclerView.setAdapter(adapter);

        LinearLayout btnSend = findViewById(R.id.btn_send);
        text_send = findViewById(R.id.text_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pesan = text_send.getText().toString();
                // Only the exact empty string is rejected; text made only of spaces is sent as it
                // is.
                if (!pesan.equals("")){
                    if (Global.primeInfoUser.posisi.equals("apoteker")){
                        KirimPesan(Global.primeInfoUser.id,idPasienUmumIntent,pesan);
                    }else{
                        KirimPesan(Global.primeInfoUser.id,idApotekerIntent,pesan);
                    }
                }else{
                    Toast.makeText(ChatActivity.this,"Kamu Tidak Bisa Mengirim Pesan Kosong",
                            Toast.LENGTH_SHORT).show();
                }
                // After every tap, sent or not, the input is cleared and the adapter is rebuilt
                // over the current mChat.
                text_send.setText("");
                adapter = new ChatAdapter(ChatActivity.this,mChat);
                recyclerView.setAdapter(adapter);
            }
        });
    }
    /**
     * Rebuilds mChat from listChat in order and adds a header row before the first message of each
     * new date key. The key is fields 2 to 4 of the colon-separated date: for "a:b:c:d:e" it is
     * "c:d:e", and the header text is c, WatchTime.namaBulan(d) and e joined by spaces. A date
     * with fewer than five fields throws ArrayIndexOutOfBoundsException. Headers are added only
     * when neighbouring rows differ, so out-of-order dates repeat a header. An empty listChat
     * leaves mChat empty and sets no adapter here.
     */
    public void SetPesan(){
        mChat = new ArrayList<>();
        String lastDate ="";
        for (int i = 0;i<listChat.size();i++){

            Chat chat = listChat.get(i);
            String[]sDate = chat.date.split(":");
            String nDate = sDate[2]+":"+sDate[3]+":"+sDate[4];

            // insert a date header entry whenever the day changes
            if (!lastDate.equals(nDate)){
                // The header row is a Chat with an empty sender, receiver and date, and its pesan
                // holds the date label.
                Chat chat2 = new Chat();
                chat2.id_pengirim = "";
                chat2.id_penerima = "";
                chat2.date = "";
                chat2.pesan = sDate[2]+" "+WatchTime.namaBulan(sDate[3])+" "+
                        sDate[4];
                mChat.add(chat2);
                lastDate = nDate;
            }
            mChat.add(chat);
            // A new adapter is set on each pass through the loop, and the last one covers the
            // whole list.
            adapter = new ChatAdapter(ChatActivity.this,mChat);
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * Collects every message in Global.chatsUsers between the current user and lawanPesan, in
     * either direction. It then marks the conversation seen, and re-filters and marks it seen again
     * whenever Chats/<own id> changes while the screen lives.
     */
    public void BacaPesan(final String lawanPesan){
        listChat = new ArrayList<>();



        // A message belongs to this chat when it goes from lawanPesan to the user or from the user
        // to lawanPesan; messages between any other pair are skipped.
        for (int i =0;i< Global.chatsUsers.size();i++){
            String receiver = Global.chatsUsers.get(i).id_penerima;
            String sender = Global.chatsUsers.get(i).id_pengirim;
            if (receiver.equals(Global.primeInfoUser.id) && sender.equals(lawanPesan)){
                listChat.add(Global.chatsUsers.get(i));
            }else if(sender.equals(Global.primeInfoUser.id) && receiver.equals(lawanPesan)){
                listChat.add(Global.chatsUsers.get(i));
            }
        }
        SetPesan();
        // IsSeen/<own id>/<counterpart> = true records that this user has read the counterpart's
        // messages, here and on every change below. KirimPesan sets the mirrored flag to false.
        DatabaseReference referenceIsSeen = FirebaseDatabase.getInstance().getReference().child("IsSeen").child(Global.primeInfoUser.id).child(lawanPesan);
        referenceIsSeen.setValue(true);

        // Watches Chats/<own id>, where KirimPesan writes every message this user sends or
        // receives. The snapshot itself is not read: each change filters Global.chatsUsers again
        // in the same way, then redraws the list and marks the chat seen again.
        referenceChat = FirebaseDatabase.getInstance().getReference("Chats").child(Global.primeInfoUser.id);
        listenerChat = referenceChat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // listChat is cleared, not replaced, so the loop below refills the same list that
                // SetPesan reads.
                listChat.clear();
                for (int i =0;i< Global.chatsUsers.size();i++){
                    String receiver = Global.chatsUsers.get(i).id_penerima;
                    String sender = Global.chatsUsers.get(i).id_pengirim;
                    if (receiver.equals(Global.primeInfoUser.id) && sender.equals(lawanPesan)){
                        listChat.add(Global.chatsUsers.get(i));
                    }else if(sender.equals(Global.primeInfoUser.id) && receiver.equals(lawanPesan)){
                        listChat.add(Global.chatsUsers.get(i));
                    }
                }
                SetPesan();
                referenceIsSeen.setValue(true);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Builds one message map and pushes it under both Chats/<sender> and Chats/<receiver>, so each
     * side holds its own copy under a new push key. The date is WatchTime.alarmViewMinute() and
     * WatchTime.DateMonthYear() joined by ":", which is the string SetPesan later splits. Setting
     * IsSeen/<receiver>/<sender> to false marks the message unread until the receiver's BacaPesan
     * sets it back to true. None of the three writes is awaited or checked.
     */
    public void KirimPesan(String pengirim, String penerima, String pesan){
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("id_pengirim",pengirim);
        hashMap.put("id_penerima",penerima);
        hashMap.put("pesan",pesan);
        hashMap.put("date",WatchTime.alarmViewMinute()+":"+WatchTime.DateMonthYear());

        reference.child("Chats").child(pengirim).push().setValue(hashMap);
        reference.child("Chats").child(penerima).push().setValue(hashMap);
        DatabaseReference referenceIsSeen = FirebaseDatabase.getInstance().getReference("IsSeen")
                .child(penerima).child(pengirim);
        referenceIsSeen.setValue(false);

    }
}
