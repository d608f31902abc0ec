/*
 * Shows every entry of Global.listOfPasien in a vertical RecyclerView. onCreateView inflates the
 * layout, prepares mUsers and calls read_UserPasien, which fills it and attaches a new
 * PasienAdapter. The list is read once per view creation, and nothing here refreshes it later.
 */
package com.talnetia.talnetia.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnetia.talnetia.Adapter.PasienAdapter;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;

import java.util.ArrayList;
import java.util.List;

public class PasienFragment extends Fragment {

    private RecyclerView recyclerView;

    private PasienAdapter adapter;

    private List<PrimeInfoUser> mUsers;



    public PasienFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pasien, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mUsers = new ArrayList<>();

        read_UserPasien();
        return view;
    }

    /**
     * Copies the entries into a separate ArrayList, while the PrimeInfoUser objects themselves
     * stay shared with Global. It needs mUsers and recyclerView, so it can only run after
     * onCreateView.
     */
    public void read_UserPasien() {
        mUsers.clear();

        for (int i = 0; i < Global.listOfPasien.infoUserArrayList.size(); i++) {
            mUsers.add(Global.listOfPasien.infoUserArrayList.get(i));
        }

        adapter = new PasienAdapter(getContext(), mUsers);
        recyclerView.setAdapter(adapter);
    }
}
