/*
 * Stand-in for the section layout manager of the section layout library (SuperSLiM) that the design
 * library carries repackaged; no registry serves it. It lays the sections' rows out in one
 * vertical list, which also gives the visible positions that the page loader reads.
 */
package com.fenvolin.lib.design.adapter.recycler.superslim;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {
    public LayoutManager(Context context) {
        super(context);
    }
}
