/*
 * Queries the media store once in onCreate, builds a three-column grid and an OK button in code,
 * and keeps the picks in selected. Taps go through onPick, which follows the multi-mode flag and
 * select limit of the shared ImageLoaderProvider, and finishWithResult sends selected back.
 * Thumbnails are drawn only if a loader has been set on the provider.
 */
package com.jalnelix.imagechooser.imageChooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.imagechooser.imageChooser.ImageLoaderProvider;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择: the device's images in a grid, newest first. A tap picks an image (single mode returns at
 * once); OK returns the picks as result 1004 (or the caller's "result_code") with "extra_result_items".
 */
public class ImageGridActivity extends Activity {
    private final List<ImageItem> images = new ArrayList<>();
    /**
     * An ArrayList rather than a List, so it can go into the result Intent as a Serializable
     * extra.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImageLoaderProvider provider;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = ImageLoaderProvider.getInstance();
        loadImages();
        // Each cell is a third of the screen width: 1080 px gives 360 px squares.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only if it is an ImageView.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(4, 4, 4, 4);
                // Picked cells get a blue background that shows through the 4 px padding as a
                // frame; contains matches by path through ImageItem.equals.
                view.setBackgroundColor(selected.contains(images.get(position)) ? Color.rgb(0x1e, 0x88, 0xe5) : Color.TRANSPARENT);
                // With no loader set, the cells stay blank.
                if (provider.getImageLoader() != null) {
                    provider.getImageLoader().displayImage(ImageGridActivity.this, images.get(position).path, view, size, size);
                }
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onPick(images.get(position)));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithResult());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with zero height lets the grid take all the space the button leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadImages() {
        // Only the file path column is read, newest DATE_ADDED first; a null cursor leaves the
        // grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.path = cursor.getString(0);
            images.add(item);
        }
        cursor.close();
    }

    void onPick(ImageItem item) {
        // Single mode replaces any earlier pick and returns at once.
        if (!provider.isMultiMode()) {
            selected.clear();
            selected.add(item);
            finishWithResult();
        } else if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() < provider.getSelectLimit()) {
            selected.add(item);
        }
        // Redraws so the highlight follows the new selection.
        adapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        // The result code is 1004 unless the caller gave a result_code extra; OK with no picks
        // returns an empty list.
        setResult(getIntent().getIntExtra("result_code", 1004), new Intent().putExtra("extra_result_items", selected));
        finish();
    }
}
