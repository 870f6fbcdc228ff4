/*
 * Base Glide target that binds a load to the ImageView of a BaseViewTarget. It picks the decode
 * size: either a fixed requested size, or the view's measured size through SizeTracker, which
 * waits for a pre-draw pass when layout is not finished. It shows the placeholder and error
 * drawables on the view. From load start until success, failure or clear, it keeps a
 * progressive-JPEG loader registered with PJPEGLoaderManager. The Glide Request lives in the
 * view's tag, and getRequest rejects any other tag value. Subclasses call super in each callback
 * and then notify the wrapped target.
 */
package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.glidehunter.pjpeg.PJPEGDefaultLoader;
import com.qualator.lib.imagehunter.glidehunter.pjpeg.PJPEGLoader;
import com.qualator.lib.imagehunter.glidehunter.pjpeg.PJPEGLoaderManager;
import com.qualator.lib.imagehunter.impl.BaseViewTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageTarget<T extends ImageView, Z> extends BaseTarget<Z> {

    /**
     * Read from the wrapped target once. When it is null, no size tracking, drawing or tag storage
     * happens, and the request falls back to BaseTarget's own field.
     */
    private final T view;
    private final SizeTracker sizeTracker;
    /**
     * Must be non-null when constructed, because the constructor reads its view.
     */
    protected BaseViewTarget<T, Z> target;
    /**
     * Either both positive, or both Target.SIZE_ORIGINAL when either argument was zero or
     * negative; for example (300, 0) becomes SIZE_ORIGINAL for both.
     */
    private final int requestedWidth;
    private final int requestedHeight;

    /**
     * Created lazily on the first onLoadStarted that has a view and reused for later loads of this
     * target. It is registered with PJPEGLoaderManager only while a load is in flight.
     */
    private PJPEGLoader pjpegLoader;
    /**
     * Remembered so onLoadFailed can tell whether the view still shows this load's placeholder.
     */
    private Drawable placeholder;

    public ImageTarget(BaseViewTarget<T, Z> target, int requestedWidth, int requestedHeight) {
        this.target = target;
        this.view = target.getView();
        if (view != null) {
            sizeTracker = new SizeTracker(view);
        } else {
            sizeTracker = null;
        }
        if (requestedWidth > 0 && requestedHeight > 0) {
            this.requestedWidth = requestedWidth;
            this.requestedHeight = requestedHeight;
        } else {
            this.requestedWidth = Target.SIZE_ORIGINAL;
            this.requestedHeight = Target.SIZE_ORIGINAL;
        }
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // The constructor stores only positive values or SIZE_ORIGINAL, so whenever both requested
        // sizes were positive the size is reported at once without touching the view.
        if (requestedWidth > 0 && requestedWidth != Target.SIZE_ORIGINAL && requestedHeight > 0 && requestedHeight != Target.SIZE_ORIGINAL) {
            cb.onSizeReady(requestedWidth, requestedHeight);
            return;
        }
        // Otherwise the view's own size is used, possibly after layout. With no view, Glide
        // receives SIZE_ORIGINAL for both dimensions, which means the source size.
        if (view != null && sizeTracker != null) {
            sizeTracker.getSizeOrWait(cb);
        } else {
            cb.onSizeReady(requestedWidth, requestedHeight);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        this.placeholder = placeholder;
        if (view != null) {
            view.setImageBitmap(null);
            view.setImageDrawable(placeholder);
            // The loader is bound to this view and kept across loads. Its registration lasts until
            // onResourceReady, onLoadFailed or onLoadCleared removes it.
            if (pjpegLoader == null) {
                pjpegLoader = new PJPEGDefaultLoader(view);
            }
            PJPEGLoaderManager.add(pjpegLoader);
        }
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        // Only the progressive-JPEG loader is unregistered here; nothing in this class displays
        // the result.
        PJPEGLoaderManager.remove(pjpegLoader);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        PJPEGLoaderManager.remove(pjpegLoader);
        // The error drawable replaces only an empty view or this load's own placeholder, so an
        // image set on the view by other code since load start is kept.
        if (view != null) {
            Drawable currDrawable = view.getDrawable();
            if (currDrawable == null || currDrawable == placeholder) {
                // 当前未设置过图片或当前设置的图片访问的是placeholder
                view.setImageBitmap(null);
                view.setImageDrawable(errorDrawable);
            }
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // Undoes what onLoadStarted and getSize set up: the loader is unregistered, the view falls
        // back to the given placeholder, and pending size callbacks and the pre-draw listener are
        // dropped.
        PJPEGLoaderManager.remove(pjpegLoader);
        if (view != null) {
            view.setImageBitmap(null);
            view.setImageDrawable(placeholder);
        }
        if (sizeTracker != null) {
            sizeTracker.clear();
        }
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
        // Drops only this callback. The pre-draw listener stays installed until clear runs or a
        // measurement succeeds.
        if (sizeTracker != null) {
            sizeTracker.removeCallback(cb);
        }
    }

    @Override
    public void setRequest(Request request) {
        // the request is kept in the view's tag so it survives target re-creation
        if (null != view) {
            view.setTag(request);
        } else {
            // Without a view, the request is held by BaseTarget instead.
            super.setRequest(request);
        }
    }

    @Override
    public Request getRequest() {
        Request request;
        if (null != view) {
            Object tag = view.getTag();
            if (null != tag) {
                // A non-Request tag means something else wrote the view's tag, so the request
                // cannot be recovered and the call fails with an exception.
                if (tag instanceof Request) {
                    request = (Request) tag;
                } else {
                    throw new IllegalArgumentException("You must not call setTag() on a view GlideHunter is targeting");
                }
            } else {
                request = null;
            }
        } else {
            request = super.getRequest();
        }
        return request;
    }

    @Override
    public String toString() {
        return "Target for: " + (view == null ? "null" : view);
    }

    /**
     * Resolves the view's content size for Glide. It queues callbacks and listens for pre-draw
     * passes until layout yields usable dimensions. It holds its callbacks strongly, while its
     * listener refers to it only weakly.
     */
    private static class SizeTracker {
        private final View view;
        private final List<SizeReadyCallback> callbacks = new ArrayList<>();
        private PreDrawListener preDrawListener;

        SizeTracker(View view) {
            this.view = view;
        }

        private void notifyCallbacks(int width, int height) {
            // Iterates over a copy so that a callback which calls removeCallback does not modify
            // the list mid-iteration.
            for (SizeReadyCallback cb : new ArrayList<>(callbacks)) {
                cb.onSizeReady(width, height);
            }
        }

        void checkDimensions() {
            // With nothing waiting, no measurement is made, and the listener stays installed until
            // clear.
            if (callbacks.isEmpty()) {
                return;
            }
            int currentWidth = getTargetWidth();
            int currentHeight = getTargetHeight();
            if (!areDimensionsValid(currentWidth, currentHeight)) {
                return;
            }
            notifyCallbacks(currentWidth, currentHeight);
            // Each waiting callback is served once, after which the listener is removed and the
            // list emptied.
            clear();
        }

        void getSizeOrWait(SizeReadyCallback cb) {
            int currentWidth = getTargetWidth();
            int currentHeight = getTargetHeight();
            if (areDimensionsValid(currentWidth, currentHeight)) {
                cb.onSizeReady(currentWidth, currentHeight);
                return;
            }

            // A callback already waiting is not added again, so it is not notified twice.
            if (!callbacks.contains(cb)) {
                callbacks.add(cb);
            }
            // One pre-draw listener serves every waiting callback.
            if (preDrawListener == null) {
                ViewTreeObserver observer = view.getViewTreeObserver();
                preDrawListener = new PreDrawListener(this);
                observer.addOnPreDrawListener(preDrawListener);
            }
        }

        void removeCallback(SizeReadyCallback cb) {
            callbacks.remove(cb);
        }

        void clear() {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // ViewTreeObserver throws when a listener is removed from a dead observer, so removal
            // is attempted only on a live one.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
            callbacks.clear();
        }

        private boolean areDimensionsValid(int width, int height) {
            return hasValidLayout() && isValidDimension(width) && isValidDimension(height);
        }

        private boolean hasValidLayout() {
            // Positive explicit layout params, such as a declared 200 by 100, count as laid out
            // even before the first layout pass. Otherwise the view must have completed layout,
            // checked with isLaidOut on KitKat and newer and isLayoutRequested before that.
            if (view.getLayoutParams() != null && view.getLayoutParams().width > 0 && view.getLayoutParams().height > 0) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return view.isLaidOut();
            } else {
                return !view.isLayoutRequested();
            }
        }

        private int getTargetHeight() {
            int verticalPadding = view.getPaddingTop() + view.getPaddingBottom();

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int layoutParamSize =
                    layoutParams != null ? layoutParams.height : 0;
            return getTargetDimension(view.getHeight(), layoutParamSize,
                    verticalPadding);
        }

        private int getTargetWidth() {
            int horizontalPadding = view.getPaddingLeft() + view.getPaddingRight();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int layoutParamSize = layoutParams != null ? layoutParams.width : 0;
            return getTargetDimension(view.getWidth(), layoutParamSize, horizontalPadding);
        }

        private int getTargetDimension(int viewSize, int paramSize, int paddingSize) {
            // Worked example: a width of 300 with padding 10 plus 10 gives 280, returned as is. If
            // the view is still 0 wide, the layout param decides. A param of 0 gives 0, which is
            // invalid, so waiting continues. WRAP_CONTENT gives SIZE_ORIGINAL. A param of 200
            // gives 180 after padding. MATCH_PARENT is negative, so it falls through to 0.
            int maybeTargetDimension = viewSize - paddingSize;
            if (isValidDimension(maybeTargetDimension)) {
                return maybeTargetDimension;
            }
            if (paramSize == 0) {
                return 0;
            } else if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return Target.SIZE_ORIGINAL;
            } else if (paramSize > 0) {
                return paramSize - paddingSize;
            }
            return 0;
        }

        private boolean isValidDimension(int dimension) {
            // SIZE_ORIGINAL counts as valid, so a WRAP_CONTENT dimension lets Glide load at the
            // source size instead of waiting forever.
            return dimension > 0 || dimension == Target.SIZE_ORIGINAL;
        }

        private static class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
            /**
             * Weak, so an installed listener does not by itself keep the tracker, and with it the
             * queued callbacks, alive.
             */
            private final WeakReference<SizeTracker> trackerRef;

            PreDrawListener(SizeTracker tracker) {
                trackerRef = new WeakReference<>(tracker);
            }

            @Override
            public boolean onPreDraw() {
                if (Log.isLoggable("BaseViewTargetWrapper", Log.VERBOSE)) {
                    Log.v("BaseViewTargetWrapper", "OnGlobalLayoutListener called listener=" + this);
                }
                SizeTracker tracker = trackerRef.get();
                if (tracker != null) {
                    tracker.checkDimensions();
                }
                // Returning true lets the pending draw proceed; the listener only observes.
                return true;
            }
        }
    }
}
