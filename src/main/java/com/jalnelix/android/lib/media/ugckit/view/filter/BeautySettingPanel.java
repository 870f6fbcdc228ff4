/*
 * Lets the user pick a face-beauty or filter material from a horizontal picker, tune its strength
 * with a seek bar, and forwards the result to a BeautyParamsCallback. effectStyle decides which
 * kind is active (0 filter, 1 face beauty) and, together with businessType, which material scene
 * reloadMaterials requests. Selecting an item goes through applyMaterial, which records the
 * current material, restores its level from a cache keyed by effectStyle and effect id, moves the
 * seek bar and sends full parameters. Later seek bar moves write back to the same cache and send
 * partial updates tagged with integer type codes.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.bitmap.BitmapDecoder;
import com.jalnelix.android.lib.media.base.CreateSDKContext;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BeautyFaceList;
import com.jalnelix.android.lib.media.materialbox.model.FaceBeautyMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils;
import com.jalnelix.android.lib.media.ugckit.R;

import java.util.HashMap;
import java.util.Map;

public class BeautySettingPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * These must stay final with literal values because onProgressChanged uses them as switch case
     * labels, matched against a face-beauty material's keyword.
     */
    final String keywordNone      = "none";
    final String keywordBeauty    = "beauty";
    final String keywordWhiteness = "whiteness";
    final String keywordRuddy     = "ruddy";

    private ViewGroup applyAllLayout;

    private HorizontalPickerView pickerView;
    private SeekBar               levelSeekBar;
    private CheckBox              applyAllCheckBox;
    private TextView addFilterButton;

    private BeautyParamsCallback paramsCallback;

    /**
     * 0 selects filter handling and 1 face-beauty handling. It is set from the effect_style
     * attribute, default 1.
     */
    private int effectStyle = 1;
    /**
     * When true, each applied filter has its bitmap decoded from the material path before the
     * callback runs.
     */
    private boolean loadFilterBitmap = true;

    private RecyclerView.LayoutManager layoutManager;
    private HorizontalPickAdapter pickAdapter;

    private int currentPosition = 0;
    private int businessType = 1;

    /**
     * The outer key is effectStyle, the inner key a material's effect id, and the value its last
     * seek bar level. Returning to a material therefore restores its level within the same style.
     */
    private final Map<Integer, Map<Long, Integer>> levelCache    = new HashMap<>();
    private Material                               currentMaterial;
    /**
     * The last arguments given to reloadMaterials, replayed by reloadClickListener.
     */
    private int pendingEffectStyle;
    private int pendingBusinessType;
    /**
     * A one-shot level override for the next applyMaterial. -1 means none, and applyMaterial
     * resets it to -1 after use.
     */
    private int pendingProgress  = -1;
    private String              addFilterLabel        = "添加滤镜";

    /**
     * When true, the seek bar stays hidden at every position.
     */
    private boolean sliderHidden                 = false;

    public BeautySettingPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View baseView = LayoutInflater.from(context).inflate(R.layout.wdv_beauty_pannel, this);
        // Both attributes fall back to 1 when absent or when no attributes are given.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, com.jalnelix.android.lib.media.ugckit.R.styleable.BeautySettingPanel);
            businessType = arr.getInt(com.jalnelix.android.lib.media.ugckit.R.styleable.BeautySettingPanel_business_type, 1);
            effectStyle = arr.getInt(com.jalnelix.android.lib.media.ugckit.R.styleable.BeautySettingPanel_effect_style, 1);
            arr.recycle();
        }
        bindViews(baseView);
        setupPicker();
    }

    private void bindViews(View view) {
        levelSeekBar = view.findViewById(R.id.ThirdGradle_seekbar);
        levelSeekBar.setOnSeekBarChangeListener(this);
        // The seek bar starts invisible but keeps its space until a non-zero position is applied.
        hideSlider();
        pickerView = view.findViewById(R.id.secondGradePicker);
        applyAllLayout = view.findViewById(R.id.filter_panel_apply_all_layout);
        applyAllCheckBox = view.findViewById(R.id.filter_panel_apply_all_cb);
        // inflate attached the layout to this panel and returned it, so baseView is this panel and
        // both lookups search the same tree.
        addFilterButton = findViewById(R.id.add_filter_btn);
        addFilterButton.setText(addFilterLabel);
    }

    private void showSlider() {
        levelSeekBar.setVisibility(VISIBLE);
    }

    private void hideSlider() {
        levelSeekBar.setVisibility(INVISIBLE);
    }

    private void applyMaterial(Material material, int position) {
        if (material == null) {
            return;
        }

        // currentMaterial must be set before setProgress below. A changed progress calls
        // onProgressChanged, which stores the level and sends an update for currentMaterial.
        currentMaterial = material;
        currentPosition = position;
        updateSliderVisibility(position);
        // The cached level comes first, then any pending override replaces it.
        int level = resolveLevel(material);
        if (pendingProgress >= 0) {
            level = pendingProgress;
            pendingProgress = -1;
        }
        // If the value differs from the current progress, this also triggers onProgressChanged, so
        // a partial update is sent before the full one below.
        levelSeekBar.setProgress(level);
        // effect style 0: filter, 1: face beauty
        switch (effectStyle) {
            case 0:
                if (material instanceof FilterMaterial) {
                    sendFilterParams((FilterMaterial)material, level, position, true);
                }
                break;
            case 1:
                if (material instanceof FaceBeautyMaterial) {
                    sendFaceBeautyParams((FaceBeautyMaterial)material, level, true);
                }
                break;
        }
    }

    /**
     * Returns the cached level for this effect id in the current style. On a miss it derives a
     * default and stores it: a face-beauty material's own level, or ten times a filter's default
     * value truncated (0.55 gives 5).
     */
    private int resolveLevel(Material material) {
        int level = 0;
        if (levelCache.containsKey(effectStyle)) {
            Map<Long, Integer> levelMap = levelCache.get(effectStyle);
            if (levelMap != null && levelMap.containsKey(material.getEffectId())) {
                level = levelMap.get(material.getEffectId());
                return level;
            } else {
                if (levelMap == null) {
                    levelMap = new HashMap<>();
                }
                if (material instanceof FaceBeautyMaterial) {
                    level = ((FaceBeautyMaterial)material).getLevel();
                } else if (material instanceof FilterMaterial) {
                    level = (int)(10 * ((FilterMaterial)material).getDefaultValue());
                }
                levelMap.put(material.getEffectId(), level);
            }
        } else {
            Map<Long, Integer> levelMap = new HashMap<>();
            if (material instanceof FaceBeautyMaterial) {
                level = ((FaceBeautyMaterial)material).getLevel();
            } else if (material instanceof FilterMaterial) {
                level = (int)(10 * ((FilterMaterial)material).getDefaultValue());
            }
            levelMap.put(material.getEffectId(), level);
            levelCache.put(effectStyle, levelMap);
        }
        return level;
    }

    private void updateSliderVisibility(int position) {
        // Position 0 always hides the slider, as does sliderHidden; every other position shows it.
        if (position == 0 || sliderHidden) {
            hideSlider();
        } else {
            showSlider();
        }
    }

    private Bitmap decodeFilterBitmap(FilterMaterial materialModel) {
        return BitmapDecoder.decode(CreateSDKContext.getContext(), materialModel.getPath());
    }

    @Override
    protected void dispatchVisibilityChanged(@NonNull View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Only the panel's own visibility change counts, not changes of its descendants.
        if (changedView == BeautySettingPanel.this && visibility == View.VISIBLE) {
            // The scroll is posted on the picker with an 80 ms delay, so it runs on a later pass
            // of the message loop after this visibility change has been dispatched.
            pickerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrent();
                }
            }, 80);
        }
    }

    private void scrollToCurrent() {
        // Visibility may have changed again during the delay.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (currentPosition < layoutManager.getItemCount()) {
            layoutManager.scrollToPosition(currentPosition);
        }
    }

    /**
     * Sends the complete face-beauty state with type code 1; nothing happens without a callback.
     */
    private void sendFaceBeautyParams(FaceBeautyMaterial material, int level, boolean isClick) {
        if (paramsCallback != null) {
            BeautyParams params = new BeautyParams();
            params.mBeautyStyle = material.getBeautyStyle();
            params.mBeautyLevel = level;
            params.mBeautyName = material.getTitle();
            params.identifer = String.valueOf(material.getEffectId());
            params.isClick = isClick;
            params.title = material.getTitle();
            paramsCallback.onBeautyParamsChanged(params, 1);
        }
    }

    /**
     * Sends the full filter state with type code 5, including the picker position as filterIndex
     * and the material path as tablePath. The bitmap is null when loadFilterBitmap is false.
     */
    private void sendFilterParams(FilterMaterial material, int level, int position, boolean isClick) {
        Bitmap filterBitmap = null;
        if (loadFilterBitmap) {
            filterBitmap = decodeFilterBitmap(material);
        }

        if (paramsCallback != null) {
            BeautyParams beautyParams = new BeautyParams();
            beautyParams.mFilterBmp = filterBitmap;
            beautyParams.filterIndex = position;
            beautyParams.isClick = isClick;
            beautyParams.mFilterMixLevel = level;
            beautyParams.identifer = String.valueOf(material.getEffectId());
            beautyParams.mBeautyName = material.getTitle();
            beautyParams.tablePath = material.getPath();
            beautyParams.title = material.getTitle();
            paramsCallback.onBeautyParamsChanged(beautyParams, 5);
        }
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The current style gets a level map before the null check, so the map exists afterwards
        // even when no material is set.
        if (!levelCache.containsKey(effectStyle)) {
            levelCache.put(effectStyle, new HashMap<Long, Integer>());
        }
        Map<Long, Integer> levelMap = levelCache.get(effectStyle);
        if (currentMaterial == null) {
            return;
        }
        // The level stored here is what resolveLevel returns when this material is selected again.
        levelMap.put(currentMaterial.getEffectId(), progress);
        levelCache.put(effectStyle, levelMap);


        // This level is used for every keyword, not only ruddy.
        int mRuddyLevel =  progress;
        if (currentMaterial instanceof FaceBeautyMaterial) {
            String key = ((FaceBeautyMaterial)currentMaterial).getKeyword();
            if (!TextUtils.isEmpty(key)) {
                switch (key) {
                    // none first sends a reset with level 0 and style -1, then falls through so
                    // the level is also sent with the material's own style.
                    case keywordNone:
                        if (paramsCallback != null) {
                            BeautyParams params = new BeautyParams();
                            params.mBeautyLevel = 0;
                            params.mBeautyStyle = -1;
                            paramsCallback.onBeautyParamsChanged(params, 1);
                        }
                        // falls through to apply the beauty level
                    case keywordBeauty:
                        if (paramsCallback != null) {
                            BeautyParams params = new BeautyParams();
                            params.mBeautyLevel = mRuddyLevel;
                            params.mBeautyStyle = ((FaceBeautyMaterial)currentMaterial).getBeautyStyle();
                            paramsCallback.onBeautyParamsChanged(params, 1);
                        }
                        break;
                    // Whiteness uses type code 2 and ruddy uses type code 10, each carrying only
                    // its own level.
                    case keywordWhiteness:
                        if (paramsCallback != null) {
                            final BeautyParams params = new BeautyParams();
                            params.mWhiteLevel = mRuddyLevel;
                            paramsCallback.onBeautyParamsChanged(params, 2);
                        }
                        break;
                    case keywordRuddy:
                        if (paramsCallback != null) {
                            BeautyParams params = new BeautyParams();
                            params.mRuddyLevel = mRuddyLevel;
                            paramsCallback.onBeautyParamsChanged(params, 10);
                        }
                        break;
                    // A keyword matching none of the constants sends nothing, and an empty keyword
                    // never reaches the switch.
                    default:
                        break;
                }
            }
        } else if (effectStyle == 0) {
            if (paramsCallback != null) {
                BeautyParams params = new BeautyParams();
                params.mFilterMixLevel = mRuddyLevel;
                paramsCallback.onBeautyParamsChanged(params, 6);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Must run after bindViews because it needs pickerView.
     */
    void setupPicker() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pickerView.setLayoutManager(layoutManager);
        pickerView.addItemDecoration(new SpacingItemDecoration(R.dimen.ugckit_beauty_panel_first_item_gap,
                                               R.dimen.ugckit_beauty_panel_item_gap));
        pickAdapter = new HorizontalPickAdapter(businessType);
        pickerView.setAdapter(pickAdapter);

        // Item clicks apply the material and record a tracking event; the select callback below
        // applies it without tracking.
        pickAdapter.setOnItemClickListener((material, position) -> {
            onItemSelected(material, position);
        });

        pickAdapter.setOnSelectListener((material, position) -> {
            onItemClicked(material, position);
        });
    }

    private void onItemSelected(Material material, int position) {
        if (material instanceof FaceBeautyMaterial) {
            onFaceBeautySelected((FaceBeautyMaterial)material, position);
        } else if (material instanceof FilterMaterial) {
            onFilterSelected((FilterMaterial)material, position);
        }
    }

    private void onItemClicked(Material material, int position) {
        if (material instanceof FaceBeautyMaterial) {
            applyMaterial(material, position);
        } else if (material instanceof FilterMaterial) {
            applyMaterial(material, position);
        }
    }

    /**
     * Retries the last reloadMaterials request with the same arguments.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reloadMaterials(pendingBusinessType, pendingEffectStyle);
        }
    };

    /**
     * Switches the adapter's selection mode first. It then records the arguments for retries,
     * shows the picker's loading state and requests materials for the scene chosen by
     * resolveSceneType.
     */
    public void reloadMaterials(int businessType, int effectStyle) {
        if (pickAdapter != null) {
            pickAdapter.setSelectionMode(effectStyle);
        }

        pendingEffectStyle = effectStyle;
        pendingBusinessType = businessType;
        pickerView.showLoading();

        String scene = resolveSceneType(businessType, effectStyle);

        MaterialBoxManager.getInstance()
                .getMaterialByBusiness(scene, "2", null,
                                       new MaterialResourceCallback<BeautyFaceList>() {
                    @Override
                    public void onSuccess(BeautyFaceList data) {
                        pickerView.hideLoading();
                        pickAdapter.setMaterials(data.getMaterialList());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        pickerView.hideLoading();
                    }
                });
    }

    public void setBeautyParamsCallback(BeautyParamsCallback paramsCallback) {
        this.paramsCallback = paramsCallback;
    }

    /**
     * Filter style maps business types 1 to 4 to record, video edit, capture and photo edit.
     * Face-beauty style only distinguishes 1 and 3. Anything else falls back to record, so
     * business 2 in face-beauty style gives record.
     */
    private String resolveSceneType(int businessTppe, int effectType) {
        String scene = SceneType.SCENE_TYPE_RECORD;
        if (effectType == 0) {
            switch (businessTppe) {
                case 1:
                    scene = SceneType.SCENE_TYPE_RECORD;
                    break;
                case 2:
                    scene = SceneType.SCENE_TYPE_VIDEO_EDIT;
                    break;
                case 3:
                    scene = SceneType.SCENE_TYPE_CAPTURE;
                    break;
                case 4:
                    scene = SceneType.SCENE_TYPE_PHOTO_EDIT;
                    break;
                default:
                    break;
            }
        } else {
            switch (businessTppe) {
                case 1:
                    scene = SceneType.SCENE_TYPE_RECORD;
                    break;
                case 3:
                    scene = SceneType.SCENE_TYPE_CAPTURE;
                    break;
                default:
                    break;
            }
        }
        return scene;
    }

    public void onFilterSelected(FilterMaterial materialModel, int position) {
        applyMaterial(materialModel, position);
        trackFilterClick(materialModel);
    }

    public void onFaceBeautySelected(FaceBeautyMaterial materialModel, int position) {
        applyMaterial(materialModel, position);
        trackFaceBeautyClick(materialModel);
    }

    /**
     * materialType is 1 for filters and 2 for face beauty. An exception while reading id or name
     * is ignored, and the event is still sent with whatever fields were gathered.
     */
    private void trackFilterClick(FilterMaterial filterMaterial) {
        // The tracking scene comes from businessType alone, unlike resolveSceneType, which also
        // uses effectStyle.
        String sceneType = BeautyTrackingUtils.SceneTypeResolver.getSceneType(businessType);
        String pageName = MaterialUtUtils.getPageBySceneType(sceneType);
        Map p = new HashMap<>();
        p.put("sceneType", sceneType);
        p.put("materialType", "1");
        try {
            p.put("id", filterMaterial.getEffectId());
            p.put("name", filterMaterial.getTitle());
        } catch (Exception e) {
        }
        MaterialUtUtils.trackEvent(pageName, "clickEffectItem", p);
    }

    private void trackFaceBeautyClick(FaceBeautyMaterial materialModel) {
        String sceneType = BeautyTrackingUtils.SceneTypeResolver.getSceneType(businessType);
        String pageName = MaterialUtUtils.getPageBySceneType(sceneType);
        Map p = new HashMap<>();
        p.put("sceneType", sceneType);
        p.put("materialType", "2");
        try {
            p.put("id", materialModel.getEffectId());
            p.put("name", materialModel.getTitle());
        } catch (Exception e) {
        }
        MaterialUtUtils.trackEvent(pageName, "clickEffectItem", p);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
