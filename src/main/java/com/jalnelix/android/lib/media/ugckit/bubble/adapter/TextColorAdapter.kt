/*
 * Shows a list of text colors as rounded, outlined swatches. The owner supplies items and
 * selectedColor directly. A tap passes the tapped color, together with the adapter's
 * selectedColor, to the item listener.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R
import com.qualator.wdimage.imagelib.view.WdImageView

class TextColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When this is null the list is empty, because getItemCount returns 0.
     */
    var items: MutableList<TextColor>? = null
    /**
     * Passed unchanged with every tap; the click handler asserts it is non-null, so it must not be
     * null when a swatch is tapped.
     */
    var selectedColor: String? = ""
    private var itemListener: ((TextColor, String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val frameLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_text_color_item, parent, false) as FrameLayout

        return ViewHolder(frameLayout)
    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        items?.let {
            holder.bind(it[position])
        }
    }

    fun setItemListener(itemListener: (TextColor, String) -> Unit) {
        this.itemListener = itemListener
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        private val colorView: WdImageView = item.findViewById(R.id.text_color_item)

        fun bind(textColor: TextColor) {

            // The swatch is filled with the item's color, with a thin fixed-color stroke and
            // corners rounded to the size_5dp dimension.
            val radius = itemView.resources.getDimensionPixelSize(R.dimen.size_5dp)
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // every TextColor.color must be in a form it accepts, such as #RRGGBB.
            val drawable = ColorDrawable(Color.parseColor(textColor.color))
            val gradientDrawable = GradientDrawable().apply {
                setColor(Color.parseColor(textColor.color))
                setStroke(itemView.resources.getDimensionPixelSize(R.dimen.size_dot_5dp), Color.parseColor("#4DFFFFFF"))
                cornerRadius = radius.toFloat()
            }
            colorView.setImageDrawable(gradientDrawable)
            // The click listener is replaced on each bind so that it always reports the item now
            // shown.
            itemView.setOnClickListener {
                itemListener?.invoke(textColor, selectedColor!!)
            }
        }
    }
}
