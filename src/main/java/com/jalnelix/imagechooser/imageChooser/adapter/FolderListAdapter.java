/*
 * Shows image folders as list rows, each with a cover thumbnail, the folder name, an image count
 * and a check mark on the one selected row. The constructor sets up the image loader, thumbnail
 * size and inflater once, and getView reuses them for every row. The folder list and the selected
 * position are the only changing state, and setFolders and setSelectedPosition each trigger a
 * redraw.
 */
package com.jalnelix.imagechooser.imageChooser.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.imagechooser.R;
import com.jalnelix.imagechooser.imageChooser.bean.ImageFolder;
import com.jalnelix.imagechooser.imageChooser.ImageLoaderProvider;
import com.jalnelix.imagechooser.imageChooser.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {
    private Activity activity;
    private List<ImageFolder> folders;
    private ImageLoaderProvider imageLoader;
    private int thumbSize;
    private LayoutInflater inflater;

    public FolderListAdapter(Activity act, List<ImageFolder> imageFolders) {
        this.activity = act;
        // A null or empty argument is replaced by a new empty list, so getCount and getView never
        // see null.
        if (imageFolders != null && imageFolders.size() > 0) {
            this.folders = imageFolders;
        } else {
            this.folders = new ArrayList<>();
        }
        imageLoader = ImageLoaderProvider.getInstance();
        // Computed once here, this square size is passed as both width and height for every cover
        // load.
        thumbSize = ScreenUtils.getThumbSize(this.activity);
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A non-empty list replaces the reference; null or empty input clears the list already held
     * instead. The selected position is not reset either way.
     */
    public void setFolders(List<ImageFolder> imageFolders) {
        if (imageFolders != null && imageFolders.size() > 0) {
            this.folders = imageFolders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so the same id can point to a different folder after
        // setFolders.
        return position;
    }

    public ImageFolder getFolder(int i) {
        return folders.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // With no recycled row, a new one is inflated and its holder stores itself as the view's
        // tag. The else branch reads that tag back.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_folder_list_item, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageFolder folder = getFolder(i);
        holder.nameText.setText(folder.name);
        // The image count fills a format string resource. For example, a folder with 12 images
        // passes 12.
        holder.countText.setText(activity.getString(R.string.folder_image_count, folder.images.size()));
        try {
            imageLoader.getImageLoader().displayImage(activity, folder.cover.path, holder.thumbnail, thumbSize, thumbSize);
        } catch (Exception e) {
            // 忽略图片加载异常
        }

        // Both branches are needed because a recycled row may still show the mark from its earlier
        // position. INVISIBLE keeps the row's layout unchanged.
        if (selectedPosition == i) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView countText;
        ImageView checkMark;

        public ViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.iv_cover);
            nameText = (TextView) view.findViewById(R.id.tv_folder_name);
            countText = (TextView) view.findViewById(R.id.tv_image_count);
            checkMark = (ImageView) view.findViewById(R.id.iv_folder_check);
            view.setTag(this);
        }
    }

    /**
     * Starts at 0, so the first folder is marked until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int position) {
        // Returns early so that re-selecting the same row causes no redraw.
        if (selectedPosition == position) return;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
