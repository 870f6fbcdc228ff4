/*
 * Pager adapter for preview pages built from a list of items. addAll appends items and refresh
 * tells the pager. instantiateItem builds or reuses one zoomable image view per position, loading
 * the edited file when there is one and the content uri otherwise. Pages stay in a cache keyed by
 * position until destroyItem drops them. Each time the pager picks its current page, the listener
 * receives that page's view.
 */
package com.qualator.lib.piston.internal.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.piston.internal.entity.Item;
import com.qualator.lib.piston.internal.ui.widget.elastic.ElasticImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One ElasticImageView a page; instantiateItem hands back the page already made for a position.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position, ElasticImageView primaryItem);
    }

    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * Keyed by position, not by item, so the cache is tied to the order of items.
     */
    private final SparseArray<ElasticImageView> pages = new SparseArray<>();
    private final OnPrimaryItemSetListener listener;

    /**
     * The fragment manager is not kept; only the listener is.
     */
    public PreviewPagerAdapter(FragmentManager manager, OnPrimaryItemSetListener listener) {
        this.listener = listener;
    }

    public Item getMediaItem(int position) {
        return items.get(position);
    }

    public void addAll(List<Item> list) {
        items.addAll(list);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page is reused without reloading its image, so a changed edited path shows only
        // after the page is destroyed and made again.
        ElasticImageView page = pages.get(position);
        if (page == null) {
            page = new ElasticImageView(container.getContext());
            Item item = items.get(position);
            if (item.editedFilePath != null) {
                ImageHunter.with(container.getContext()).load(new File(item.editedFilePath)).into(page);
            } else {
                ImageHunter.with(container.getContext()).load(item.uri).into(page);
            }
            pages.put(position, page);
        }
        // Adds the view only when it has no parent yet, since adding a view that already has a
        // parent throws.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the cache entry means the next instantiateItem for this position builds and
        // loads a fresh view.
        pages.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (listener != null) {
            // The cast holds because instantiateItem only returns ElasticImageView objects.
            listener.onPrimaryItemSet(position, (ElasticImageView) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches instantiateItem returning the view itself as the page key.
        return view == object;
    }
}
