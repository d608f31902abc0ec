/*
 * Shows one card per category with its name and icon from mData. A tap opens PostFloToday for the
 * category named exactly "Flo. Today", and LookCategoryActivity for every other one. Both screens
 * receive the category's id and name, and the move is marked as in-app before leaving.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityInformasiUmum.LookCategoryActivity;
import com.talnetia.talnetia.ActivityInformasiUmum.PostFloToday;
import com.talnetia.talnetia.Model.Category;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A card per category with its icon and name; a tap opens the category's posts, or the "Flo. Today"
 * list for the category of that name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    public Context mContext ;
    /**
     * The list is kept as given; the adapter does not copy it, so changes to it show after a
     * notify.
     */
    public List<Category> mData ;

    public CategoryAdapter(Context mContext, List<Category> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.txt_nama.setText(mData.get(position).nama);
        Glide.with(mContext).load(mData.get(position).icon).into(holder.img_icon);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The comparison is exact and case-sensitive; a name differing in spacing or dots
                // opens LookCategoryActivity.
                if ("Flo. Today".equals(mData.get(position).nama)){
                    intent = new Intent(mContext, PostFloToday.class);
                }else {
                    intent = new Intent(mContext, LookCategoryActivity.class);
                }
                // Both targets get the same two extras, so either screen can load by id and show
                // the name as title.
                intent.putExtra("id",mData.get(position).id);
                intent.putExtra("nama",mData.get(position).nama);
                // Set before starting the screen, so the screen underneath skips the security lock
                // when it resumes.
                Global.ItIsBackPressed=true;
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_nama;
        ImageView img_icon;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_nama = itemView.findViewById(R.id.txt_nama_category);
            img_icon = itemView.findViewById(R.id.img_category);
            cardView = itemView.findViewById(R.id.cardview_id);
        }
    }
}
