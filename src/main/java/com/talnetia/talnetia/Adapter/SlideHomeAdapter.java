/*
 * Supplies home-screen slider pages from a list of Slider items. instantiateItem inflates
 * slide_home, sets its image from a bundled drawable or loads it by Glide, adds it to the
 * container and returns the view itself as the page key. isViewFromObject and destroyItem cast
 * that key to RelativeLayout, so slide_home's root must be a RelativeLayout.
 */
package com.talnetia.talnetia.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnetia.talnetia.Model.Slider;
import com.talnetia.talnetia.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class SlideHomeAdapter  extends PagerAdapter {

    Context context;
    List<Slider> mSlider;
    LayoutInflater inflater;

    public SlideHomeAdapter(Context context, List<Slider> mSlider) {
        this.context = context;
        this.mSlider = mSlider;
    }

    @Override
    public int getCount() {
        return mSlider.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key is the inflated view, so identity comparison is enough; the cast throws
        // ClassCastException if the root is another type.
        return view== (RelativeLayout)o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The inflater is fetched again on every call and kept in the field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.slide_home, container,false);
        ImageView imgslide = view.findViewById(R.id.slideimg);

        // "std" marks the built-in default slide
        if(mSlider.get(position).image.equals("std")){
            imgslide.setImageResource(R.drawable.slide_awal);
        }else{
            Glide.with(context).load(mSlider.get(position).image).into(imgslide);
        }

        // PagerAdapter expects instantiateItem to attach the page itself, which is why
        // attachToRoot was false in the inflate above.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((RelativeLayout)object);
    }


}
