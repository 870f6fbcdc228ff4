/*
 * Pages through a list of images with one ImageView per page. Each page is created on demand and
 * loaded through the shared preview image loader.
 */
package com.jalnelix.imagechooser.imageChooser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ImageLoaderProvider;

import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<ImageItem> items = new ArrayList<>();
    private ImageLoaderProvider imageLoader;

    public PreviewPagerAdapter(Activity activity, ArrayList<ImageItem> items) {
        this.activity = activity;
        this.items = items;
        imageLoader = ImageLoaderProvider.getInstance();
    }

    public interface PreviewListener {
    }

    public PreviewListener listener;

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView image = new ImageView(container.getContext());
        String path = "file://" + items.get(position).path;
        imageLoader.getPreviewImageLoader().displayImage(activity, path, image, -1, -1);
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity and destroyItem removes the object directly.
        container.addView(image);
        return image;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager destroy and rebuild all pages on
        // notifyDataSetChanged, instead of keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
