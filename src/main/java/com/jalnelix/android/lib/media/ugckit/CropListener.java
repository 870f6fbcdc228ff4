package com.jalnelix.android.lib.media.ugckit;

import android.view.View;

/**
 * Listens to the crop entry of the editing category panel.
 */
public interface CropListener {
    void onClick(View v);
}
