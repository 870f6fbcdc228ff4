/*
 * Implements a horizontal filter picker that lists filter materials, lets the user choose one by
 * tapping or flinging, and reports the chosen filter and its strength. A tap goes through
 * onFilterSelected to selectMaterial, then applyMaterial, then dispatchFilter, which sets the
 * strength seek bar, loads a bitmap, notifies the optional callbacks and shows an animated title
 * banner. Strength is remembered per effect id in effectLevels, so returning to a filter restores
 * its last level. The business tabs follow the list: scrollToTab selects the tab that owns a
 * material, and syncTabOnScroll skips one scroll-idle resync after a tap or fling selection.
 * Flings only cycle among positions the user has already tapped.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.bitmap.BitmapDecoder;
import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.base.CreateSDKContext;
import com.jalnelix.android.lib.media.base.util.CreateThreadPoolManager;
import com.jalnelix.android.lib.media.base.util.DebugConfig;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.PositionSmoothScroller;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滤镜面板
 */
public class FilterPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {


    private final static String TAG = "FilterPanel";

    private View resetButton = null;
    private SeekBar seekBar;
    private TabLayoutEx tabLayout = null;
    private LinearLayoutManager layoutManager;
    private FilterAdapter adapter;
    private ViewGroup applyAllLayout;
    private CheckBox applyAllCheckBox;
    /**
     * Adapter positions the user has tapped, without duplicates; fling navigation sorts this list
     * and steps from selectedIndex, so a fling does nothing until the current selection has been
     * tapped at least once.
     */
    private List<Integer> positionList = new ArrayList<>();
    /**
     * Set to index when setSelectedIndex gets an index the adapter cannot hold yet, and reset to 0
     * once an index fits.
     */
    private int pendingPosition = -1;
    private SpacingItemDecoration itemDecoration = null;

    private BeautyParamsCallback beautyCallback;

    /**
     * Comes from the business_type attribute, default 1, and is used only to resolve the scene
     * type for click tracking.
     */
    private int businessType = 1;

    private HorizontalPickerView picker;
    /**
     * -1 means nothing is selected; written by applyMaterial, setSelectedIndex and the reset
     * button.
     */
    private int selectedIndex = -1;
    //记录滤镜和其强度的映射关系。
    private final Map<Long, Integer> effectLevels = new HashMap<>();
    /**
     * 滤镜选中回调
     */
    private FilterChangeListener filterListener = null;
    /**
     * Seek bar changes are ignored until applyMaterial sets this.
     */
    private FilterMaterial selectedMaterial;
    /**
     * Never reassigned in this class, so dispatchFilter always loads a bitmap from the material
     * path.
     */
    private boolean useBitmap = true;
    //当前面板显示索引对应的滤镜强度
    private int pendingLevel = -1;
    /**
     * Receives touches only when tapListener is set and the touch lies above the seek bar area;
     * see onTouchEvent.
     */
    private GestureDetector gestureDetector = null;
    /**
     * 点击面板监听器
     */
    private TapListener tapListener = null;
    //原图对应的FilterMaterial对象。
    private FilterMaterial originMaterial = null;
    /**
     * Last tag passed to loadMaterials, reused by clickListener to repeat the same request.
     */
    private int currentTab;
    //由点击滤镜改变tab时，不需要再次移动滤镜面板
    private boolean syncTabOnScroll = true;
    /**
     * Cleared when a tap or fling starts a selection, and set again by scrollToTab when the target
     * tab is already selected.
     */
    private boolean tabScrollPending = true;
    private TextView levelText = null;
    private View levelIndicator = null;
    private ImageView tipView = null;

    /**
     * scrollToTab uses a business's index in this list as its tab index, so the order must match
     * the order of tabs in tabLayout.
     */
    private List<FilterBusiness> businesses = new ArrayList<>();

    /**
     * The override with newState acts only once it equals SCROLL_STATE_IDLE, when it selects the
     * tab of the business tagged on the leading visible item, unless a tap or fling selection
     * caused the scroll.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (DebugConfig.isDebug()) {
                    Log.i(TAG, " on scroll first item pos: " + firstVisibleItem);
                }
                //滚动停止时同步tab位置
                if (syncTabOnScroll) {
                    FilterBusiness business = getCurrentBusiness();
                    scrollToTab(business);
                }

                // Reset unconditionally so only the one settle that follows a tap or fling skips
                // the tab sync; later manual scrolls resync again.
                syncTabOnScroll = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Scene type resolved from the tab in loadMaterials.
     */
    private String categoryId = null;
    private long lastId = -1L;

    /**
     * The layout is inflated straight into this FrameLayout; bindViews must run before initViews
     * because initViews uses picker and resetButton.
     */
    public FilterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.wdv_filter_pannel, this);

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeautySettingPanel);
            businessType = a.getInt(R.styleable.BeautySettingPanel_business_type, 1);
            // A TypedArray must be recycled once its values have been read.
            a.recycle();
        }
        bindViews(view);
        initViews();
    }

    private void bindViews(View view) {

        seekBar = view.findViewById(R.id.ThirdGradle_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        levelText = findViewById(R.id.seek_text);
        levelIndicator = findViewById(R.id.default_level_indicator);
        // Runs right after the level views are found, so the strength controls start invisible
        // until a filter is applied.
        hideSeekBar();
        picker = (HorizontalPickerView) view.findViewById(R.id.secondGradePicker);
        applyAllLayout = view.findViewById(R.id.filter_panel_apply_all_layout);
        applyAllCheckBox = view.findViewById(R.id.filter_panel_apply_all_cb);
        resetButton = view.findViewById(R.id.filter_reset_btn);

        tabLayout = view.findViewById(R.id.tabs);
        // The whole apply-all row flips the checkbox, so a tap anywhere in the row toggles it.
        applyAllLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                applyAllCheckBox.setChecked(!applyAllCheckBox.isChecked());
            }
        });
    }

    /**
     * Creates a horizontal LinearLayoutManager, a SpacingItemDecoration and a FilterAdapter, hands
     * each to picker, routes item clicks to onFilterSelected, and sets up the reset button, the
     * background load of originMaterial and the tip views.
     */
    void initViews() {
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        picker.setLayoutManager(layoutManager);
        itemDecoration = new SpacingItemDecoration(R.dimen.ugckit_beauty_panel_first_item_gap, R.dimen.filter_item_gap);
        picker.addItemDecoration(itemDecoration);

        adapter = new FilterAdapter();
        picker.setAdapter(adapter);
        adapter.setRecyclerView(picker);

        adapter.setOnItemClickListener((m, pos) -> {
            onFilterSelected(m, pos);
        });
        picker.addOnScrollListener(scrollListener);
        gestureDetector = new GestureDetector(getContext(), new FlingGestureListener());
        // Reset does nothing until loadOriginMaterial has finished on the pool thread and set
        // originMaterial; after that it dispatches the origin material at level 0 with index -1
        // and clears the highlight.
        resetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (originMaterial != null) {
                    dispatchFilter(originMaterial, 0, -1);
                    selectedIndex = -1;
                    adapter.setSelectedPosition(selectedIndex);
                    // Must come after dispatchFilter, which always calls showSeekBar, so the
                    // strength controls end up hidden after a reset.
                    hideSeekBar();
                }
            }
        });

        // Runs off the UI thread; originMaterial stays null until the task completes.
        CreateThreadPoolManager.submit(this::loadOriginMaterial);
        View tip = LayoutInflater.from(getContext()).inflate(R.layout.filter_change_tip, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Example: at density 2, dp2px(40) gives a left margin of 80px.
        layoutParams.leftMargin = dp2px(40);
        this.addView(tip, layoutParams);

        // Created but not attached here; hideFilterTip removes it only if it has a parent.
        tipView = new ImageView(getContext());
        tipView.setBackground(getResources().getDrawable(R.drawable.filter_used_tip));
    }

    private void onFilterSelected(FilterMaterial m, int position) {
        // Both flags are cleared before selecting, so the scroll settle caused by this tap does
        // not replace the tab chosen from the tapped material.
        syncTabOnScroll = false;
        tabScrollPending = false;
        //添加点击过的位置点
        if (!positionList.contains(position)) {
            positionList.add(position);
        }
        selectMaterial(m, position);
        FilterBusiness business = findBusiness(m);
        scrollToTab(business);
    }

    private void loadOriginMaterial() {
        originMaterial = FilterBizMaterialList.getOriginFilterMaterial();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the panel, including one aimed at a child, dismisses the tip before normal
        // dispatch.
        hideFilterTip();
        return super.dispatchTouchEvent(ev);
    }

    private void hideFilterTip() {
        // Acts only while the tip is attached, so the MMKV flag is written once per display.
        if (tipView != null && tipView.getParent() != null) {
            this.removeView(tipView);
            markTipShown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches whose y, taken into window coordinates, lies above the top of
        // seekbar_layout's global visible rect are passed to the gesture detector.
        Rect rect = new Rect();
        findViewById(R.id.seekbar_layout).getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationInWindow(location);
        boolean isTapFilterTip = rect.top > location[1] + event.getY();
        if (tapListener != null && isTapFilterTip) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void markTipShown() {
        // Stores false under the key show_filter_tip in the MMKV instance of the same id; apply()
        // writes it asynchronously.
        MMKV ins = MMKV.mmkvWithID("show_filter_tip");
        ins.putBoolean("show_filter_tip", false);
        ins.apply();
    }

    private void scrollToPosition(int position, boolean needSlide, boolean isFastSlide) {
        // Out-of-range targets are logged and ignored, so callers may pass any index.
        if (isInvalidPosition(position)) {
            Log.i(TAG, " invalid target position");
            return;
        }
        PositionSmoothScroller scroller = new PositionSmoothScroller(getContext(),
                needSlide);
        // setSelectedIndex passes true here for jumps of more than 10 positions.
        if (isFastSlide) {
            scroller.setSpeedFactor(25.0F);
        }
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    private boolean isInvalidPosition(int position) {
        // Negative positions are always invalid; the upper bound is checked only when the adapter
        // has a material list, so with a null list any non-negative position passes. Example: with
        // 12 materials, 11 is valid and 12 is not.
        return position < 0 || adapter.getMaterials() != null && position >= adapter.getMaterials().size();
    }

    /**
     * Returns the first business whose material list contains m, so a material listed in two
     * businesses maps to the earlier one; returns null for a null material or no match.
     */
    private FilterBusiness findBusiness(FilterMaterial m) {
        if (businesses == null || m == null) {
            return null;
        }
        for (FilterBusiness business : businesses) {
            if (business.getMaterialContentList() != null &&
                    business.getMaterialContentList().contains(m)) {
                return business;
            }
        }
        return null;
    }

    private void scrollToTab(FilterBusiness business) {
        //business不存在，则不进行回调
        if (businesses.contains(business)) {
            int position = businesses.indexOf(business);
            if (position >= 0 && tabLayout.getSelectedTabPosition() != position) {
                if (DebugConfig.isDebug()) {
                    Log.i(TAG, "scrollToTargetTab scroll to pos: " + position);
                }
                tabLayout.selectTab(tabLayout.getTabAt(position));
            } else {
                tabScrollPending = true;
            }
        }
    }

    /**
     * Takes the business from the tag of the item view obtained for firstVisibleItem, and returns
     * null when there is no view or its tag is not a FilterBusiness.
     */
    private FilterBusiness getCurrentBusiness() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View curView = layoutManager.findViewByPosition(firstVisibleItem);
        if (curView == null) {
            return null;
        }
        Rect frameRect = new Rect();
        curView.getGlobalVisibleRect(frameRect);
        // If the leading item starts left of the screen edge, the item after it is used, so the
        // tab follows the first item that starts on screen.
        if (frameRect.left < 0) {
            curView = layoutManager.findViewByPosition(firstVisibleItem + 1);
        }
        if (curView != null) {
            Log.i(TAG, " cur view: " + curView + " pos: " + firstVisibleItem
                    + " complete visible: " + layoutManager.findFirstCompletelyVisibleItemPosition() + " rect: " + frameRect);
            //业务type所在位置根据首个item设置
            if (curView.getTag() instanceof FilterBusiness) {
                return (FilterBusiness) curView.getTag();
            }
        }
        return null;
    }

    public void showSeekBar() {
        seekBar.setVisibility(View.VISIBLE);
        levelText.setVisibility(View.VISIBLE);
        levelIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when the
     * controls toggle.
     */
    private void hideSeekBar() {
        seekBar.setVisibility(View.INVISIBLE);
        levelText.setVisibility(View.INVISIBLE);
        levelIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Null materials are ignored. The level comes from pendingLevel when that is set, otherwise
     * from getLevel; the indicator is moved to the thumb centre before the filter is dispatched.
     */
    private void applyMaterial(FilterMaterial material, int index) {
        if (material == null) {
            return;
        }
        selectedMaterial = material;
        selectedIndex = index;
        int level = getLevel(material);
        if (pendingLevel >= 0) {
            level = pendingLevel;
            pendingLevel = -1;
        }

        if (DebugConfig.isDebug()) {
            Log.i(TAG, " current filter material level: " + level + " thumb left: " + seekBar.getThumbOffset());
        }

        // A material with an empty path hides the whole seek area, though dispatchFilter is still
        // called for it.
        boolean noEffect = TextUtils.isEmpty(material.getPath());
        findViewById(R.id.seekbar_layout).setVisibility(noEffect ? INVISIBLE : VISIBLE);
        seekBar.setProgress(level);
        levelText.setText(String.valueOf(level));
        RelativeLayout.LayoutParams levelLayoutParams = (RelativeLayout.LayoutParams) levelIndicator.getLayoutParams();
        // The indicator's left margin is set to the thumb's centre x, so it marks the level on the
        // track.
        int leftPadding = seekBar.getThumb().getBounds().centerX();
        levelLayoutParams.leftMargin = leftPadding; //adjust the relative to seek bar
        levelIndicator.setLayoutParams(levelLayoutParams);
        dispatchFilter(material, level, index);
    }

    /**
     * Levels are cached per effect id. The first lookup stores the filter's default scaled to
     * 0–100 and truncated, and other material types start at 0. Example: a default of 0.755 stores
     * and returns 75.
     */
    private int getLevel(Material m) {
        if (effectLevels.containsKey(m.getEffectId())) {
            return effectLevels.get(m.getEffectId());
        } else {
            int value = 0;
            if (m instanceof FilterMaterial) {
                //当前值[0，100]
                value = (int) (((FilterMaterial) m).getDefaultValue() * 100);
            }
            effectLevels.put(m.getEffectId(), value);
            return value;
        }
    }

    /**
     * When index fits the adapter, highlights it and smooth-scrolls there (no scroll for a
     * negative index); otherwise the index is only recorded in pendingPosition. selectedIndex is
     * updated in both cases.
     */
    public void setSelectedIndex(int index) {
        int lastIndex = selectedIndex;
        selectedIndex = index;
        if (picker != null) {
            if (adapter != null && index < adapter.getItemCount()) {
                pendingPosition = 0;
                if (adapter != null) {
                    adapter.setSelectedPosition(index);
                }
                //当选中位置跳跃较大时，加快滚动速度
                boolean needSlide = Math.abs(lastIndex - selectedIndex) > 10;
                if (index >= 0) {
                    scrollToPosition(index, true, needSlide);
                }
            } else {
                pendingPosition = index;
            }
        }
    }


    private Bitmap loadBitmap(FilterMaterial material) {
        // Uses the SDK context from CreateSDKContext rather than this view's context.
        return BitmapDecoder.decode(CreateSDKContext.getContext(),
                material.getPath());
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Stops any running animation on the panel whenever its own or an ancestor's visibility
        // changes.
        FilterPanel.this.clearAnimation();
    }

    /**
     * Both listeners are optional, but showSeekBar and the info banner always run. BeautyParams is
     * sent with code 5 and carries the bitmap, index, effect id, title, description and path.
     */
    private void dispatchFilter(FilterMaterial material, int level, int index) {
        Bitmap bmp = null;
        if (useBitmap) {
            bmp = loadBitmap(material);
        }
        showSeekBar();

        if (beautyCallback != null) {
            BeautyParams params = new BeautyParams();
            params.mFilterBmp = bmp;
            params.filterIndex = index;
            // Integer division maps levels 0–100 to mix levels 0–10: level 75 gives 7, and levels
            // 0–9 all give 0.
            params.mFilterMixLevel = level / 10;
            params.identifer = String.valueOf(material.getEffectId());
            params.mBeautyName = material.getTitle();
            params.mFilterDesc = material.getDesc();
            params.tablePath = material.getPath();
            params.title = material.getTitle();
            params.filterMaterial = material;
            beautyCallback.onBeautyParamsChanged(params, 5);

        }

        if (filterListener != null) {
            FilterChangeEvent event = new FilterChangeEvent();
            event.setMixLevel(level / 10);
            event.setFilterMaterial(material);
            event.setFilterIndex(index);
            filterListener.onFilterChanged(event);
        }
        showFilterInfo(material.getTitle(), material.getDesc());
    }

    /**
     * The last scheduled fade-out, kept so that a new banner can cancel it.
     */
    private Runnable hideTipTask = null;

    /**
     * An empty title skips the banner. Otherwise any pending fade and running animation are
     * cancelled, the banner slides up from 200px below while fading in over 500 ms, and a 300 ms
     * fade-out is scheduled 2 s later; every new filter restarts this cycle.
     */
    private void showFilterInfo(String title, String desc) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        View filterInfo = findViewById(R.id.filter_info);
        if (hideTipTask != null) {
            filterInfo.removeCallbacks(hideTipTask);
        }
        TextView tvFilterName = (TextView) findViewById(R.id.image_tv_filter_name);
        TextView tvFilterDesc = (TextView) findViewById(R.id.image_tv_filter_desc);
        filterInfo.setVisibility(View.VISIBLE);
        tvFilterName.setText(title);
        tvFilterDesc.setText(desc);
        filterInfo.animate().cancel();
        filterInfo.setTranslationY(200);
        filterInfo.setAlpha(0);
        filterInfo.animate().setDuration(500).translationY(0).alpha(1).start();
        if (filterInfo != null) {
            filterInfo.postDelayed(hideTipTask = new Runnable() {
                @Override
                public void run() {
                    filterInfo.animate().alpha(0).setDuration(300).start();
                }
            }, 2000);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (selectedMaterial == null) {
            return;
        }
        effectLevels.put(selectedMaterial.getEffectId(), i);

        if (beautyCallback != null) {
            BeautyParams beautyParams = new BeautyParams();
            beautyParams.mFilterMixLevel = i / 10;
            beautyCallback.onBeautyParamsChanged(beautyParams, 6);
        }

        if (filterListener != null) {
            FilterChangeEvent event = new FilterChangeEvent();
            event.setMixLevel(i / 10);
            filterListener.onFilterChanged(event);
        }

        TextView imageTvFilterSeek = levelText;
        imageTvFilterSeek.setText(String.valueOf(i));
        float wid = imageTvFilterSeek.getWidth();
        float sw = seekBar.getLeft();
        float maxValue = Math.abs(seekBar.getMax());
        float seekBarPadding = dp2px(15);
        // k is pixels per level across the track inside a 15dp padding on each side. Example: left
        // 0, width 600px, density 2 (padding 30px), max 100, label width 40: k = 5.4, and at i =
        // 50, x = 0 - 20 + 30 + 270 = 280, centring the label over the thumb.
        float k = (seekBar.getWidth() - 2 * seekBarPadding) / maxValue;
        float x = sw - wid / 2f + seekBarPadding + k * i;

        imageTvFilterSeek.setX(x);
    }

    /**
     * Rounds to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5, truncated to 41.
     */
    public int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Repeats loadMaterials with the last requested tab.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMaterials(currentTab);
        }
    };

    /**
     * 根据业务类型加载滤镜物料
     */
    public void loadMaterials(int tag) {
        // The tag is stored first, so clickListener can repeat the request; it then shows picker's
        // loading overlay and maps the tag to the category id used for the request with type "1".
        this.currentTab = tag;
        picker.showLoading();
        categoryId = BeautyTrackingUtils.SceneTypeResolver.getSceneType(tag);
        MaterialBoxManager.getInstance().getMaterialListWithUsed(categoryId, "1", new MaterialResourceCallback<FilterBizMaterialList>() {
            @Override
            public void onSuccess(FilterBizMaterialList data) {
                picker.hideLoading();
                businesses = data.getBusinesses() != null ? data.getBusinesses() : new ArrayList<>();
                tabLayout.removeAllTabs();
                for (FilterBusiness business : businesses) {
                    tabLayout.addTab(tabLayout.newTab().setText(business.getBizTypeName()));
                }
                adapter.setBusinesses(businesses);
            }

            @Override
            public void onFail(int code, String msg) {
                picker.hideLoading();
            }
        });
    }

    public void setBeautyParamsCallback(BeautyParamsCallback beautyCallback) {
        this.beautyCallback = beautyCallback;
    }

    /**
     * 面板点击回调
     */
    public interface TapListener {
        /**
         * Called from onSingleTapUp for taps above the seek bar area.
         */
        void onTap();
    }

    /**
     * 滤镜变化回调
     */
    public interface FilterChangeListener {
        void onFilterChanged(FilterChangeEvent event);
    }

    /**
     * Also used by fling navigation, so every selection, whether tapped or flung, is tracked.
     */
    public void selectMaterial(FilterMaterial m, int index) {
        applyMaterial(m, index);
        trackMaterialClick(m);
    }

    /**
     * Sends clickEffectItem with the scene type from businessType and materialType "1". The id and
     * name lookups are guarded, so an exception there, such as a null material, still sends the
     * event with the fields set so far.
     */
    private void trackMaterialClick(FilterMaterial m) {
        String type = BeautyTrackingUtils.SceneTypeResolver.getSceneType(businessType);
        String pageName = MaterialUtUtils.getPageBySceneType(type);
        Map params = new HashMap<>();
        params.put("sceneType", type);
        params.put("materialType", "1");
        try {
            params.put("id", m.getEffectId());
            params.put("name", m.getTitle());
        } catch (Exception e) {
        }

        MaterialUtUtils.trackEvent(pageName, "clickEffectItem", params);
    }


    /**
     * Every callback returns false. A single tap forwards to tapListener, and a fling steps the
     * selection among tapped positions.
     */
    class FlingGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //点击检测
            Rect rect = new Rect();
            findViewById(R.id.seekbar_layout).getGlobalVisibleRect(rect);
            int[] location = new int[2];
            getLocationInWindow(location);
            boolean isTapFilterTip = rect.top > location[1] + e.getY();
            if (tapListener != null && isTapFilterTip) {
                tapListener.onTap();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A negative velocityX (a fling toward the left) is passed as isToLeft, which moves to
            // the next larger tapped position.
            boolean isMoveRight = velocityX < 0;
            sortAndSelectNeighbor(isMoveRight);
            return false;
        }

        /**
         * Sorts the tapped positions ascending and steps from selectedIndex to the next one
         * (isToLeft) or the previous one, wrapping at both ends. Example: with [3, 7, 12] and 12
         * selected, isToLeft gives 3; with 3 selected, the other direction gives 12. If
         * selectedIndex is not in the list, nothing changes.
         */
        private void sortAndSelectNeighbor(boolean isToLeft) {
            if (DebugConfig.isDebug()) {
                Log.i(TAG, "before sort position list: " + positionList);
            }
            Collections.sort(positionList, (v1, v2) -> compareIndex(v1, v2));

            if (DebugConfig.isDebug()) {
                Log.i(TAG, " current selected index: " + selectedIndex + " position list: " + positionList);
            }
            int nextSelectedIndex = -1;
            for (int i = 0; i < positionList.size(); i++) {
                if (selectedIndex == positionList.get(i)) {
                    if (isToLeft) {
                        int lpos = i + 1;
                        if (lpos < positionList.size()) {
                            nextSelectedIndex = positionList.get(lpos);
                        } else {
                            //回到第一个位置
                            nextSelectedIndex = positionList.get(0);
                        }
                        break;
                    } else {
                        int lpos = i - 1;
                        if (lpos >= 0 && lpos < positionList.size()) {
                            nextSelectedIndex = positionList.get(lpos);
                        } else if (lpos < 0) {
                            //到最后一个位置
                            nextSelectedIndex = positionList.get(positionList.size() - 1);
                        }
                        break;
                    }
                }
            }
            if (nextSelectedIndex >= 0) {
                // Flags are cleared before setSelectedIndex, so its smooth scroll does not resync
                // the tab from the list; the tab instead follows the adapter's business for the
                // new position.
                syncTabOnScroll = false;
                tabScrollPending = false;
                setSelectedIndex(nextSelectedIndex);
                // The material is applied only when the index lies inside the material list,
                // though the highlight and scroll above have already happened.
                if (adapter.getMaterials().size() > nextSelectedIndex) {
                    FilterMaterial m = adapter.getMaterials().get(nextSelectedIndex);
                    selectMaterial(m, nextSelectedIndex);
                }
                FilterBusiness business = adapter.findBusinessByPosition(nextSelectedIndex);
                scrollToTab(business);
            }
        }

        /**
         * Plain ascending Integer order.
         */
        private int compareIndex(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
