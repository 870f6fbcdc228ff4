package com.jalnelix.android.lib.media.ugckit;

/**
 * Listens to the crop entry of the editing category panel.
 */
public interface CropListener {
}
