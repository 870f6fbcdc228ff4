/*
 * Builds a vertical stack of WDSeekBar rows from a JSON file of filter parameters, or a single bar
 * with an indicator, and passes every progress change from those bars to one outside callback.
 * Each build method first clears the old rows, then adds new bars and configures them in a posted
 * Runnable. Only entries of type "value" whose max is not below their min become rows. Each bar
 * registers this view as its listener, and progressListener is read at callback time, so
 * setProgressListener may be called before or after loading.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.media.base.util.FileUtils;
import com.jalnelix.android.lib.media.materialbox.model.FilterValueParameter;
import com.jalnelix.android.lib.media.ugckit.sticker.DimensionUtils;

import java.util.HashMap;
import java.util.List;

public class WDSeekBarListView extends LinearLayout implements WDSeekBar.ProgressChangeCallback {

    private WDSeekBar.ProgressChangeCallback progressListener;
    private List<FilterValueParameter> filterValues;

    public WDSeekBarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDSeekBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void loadFilterValues(String filterJsonPath, HashMap<String, Float> filterParamMap) {
        // The panel gets a translucent dark background and stays INVISIBLE after loading;
        // toggleVisibility is what later shows it.
        setBackgroundColor(0x26000000);
        setVisibility(View.INVISIBLE);
        removeAllViews();

        // With an empty path the panel is left empty, and filterValues keeps whatever list an
        // earlier call parsed.
        if (TextUtils.isEmpty(filterJsonPath)) {
            return;
        }

        String jsonContent = FileUtils.getFileContentString(filterJsonPath);
        filterValues = com.alibaba.fastjson.JSON.parseArray(jsonContent, FilterValueParameter.class);
        if (filterValues == null)
            return;

        int progressMax = 100;

        for (FilterValueParameter filterValue : filterValues) {

            if (!TextUtils.equals(filterValue.getType(), "value")) {
                continue;
            }

            if (filterValue.getMaxValue() < filterValue.getMinValue()) {
                continue;
            }

            // The default value is treated as a fraction of 100 and truncated, e.g. 0.355 gives
            // 35.
            int defaultProgress = (int) (progressMax * filterValue.getDefaultValue());
            final String title = filterValue.getName();
            final String key = filterValue.getKey();

            final WDSeekBar seekBar = new WDSeekBar(getContext());
            addView(seekBar);
            // Setup is posted to run after this method returns, once the bar is attached; the
            // listener is registered last, so any callback raised while the starting value is set
            // is not forwarded.
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams layoutParams = (LayoutParams) seekBar.getLayoutParams();
                    // The cast holds because addView on this LinearLayout gives the bar
                    // LinearLayout.LayoutParams.
                    layoutParams.bottomMargin = DimensionUtils.dpToPx(24.0F);
                    seekBar.setLayoutParams(layoutParams);

                    seekBar.setKeyLabelProgress(key, title, defaultProgress);
                    int progress = defaultProgress;
                    // A saved value in filterParamMap overrides the default and uses the same
                    // scale, e.g. 0.5 becomes 50.
                    if (filterParamMap != null && filterParamMap.get(key) != null) {
                        progress = (int) (filterParamMap.get(key) * 100);
                    }
                    seekBar.setProgressValue(progress);
                    seekBar.setProgressListener(WDSeekBarListView.this);
                }
            });

        }

    }

    /**
     * Both INVISIBLE and GONE switch to VISIBLE, while VISIBLE switches to GONE.
     */
    public void toggleVisibility() {
        int visible = getVisibility();
        if (visible == View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * progress is passed to the bar unscaled, while showIndicatorAt is a fraction scaled by 100,
     * e.g. 0.6 places the indicator at 60.
     */
    public void showSingleSeekBar(int progress, float showIndicatorAt) {
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.INVISIBLE);
        removeAllViews();
        final WDSeekBar seekBar = new WDSeekBar(getContext());
        // The bar stays hidden until the posted setup has applied its margin, indicator and
        // progress, even though the container is shown right away.
        seekBar.setVisibility(View.INVISIBLE);
        addView(seekBar);

        seekBar.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams layoutParams = (LayoutParams) seekBar.getLayoutParams();
                layoutParams.bottomMargin = DimensionUtils.dpToPx(24.0F);
                seekBar.setLayoutParams(layoutParams);
                seekBar.showIndicatorAt((int)(showIndicatorAt*100), true);
                seekBar.setProgressValue(progress);
                seekBar.setProgressListener(WDSeekBarListView.this);
                seekBar.setVisibility(VISIBLE);
            }
        });

        setVisibility(View.VISIBLE);
    }

    public void setProgressListener(WDSeekBar.ProgressChangeCallback progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onProgressChanged(String key, int progress, boolean isUserTributed) {
        if (this.progressListener != null) {
            progressListener.onProgressChanged(key, progress, isUserTributed);
        }
    }
}
