/*
 * Supplies ViewPager pages, one for each resource id in the list, each an inflated slide layout
 * whose image Glide loads. instantiateItem inflates a page, adds it to the container and returns
 * the view itself as the page key, so isViewFromObject compares by equality and destroyItem casts
 * the key back to View to remove it.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quanevel.JebKhata.R;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    private ArrayList<Integer> images;
    private Context context;
    private LayoutInflater inflater;

    public SliderAdapter(final ArrayList<Integer> IMAGES, Context context) {
        this.images = IMAGES;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.slide, view, false);

        ImageView imageView = imageLayout.findViewById(R.id.image);
        // Glide treats an Integer model as a resource id; DiskCacheStrategy.ALL keeps both the
        // source and the transformed image in the disk cache.
        Glide.with(context).load(images.get(position)).thumbnail(1.0f)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
