/*
 * Shows text styles as selectable tiles and downloads a style's font on its first tap when it has
 * a font URL that the font manager does not report as present. The adapter and its view holders
 * share one selectedPosition. Selection changes are sent as partial rebinds that carry
 * ACTION_SELECTED or ACTION_UNSELECTED, so only the tile's selected flag changes. A tap goes
 * through DownloadClickListener, which either selects the style at once or calls loadFont and
 * selects the style when the load succeeds. Call setFontManager before items bind: while it is
 * null, styles with a font URL show no download state and cannot be selected.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.materialbox.BubbleFontManager
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView

class TextFontAdapter :
    ListAdapter<TextStyle, TextFontAdapter.ViewHolder>(TextFontDiffCallback()) {
    private var itemListener: ((TextStyle, Int) -> Unit)? = null
    private var fontManager: BubbleFontManager? = null
    /**
     * Index of the highlighted tile, or -1 for none. Full binds read it, and both notifySelected
     * and the holder's click path update it.
     */
    private var selectedPosition = -1
    /**
     * Position of the latest download request. A finished download selects its style only if no
     * later download request has replaced this value, so an older download cannot take over the
     * selection.
     */
    private var downloadingPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_text_style_item, parent, false) as FrameLayout
        return ViewHolder(binding)
    }

    fun setFontManager(fontManager: BubbleFontManager?) {
        this.fontManager = fontManager
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val textFont = getItem(position)
        holder.bind(textFont, position)
        // A full bind takes the selected flag from the shared state, so recycled holders never
        // keep a stale highlight.
        holder.image.isSelected = position == selectedPosition
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        Log.i("BindViewHolder", " payloads: $payloads")
        // An empty payload list means a full rebind through the two-argument overload. Otherwise
        // only the last payload counts, so the newest of several merged changes wins.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            when (payloads[payloads.size - 1]) {
                ACTION_SELECTED -> {
                    holder.image.isSelected = true
                    selectedPosition = position
                }

                ACTION_UNSELECTED -> holder.image.isSelected = false
                else -> {}
            }
        }
    }

    fun setItemListener(itemListener: ((TextStyle, Int) -> Unit)) {
        this.itemListener = itemListener
    }

    fun notifySelected(position: Int) {
        Log.i("TextFontAdapter", " notifySelected position: $position")
        // A position outside 0 until itemCount is still stored below. For example, -1 clears the
        // old highlight without highlighting anything.
        if (selectedPosition != position) {
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition, ACTION_UNSELECTED)
            }
            if (position in 0..<itemCount) {
                notifyItemChanged(position, ACTION_SELECTED)
            }
        }

        selectedPosition = position
    }

    inner class ViewHolder(private val binding: FrameLayout) : RecyclerView.ViewHolder(binding) {
        var image: ImageView = binding.findViewById(R.id.text_style)
        private val downloadStatus: DownloadStateView = binding.findViewById(R.id.item_download_view)

        fun bind(textFont: TextStyle, position: Int) {
            image.setImageResource(textFont.imageRes)

            when {
                textFont.fontUrl.isNullOrEmpty() -> {
                    downloadStatus.hide()
                }

                // A font the manager reports as present needs no download indicator.
                fontManager?.fontExist(textFont.fontName) == true -> {
                    downloadStatus.hide()
                }

                // Without a font manager the download state is left untouched
                fontManager != null -> {
                    // Downloadable fonts that are not yet present start in the idle state.
                    downloadStatus.showIdle()
                }
            }
            // The click listener is set again on every bind so it holds the style and position
            // this holder now shows.
            adapterDownload(textFont, position)
        }

        fun selectedStatus() {
            image.isSelected = true
        }

        private fun showsStyle(textFont: TextStyle): Boolean =
            bindingAdapterPosition != RecyclerView.NO_POSITION &&
                currentList.indexOf(textFont) == bindingAdapterPosition

        internal fun setSelectedStatus(textFont: TextStyle) {
            // The position comes from currentList by equality at tap time, not from the bound
            // position. It is -1 if the style is no longer in the list.
            val position = currentList.indexOf(textFont)
            if (position < 0 || selectedPosition == position) {
                return
            }
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition, ACTION_UNSELECTED)
            }
            selectedPosition = position
            // The listener fires only on a real change, after selectedPosition already holds the
            // new index.
            itemListener?.invoke(textFont, selectedPosition)
            if (showsStyle(textFont)) image.isSelected = true
            // This payload rebind sets the same flag again and re-stores selectedPosition through
            // the payload branch.
            notifyItemChanged(selectedPosition, ACTION_SELECTED)
        }

        private fun adapterDownload(textFont: TextStyle, position: Int) {
            binding.setOnClickListener(DownloadClickListener(textFont, position))
        }

        inner class DownloadClickListener(private val textFont: TextStyle, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View) {
                if (textFont.fontUrl.isNullOrEmpty()) {
                    setSelectedStatus(textFont)
                    return
                }
                when (fontManager?.fontExist(textFont.fontName)) {
                    true -> {
                        setSelectedStatus(textFont)
                    }

                    false -> {
                        // Recorded before the load starts so the completion callback can tell
                        // whether a newer request came after it.
                        downloadingPosition = position
                        downloadStatus.showDownloading()
                        // On failure the error state is shown and the click listener stays in
                        // place, so a later tap calls loadFont again.
                        fontManager?.loadFont(textFont.fontUrl, textFont.fontName) { status, _ ->
                            if (status) {
                                if (showsStyle(textFont)) downloadStatus.hide()
                                if (downloadingPosition == position) {
                                    setSelectedStatus(textFont)
                                    downloadingPosition = -1
                                }
                            } else if (showsStyle(textFont)) {
                                downloadStatus.showError()
                            }
                        }
                    }

                    null -> {}
                }
            }
        }
    }

    private class TextFontDiffCallback : DiffUtil.ItemCallback<TextStyle>() {
        override fun areItemsTheSame(oldItem: TextStyle, newItem: TextStyle): Boolean {
            // Items are matched by font name, so DiffUtil treats two styles with the same name as
            // one item.
            val result = oldItem.fontName == newItem.fontName
            Log.i("TAG", "curruent result $result")
            return result
        }

        override fun areContentsTheSame(oldItem: TextStyle, newItem: TextStyle): Boolean {
            // Contents are compared only by id, so a style whose other fields change but whose id
            // stays the same is not rebound.
            return oldItem.id == newItem.id
        }
    }

    companion object {
        // Payloads for partial rebinds of the selection state
        private const val ACTION_SELECTED = 2001
        private const val ACTION_UNSELECTED = 2002
    }
}
