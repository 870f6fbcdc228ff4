/*
 * Pages through groups of text colors. Each page holds a horizontal RecyclerView with its own
 * TextColorAdapter, filled from that group's colors and selectedColor. All pages share one item
 * listener, so a tap on any swatch reaches the same callback.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.SpacingDecoration

class TextColorPagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var groups: MutableList<TextColorGroup>? = null
    /**
     * Declared lateinit, so setItemListener must be called before the first page is bound, or bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var itemListener: (TextColor, String) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.text_style_text_color_list, parent, false) as FrameLayout

        return ViewHolder(root)
    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        groups?.let {
            holder.bind(it[position].colors, position)
        }
    }

    fun setItemListener(itemListener: (TextColor, String) -> Unit) {
        this.itemListener = itemListener
    }

    override fun getItemCount(): Int {
        return groups?.size ?: 0
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val colorListView: RecyclerView = item.findViewById(R.id.text_color_list)

        fun bind(list: MutableList<TextColor>?, position: Int) {
            // For a group with no color list, the page's inner list is left as it is.
            if (list == null) {
                return
            }

            // Each bind builds a new inner adapter.
            val adapter = TextColorAdapter()
            // The cast requires the page layout to give the inner list a LinearLayoutManager.
            val manager = colorListView.layoutManager as LinearLayoutManager
            manager.orientation = LinearLayoutManager.HORIZONTAL
            // The first page gets no leading gap and every other page gets size_15dp, with the
            // same trailing gap and no bottom gap. For example, page 0 gets (0, 0, 15dp) and page
            // 2 gets (15dp, 0, 15dp).
            val startSpace = if (position == 0)
                0
            else
                itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)
            val endSpace = itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)
            val bottomSpace = 0
            for (i in colorListView.itemDecorationCount - 1 downTo 0) {
                if (colorListView.getItemDecorationAt(i) is SpacingDecoration) colorListView.removeItemDecorationAt(i)
            }
            colorListView.addItemDecoration(SpacingDecoration(
                    startSpace,
                    bottomSpace,
                    endSpace))
            adapter.items = list
            // The group's selectedColor is passed along with every tap from this page.
            adapter.selectedColor = groups?.get(position)?.selectedColor
            adapter.setItemListener(itemListener)
            colorListView.adapter = adapter
        }
    }
}
