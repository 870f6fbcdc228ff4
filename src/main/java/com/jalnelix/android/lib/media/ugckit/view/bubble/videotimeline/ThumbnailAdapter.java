/*
 * Feeds a horizontal RecyclerView with a strip of video thumbnails framed by two transparent
 * spacers, each half a thumbnail wide. Adapter positions are offset by one from the bitmap list:
 * position 0 and thumbnailCount + 1 are spacers, and position p shows thumbnails.get(p - 1). A
 * touch records where inside a thumbnail the finger went down. The click that follows stores the
 * selected adapter position and reports that thumbnail's list index and horizontal ratio to the
 * listener.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.ugckit.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private int selectedPosition;
    private OnThumbnailClickListener listener;
    private int thumbnailCount;
    private int thumbnailWidth;
    private List<Bitmap> thumbnails;

    /**
     * Spacer holders have no thumbnail view, so ivThumbnail stays null and no listeners are
     * attached to them.
     */
    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        WdImageView ivThumbnail;
        /**
         * Fraction of the thumbnail width at the last ACTION_DOWN, read later by the click
         * listener.
         */
        float downRatioX = 0.0f;

        public ThumbnailViewHolder(View view) {
            super(view);
            ivThumbnail = view.findViewById(R.id.iv_video_progress_thumbnail);
            if (ivThumbnail != null) {
                ivThumbnail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            // Example: a press at x = 30 on a thumbnail 120 pixels wide stores
                            // 0.25.
                            downRatioX = motionEvent.getX() / ivThumbnail.getMeasuredWidth();
                        }
                        // Returning false leaves the event unconsumed, so normal click handling
                        // still runs and fires the click listener below.
                        return false;
                    }
                });
                ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onThumbnailClick(getAdapterPosition(), downRatioX);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindThumbnail((ThumbnailViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createThumbnailViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleThumbnail((ThumbnailViewHolder) holder);
    }

    public ThumbnailViewHolder createThumbnailViewHolder(@NonNull ViewGroup parent, int viewType) {
        View childView;
        // View types come from getItemViewType: 1 and 2 are the leading and trailing spacers, and
        // 3 is an inflated thumbnail item.
        switch (viewType) {
            case 1:
            case 2:
                childView = new View(parent.getContext());
                childView.setLayoutParams(new ViewGroup.LayoutParams(thumbnailWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
                childView.setBackgroundColor(Color.TRANSPARENT);
                return new ThumbnailViewHolder(childView);
            case 3:
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdv_item_video_progress_thumbnail, null);
                return new ThumbnailViewHolder(childView);
            default:
                break;
        }
        return null;
    }

    public void bindThumbnail(ThumbnailViewHolder holder, int position) {
        // Spacer positions have no bitmap. With thumbnailCount 5 there are 7 items, positions 0
        // and 6 are skipped, and position 3 shows thumbnails.get(2).
        if (position == 0 || position == thumbnailCount + 1) {
            return;
        }
        Bitmap thumbnail = thumbnails.get(position - 1);
        holder.ivThumbnail.setImageBitmap(thumbnail);
    }


    private void onThumbnailClick(int position, float downRatioX) {
        if (position == 0 || position == thumbnailCount + 1) {
            return;
        }
        selectedPosition = position;
        if (listener != null) {
            listener.onThumbnailPicked(position - 1, downRatioX);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra items for the spacers at both ends.
        return thumbnailCount + 2;
    }

    public int getThumbnailCount() {
        return thumbnailCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position == thumbnailCount + 1) {
            return 2;
        }
        return 3;
    }

    public void recycleThumbnail(ThumbnailViewHolder holder) {
        super.onViewRecycled(holder);
        // Spacer holders have no image view to clear.
        if (holder.ivThumbnail != null) {
            holder.ivThumbnail.clear();
        }
    }

    public interface OnThumbnailClickListener {
        void onThumbnailPicked(int position, float ratio);
    }
}
