package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Bitmap;
import android.util.Pair;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The beauty and filter choice a panel reports; which fields count is told by the type code sent
 * with it (1, 2, 10 beauty levels, 5 a filter, 6 a filter level).
 */
public class BeautyParams implements Serializable {
    public int mBeautyStyle;
    public int mBeautyLevel;
    public int mWhiteLevel;
    public int mRuddyLevel;
    public String mBeautyName;
    public String identifer;
    public String title;
    public boolean isClick;
    public transient Bitmap mFilterBmp;
    public int filterIndex;
    public int mFilterMixLevel;
    public String mFilterDesc;
    public String tablePath;
    public FilterMaterial filterMaterial;
    public Material effectMaterial;
    public transient Pair<String, Float> extraLevel;
    public HashMap<String, Float> values;
}
