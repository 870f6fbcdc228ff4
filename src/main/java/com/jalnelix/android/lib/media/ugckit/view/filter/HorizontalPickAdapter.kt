/*
 * Shows a horizontal strip of filter or beauty materials, marks one as selected and downloads a
 * material on first tap before selecting it. Selection is kept separately per mode, and the mode
 * set by setSelectionMode decides which index binding compares against. A tap either selects the
 * item at once or starts a MaterialBoxManager download that selects it on success. Selecting
 * stores the index, calls the click listener and rebinds the whole list. During that rebind the
 * select listener fires for the newly selected item, and a tracking event is sent for each bound
 * item.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.File

/**
 * itemStyle is the panel's business type: it gives the tracking scene type, and 7 swaps the
 * selection indicator's background.
 */
class HorizontalPickAdapter(private var itemStyle: Int = 4) : RecyclerView.Adapter<HorizontalPickAdapter.ViewHolder>() {

    // 选择模式 (0: filter, 1: beauty)
    private var selectionMode = 0

    // 点击事件
    private var itemClickListener: OnItemClickListener? = null

    // 选择事件
    private var selectListener: OnSelectListener? = null

    /**
     * There is one selected position per mode, so switching mode keeps each mode's choice. Both
     * start at 0, so the first item shows as selected until the user taps another.
     */
    private var filterIndex = 0
    private var beautyIndex = 0
    private var materials = mutableListOf<Material>()
    private var sceneType = BeautyTrackingUtils.SceneTypeResolver.getSceneType(itemStyle)

    fun getSelectionMode() = selectionMode

    fun setSelectionMode(mode: Int) {
        this.selectionMode = mode
    }

    fun setMaterials(materials: List<Material>?) {
        this.materials = materials.orEmpty().toMutableList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.selectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wdv_video_beauty_item_view, null)
        val viewHolder = ViewHolder(view)
        if (this.itemStyle == 7) {
            viewHolder.bgSelectIndicator.background = ContextCompat.getDrawable(parent.context, R.drawable.wdv_vd_beauty_select_bg2)
        }
        return viewHolder
    }

    override fun getItemCount(): Int = materials.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val material = this.materials[position]
        // This runs on every bind, so each notifyDataSetChanged reports all bound items again.
        trackSelection(selectionMode, material)
        when (selectionMode) {
            0 -> {
                holder.bgSelectIndicator.isSelected = position == filterIndex
            }
            1 -> {
                holder.bgSelectIndicator.isSelected = position == beautyIndex
            }
        }

        // The select callback comes from binding, not from the tap, and only for a selected item
        // that is already downloaded. After a tap it therefore follows onItemClick once selectItem
        // rebinds the list.
        if (holder.bgSelectIndicator.isSelected && (!material.needDownload())) {
            selectListener?.onSelect(material, position)
        }

        holder.name.text = material.title
        if (material.needDownload()) {
            holder.downloadStateView.showIdle()
        } else {
            holder.downloadStateView.hide()
        }

        if (!material.icon.isNullOrEmpty()) {
            val placeHolderImg = holder.iconImg.context.resources.getDrawable(R.drawable.ugckit_circle_place_holder_bg)
            // An icon starting with "http" is loaded as a URL. Any other value is treated as a
            // local file path.
            if (material.icon.startsWith("http")) {
                holder.iconImg.load(material.icon).setPlaceHolderImg(placeHolderImg)
            } else {
                holder.iconImg.load(Uri.fromFile(File(material.icon))).setPlaceHolderImg(placeHolderImg)
            }
        }
        holder.itemView.setOnClickListener {
            var materialType = "2"
            when (selectionMode) {
                0 -> {
                    materialType = "1"
                }
                1 -> {
                    materialType = "2"
                }
            }
            // A ready material is selected at once. Otherwise the view shows progress, and the
            // item is selected only if the downloaded file exists. A failure just hides the
            // download state. A finished download looks the item's position up again, since the
            // list may have changed meanwhile.
            if (!material.needDownload()) {
                selectItem(holder, position, material)
            } else {
                holder.downloadStateView.showDownloading()
                MaterialBoxManager.getInstance().downLoadMaterialResource(material, object : MaterialResourceCallback<File>() {
                    override fun onSuccess(data: File) {
                        val currentPosition = materials.indexOf(material)
                        if (data.exists() && currentPosition >= 0) {
                            selectItem(holder, currentPosition, material)
                        }
                    }

                    override fun onFail(code: Int, msg: String?) {
                        holder.downloadStateView.hide()
                    }
                })
            }
        }
    }

    /**
     * Chooses the event action by mode and the page by scene type, then sends sceneType, id and
     * name as the event values.
     */
    private fun trackSelection(selectionMode: Int, material: Material) {
        var action = ""
        when (selectionMode) {
            0 -> {
                action = "showFilter"
            }
            1 -> {
                action = "showBeauty"
            }
        }
        val page = MaterialUtUtils.getPageBySceneType(sceneType)
        val kvs: MutableMap<String, Any?> = hashMapOf()
        kvs["sceneType"] = sceneType
        // If reading effectId or title throws, the trace is printed and the event is still sent
        // with whatever keys were set.
        try {
            kvs["id"] = material.effectId
            kvs["name"] = material.title
        } catch (e: Exception) {
            e.printStackTrace()
        }
        MaterialUtUtils.trackEvent(page, action, kvs)
    }

    private fun selectItem(holder: ViewHolder, position: Int, material: Material) {
        // A holder that is no longer attached is ignored, so the selection does not change.
        if (holder.itemView.parent == null) {
            return
        }
        val viewParent = holder.itemView.getParent()
        if (viewParent is RecyclerView) {
            val rv: RecyclerView = viewParent
            val rvManager: LinearLayoutManager = rv.layoutManager as LinearLayoutManager
            val lastItemPosition = rvManager.findLastVisibleItemPosition()
            // A tap on the last visible item past index 1 scrolls it to an offset of half the
            // screen width. On a 1080px-wide screen, for example, the item starts 540px from the
            // list's start edge, which reveals the items after it.
            if (position == lastItemPosition && position > 1) {
                rvManager.scrollToPositionWithOffset(position, ScreenUtils.getScreenWidth(rv.context) / 2)
            }
        }
        // The index is stored before the listener runs, and the full rebind afterwards clears the
        // old indicator and sets the new one.
        when (selectionMode) {
            0 -> {
                filterIndex = position
            }
            1 -> {
                beautyIndex = position
            }
        }
        itemClickListener?.onItemClick(material, position)
        notifyDataSetChanged()
    }

    /**
     * Looks up the item's views once so binding can reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var iconImg: WdImageView
        var bgSelectIndicator: View
        var downloadStateView: DownloadStateView

        init {
            name = itemView.findViewById(R.id.beauty_text)
            iconImg = itemView.findViewById(R.id.beauty_image)
            bgSelectIndicator = itemView.findViewById(R.id.beauty_image_cover)
            downloadStateView = itemView.findViewById(R.id.ugc_filter_download_view)
        }
    }

    /**
     * Called when the user taps a ready item, or when its download succeeds.
     */
    interface OnItemClickListener {
        fun onItemClick(material: Material, position: Int)
    }

    /**
     * Called while binding the selected, already downloaded item.
     */
    interface OnSelectListener {
        fun onSelect(material: Material, position: Int)
    }
}
