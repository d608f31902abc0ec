package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talnetia.talnetia.Model.Category;
import com.talnetia.talnetia.Model.Chat;

import java.util.List;

// declaration only: written under its issue
public class ApotekerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApotekerAdapter(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
