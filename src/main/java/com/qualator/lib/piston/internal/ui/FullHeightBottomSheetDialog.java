/*
 * Bottom sheet dialog whose window is forced to the full display height read when it is built,
 * with a translucent status bar. It also declares a callback type for album item clicks.
 */
package com.qualator.lib.piston.internal.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qualator.lib.piston.internal.entity.Album;

public class FullHeightBottomSheetDialog extends BottomSheetDialog {

    private int screenHeight;

    public FullHeightBottomSheetDialog(@NonNull Context context) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            screenHeight = dm.heightPixels;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // If no display metrics were available, screenHeight stays 0 and the height falls back
            // to MATCH_PARENT. Otherwise it uses the fixed pixel height, so a 2340-pixel-tall
            // display gives a 2340-pixel window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenHeight);
        }
    }

    public interface AlbumItemClickListener {
        void onItemClicked(int position, Album album);
    }
}
