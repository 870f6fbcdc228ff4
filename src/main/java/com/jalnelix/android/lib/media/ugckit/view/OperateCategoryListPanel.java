/*
 * Builds the row of editing category buttons from a layout resource, shows or hides each button
 * based on XML attributes, and forwards each button click to its own listener interface. Bubble,
 * paster, filter, effect and template clicks first pass through an optional ClickInterceptor that
 * can swallow them. Tag and music clicks go straight to their listeners, and the crop click goes
 * to the CropListener. A one-shot layout listener sets the first child's horizontal
 * padding once the bubble button has a width. On detach, the key-to-view map and all listener
 * fields are cleared.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.NewMaterial;
import com.jalnelix.android.lib.media.ugckit.CropListener;
import com.jalnelix.android.lib.media.ugckit.R;

/**
 * 视频编辑时的操作分类面板
 */
public class OperateCategoryListPanel extends FrameLayout {

    /**
     * All listener fields start as null and every click handler checks for null, so an unset
     * listener just means the click is ignored.
     */
    private DefaultClickListener defaultListener;
    private MusicClickListener musicListener;
    private BubbleClickListener bubbleListener;
    private FilterClickListener filterListener;
    private FxEffectClickListener fxEffectListener;
    private PasterClickListener pasterListener;
    private TagClickListener tagListener;
    private TemplateClickListener templateListener;
    // 外部点击拦截器
    private ClickInterceptor interceptListener;
    private TouchListener touchListener;
    private CropListener cropListener;

    /**
     * 分类 key 与对应按钮 View 的映射
     */
    private final androidx.collection.ArrayMap<String, View> viewMap = new androidx.collection.ArrayMap<>();
    /**
     * Button references are assigned in init from the inflated layout. Every setXxxVisible call
     * and click binding dereferences them, so they must be found before either runs.
     */
    private View bubbleView;
    private View pasterView;
    private View filterView;
    private View fxEffectView;
    private View tagView;
    private View templateView;
    private View musicView;
    private View cropView;

    /**
     * 构造函数，在构造函数中做初始化操作
     */
    public OperateCategoryListPanel(Context context, AttributeSet attrs) {
        // Both constructors run the same init, so inflation, attribute reading and click binding
        // happen exactly once per instance.
        super(context, attrs);
        init(context, attrs);
    }

    public OperateCategoryListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化布局文件，和各个参数的读取
     */
    private void init(Context context, AttributeSet attrs) {
        // 1、加载资源文件
        LayoutInflater.from(context).inflate(R.layout.layout_operate_category_list, this);

        // 2、读取各个按钮是否显示
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OprateCategoryListPanel);
        // Defaults differ per button. Bubble, paster and filter are shown unless the attribute
        // turns them off, while template, effect, tag and crop stay hidden unless enabled. Music
        // has no attribute and keeps the visibility set in the layout.
        boolean showTemplate = ta.getBoolean(R.styleable.OprateCategoryListPanel_showTemplate, false);
        boolean showBubble = ta.getBoolean(R.styleable.OprateCategoryListPanel_showBubble, true);
        boolean showPaster = ta.getBoolean(R.styleable.OprateCategoryListPanel_showPaster, true);
        boolean showFilter = ta.getBoolean(R.styleable.OprateCategoryListPanel_showFilter, true);
        boolean showFxEffect = ta.getBoolean(R.styleable.OprateCategoryListPanel_showFxEffect, false);
        boolean showTag = ta.getBoolean(R.styleable.OprateCategoryListPanel_showTag, false);
        boolean showCropVideo = ta.getBoolean(R.styleable.OprateCategoryListPanel_showCropVideo, false);
        // TypedArray must be recycled after use, and no attribute is read after this point.
        ta.recycle();

        // 3、查找按钮并设置显隐
        musicView = findViewById(R.id.material_category_list_music);
        // Each id must exist in the inflated layout. A missing one leaves its field null, and the
        // setXxxVisible call below then throws NullPointerException.
        templateView = findViewById(R.id.material_category_list_template);
        bubbleView = findViewById(R.id.material_category_list_bubble);
        pasterView = findViewById(R.id.material_category_list_paster);
        filterView = findViewById(R.id.material_category_list_filter);
        fxEffectView = findViewById(R.id.material_category_list_fx_effect);
        tagView = findViewById(R.id.material_category_list_tag);
        cropView = findViewById(R.id.material_category_list_crop_viedeo);
        // Visibility is applied before the first layout pass, so the padding listener below sees
        // the bubble button's final visibility.
        setBubbleVisible(showBubble);
        setPasterVisible(showPaster);
        setFilterVisible(showFilter);
        setFxEffectVisible(showFxEffect);
        setTagVisible(showTag);
        setTemplateVisible(showTemplate);
        setCropVisible(showCropVideo);
        // Registers buttons under string keys. Tag and crop are not added, so a lookup by key can
        // only reach these six.
        viewMap.put("5", bubbleView);
        viewMap.put("3", pasterView);
        viewMap.put("1", filterView);
        viewMap.put("4", fxEffectView);
        viewMap.put("15", templateView);
        viewMap.put("7", musicView);

        // 第一个子控件：气泡按钮可见时按其宽度设置对称的左右 padding
        View firstChild = getChildAt(0);
        // Waiting for the first global layout makes bubbleView.getWidth() return its measured
        // width instead of 0.
        firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on the first callback means later layouts, such as one
                // after a visibility change, do not reset the padding.
                firstChild.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 获取 padding 值
                int leftPadding = getResources().getDimensionPixelSize(R.dimen.ugckit_operate_panel_lr_padding);
                int rightPadding = getResources().getDimensionPixelSize(R.dimen.ugckit_operate_panel_lr_padding);
                // 如果气泡按钮是展示的，那么左右 padding 取按钮宽度与图标尺寸之差的一半
                if (bubbleView != null && bubbleView.getVisibility() != View.GONE) {
                    // For example, a 72 px wide bubble button with a 48 px icon gives (72 - 48) /
                    // 2 = 12 px on each side.
                    leftPadding = (bubbleView.getWidth() - getResources().getDimensionPixelSize(R.dimen.ugckit_operate_panel_image_size)) / 2;
                    rightPadding = leftPadding;
                }
                // Top and bottom padding keep their current values; only left and right change.
                firstChild.setPadding(leftPadding, firstChild.getPaddingTop(), rightPadding, firstChild.getPaddingBottom());
            }
        });

        // 4、点击事件的处理，部分按钮在外部点击回调之前先经过点击拦截器
        bindClickListeners();
    }

    /**
     * 控制气泡的展示
     */
    public void setBubbleVisible(boolean show) {
        // GONE, not INVISIBLE, so a hidden button takes up no space.
        if (!show) {
            bubbleView.setVisibility(View.GONE);
        } else {
            bubbleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制裁剪按钮的展示
     */
    public void setCropVisible(boolean show) {
        if (!show) {
            cropView.setVisibility(GONE);
        } else {
            cropView.setVisibility(VISIBLE);
        }
    }

    /**
     * 控制模板的展示
     */
    public void setTemplateVisible(boolean show) {
        if (!show) {
            templateView.setVisibility(View.GONE);
        } else {
            templateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制贴纸的展示
     */
    public void setPasterVisible(boolean show) {
        if (!show) {
            pasterView.setVisibility(View.GONE);
        } else {
            pasterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制滤镜的展示
     */
    public void setFilterVisible(boolean show) {
        if (!show) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 控制特效的展示
     * */
    public void setFxEffectVisible(boolean show) {
        if (!show) {
            fxEffectView.setVisibility(View.GONE);
        } else {
            fxEffectView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 控制标签的展示
     * */
    public void setTagVisible(boolean show) {
        if (!show) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once from init after the views are found. Each handler reads its listener field at
     * click time, so listeners set later still take effect.
     */
    private void bindClickListeners() {
        /**
         *1、气泡：点击事件拦截-》点击事件通知
         */
		bubbleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // 第一步：首先回调给拦截器，拦截则后续不再处理
                if(interceptListener != null){
                    // A true result ends handling here, so the bubble listener never sees this
                    // click.
                    if(interceptListener.shouldIntercept(v)){
                        return;
                    }
                }
                // 第二步：点击回调给外部
                if (bubbleListener != null){
                    bubbleListener.onClick(v);
                }
            }
        });

        /**
         * 2、贴纸：点击事件拦截-》点击事件通知
         */
		pasterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interceptListener != null){
                    if(interceptListener.shouldIntercept(v)){
                        return;
                    }
                }
                if (pasterListener != null) {
                    // Uses the same intercept-then-notify order as bubble: the paster listener
                    // runs only when no interceptor is set or it returns false.
                    pasterListener.onClick(v);
                }
            }
        });

        /**
         * 3、滤镜：点击事件拦截-》点击事件通知
         */
		filterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interceptListener != null){
                    if(interceptListener.shouldIntercept(v)){
                        return;
                    }
                }
                if (filterListener != null) {
                    filterListener.onClick(v);
                }
            }
        });

        /**
         * 4、特效：点击事件拦截-》点击事件通知
         */
        fxEffectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interceptListener != null){
                    if(interceptListener.shouldIntercept(v)){
                        return;
                    }
                }
                if (fxEffectListener != null) {
                    fxEffectListener.onClick(v);
                }
            }
        });

        /**
         * 5、Tag:点击事件通知
         */
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag clicks skip the interceptor and reach tagListener directly.
                if (tagListener != null) {
                    tagListener.onClick(v);
                }
            }
        });

        /**
         * 6、模板：点击事件拦截-》点击事件通知
         */
        templateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interceptListener != null){
                    if(interceptListener.shouldIntercept(v)){
                        return;
                    }
                }
                if (templateListener != null) {
                    templateListener.onClick(v);
                }
            }
        });

        /**
         * 7、背景音乐：点击事件通知
         */
        musicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music clicks also bypass the interceptor.
                if(musicListener != null){
                    musicListener.onClick(v);
                }
            }
        });

        /**
         * 8、裁剪：点击事件通知
         */
        cropView.setOnClickListener(v -> dispatchDefaultClick(v));
    }

    /**
     * 裁剪按钮的点击回调
     */
    private void dispatchDefaultClick(View v){
        // Crop clicks skip the interceptor; when no cropListener is set, the click does
        // nothing.
        if(cropListener != null){
            cropListener.onClick(v);
        }
    }

    /**
     * 1、设置点击拦截器
     *
     * @param interceptListener 拦截器实现
     */
    public void setInterceptListener(ClickInterceptor interceptListener) {
        // Passing null turns interception off, so every intercepted button's click goes straight
        // to its listener.
        this.interceptListener = interceptListener;
    }


    /**
     * 2、模板 Click 的回调接口
     */
    public interface TemplateClickListener {
        void onClick(View v);
    }

    /**
     * Setters only store the reference; the handlers bound in init pick up the new value on the
     * next click.
     */
    public void setTemplateListener(TemplateClickListener templateListener) {
        this.templateListener = templateListener;
    }

    /**
     * 3、Tag Click 的回调接口
     */
    public interface TagClickListener {
        void onClick(View v);
    }

    public void setTagListener(TagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    /**
     * 4、气泡 Click 的回调接口
     */
    public interface BubbleClickListener {
        void onClick(View v);
    }

    public void setBubbleListener(BubbleClickListener bubbleListener) {
        this.bubbleListener = bubbleListener;
    }

    /**
     * 5、滤镜 Click 的回调接口
     */
    public interface FilterClickListener {
        void onClick(View v);
    }

    public void setFilterListener(FilterClickListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * 6、贴纸 Click 的回调接口
     */
    public interface PasterClickListener {
        void onClick(View v);
    }

    public void setPasterListener(PasterClickListener pasterListener) {
        this.pasterListener = pasterListener;
    }

    /**
     * 7、特效 Click 的回调接口
     */
    public interface FxEffectClickListener {
        void onClick(View v);
    }

    public void setFxEffectListener(FxEffectClickListener fxEffectListener) {
        this.fxEffectListener = fxEffectListener;
    }

    /**
     * 8、音乐 Click 的回调接口
     */
    public interface MusicClickListener {
        void onClick(View v);
    }

    public void setMusicListener(MusicClickListener musicListener) {
        this.musicListener = musicListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * 1）、点击之前的拦截器：
     * 返回 true 时，不再回调外面的点击事件
     */
    public interface ClickInterceptor {
        /**
         * Receives the clicked button view, so one implementation can decide per button.
         */
        boolean shouldIntercept(View v);
    }

    /**
     * 2）、触摸屏幕后的回调事件
     */
    public interface TouchListener {
        /**
         * Called from onInterceptTouchEvent on each ACTION_DOWN inside the panel, before any child
         * button handles the touch.
         */
        void onTouchDown();
    }

    public interface DefaultClickListener {
        void onClick(View v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the map and nulling every listener on detach drops this view's references to
        // outside objects.
        viewMap.clear();
        setTagListener(null);
        setInterceptListener(null);
        setTouchListener(null);
        setTouchListener(null);
        setCropListener(null);
        setTemplateListener(null);
        setBubbleListener(null);
        setFilterListener(null);
        setPasterListener(null);
        setFxEffectListener(null);
        setMusicListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first finger going down is reported. The decision to intercept is still left to
        // the superclass, so children keep receiving the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouchDown();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * An anonymous subclass that overrides nothing, typed on NewMaterial.
     */
    private MaterialResourceCallback materialCallback = new MaterialResourceCallback<NewMaterial>(){};
}
