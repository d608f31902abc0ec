/*
 * Lists posts by name only and opens LookPostActivity when a row is tapped. The click handler
 * copies id, nama, deskripsi and photo of the tapped post into intent extras, so the detail screen
 * needs nothing else from this adapter. Context and list are public fields stored as given, and
 * the list size is the row count.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityInformasiUmum.LookPostActivity;
import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.StaticClass.Global;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {

    public Context mContext ;
    public List<Post> mPost ;

    public PostAdapter(Context mContext, List<Post> mPost) {
        this.mContext = mContext;
        this.mPost = mPost;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.post_item_2, parent,false);
        return new PostAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // Only the name is shown here; the other post fields are read only when the row is
            // tapped.
            holder.text_nama.setText(mPost.get(position).nama);
            // The post is looked up again at click time through the captured position, so the
            // extras come from whatever mPost holds at that index when the user taps.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LookPostActivity.class);
                    intent.putExtra("id",mPost.get(position).id);
                    intent.putExtra("nama_pos",mPost.get(position).nama);
                    intent.putExtra("desc_pos", mPost.get(position).deskripsi);
                    intent.putExtra("photo_pos",mPost.get(position).photo);
                    Global.ItIsBackPressed=true;
                    mContext.startActivity(intent);

                }
            });

    }

    @Override
    public int getItemCount() {
        return mPost.size();
    }

    /**
     * Static, so the holder keeps no reference to the adapter; it only caches the name text and
     * the clickable layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_nama;
        LinearLayout cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            text_nama = itemView.findViewById(R.id.txt_nama);
            cardView = itemView.findViewById(R.id.cardview_id);

        }
    }
}
