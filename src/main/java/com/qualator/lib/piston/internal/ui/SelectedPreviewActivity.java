/*
 * Preview screen for the items already selected. It reads them from the "state_selection" list
 * inside the "extra_default_bundle" extra, loads them into the inherited adapter, and starts at
 * position 0 with the check control marked.
 */
package com.qualator.lib.piston.internal.ui;

import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;

import java.util.ArrayList;

public class SelectedPreviewActivity extends BasePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fade enter transition is set on the window before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition t = TransitionInflater.from(this)
                    .inflateTransition(android.R.transition.fade);
            getWindow().setEnterTransition(t);
        }

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("extra_default_bundle");
        ArrayList<com.qualator.lib.piston.internal.entity.Item> selected = bundle.getParcelableArrayList("state_selection");
        mAdapter.addAll(selected);
        mAdapter.refresh();
        //初始化选择按钮的状态
        if (countable) {
            mCheckView.setCheckedNum(1);
        } else {
            mCheckView.setChecked(true);
        }
        mPreviousPos = 0;

    }

}
