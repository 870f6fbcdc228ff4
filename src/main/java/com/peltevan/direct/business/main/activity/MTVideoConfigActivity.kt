/*
 * Builds a settings screen with one spinner each for video resolution, bitrate and frame rate.
 * Each spinner is filled with the entries of its enum and preselected from the position stored
 * under that enum's key in the DEBUG module of MTSharedStorage. Two maps keyed by the enum class
 * tie the pieces together: spinnerMap holds the spinner for each class, and spinnerValueMap holds
 * the entry last picked, which the selection listener or the reset button fills. Saving calls
 * putEntry on every entry in spinnerValueMap, so putEntry is not called for a class that has had
 * neither a selection event nor a reset.
 */
package com.peltevan.direct.business.main.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.appcompat.widget.AppCompatSpinner
import com.peltevan.direct.R
import com.peltevan.direct.business.pushflow.BaseVideoConfig
import com.peltevan.direct.business.pushflow.VideoBitrate
import com.peltevan.direct.business.pushflow.VideoFps
import com.peltevan.direct.business.pushflow.VideoInterval
import com.peltevan.direct.business.pushflow.VideoResolution
import com.peltevan.direct.business.pushflow.putEntry
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity
import com.peltevan.direct.library.librarybase.util.MTSharedStorage
import com.peltevan.direct.library.librarybase.util.ToastUtil

class MTVideoConfigActivity : MTBaseActivity() {

    /**
     * Each view is looked up on first access, which in onCreate comes after setLayoutId and
     * super.onCreate.
     */
    private val spinner_resolution by lazy { findViewById<AppCompatSpinner>(R.id.spinner_resolution) }
    private val spinner_bitrate by lazy { findViewById<AppCompatSpinner>(R.id.spinner_bitrate) }
    private val spinner_fps by lazy { findViewById<AppCompatSpinner>(R.id.spinner_fps) }
    private val button_reset by lazy { findViewById<Button>(R.id.button_reset) }
    private val button_save by lazy { findViewById<Button>(R.id.button_save) }

    private val spinnerMap: HashMap<Class<*>, AppCompatSpinner> by lazy {
        return@lazy HashMap<Class<*>, AppCompatSpinner>()
    }
    private val spinnerValueMap by lazy { HashMap<Class<*>, BaseVideoConfig>() }

    override fun isNeedAppbar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setLayoutId(R.layout.activity_video_config)
        super.onCreate(savedInstanceState)

        title = "推流参数调整"

        spinnerMap[VideoResolution::class.java] = spinner_resolution
        spinnerMap[VideoBitrate::class.java] = spinner_bitrate
        spinnerMap[VideoFps::class.java] = spinner_fps

        // The cast is unchecked and only changes the static type, since the keys are the enum
        // classes themselves.
        spinnerMap.keys.forEach {
            val keyValue = it as Class<BaseVideoConfig>
            initSpinnerAdapter(keyValue)
        }

        // Reset clears the chosen entries, moves every spinner to position 0 and records that
        // first declared entry, for example "1200" for bitrate; nothing is stored until save is
        // pressed.
        button_reset.setOnClickListener {
            spinnerValueMap.clear()
            spinnerMap.forEach {
                it.value.setSelection(0)
                spinnerValueMap[it.key] = it.value.getItemAtPosition(0) as BaseVideoConfig
            }
            ToastUtil.showToast(this, "已重置")
        }

        button_save.setOnClickListener {
            spinnerValueMap.values.forEach {
                it.putEntry()
            }
            ToastUtil.showToast(this, "保存成功")
        }
    }

    /**
     * Fills the spinner registered for keyClass with its enum's entries in declaration order and
     * preselects the position read from storage; with nothing stored, the default 0 picks the
     * first entry. A class with no spinner in spinnerMap gets an adapter that is never attached.
     */
    private fun initSpinnerAdapter(keyClass: Class<BaseVideoConfig>) {
        val adapter = createSpinnerAdapter<BaseVideoConfig>()
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val items = when (keyClass) {
            VideoResolution::class.java -> {
                VideoResolution.values().toList()
            }

            VideoBitrate::class.java -> {
                VideoBitrate.values().toList()
            }

            VideoFps::class.java -> {
                VideoFps.values().toList()
            }
            VideoInterval::class.java -> {
                VideoInterval.values().toList()
            }
            else -> listOf()
        }
        adapter.addAll(items)

        val spinner = spinnerMap[keyClass]
        spinner?.adapter = adapter

        val key = when (keyClass) {
            VideoResolution::class.java -> {
                VideoResolution.localKey
            }
            VideoBitrate::class.java -> {
                VideoBitrate.localKey
            }
            VideoFps::class.java -> {
                VideoFps.localKey
            }
            VideoInterval::class.java -> {
                VideoInterval.localKey
            }

            else -> {
                ""
            }
        }

        val value = MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).getInt(key, 0)

        spinner?.setSelection(value)

        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, position: Int, id: Long
            ) {
                // If the item at that position is not a BaseVideoConfig, the map is left
                // unchanged.
                spinnerValueMap[keyClass] = parent.getItemAtPosition(position) as? BaseVideoConfig? ?: return
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    /**
     * Starts empty; the entries are added afterwards with addAll, and each one is shown through
     * its toString, which returns showName.
     */
    private fun <T : BaseVideoConfig> createSpinnerAdapter(): ArrayAdapter<T> {
        return ArrayAdapter(this, android.R.layout.simple_spinner_item)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
