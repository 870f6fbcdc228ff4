/*
 * Stacks overlay views over a page inside a RelativeLayout, with three lazily created slots whose
 * views come from XML attributes: a child found by id, or else an inflated layout. Each setter
 * detaches the slot's old overlay, removes the XML-declared view for that slot and carries the old
 * overlay's listeners across. It then attaches the new overlay hidden, and callers call show().
 * The layout registers itself as a listener on each attached overlay and tracks the shown sticky
 * overlay, so showing any other overlay hides it. Child drawing order is reversed, so index 0
 * draws on top, which is where a dismissible overlay moves when shown.
 */
package com.fenvolin.lib.design.utils.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenvolin.lib.design.DesignResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于页面类 Layout 的覆盖层，可以有多个 overlay，
 * 显示一个 sticky overlay 时会隐藏当前显示的另一个 sticky overlay
 */
public class PageOverlayLayout extends RelativeLayout {

    /**
     * Holds the overlay returned by getPrimaryOverlay.
     */
    private Overlay tertiaryOverlay;
    /**
     * Holds the overlay returned by getTertiaryOverlay.
     */
    private Overlay currentOverlay;
    /**
     * Holds the overlay returned by getSecondaryOverlay.
     */
    private Overlay primaryOverlay;

    /**
     * Added to each overlay by showOverlay and removed by hideOverlay; it forwards show and hide
     * events into the sticky tracking below.
     */
    OverlayListener overlayListener = new OverlayListener(){

        @Override
        public void onShow(Overlay overlay, View v) {
            onOverlayShown(overlay);
        }

        @Override
        public void onHide(Overlay overlay, View v) {
            onOverlayHidden(overlay);
        }
    };
    /**
     * Resource ids read from attributes, -1 when an attribute is absent; in createOverlay a slot's
     * view id takes precedence over its layout id.
     */
    private int primaryViewId;
    private int secondaryViewId;
    private int tertiaryViewId;

    private int primaryLayoutId;
    private int secondaryLayoutId;
    private int tertiaryLayoutId;

    public PageOverlayLayout(Context context) {
        this(context, null);
    }

    public PageOverlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.StyleAttr.pageOverlayLayoutStyle);
    }

    public PageOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, DesignResources.Styleable.PageOverlayLayout,
                defStyleAttr, 0);
        primaryLayoutId = typedArray.getResourceId(DesignResources.Styleable.PageOverlayLayout_primaryLayout,-1);
        secondaryLayoutId = typedArray.getResourceId(DesignResources.Styleable.PageOverlayLayout_secondaryLayout,-1);
        tertiaryLayoutId = typedArray.getResourceId(DesignResources.Styleable.PageOverlayLayout_tertiaryLayout, -1);
        primaryViewId = typedArray.getResourceId(DesignResources.Styleable.PageOverlayLayout_primaryView,-1);
        secondaryViewId = typedArray.getResourceId(DesignResources.Styleable.PageOverlayLayout_secondaryView,-1);
        tertiaryViewId = typedArray.getResourceId(DesignResources.Styleable.PageOverlayLayout_tertiaryView, -1);
        typedArray.recycle();
        // Without this the framework ignores getChildDrawingOrder, and the reversed order that
        // puts index 0 on top would not apply.
        ViewCompat.setChildrenDrawingOrderEnabled(this,true);
    }

    /**
     * Attaching leaves the overlay hidden; the listener is added after that hide, so the hide is
     * not reported to the sticky tracking.
     */
    public void showOverlay(Overlay overlay){
        if(overlay != null){
            attachOverlay(overlay);
            overlay.addListener(overlayListener);
        }
    }

    public void hideOverlay(Overlay overlay){
        if(overlay != null){
            View v = overlay.view;
            // An overlay whose view is not a child here is left untouched, including its listener
            // and its visibility.
            if(v != null && indexOfChild(v) >-1){
                removeView(v);
                // Hiding before removing the listener lets onOverlayHidden clear the tracked
                // sticky overlay if it was this one.
                overlay.hide(false);
                overlay.removeListener(overlayListener);
            }
        }
    }

    /**
     * viewId must name a descendant of this layout, or an IllegalStateException naming the id's
     * resource is thrown. With no viewId the layout id is inflated, and if that is -1 as well the
     * Overlay constructor throws.
     */
    private Overlay createOverlay(int viewId,int layoutId,boolean sticky,boolean dismissible){
        Overlay overlay = null;
        if(viewId != -1){
            View view = findViewById(viewId);
            if(view == null){
                throw new IllegalStateException("没有找到 ID:"+getResources().getResourceName(viewId)+" 的 view,请检查属性设置!");
            }
            overlay = new Overlay(getContext(), view,sticky,dismissible);
        }else{
            overlay = new Overlay(getContext(),layoutId,sticky,dismissible);
        }

        return overlay;
    }

    /**
     * Created on first call as non-sticky and dismissible, so it fades by default and moves to the
     * front when shown; the returned overlay is attached but hidden.
     */
    public Overlay getPrimaryOverlay(){
        if(tertiaryOverlay == null){
            setPrimaryOverlay(createOverlay(primaryViewId,primaryLayoutId,false,true));
        }
        return tertiaryOverlay;
    }
    public void setPrimaryOverlay(Overlay overlay){
        // Setting the current overlay again returns early, leaving its listeners and attachment as
        // they are.
        if(overlay == null || tertiaryOverlay == overlay){
            return;
        }
        hideOverlay(tertiaryOverlay);
        // The XML-declared view for this slot is removed from the layout unless it is the new
        // overlay's own view.
        if(primaryViewId != -1){
            View primaryView = findViewById(primaryViewId);
            if(primaryView != null && primaryView != overlay.view){
                removeView(primaryView);
            }
        }
        // Listeners registered on the replaced overlay carry over, so click or overlay listeners
        // added through the getter keep receiving events.
        if(tertiaryOverlay != null){
            overlay.overlayListeners.addAll(tertiaryOverlay.overlayListeners);
            overlay.clickListeners.addAll(tertiaryOverlay.clickListeners);
        }
        tertiaryOverlay = overlay;

        showOverlay(tertiaryOverlay);

    }
    /**
     * Created on first call as sticky and not dismissible: it shows and hides without animation by
     * default, and once shown it is hidden when any other attached overlay is shown.
     */
    public Overlay getSecondaryOverlay(){
        if(primaryOverlay == null){
            setSecondaryOverlay(createOverlay(secondaryViewId,secondaryLayoutId,true,false));
        }
        return primaryOverlay;
    }
    public void setSecondaryOverlay(Overlay overlay){
        if(overlay == null){
            return;
        }
        hideOverlay(primaryOverlay);

        if(secondaryViewId != -1){
            View secondaryNetView = findViewById(secondaryViewId);
            if(secondaryNetView != null && secondaryNetView != overlay.view){
                removeView(secondaryNetView);
            }
        }
        if(primaryOverlay != null){
            overlay.overlayListeners.addAll(primaryOverlay.overlayListeners);
            overlay.clickListeners.addAll(primaryOverlay.clickListeners);
        }

        primaryOverlay = overlay;

        showOverlay(primaryOverlay);

    }

    /**
     * Created on first call with the same sticky, non-dismissible settings as the secondary slot.
     */
    public Overlay getTertiaryOverlay(){
        if(currentOverlay == null){
            setTertiaryOverlay(createOverlay(tertiaryViewId,tertiaryLayoutId,true,false));
        }
        return currentOverlay;
    }
    public void setTertiaryOverlay(Overlay overlay){
        if(overlay == null){
            return;
        }
        hideOverlay(currentOverlay);

        if(tertiaryViewId != -1){
            View tertiaryNetView = findViewById(tertiaryViewId);
            if(tertiaryNetView != null && tertiaryNetView != overlay.view){
                removeView(tertiaryNetView);
            }
        }
        if(currentOverlay != null){
            overlay.overlayListeners.addAll(currentOverlay.overlayListeners);
            overlay.clickListeners.addAll(currentOverlay.clickListeners);
        }

        currentOverlay = overlay;

        showOverlay(currentOverlay);

    }


    /**
     * The view must be unparented or already a direct child. An unparented view without params
     * gets full-size RelativeLayout params, which covers views inflated with a null root.
     * hide(false) comes first because a new Overlay starts as showing, so a newly created overlay
     * begins GONE.
     */
    private void attachOverlay(Overlay overlay) {
        final View overlayView = overlay.getView();
        overlay.hide(false);

        final ViewParent parent = overlayView.getParent();
        if (parent == null) {
            if (overlayView.getLayoutParams() == null) {
                overlayView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(overlayView);
        } else if (parent != this) {
            throw new IllegalStateException("Overlay#mView 已经被其他 ViewGroup 添加过了,你必须先调用 removeOverlay() 移除掉");
        }
    }

    /**
     * The sticky overlay currently showing, or null; only onOverlayShown and onOverlayHidden
     * change it.
     */
    private Overlay secondaryOverlay;
    private void onOverlayShown(Overlay overlay) {
        // Example: the secondary overlay is showing and the tertiary one is shown. The secondary
        // is hidden here, its hide clears this field through onOverlayHidden, and the tertiary is
        // then stored below. Showing a non-sticky overlay likewise hides the sticky one but is not
        // stored.
        if (secondaryOverlay != null && secondaryOverlay.isSticky() && secondaryOverlay != overlay) {
            secondaryOverlay.hide();
        }
        if (overlay == null || overlay.isSticky()) {
            secondaryOverlay = overlay;
        }
    }

    private void onOverlayHidden(Overlay overlay) {
        if (secondaryOverlay == overlay) {
            secondaryOverlay = null;
        }
    }

    /**
     * Reverses the order so the child at index 0 draws last and appears on top; with 3 children,
     * drawing position 0 gets child 2 and position 2 gets child 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return childCount - 1 - index;
    }

    /**
     * Wraps one view, given or inflated, with show and hide state, an optional fade and listener
     * lists. sticky decides whether the containing layout hides it when another overlay is shown.
     * dismissible sets the default for animation and whether show moves the view to the front.
     */
    public  static  class Overlay{

        int layoutResId;
        Context context;
        final View view;
        final boolean sticky;
        final boolean dismissible;
        private TextView titleView;
        private ImageView iconView;
        private PageTipsView tipsView;
        /**
         * Both lists are read live when events fire and are copied by the layout's setters when
         * one overlay replaces another.
         */
        List<OnClickListener> clickListeners = new ArrayList<OnClickListener>();
        List<OverlayListener> overlayListeners = new ArrayList<OverlayListener>();
        /**
         * Starts true so the first hide(false) from attachOverlay takes effect and sets the view
         * GONE; show() on a fresh, never-hidden overlay returns early.
         */
        private boolean shown = true;
        /**
         * Set as the root view's click handler; it iterates the live list, so listeners added
         * later are still called.
         */
        private OnClickListener clickDispatcher = new OnClickListener() {

            @Override
            public void onClick(View v) {
                for(OnClickListener listener:clickListeners){
                    if(listener != null){
                        listener.onClick(v);
                    }
                }
            }
        };
        private boolean defaultAnimate = false;


        private static final Interpolator showInterpolator = new AccelerateDecelerateInterpolator();
        private static final Interpolator hideInterpolator = new DecelerateInterpolator();
        /**
         * Sets GONE only when the fade finishes. A show() during the fade cancels it, and the
         * canceled flag stops the end callback that follows a cancel from hiding the view that is
         * now showing.
         */
        Animator.AnimatorListener hideAnimatorListener = new AnimatorListenerAdapter() {
            boolean canceled;
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(!canceled){
                    view.setVisibility(View.GONE);
                }
            }
        };

        public Overlay(Context context,int layout, boolean sticky,boolean dismissible){
            this(context, layout, null, sticky,dismissible);
        }
        public Overlay(Context context, View view,boolean sticky,boolean dismissible){
            this(context, 0, view, sticky,dismissible);
        }
        /**
         * A view argument skips inflation; otherwise the layout is inflated with no parent, so its
         * root gets no layout params from XML and attachOverlay supplies full-size ones. A layout
         * id of -1 with no view ends in an IllegalStateException.
         */
        private Overlay(Context context,int layout, View view,boolean sticky,boolean dismissible){
            layoutResId = layout;
            this.context = context;
            this.sticky = sticky;
            this.dismissible = dismissible;
            this.defaultAnimate = this.dismissible;
            if(view  == null && layoutResId != -1){
                view = LayoutInflater.from(context).inflate(layoutResId, null);
            }
            this.view =view;
            if(this.view == null){
                throw new IllegalStateException("View 创建失败  mLayout = " + layoutResId);
            }
            bindView(this.view);
        }

        protected View getView(){
            return view;
        }

        /**
         * A PageTipsView root takes title updates itself. Any other root is searched for the
         * framework title and icon ids; when neither is found, setTitle does nothing.
         */
        protected void bindView(View rootView) {
            if(clickListeners != null){
                rootView.setOnClickListener(clickDispatcher);
            }

            if(rootView instanceof PageTipsView){
                tipsView = (PageTipsView) rootView;
            }else{

                titleView = (TextView) rootView.findViewById(android.R.id.title);
                iconView = (ImageView) rootView.findViewById(android.R.id.icon);
            }
        }

        public Overlay setTitle(CharSequence title){
            if(tipsView != null){
                tipsView.setTitle(title);
            }else if(titleView != null){
                titleView.setText(title);
            }
            return this;
        }

        public final void show() {
            show(defaultAnimate);
        }

        public final void show(boolean animate) {
            if(isShowing()){
                return;
            }
            this.shown = true;
            // Animation is used only above KITKAT_WATCH, that is API 21 and later.
            final boolean isLollipop = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
            animate = animate && isLollipop;
            
            if (isDismissible()) {
                // Moving the view to index 0 puts it on top under the parent's reversed drawing
                // order.
                moveToFront(view);
            }
            view.setVisibility(View.VISIBLE);

            if (animate) {
                // A fully opaque view would fade from 1 to 1, so it starts from 0; a view caught
                // mid-fade, say at alpha 0.4, fades up from there.
                if (view.getAlpha() == 1.0f) {
                    view.setAlpha(0f);
                }
                animateAlpha(1, showInterpolator,null).start();
            } else {
                // Cancelling stops a running hide fade, whose listener then skips setting GONE,
                // before alpha is forced to 1.
                view.animate().cancel();
                view.setAlpha(1f);
            }
            onShow(view);
            for(OverlayListener listener:overlayListeners){
                if(listener != null){
                    listener.onShow(this,view);
                }
            }
        }
        
        /**
         * 移到索引 0，由于绘制顺序反转，索引 0 最后绘制，显示在最上层
         */
        private void moveToFront(View _v) {
        	final ViewGroup parent = (ViewGroup) _v.getParent();
            if (parent != null) {
            	parent.removeView(_v);
            	parent.addView(_v, 0);
            }
        }

        public final boolean isShowing() {
            return this.shown;
        }

        /**
         * Cancels any running fade first, so the old listener receives its cancel before the new
         * listener replaces it; each fade lasts 150 ms.
         */
        private ViewPropertyAnimator animateAlpha(int targetAlpha, Interpolator interpolator,Animator.AnimatorListener listener) {
            final ViewPropertyAnimator view_animate = view.animate();
            view_animate.cancel();
            view_animate.setDuration(150).setInterpolator(interpolator).alpha(targetAlpha).setListener(listener);
            return view_animate;
        }

        public final void hide() {
            hide(defaultAnimate);
        }

        public final void hide(boolean animate) {
            if(!isShowing()){
                return;
            }
            this.shown = false;

            final boolean isLollipop = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
            animate = animate && isLollipop;

            if (animate) {
                // Same guard as in show(): a fully transparent view is reset to 1 so the fade-out
                // is visible.
                if (view.getAlpha() == 0.00f) {
                    view.setAlpha(1f);
                }
                animateAlpha(0, hideInterpolator,hideAnimatorListener).start();
            } else {
                view.setVisibility(View.GONE);
            }
            // The hook and listeners run right away, even while the fade-out is still running.
            onHide(view);
            for(OverlayListener listener:overlayListeners){
                if(listener != null){
                    listener.onHide(this,view);
                }
            }
        }

        /**
         * Null and already registered listeners are ignored.
         */
        public void addClickListener(OnClickListener listener){
            if(listener == null){
                return;
            }
            if(!clickListeners.contains(listener)){
                clickListeners.add(listener);
            }
        }

        public void addListener(OverlayListener listener){
            if(listener == null){
                return;
            }
            if(!overlayListeners.contains(listener)){
                overlayListeners.add(listener);
            }
        }
        public void removeListener(OverlayListener listener){
            if(listener == null){
                return;
            }
            overlayListeners.remove(listener);
        }
        public final boolean isSticky() {
            return sticky;
        }

        public final boolean isDismissible() {
            return dismissible;
        }

        /**
         * Subclass hooks run before the registered listeners, after visibility has been set or the
         * fade started.
         */
        protected void onShow(View overlayView){}

        protected void onHide(View overlayView){}
    }

    /**
     * Implementations receive each show and hide of an overlay after that overlay's own onShow or
     * onHide hook has run.
     */
    public static interface OverlayListener{
        void onShow(Overlay overlay,View overlayView);
        void onHide(Overlay overlay,View overlayView);
    }

}
