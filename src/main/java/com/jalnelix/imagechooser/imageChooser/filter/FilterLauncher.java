/*
 * Sends chosen images to an image filter library and passes its output back as this activity's
 * result. At class load, a static check records whether the library's helper class is present.
 * Every public entry point finishes the calling activity at once if it is not. The start methods
 * wrap paths in FilterItemBean objects and launch the filter screen for a result.
 * handleFilterResult later turns the returned beans into FilterImageItem objects, sets them as the
 * result and finishes.
 */
package com.jalnelix.imagechooser.imageChooser.filter;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.imagechooser.imageChooser.bean.FilterImageItem;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.qualator.lib.imagefilter.core.FilterHelper;
import com.qualator.lib.imagefilter.core.FilterItemBean;
import com.qualator.lib.imagefilter.util.FilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterLauncher {
    /**
     * 是否集成了滤镜模块
     */
    private static boolean filterAvailable = true;

    static {
        // Class.forName looks up the helper class by name. If it throws ClassNotFoundException,
        // the flag becomes false for the life of the process.
        try {
            Class.forName("com.qualator.lib.imagefilter.core.FilterHelper");
        } catch (ClassNotFoundException e) {
            filterAvailable = false;
        }
    }

    public static boolean isAvailable() {
        return filterAvailable;
    }

    private static Object defaultFilterType;

    private static FilterType getDefaultFilter() {
        // With no stored value, M1 is used as the default filter.
        if (defaultFilterType == null) {
            return FilterType.M1;
        }
        return (FilterType) defaultFilterType;
    }

    public static void startFilterForList(Activity activity, ArrayList<ImageItem> list, final int requestCode) {
        if (!isAvailable()) {
            activity.finish();
            return;
        }
        List<FilterItemBean> items = new ArrayList<>();
        for (ImageItem i : list) {
            FilterItemBean item = new FilterItemBean();
            item.originPath = i.path;
            items.add(item);
        }
        // An empty input list launches nothing and just finishes the activity.
        if (items.size() == 0) {
            activity.finish();
        } else {
            new FilterHelper.Builder()
                    .items(items)
                    .defaultFilter(getDefaultFilter())
                    .build()
                    .startFilterForResult(activity, requestCode);
        }
    }

    public static void startFilterForPath(Activity activity, String path, final int requestCode) {
        if (!isAvailable()) {
            activity.finish();
            return;
        }

        List<FilterItemBean> items = new ArrayList<>();
        FilterItemBean item = new FilterItemBean();
        item.originPath = path;
        items.add(item);

        new FilterHelper.Builder()
                .items(items)
                .defaultFilter(getDefaultFilter())
                .build()
                .startFilterForResult(activity, requestCode);
    }

    public static void handleFilterResult(Activity activity, final long requestCode, Intent data) {
        if (!isAvailable()) {
            activity.finish();
            return;
        }

        // Only request code 2004 is handled. The items are read from the filter_result_items
        // extra, converted, and returned under extra_result_items with result code 1004, and then
        // the activity finishes. Any other code returns without finishing.
        if (requestCode == 2004L) {
            ArrayList<FilterItemBean> items = (ArrayList<FilterItemBean>) data.getSerializableExtra("filter_result_items");
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", convertToImageItems(items));
            activity.setResult(1004, intent);
            activity.finish();
        }
    }

    private static ArrayList<FilterImageItem> convertToImageItems(List<FilterItemBean> list) {
        ArrayList<FilterImageItem> items = new ArrayList<>();
        for (FilterItemBean i : list) {
            FilterImageItem item = new FilterImageItem();
            item.filterId = i.filterId;
            // The bean's original path becomes the item's path, and the filtered file's location
            // is copied to newLocalPath.
            item.path = i.originPath;
            item.newLocalPath = i.newLocalPath;
            items.add(item);
        }
        return items;
    }
}
