/*
 * Shows full posts with name, HTML description and optional image. The description is parsed with
 * Html.fromHtml and set on two views. txt_desc is a ReadMoreTextView that trims to four lines with
 * its own expand and collapse labels. txt_desc2 with txt_readmore is a manual toggle between four
 * lines and no limit. The list size is the row count.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.R;
import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.bumptech.glide.Glide;

import java.util.List;

public class PostFloTodayAdapter extends RecyclerView.Adapter<PostFloTodayAdapter.MyViewHolder> {

    public Context mContext ;
    public List<Post> mPost ;

    public PostFloTodayAdapter(Context mContext, List<Post> mPost) {
        this.mContext = mContext;
        this.mPost = mPost;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.postflotoday_item, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {

        myViewHolder.txt_nama.setText(mPost.get(position).nama);

        // The same HTML text feeds both description views below.
        String desc = mPost.get(position).deskripsi;
        myViewHolder.txt_desc.setText(Html.fromHtml(desc));
        // The library view collapses to 4 lines; the two labels are what it appends in the
        // collapsed and expanded states.
        myViewHolder.txt_desc.setTrimLines(4);
        myViewHolder.txt_desc.setTrimCollapsedText("  (Baca selengkapnya)");
        myViewHolder.txt_desc.setTrimExpandedText("  (Lebih sedikit)");

        // A recycled row may have been expanded for another post, so each bind starts collapsed;
        // the toggle below changes it.
        myViewHolder.txt_desc2.setText(Html.fromHtml(desc));
        myViewHolder.txt_desc2.setMaxLines(4);
        myViewHolder.txt_readmore.setText("... (Baca selengkapnya)");

        myViewHolder.txt_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read back from the label text, so the strings set on bind
                // and in both branches must match the one compared below exactly, or the toggle
                // stops switching.
                String txt_read = myViewHolder.txt_readmore.getText().toString();

                // toggle between collapsed and expanded description
                if(txt_read.equals("... (Baca selengkapnya)")){
                    myViewHolder.txt_readmore.setText("(Lebih sedikit)");
                    // Integer.MAX_VALUE removes the line limit, showing the whole description.
                    myViewHolder.txt_desc2.setMaxLines(Integer.MAX_VALUE);
                }else{
                    myViewHolder.txt_readmore.setText("... (Baca selengkapnya)");
                    myViewHolder.txt_desc2.setMaxLines(4);
                }

            }
        });

        // For "default" no image is loaded here and the recycled row's image is cleared; photo must
        // not be null.
        if(!mPost.get(position).photo.equals("default")) {
            Glide.with(mContext).load(mPost.get(position).photo).into(myViewHolder.img_post);
        }else{
            Glide.clear(myViewHolder.img_post);
        }

    }

    @Override
    public int getItemCount() {
        return mPost.size();
    }

    /**
     * Static holder that caches the name, both description views, the toggle label and the image
     * for each inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_nama, txt_desc2, txt_readmore;
        ReadMoreTextView txt_desc;
        ImageView img_post;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_nama = itemView.findViewById(R.id.txt_nama_pos);
            txt_desc = itemView.findViewById(R.id.txt_desc_pos);
            img_post = itemView.findViewById(R.id.img_post);
            txt_desc2 = itemView.findViewById(R.id.txt_desc2_pos);
            txt_readmore = itemView.findViewById(R.id.txt_readmore);

        }
    }
}
