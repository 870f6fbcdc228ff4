/*
 * Shows filter materials as one flat list built from their groups (businesses), and tracks a
 * single selected position. Tapping an item selects it, or first downloads it if it still needs a
 * download; a successful download then selects it. Full binds redraw everything about an item.
 * Partial binds with payload 2001 or 2002 only switch the selection visuals on or off. Once layout
 * is done, each bound item that is visible sends a show-tracking event. The visible range comes
 * from the RecyclerView given to setRecyclerView, and without it the range is [0, 0].
 */
package com.jalnelix.android.lib.media.ugckit.view.filter

import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnelix.android.lib.media.base.util.Logger
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.jalnelix.android.lib.media.ugckit.view.PositionSmoothScroller
import com.qualator.wdimage.imagelib.view.WdImageView

import java.io.File

class FilterAdapter : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    private val logTag = "FilterAdapter"
    /**
     * findBusinessByPosition counts through these groups in order, so they must stay in the same
     * order as the flattened materials list.
     */
    private var businesses = mutableListOf<FilterBusiness>()
    private var materials = mutableListOf<FilterMaterial>()
    private var downloadingPosition = -1
    /**
     * -1 means nothing is selected; bindItem compares every position against this to choose the
     * selection visuals.
     */
    private var selectedPosition = -1
    private var pendingPosition = -1
    /**
     * Written when a selection payload is bound and when selectItem runs; bindItem only compares
     * against it.
     */
    private var boundPosition = -1
    private var recyclerView: RecyclerView? = null
    private var listener: OnItemClickListener? = null
    private var sceneType: String = ""
    /**
     * Passed to the show-event name lookup and to downloads started by clicks.
     */
    private var eventType: String = "1"
    private var enabled: Boolean = true

    /**
     * Holds positions whose download is still running, so a second bind or tap on the same
     * position cannot start a duplicate download; entries are removed on success and on failure.
     */
    private val downloadingPositions = ArraySet<Int>()

    /**
     * RecyclerView.Adapter ===================================
     */

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItemView(holder, position)
    }

    /**
     * RecyclerView calls this overload; an empty payload list falls back to a full bind.
     */
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        bindViewHolderWithPayloads(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createItemViewHolder(parent, viewType)
    }


    /**
     * getter setter
     */

    fun getMaterials(): List<FilterMaterial> {
        return materials
    }

    fun getEventType(): String {
        return eventType
    }

    /**
     * public fun
     */
    fun setSelectedPosition(position: Int) {
        // Example: moving the selection from 2 to 5 sends 2001 to item 5 and 2002 to item 2. Only
        // the new position is range-checked before it is notified.
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        if (position >= 0 && itemCount > position) {
            notifyItemChanged(position, 2001)
        }
        notifyItemChanged(oldSelectedPosition, 2002)
    }


    fun setBusinesses(businesses: List<FilterBusiness>) {
        this.businesses = businesses.toMutableList()
        // Groups whose material list is null add nothing. Groups of 3 and 2 materials give items
        // 0–2 from the first group and 3–4 from the second.
        materials = businesses.flatMap { it.materialContentList ?: emptyList() }.toMutableList()
        // Every item rebinds; selectedPosition is kept as it is, not reset.
        notifyDataSetChanged()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutItemViewID = R.layout.wdv_filter_item_view
        val itemView = LayoutInflater.from(parent.context)
            .inflate(layoutItemViewID, null)
        val holder = ViewHolder(itemView)
        // The LIFE4CUT scene swaps in a different selection background when the holder is created,
        // so the swap applies to every item this holder later shows.
        if (sceneType == SceneType.SCENE_TYPE_LIFE4CUT) {
            holder.bgSelectIndicator.background = ContextCompat.getDrawable(
                parent.context,
                R.drawable.wdv_vd_video_filter_select_bg2
            )
        }
        return holder
    }

    override fun getItemCount(): Int {
        return materials?.size ?: 0
    }

    fun bindItemView(holder: ViewHolder, position: Int) {
        val typeBusiness = findBusinessByPosition(position)
        // The tag is the owning group, or null when the position is past every group's materials.
        holder.itemView.tag = typeBusiness
        bindItem(holder, materials[position], position)
    }

    fun bindViewHolderWithPayloads(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only the first payload is read, so any further payloads that were combined into this
        // bind are ignored.
        val payload = payloads[0]
        if (payload is Int) {
            when (payload) {
                // payload 2001: item became selected
                2001 -> {
                    holder.bgSelectIndicator.isSelected = true
                    holder.filterTypeView.visibility = View.VISIBLE
                    // Same icon rule as bindItem: an empty parameterPath shows the "one" icon,
                    // otherwise the "more" icon.
                    if (TextUtils.isEmpty(materials[position].parameterPath)) {
                        holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_one)
                    } else {
                        holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_more)
                    }
                    boundPosition = position
                }
                // payload 2002: item lost its selection
                2002 -> {
                    holder.bgSelectIndicator.isSelected = false
                    holder.filterTypeView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Example with group sizes [3, null, 2] and position 4: num becomes 3 (4 is not below 3), the
     * null group is skipped, and num becomes 5, so the third group is returned. Positions at or
     * past the total return null.
     */
    fun findBusinessByPosition(position: Int): FilterBusiness? {
        var num = 0
        var business: FilterBusiness? = null
        for (type in businesses) {
            val positions = type.materialContentList ?: continue
            num += positions.size
            if (position < num) {
                business = type
                break
            }
        }
        return business
    }

    private fun bindItem(holder: ViewHolder, material: FilterMaterial, position: Int) {
        // The check is posted so it runs after layout, when the visible range includes this item;
        // the range is read at that later moment.
        holder.itemView.post {
            val visibleRanges = computeVisibleRange()
            Logger.d(logTag, "position = $position")
            Logger.d(logTag, "firstVisiblePosition = ${visibleRanges[0]}")
            Logger.d(logTag, "lastVisiblePosition = ${visibleRanges[1]}")
            // Both ends are inclusive.
            if (position in visibleRanges[0]..visibleRanges[1]) {
                trackShowEvent(material)
            }
        }
        holder.bgSelectIndicator.isSelected = position == selectedPosition
        if (position == selectedPosition) {
            holder.filterTypeView.visibility = View.VISIBLE
            if (TextUtils.isEmpty(material.parameterPath)) {
                holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_one)
            } else {
                holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_more)
            }
        } else {
            holder.filterTypeView.visibility = View.GONE
        }
        if (material.title != null) {
            holder.name.text = material.title
        }
        // needDownload decides between the idle download indicator and no indicator.
        if (material.needDownload()) {
            holder.downloadStateView.showIdle()
        } else {
            holder.downloadStateView.hide()
        }
        // Only a full bind reaches this point. A selected item that still needs its file therefore
        // starts downloading here, whereas the 2001 payload path never downloads.
        if (holder.bgSelectIndicator.isSelected) {
            if (!material.needDownload()) {
                if (position != boundPosition) {
                    boundPosition = position
                }
            } else {
                downloadMaterial(holder, material, eventType, position)
            }
        }
        // Clearing first drops the image from the recycled holder's previous item. Icons starting
        // with "http" load as URLs, and all others load as local file paths.
        val icon = material.icon
        if (icon != null && icon.isNotEmpty()) {
            val placeHolderBg = holder.iconImg.context.resources.getDrawable(
                R.drawable.ugckit_circle_place_holder_bg
            )
            holder.iconImg.clear()
            if (icon.startsWith("http")) {
                holder.iconImg.load(icon).setPlaceHolderImg(placeHolderBg)
            } else {
                holder.iconImg.load(Uri.fromFile(File(icon)))
                    .setPlaceHolderImg(placeHolderBg)
            }
        }
        // Taps on items that need a download do not select directly; onSuccess selects the item
        // once its file arrives.
        holder.itemView.setOnClickListener {
                if (material.needDownload()) {
                    downloadMaterial(holder, material, getEventType(), position)
                } else {
                    selectItem(holder, position, material)
                }
        }
    }

    private fun computeVisibleRange(): IntArray {
        // [0] first visible position, [1] last visible position
        val visibleRange = IntArray(2)
        // With no RecyclerView or no LinearLayoutManager, both positions stay null and the array
        // stays [0, 0].
        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
        val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition()
        // Negative results such as no visible item are not copied, so that slot stays 0.
        if (firstVisiblePosition != null && firstVisiblePosition >= 0) {
            visibleRange[0] = firstVisiblePosition
        }
        if (lastVisiblePosition != null && lastVisiblePosition >= 0) {
            visibleRange[1] = lastVisiblePosition
        }
        return visibleRange
    }

    private fun downloadMaterial(
        holder: ViewHolder,
        material: FilterMaterial,
        eventType: String,
        position: Int,
    ) {
        // Downloads are deduplicated by position, not by material.
        if (downloadingPositions.contains(position)) {
            return
        }
        downloadingPositions.add(position)
        holder.downloadStateView.showDownloading()
        downloadingPosition = position
        val callback = object : MaterialResourceCallback<File?>() {
            override fun onSuccess(data: File?) {
                downloadingPositions.remove(position)
                holder.downloadStateView.hide()
                // The material's current index is looked up again, so the selection follows the
                // material if the list changed during the download; if it is no longer present,
                // nothing is selected.
                val currentPosition = materials.indexOf(material)
                if (currentPosition >= 0) selectItem(holder, currentPosition, material)
            }

            override fun onFail(code: Int, msg: String?) {
                downloadingPositions.remove(position)
                // The position is freed, so another tap can retry the download.
                holder.downloadStateView.showError()
            }
        }
        MaterialBoxManager.getInstance()
            .downLoadMaterialResource(
                material,
                callback
            )
    }

    private fun trackShowEvent(material: Material) {
        // Any exception during tracking is caught and printed, so a tracking failure never
        // interrupts binding.
        try {
            val currentEventType = MaterialUtUtils.getShowEventName(eventType)
            val pageName = MaterialUtUtils.getPageBySceneType(sceneType)
            val property = hashMapOf<String, String?>()
            property["sceneType"] = sceneType
            property["id"] = material.effectId.toString()
            property["name"] = material.title
            Logger.d(logTag, "showFilter==>" + material.title)
            MaterialUtUtils.trackEvent(pageName, currentEventType, property)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun selectItem(holder: ViewHolder, position: Int, material: FilterMaterial) {
        val itemView = holder.itemView
        // A detached item view changes nothing: the selection stays the same and the listener is
        // not called.
        if (itemView.parent == null) {
            return
        }
        val parent = holder.itemView.parent
        if (parent is RecyclerView) {
            val recyclerView = parent as RecyclerView?
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
            if (position > 1) {
                val scroller =
                    PositionSmoothScroller(recyclerView!!.context, true)
                val interval = Math.abs(selectedPosition - position)
                scroller.setMillisPerInch(if (interval < 2) 250f else 150f)
                scroller.setTargetPosition(position)
                layoutManager?.startSmoothScroll(scroller)
            }
        }
        // State is updated before the listener call and before the two notifications; the new item
        // gets the 2001 payload and the old item gets 2002.
        val oldPosition = selectedPosition
        boundPosition = oldPosition
        selectedPosition = position
        listener?.onItemClick(material, position)
        notifyItemChanged(position, 2001)
        notifyItemChanged(oldPosition, 2002)
    }

    /**
     * Looks up all child views once, so rebinding a recycled holder does no further view lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.beauty_text)
        var iconImg: WdImageView = itemView.findViewById(R.id.beauty_image)
        var bgSelectIndicator: View = itemView.findViewById(R.id.beauty_image_cover)
        var downloadStateView: DownloadStateView =
            itemView.findViewById(R.id.ugc_filter_download_view)
        var filterTypeView: ImageView = itemView.findViewById(R.id.beauty_image_filter_type)
    }

    /**
     * Called from selectItem after the selection state has been updated.
     */
    interface OnItemClickListener {
        fun onItemClick(material: FilterMaterial, position: Int)
    }

}
