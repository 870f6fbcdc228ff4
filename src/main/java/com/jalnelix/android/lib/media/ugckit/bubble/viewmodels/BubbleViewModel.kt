package com.jalnelix.android.lib.media.ugckit.bubble.viewmodels

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial

/**
 * A bubble tile's material and whether it is the selected one.
 */
class BubbleViewModel(val material: BubbleMaterial?) {
    var selected: Boolean = false
}
