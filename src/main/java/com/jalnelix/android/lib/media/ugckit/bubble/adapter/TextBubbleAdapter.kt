/*
 * Shows bubble materials as selectable tiles and keeps a single selected position across rebinds.
 * Each bind wraps the material in a fresh BubbleViewModel whose selected flag is derived from
 * selectedPosition. A tap on a tile that needs no download selects it straight away. Otherwise the
 * tap downloads the material through MaterialBoxManager, then its font through the
 * BubbleFontManager, and selects only if both succeed. A selection change notifies the old and new
 * positions so both redraw their backgrounds, then passes the material and position to the item
 * listener.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.materialbox.BubbleFontManager
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleViewModel
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.File

class TextBubbleAdapter : ListAdapter<BubbleMaterial, RecyclerView.ViewHolder>(BubbleDiffCallback()) {
    private var fontManager: BubbleFontManager? = null

    private val logTag = this.javaClass.simpleName
    private var itemListener: ((BubbleMaterial, Int) -> Unit)? = null
    /**
     * -1 means nothing is selected; selectedModel holds the view model of the last tapped tile, so
     * its flag can be cleared on the next selection.
     */
    private var selectedPosition = -1
    private var selectedModel: BubbleViewModel? = null
    /**
     * While this is null, trackShowBubble sends nothing.
     */
    private var sceneType: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    fun setSceneType(sceneType: String?) {
        this.sceneType = sceneType
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_text_bubble_item, parent, false) as RelativeLayout
        return ViewHolder(rootView)
    }

    fun setFontManager(fontManager: BubbleFontManager?) {
        this.fontManager = fontManager
    }


    fun bindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = getItem(position)
        // A new model is built on every bind, so selection survives only through selectedPosition,
        // which sets the flag just below.
        val current = BubbleViewModel(itemData)
        Log.i("onBindViewHolder", " current $current")
        current.selected = {
            position == selectedPosition
        }()

        // The tap handler clears the previous model and notifies its position so it redraws
        // unselected, then stores and notifies the new one. For example, with tile 2 selected,
        // tapping tile 5 rebinds positions 2 and 5, and the listener receives (item 5, 5).
        holder.bind(current) { model ->
            // Looks up the item's current position, since the list may have changed since this bind.
            val clickedPosition = currentList.indexOfFirst { it.effectId == itemData.effectId }
            if (clickedPosition < 0) return@bind
            selectedModel?.selected = false
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = clickedPosition
            selectedModel = model
            notifyItemChanged(selectedPosition)
            itemListener?.invoke(getItem(clickedPosition), clickedPosition)
        }
    }

    private fun trackShowBubble(material: BubbleMaterial?) {
        // Runs on every bind, including the rebinds that notifyItemChanged triggers on a selection
        // change.
        sceneType?.let {
            val bubble = MaterialUtUtils.getPageBySceneType(it)
            val params = mapOf(
                    "sceneType" to it,
                    "id" to material?.effectId,
                    "name" to material?.title
            )
            MaterialUtUtils.trackEvent(bubble, "showBubble", params)
        }
    }

    inner class ViewHolder(val binding: RelativeLayout) : RecyclerView.ViewHolder(binding) {
        private var click: ((BubbleViewModel?) -> Unit)? = null
        private var model: BubbleViewModel? = null
        private var material: BubbleMaterial? = null

        /**
         * The listener is attached once per holder and reads material, model and click, which bind
         * replaces, so a tap always acts on the item bound most recently.
         */
        init {
            val downloadView = binding.findViewById<DownloadStateView>(R.id.bubble_item_download_view)
            binding.setOnClickListener {
                if (downloadView.isAnimating()) {
                    return@setOnClickListener
                }

                // Relies on bind having set material before the first tap.
                val material = material!!
                if (material.needDownload()) {
                    downloadView.showDownloading()
                    // The material is stored in the view's tag so BubbleDownloadCallback can read
                    // it when the callback is created.
                    binding.tag = material
                    val tappedModel = model
                    val tappedClick = click
                    // On success the tile takes the same selection path as a tap that needs no
                    // download; on failure the indicator shows its error state.
                    MaterialBoxManager.getInstance().downLoadMaterialResource(material, BubbleDownloadCallback(binding) { success ->
                        if (success) {
                            downloadView.hide()
                            tappedModel?.selected = true
                            tappedClick?.invoke(tappedModel)
                        } else {
                            downloadView.showError()
                        }
                    })
                } else {
                    model?.selected = true
                    click?.invoke(model)
                }
            }
        }

        fun bind(viewModel: BubbleViewModel, click: (BubbleViewModel?) -> Unit) {
            material = viewModel.material
            material?.let {
                trackShowBubble(it) // it:是material
            }

            model = viewModel
            this.click = click
            Log.i("TAG", " current view model: ${viewModel}")
            val bubbleView = binding.findViewById<View>(R.id.text_bubble_item)
            // The selected flag was computed from selectedPosition in bindViewHolder.
            if (viewModel.selected) {
                bubbleView?.setBackgroundResource(R.drawable.wdv_video_bubble_bg_selected_text)
            } else {
                bubbleView?.setBackgroundResource(R.drawable.wdv_video_bubble_bg_unselected_text)
            }

            val downloadView = binding.findViewById<DownloadStateView>(R.id.bubble_item_download_view)
            // The indicator is reset on every bind, because holders are recycled between items
            // that do and don't need a download.
            if (viewModel.material?.needDownload() == true) {
                downloadView?.showIdle()
            } else {
                downloadView?.hide()
            }

            val iconView = binding.findViewById<WdImageView>(R.id.bubble_icon)
            val ctx = iconView.context
            val rectangleBg = ctx.resources.getDrawable(R.drawable.ugckit_rectangle_place_holder_bg)
           viewModel.material?.icon?.let {
               iconView.load(it).setPlaceHolderImg(rectangleBg)
            }
        }
    }


    /**
     * Turns the two-step download into one Boolean result: a failed resource download reports
     * false at once, and a finished one reports the outcome of the font download.
     */
    inner class BubbleDownloadCallback(
            private val itemBinding: ViewGroup,
            private val onClick: (Boolean) -> Unit) : MaterialResourceCallback<File>() {
        // Reads the material stored in the tag just before the download began.
        private val material = itemBinding.tag as BubbleMaterial

        override fun onSuccess(file: File?) {
            // the item counts as loaded once its font is ready
            fontManager?.downloadFont(material) { success: Boolean, fontPath: String ->
                onClick(success)
            }
        }

        override fun onFail(errorCode: Int, errorMessage: String?) {
            onClick(false)
        }

    }

    private class BubbleDiffCallback : DiffUtil.ItemCallback<BubbleMaterial>() {
        override fun areItemsTheSame(oldItem: BubbleMaterial, newItem: BubbleMaterial): Boolean {
            // Items are matched by effectId and their contents are compared with ==, so an item
            // whose fields change but whose effectId stays the same is rebound in place.
            val flag = oldItem.effectId == newItem.effectId
            Log.i("TAG", "curruent result ${flag}")
            return flag
        }

        override fun areContentsTheSame(oldItem: BubbleMaterial, newItem: BubbleMaterial): Boolean {
            return oldItem == newItem
        }

    }

    /**
     * Selects a tile from code rather than from a tap, and never calls the item listener. A
     * negative position only clears the current selection; for example, selectItem(-1) while tile
     * 3 is selected rebinds tile 3 as unselected and sets selectedPosition to -1.
     */
    fun selectItem(position: Int) {
        if (selectedPosition >= 0) {
            selectedModel?.selected = false
            notifyItemChanged(selectedPosition)
        }

        selectedPosition = position
        if (this.selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
    }

    fun setItemListener(itemListener: (BubbleMaterial, Int) -> Unit) {
        this.itemListener = itemListener
    }
}
