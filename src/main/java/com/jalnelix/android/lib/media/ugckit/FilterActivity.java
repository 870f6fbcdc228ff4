/*
 * Shows a layout holding a FilterPanel, finds the panel once in onCreate, and asks it to load
 * materials on every resume. The accessor pair lets other code read or replace the panel between
 * those calls.
 */
package com.jalnelix.android.lib.media.ugckit;

import android.app.Activity;
import android.os.Bundle;

import com.jalnelix.android.lib.media.ugckit.view.filter.FilterPanel;

public final class FilterActivity extends Activity {
    private FilterPanel filterPanel ;
    public final FilterPanel getFilterPanel() {
        return this.filterPanel;
    }

    public final void setFilterPanel(FilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }

    @Override
    protected void onCreate(  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);
        this.filterPanel = findViewById(R.id.beauty_panel_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a layout without that view id, or a panel cleared through
        // setFilterPanel.
        FilterPanel filterPanel = this.filterPanel;
        if (filterPanel != null) {
            filterPanel.loadMaterials(4);
        }

    }
}
