/*
 * Builds a paster picker made of a tab strip bound to a ViewPager2 of pages, with one tab per
 * BizType in bizTypes. The constructor inflates the layout and wires a TabLayoutMediator, which
 * labels each tab from bizTypes by position and stores that BizType as the tab's tag. Clicking a
 * tab then sends a clickBussinessItem tracking event tagged with sceneType.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jalnelix.android.lib.media.base.util.DebugConfig;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasterPanel extends FrameLayout {

    private TabLayoutEx categoryList;
    private ViewPager2 viewPager = null;
    private PasterPagerAdapter pagerAdapter = null;
    /**
     * Read by position when tabs are configured, so it must hold at least as many entries as
     * pagerAdapter reports pages.
     */
    private List<BizType> bizTypes = new ArrayList<>();

    private String sceneType;

    public interface PasterSelectListener {

    }

    private MaterialResourceCallback<List<BizType>> bizTypeCallback = new MaterialResourceCallback<List<BizType>>() {

    };

    public PasterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PasterPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_paster_panel, this);
        categoryList = findViewById(R.id.ugc_paster_panel_category_list);
        categoryList.setTabLeftMargin(getResources().getDimensionPixelSize(R.dimen.filter_tab_margin));
        viewPager = findViewById(R.id.biz_paster_view_pager);
        // Requires the panel's context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        pagerAdapter = new PasterPagerAdapter((FragmentActivity) getContext());
        viewPager.setAdapter(pagerAdapter);
        new TabLayoutMediator(categoryList, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The listener reads the tag when the tab is clicked, so a tab whose name was
                // empty, and so got no tag, sends no tracking event.
                tab.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v != null && tab.getTag() instanceof BizType) {
                            trackBusinessClick("3", ((BizType)tab.getTag()).getBizTypeId());
                        }
                    }
                });
                String bizName = bizTypes.get(position).getBizTypeName();
                if (!TextUtils.isEmpty(bizName)) {
                    tab.setText(bizName);
                    // Sets the tab's left margin to the same dimension passed to setTabLeftMargin;
                    // when the params object is null this is skipped.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                    }
                    tab.setTag(bizTypes.get(position));
                }
            }
        }).attach();
    }


    /**
     * materialType and businessType come from the tab click, the page name is derived from
     * sceneType, and the map is logged only in debug builds.
     */
    private void trackBusinessClick(String materialType, String businessType) {
        String page = MaterialUtUtils.getPageBySceneType(sceneType);
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("materialType", materialType);
        params.put("businessType", businessType);
        MaterialUtUtils.trackEvent(page, "clickBussinessItem", params);
        if(DebugConfig.isDebug()) android.util.Log.i("PasterPanel", "trackClickEvent: "+params);
    }


}
