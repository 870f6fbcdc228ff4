/*
 * Shows a country list with an alphabet side bar and hands the picked country back to the activity
 * that started it. onCreate runs initView, initEvent and initData in that order: the views are
 * looked up first, the side bar listener is attached next, and the adapter is created last. The
 * listener reads mAdapter, which is only assigned in initData, but it can fire only after onCreate
 * has returned. Picking a row ends the screen with result code 4 and the country's code and name
 * as extras.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jiang.android.lib.a.a.i;
import com.jalnelix.android.lib.wdaccount.model.LoginParams;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.ui.adapter.CountryPickerAdapter;
import com.jalnelix.android.lib.wdaccount.ui.view.ACCountrySideBar;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.TouchAreaUtils;

public class ACSelectCountryActivity extends ACBaseActivity {
    private RecyclerView mCountryListView;
    private CountryPickerAdapter mAdapter;
    private ACCountrySideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, since initEvent and initData both use the views it assigns.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.activitySelectCountry, parent, false);
    }

    private void initData() {

        CountryCodes.loadCountryCodes(this);

        mCountryListView.setAdapter(mAdapter = new CountryPickerAdapter());
        mCountryListView.setLayoutManager(new LinearLayoutManager(this));
        i decoration = new i(mAdapter);
        mCountryListView.addItemDecoration(decoration);

        mAdapter.setOnCountrySelectedListener(new CountryPickerAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(LoginParams item) {
                // The result puts item.type under "mCode" and item.url under "mZoneName";
                // ACSubAccountActivity handles only result code 4 and reads "mCode" as an int.
                Intent intent = new Intent();
                intent.putExtra("mCode", item.type);
                intent.putExtra("mZoneName", item.url);
                setResult(4, intent);
                finish();
            }
        });

    }

    private void initEvent() {
        sideBar.setOnLetterChangedListener(new ACCountrySideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // A NullPointerException from the index lookup or the scroll is turned into a
                // short toast instead of crashing; otherwise the list jumps to the index returned
                // for the letter.
                try {
                    int letterPostion = CountryCodes.findCountryIndex(letter);
                    mCountryListView.getLayoutManager().scrollToPosition(letterPostion);
                    mAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    ToastUtils.showToast(ACSelectCountryActivity.this, "没有对应的国家~");
                }
            }
        });

    }

    private void initView() {
        setTitle(AppResources.StringIds.selectCountryTitle);
        mCountryListView = (RecyclerView) findViewById(AppResources.WidgetIds.countryList);
        sideBar = (ACCountrySideBar) findViewById(AppResources.WidgetIds.countrySideBar);
        TouchAreaUtils.expandTouchArea(sideBar, 100, 0, 100, 0);

    }

}
