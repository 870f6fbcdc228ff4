/*
 * Shows text style previews as image tiles and passes the tapped preview to a listener. setItems
 * only stores the list and sends no change notification, so the caller must trigger a refresh for
 * the change to show. A null list counts as empty for both the item count and binding.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R

class TextPreviewAdapter : RecyclerView.Adapter<TextPreviewAdapter.ViewHolder>() {
    private var items: List<TextStylePreview>? = null
    private var itemListener: ((TextStylePreview) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_text_style_preview_item,
            parent,
            false,
        ) as FrameLayout
        return ViewHolder(item)
    }

    fun setItems(items: List<TextStylePreview>?) {
        this.items = items
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The bounds check skips binding if a shorter list was set before any refresh reached the
        // RecyclerView.
        if (items != null && position < items!!.size) {
            holder.bind(items!![position])
        }
    }

    fun setItemListener(itemListener: ((TextStylePreview) -> Unit)) {
        this.itemListener = itemListener
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val image: ImageView = item.findViewById(R.id.text_style_preview)

        fun bind(textStylePreview: TextStylePreview) {
            image.setImageResource(textStylePreview.imageRes)
            itemView.setOnClickListener {
                // The listener is read at click time, so setting it after binding still takes
                // effect; while it is null, taps do nothing.
                itemListener?.invoke(textStylePreview)
            }
        }
    }
}
