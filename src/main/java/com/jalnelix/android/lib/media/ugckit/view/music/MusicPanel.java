/*
 * Category browser built from a TabLayoutEx and a ViewPager2 linked by TabLayoutMediator. The
 * mediator asks for each tab's setup as pages are added. The strategy then labels the tab from
 * bizTypes at the same position, stores that BizType as the tab's tag and attaches a click
 * handler. Clicks read the tag back to send a business-click tracking event, so bizTypes must
 * match the pager's pages position for position.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MusicPanel extends FrameLayout {

    private TabLayoutEx categoryTabs;
    private ViewPager2 viewPager = null;
    private PasterPagerAdapter pagerAdapter = null;

    /**
     * Starts empty rather than null; tabs configured while it is empty get no text or tag.
     */
    private List<BizType> bizTypes = new ArrayList<>();
    private String sceneType;

    private MaterialResourceCallback<List<BizType>> bizTypeCallback = new MaterialResourceCallback<List<BizType>>() {

    };

    public interface PanelListener {

    }

    public MusicPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public MusicPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_paster_panel, this);

        categoryTabs = findViewById(R.id.ugc_paster_panel_category_list);
        categoryTabs.setTabLeftMargin(getResources().getDimensionPixelSize(R.dimen.filter_tab_margin));

        viewPager = findViewById(R.id.biz_paster_view_pager);
        // The view must be created with a FragmentActivity context; any other context makes this
        // cast throw ClassCastException.
        pagerAdapter = new PasterPagerAdapter((FragmentActivity) getContext());
        viewPager.setAdapter(pagerAdapter);

        // attach() configures tabs for the adapter's current items and again whenever the
        // adapter's data changes.
        new TabLayoutMediator(categoryTabs, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull final TabLayout.Tab tab, int position) {
                tab.view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tabs without a BizType tag, such as those whose name was empty, send no
                        // tracking event.
                        if (v != null && (tab.getTag() instanceof BizType)) {
                            trackBusinessClick("7", ((BizType) tab.getTag()).getBizTypeId());
                        }
                    }
                });
                if (bizTypes != null && bizTypes.size() > 0) {
                    // Assumes the pager has no more pages than bizTypes has entries; a larger
                    // position throws IndexOutOfBoundsException.
                    String bizTypeName = bizTypes.get(position).getBizTypeName();
                    if (!TextUtils.isEmpty(bizTypeName)) {
                        // Names longer than 8 characters keep their first 7 plus "...": a
                        // 10-character name becomes 7 characters and the ellipsis, while an
                        // 8-character name is shown whole.
                        if (bizTypeName.length() > 8) {
                            bizTypeName = bizTypeName.substring(0, 7) + "...";
                        }
                        tab.setText(bizTypeName);
                        // The cast assumes the tab view's params are MarginLayoutParams; null
                        // params are skipped.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                        }
                        // The tag is set only when the name is non-empty, and that gates the click
                        // tracking above.
                        tab.setTag(bizTypes.get(position));
                    }
                }

            }
        }).attach();
    }


    private void trackBusinessClick(String materialType, String businessType) {
        String pageName = MaterialUtUtils.getPageBySceneType(sceneType);
        Map<String, String> svArgs = new HashMap<>();
        svArgs.put("sceneType", sceneType);
        svArgs.put("materialType", materialType);
        svArgs.put("businessType", businessType);
        MaterialUtUtils.trackEvent(pageName, "clickBussinessItem", svArgs);
        // The sent arguments are logged only in debug builds.
        if (DebugConfig.isDebug()) {
            Log.i("PasterPanel", "trackClickEvent: " + svArgs);
        }
    }
}
