/*
 * Builds the chat list: one row per other user this user has exchanged entries with in
 * Global.chatsUsers, paired with the last pesan for that user. onCreateView sets up the
 * RecyclerView and the two lists, then getIsSeen copies seen flags onto the cached user objects,
 * and read_UserChat fills the paired lists and sets a fresh adapter. read_UserChat also attaches a
 * Firebase listener on Chats/<own id> that repeats the rebuild, and each registration replaces the
 * previous one. onResume repeats both steps and onPause detaches the listener, and onCreateView
 * must run before either, since it creates mUsers and recyclerView.
 */
package com.talnetia.talnetia.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnetia.talnetia.Adapter.ChatUserAdapter;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.Others;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment {

    private RecyclerView recyclerView;

    private ChatUserAdapter adapter;

    private ArrayList<PrimeInfoUser> mUsers;
    private List<String> mChat;

    /**
     * Kept so onPause and later read_UserChat calls can detach the registered listener; both stay
     * null until read_UserChat first runs.
     */
    private DatabaseReference referenceChats;
    private ValueEventListener listenerChats;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // getIsSeen runs first so the user objects that read_UserChat places in mUsers already
        // carry the current isSeenUser flags.
        getIsSeen();
        read_UserChat();
        super.onResume();
    }

    @Override
    public void onPause() {
        // onResume adds the listener again through read_UserChat.
        referenceChats.removeEventListener(listenerChats);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        getIsSeen();

        // The lists must exist before read_UserChat, which clears and fills them and hands them to
        // the adapter.
        mUsers = new ArrayList<>();
        mChat = new ArrayList<>();

        read_UserChat();
        return view;
    }

    /**
     * Rebuilds two parallel lists in which mUsers.get(i) belongs with mChat.get(i), so both must
     * always be changed together. It also registers a listener that repeats the same rebuild, in
     * place of the one an earlier call registered.
     */
    public void read_UserChat() {
        mUsers.clear();
        mChat.clear();

        // Keep only the latest message per conversation partner, in order of last activity
        Map<String, String> mapChat = new LinkedHashMap<>();
        for (int i = 0; i < Global.chatsUsers.size(); i++) {
            String pesan = Global.chatsUsers.get(i).pesan;
            String id_penerima = Global.chatsUsers.get(i).id_penerima;
            String id_pengirim = Global.chatsUsers.get(i).id_pengirim;
            // The key is the other side of the entry: id_pengirim when this user is id_penerima,
            // otherwise id_penerima. Remove-then-put moves an existing key to the end of the
            // LinkedHashMap, since put alone keeps its old position. For example, entries A→me
            // "hi", me→B "yo", A→me "ok" give the order B, A, with A holding "ok".
            if (id_penerima.equals(Global.primeInfoUser.id)) {
                if (mapChat.containsKey(id_pengirim)) {
                    mapChat.remove(id_pengirim);
                }
                mapChat.put(id_pengirim, pesan);
            } else {
                if (mapChat.containsKey(id_penerima)) {
                    mapChat.remove(id_penerima);
                }
                mapChat.put(id_penerima, pesan);
            }
        }
        for (Map.Entry<String, String> entryChat : mapChat.entrySet()) {
            String id_user = entryChat.getKey();
            String pesan = entryChat.getValue();
            boolean isFound = false;
            int index = 0;
            // listOfPasien is searched before listOfUmum, so an id in both resolves to the
            // listOfPasien entry; an id in neither is dropped from both lists, which keeps them
            // aligned.
            for (int i = 0; !isFound && i < Global.listOfPasien.infoUserArrayList.size(); i++) {
                if (Global.listOfPasien.infoUserArrayList.get(i).id.equals(id_user)) {
                    isFound = true;
                    index = i;
                }
            }
            if (isFound) {
                mChat.add(pesan);
                mUsers.add(Global.listOfPasien.infoUserArrayList.get(index));
            }
            if (!isFound) {
                for (int i = 0; !isFound && i < Global.listOfUmum.infoUserArrayList.size(); i++) {
                    if (Global.listOfUmum.infoUserArrayList.get(i).id.equals(id_user)) {
                        isFound = true;
                        index = i;
                    }
                }
                if (isFound) {
                    mChat.add(pesan);
                    mUsers.add(Global.listOfUmum.infoUserArrayList.get(index));
                }
            }
        }

        // Both lists are reversed together so index pairs still match; in the example above A now
        // comes first, then B.
        Collections.reverse(mUsers);
        Collections.reverse(mChat);
        // Each rebuild swaps in a new adapter over the same two list objects.
        adapter = new ChatUserAdapter(getContext(), mUsers, mChat);
        recyclerView.setAdapter(adapter);

        // Removing the earlier listener first means repeated calls, as from onResume, replace the
        // registration instead of stacking them.
        if (listenerChats != null) {
            referenceChats.removeEventListener(listenerChats);
        }
        // The listener watches the Chats node under the id from Global.primeInfoUser.
        referenceChats = FirebaseDatabase.getInstance().getReference("Chats").child(Global.primeInfoUser.id);
        // Firebase calls onDataChange once with the current data right after registration, and
        // again on each change below this node.
        listenerChats = referenceChats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The snapshot is not read; the body repeats the rebuild above over the Global
                // lists as they are when the callback runs.
                mUsers.clear();
                mChat.clear();

                Map<String, String> mapChat = new LinkedHashMap<>();
                for (int i = 0; i < Global.chatsUsers.size(); i++) {
                    String pesan = Global.chatsUsers.get(i).pesan;
                    String id_penerima = Global.chatsUsers.get(i).id_penerima;
                    String id_pengirim = Global.chatsUsers.get(i).id_pengirim;
                    if (id_penerima.equals(Global.primeInfoUser.id)) {
                        if (mapChat.containsKey(id_pengirim)) {
                            mapChat.remove(id_pengirim);
                        }
                        mapChat.put(id_pengirim, pesan);
                    } else {
                        if (mapChat.containsKey(id_penerima)) {
                            mapChat.remove(id_penerima);
                        }
                        mapChat.put(id_penerima, pesan);
                    }
                }
                for (Map.Entry<String, String> entryChat : mapChat.entrySet()) {
                    String id_user = entryChat.getKey();
                    String pesan = entryChat.getValue();
                    boolean isFound = false;
                    int index = 0;
                    for (int i = 0; !isFound && i < Global.listOfPasien.infoUserArrayList.size(); i++) {
                        if (Global.listOfPasien.infoUserArrayList.get(i).id.equals(id_user)) {
                            isFound = true;
                            index = i;
                        }
                    }
                    if (isFound) {
                        mChat.add(pesan);
                        mUsers.add(Global.listOfPasien.infoUserArrayList.get(index));
                    }
                    if (!isFound) {
                         for (int i = 0; !isFound && i < Global.listOfUmum.infoUserArrayList.size(); i++) {
                            if (Global.listOfUmum.infoUserArrayList.get(i).id.equals(id_user)) {
                                isFound = true;
                                index = i;
                            }
                        }
                        if (isFound) {
                            mChat.add(pesan);
                            mUsers.add(Global.listOfUmum.infoUserArrayList.get(index));
                        }
                    }
                }

                Collections.reverse(mUsers);
                Collections.reverse(mChat);
                adapter = new ChatUserAdapter(getContext(), mUsers, mChat);
                recyclerView.setAdapter(adapter);
            }

            // Cancellation is ignored, and the list keeps what it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Copies each isSeen flag from Global.listIsSeenUsers onto the matching cached user, looking
     * in listOfUmum first and then listOfPasien; an index of -1 means not found, and ids found in
     * neither list are skipped.
     */
    public void getIsSeen() {
        for (int i = 0; i < Global.listIsSeenUsers.size(); i++) {
            int index = Others.indexFromIdUmum(Global.listIsSeenUsers.get(i).getId());
            if (index != -1) {
                Global.listOfUmum.infoUserArrayList.get(index).isSeenUser = Global.listIsSeenUsers.get(i).isSeen();
            } else if ((index = Others.indexFromIdPasien(Global.listIsSeenUsers.get(i).getId())) != -1) {
                Global.listOfPasien.infoUserArrayList.get(index).isSeenUser = Global.listIsSeenUsers.get(i).isSeen();
            }
        }
    }
}
