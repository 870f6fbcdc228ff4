/*
 * Lays sticker models out as child views over a canvas rectangle and lets the user move, resize,
 * rotate and delete them by touch. Three collections are kept in step: the model list, bitmaps
 * keyed by resource key, and item views keyed by sticker id, and every add, delete and rebuild
 * updates all three. Gestures change only the views, and syncStickerFromView writes their geometry
 * back into the models as fractions of canvasRect on finger up and in commit. canvasRect starts
 * empty, so adding, transforming and syncing all do nothing until setData supplies a frame with
 * positive width and height.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.log.e;
import com.fenvolin.lib.log.g;
import com.peltevan.direct.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple Views editor for committed Live stickers.
 */
public class MTStickerEditorView extends FrameLayout {

    /**
     * Callbacks for the host: a sorted snapshot of the stickers with their bitmaps on commit, and
     * a notice when addSticker is refused at the limit of 8.
     */
    public interface StickerEditorListener {
        void onStickersCommitted(List<MTStickerModel> stickers, Map<String, Bitmap> bitmaps);
        void onStickerLimitReached();
    }

    private static final e log = g.a("Sticker");

    /**
     * Editable models in insertion order, not z order; sync replaces entries in place by index, so
     * the order stays stable.
     */
    private final List<MTStickerModel> stickers = new ArrayList<MTStickerModel>();
    /**
     * Keyed by resource key, not sticker id, so stickers that share a resource key share one
     * entry; removeSticker drops an entry only when no model still uses that key.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * Keyed by sticker id; must hold exactly one view per model in stickers, since lookups in both
     * directions go through the id.
     */
    private final Map<String, MTStickerItemView> itemViews = new HashMap<String, MTStickerItemView>();

    private StickerEditorListener listener;
    private String selectedId = null;
    /**
     * Canvas area in this view's coordinates; all normalized centers and sizes in the models are
     * fractions of its width and height.
     */
    private RectF canvasRect = new RectF();

    /**
     * View under the current gesture; scaling is true when the gesture started on a handle (resize
     * and rotate) and false for a plain drag.
     */
    private MTStickerItemView activeView = null;
    private boolean scaling = false;
    /**
     * Finger position at ACTION_DOWN; drag offsets and the touch-slop test are measured from it.
     */
    private float downX;
    private float downY;
    /**
     * Sticker center at ACTION_DOWN; a drag moves this point by the finger offset rather than
     * adding up per-move deltas.
     */
    private float itemCenterX;
    private float itemCenterY;
    /**
     * Gesture baselines from beginGesture: finger distance and angle from the sticker center, view
     * rotation, and the model's size ratios, so each move is applied to the starting state rather
     * than compounding.
     */
    private float startDistance;
    private float startAngle;
    private float startRotation;
    private float startNormWidth;
    private float startNormHeight;

    /**
     * True when this gesture's ACTION_DOWN landed on a handle or a sticker; a finger up without it
     * clears the selection.
     */
    private boolean touchedSticker = false;
    /**
     * Pixel sizes derived from density: with density 2, snapping starts within 16 px of the canvas
     * center and a sticker cannot be resized below 88 px on its limiting side.
     */
    private final float snapThreshold;
    private final float minSize;
    private final float touchSlop;
    private final View horizontalGuide;
    private final View verticalGuide;

    public MTStickerEditorView(Context context) {
        this(context, null);
    }

    /**
     * Child clipping is off so item views can draw handles that stick out past their own bounds.
     */
    public MTStickerEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(false);

        final float density = context.getResources().getDisplayMetrics().density;
        snapThreshold = 8f * density;
        minSize = 44f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        horizontalGuide = createGuide(context);
        verticalGuide = createGuide(context);
        // Guides are added before any sticker, so rebuildViews must bring them back to the front
        // after adding stickers.
        addView(horizontalGuide);
        addView(verticalGuide);
    }

    private static View createGuide(Context context) {
        View view = new View(context);
        view.setBackgroundColor(0xE6FFFFFF);
        view.setVisibility(INVISIBLE);
        view.setClickable(false);
        view.setFocusable(false);
        return view;
    }

    public void setListener(StickerEditorListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all editor state. The frame is kept by reference rather than copied, and the
     * incoming list and map are copied, so later changes to them do not reach the editor.
     * Selection is cleared before the views are rebuilt.
     */
    public void setData(List<MTStickerModel> stickerList, Map<String, Bitmap> bitmapMap, RectF frame) {
        canvasRect = frame;
        stickers.clear();
        if (stickerList != null) {
            stickers.addAll(stickerList);
        }
        bitmaps.clear();
        if (bitmapMap != null) {
            bitmaps.putAll(bitmapMap);
        }
        selectedId = null;
        rebuildViews();
    }

    /**
     * Builds a model for a new bitmap above every existing sticker, adds its view, and selects it;
     * an empty canvas or a null model from MTStickerModel.create drops the request without notice.
     */
    public void addSticker(Bitmap bitmap, String resourceKey) {
        if (bitmap == null || resourceKey == null || resourceKey.isEmpty()) {
            return;
        }
        if (canvasRect.width() <= 0f || canvasRect.height() <= 0f) {
            return;
        }

        // Only the limit of 8 is reported to the listener; the other early returns are silent.
        if (stickers.size() >= 8) {
            log.a((Object) ("addSticker rejected: max 8 stickers, current=" + stickers.size()));
            if (listener != null) {
                listener.onStickerLimitReached();
            }
            return;
        }

        // Starting at -1 gives the first sticker z index 0; with existing z values 0, 3 and 1 the
        // new one gets 4.
        int maxZIndex = -1;
        for (MTStickerModel sticker : stickers) {
            if (sticker.getZIndex() > maxZIndex) {
                maxZIndex = sticker.getZIndex();
            }
        }

        MTStickerModel model = MTStickerModel.create(
                resourceKey,
                bitmap.getWidth(),
                bitmap.getHeight(),
                (int) canvasRect.width(),
                (int) canvasRect.height(),
                maxZIndex + 1
        );
        if (model == null) {
            return;
        }

        // A later sticker with the same resource key replaces the stored bitmap for that key.
        bitmaps.put(resourceKey, bitmap);
        stickers.add(model);

        MTStickerItemView itemView = createItemView(model, bitmap);
        itemViews.put(model.getId(), itemView);
        // The view is appended after all existing children, so it draws above the older stickers,
        // which matches its higher z index.
        addView(itemView, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        applyStickerToView(model, itemView);
        bringGuidesToFront();
        selectSticker(model.getId());

        log.a((Object) ("addSticker id=" + model.getId()
                + " resourceKey=" + resourceKey
                + " bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " bitmapAspect=" + String.format("%.4f", bitmap.getWidth() / (float) bitmap.getHeight())
                + " canvas=" + (int) canvasRect.width() + "x" + (int) canvasRect.height()
                + " canvasAspect=" + String.format("%.4f", canvasRect.width() / canvasRect.height())
                + " normalized=" + String.format("%.4f", model.getWidthRatio()) + "x" + String.format("%.4f", model.getHeightRatio())
                + " 落地像素=" + Math.round(model.getWidthRatio() * canvasRect.width())
                + "x" + Math.round(model.getHeightRatio() * canvasRect.height())
                + " 落地比例=" + String.format("%.4f",
                        (model.getWidthRatio() * canvasRect.width())
                                / (model.getHeightRatio() * canvasRect.height()))
                + "（落地比例应等于 bitmapAspect，不等则贴图在编辑态就已被拉伸）"));
    }

    /**
     * Syncs every view into its model first so the result matches what is on screen, then hands
     * the listener a new list sorted by ascending z index and a new map of the bitmaps, so later
     * editing does not change those collections.
     */
    public void commit() {
        for (MTStickerItemView view : itemViews.values()) {
            syncStickerFromView(view);
        }
        List<MTStickerModel> result = new ArrayList<MTStickerModel>(stickers);
        Collections.sort(result, (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
        for (MTStickerModel s : result) {
            log.a((Object) ("editor_save_geometry id=" + s.getId()
                    + " frame=" + canvasRect.width() + "x" + canvasRect.height()
                    + " normalized=" + s.getWidthRatio() + "x" + s.getHeightRatio()
                    + " center=" + s.getCenterX() + "," + s.getCenterY()
                    + " angle=" + s.getRotation()));
        }
        if (listener != null) {
            listener.onStickersCommitted(result, new HashMap<String, Bitmap>(bitmaps));
        }
    }

    /**
     * The guides are laid out by hand here, so the plain layout the FrameLayout gives them is
     * overwritten.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateGuides();
    }

    /**
     * Places one-pixel-thick lines through the canvas center: a horizontal one across the full
     * width and a vertical one down the full height.
     */
    private void updateGuides() {
        if (canvasRect.width() <= 0f || canvasRect.height() <= 0f) {
            return;
        }
        final float horizontalY = canvasRect.centerY();
        final float verticalX = canvasRect.centerX();
        horizontalGuide.layout(
                (int) canvasRect.left,
                (int) (horizontalY - 0.5f),
                (int) (canvasRect.left + canvasRect.width()),
                (int) (horizontalY + 0.5f));
        verticalGuide.layout(
                (int) (verticalX - 0.5f),
                (int) canvasRect.top,
                (int) (verticalX + 0.5f),
                (int) (canvasRect.top + canvasRect.height()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touches are handled by the editor itself, never by its children.
        return true;
    }

    /**
     * Because onInterceptTouchEvent takes every touch, the handles and stickers never get events;
     * this method hit-tests them itself, checking the selected sticker's handles before sticker
     * bodies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedSticker = false;
                // Only the selected sticker shows handles, so only its handles can be hit; they
                // are tried first because they hang past the sticker's edge, over whatever lies
                // beneath.
                View handle = findHandleAt(x, y);
                if (handle != null) {
                    MTStickerItemView owner = findItemByHandle(handle);
                    if (owner != null) {
                        touchedSticker = true;
                        // Delete finishes on ACTION_DOWN; activeView is cleared so the following
                        // move and up events do nothing.
                        if (handle == owner.getDeleteHandle()) {
                            activeView = null;
                            scaling = false;
                            removeSticker(owner);
                            return true;
                        }
                        // A hit on the rotate handle starts a combined resize-and-rotate gesture.
                        activeView = owner;
                        scaling = true;
                        beginGesture(owner, x, y);
                        return true;
                    }
                }
                // The topmost sticker under the finger is selected and becomes the drag target;
                // the drag baselines are taken here without a call to beginGesture.
                MTStickerItemView tappedView = findStickerAt(x, y);
                if (tappedView != null) {
                    selectSticker(tappedView.getStickerId());
                    activeView = tappedView;
                    scaling = false;
                    touchedSticker = true;
                    itemCenterX = tappedView.getX() + tappedView.getWidth() / 2f;
                    itemCenterY = tappedView.getY() + tappedView.getHeight() / 2f;
                    downX = x;
                    downY = y;
                    return true;
                }
                // A down on empty canvas is still consumed, so the editor keeps receiving the rest
                // of the gesture and can clear the selection on finger up.
                activeView = null;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (activeView != null) {
                    if (scaling) {
                        transformSticker(activeView, x, y);
                    } else {
                        // Handles are hidden only once the finger passes the system touch slop, so
                        // a tap that selects a sticker keeps its handles visible.
                        if (!activeView.getDragging() && distance(x, y, downX, downY) > touchSlop) {
                            activeView.setDragging(true);
                        }
                        dragSticker(activeView, x, y);
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            // Both outcomes write the view geometry back to the model; for a drag the dragging
            // flag is cleared first so the handles reappear.
            case MotionEvent.ACTION_CANCEL:
                if (activeView != null) {
                    if (!scaling) {
                        activeView.setDragging(false);
                        syncStickerFromView(activeView);
                    } else {
                        syncStickerFromView(activeView);
                    }
                    hideGuides();
                }
                activeView = null;
                scaling = false;
                // Only a real finger up on empty space clears the selection; a cancel keeps it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !touchedSticker) {
                    selectSticker((String) null);
                    hideGuides();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the center by the total finger offset, snaps it to the canvas center lines, then
     * clamps it so the rotated bounds stay inside the canvas, and converts the center back to a
     * top-left position.
     */
    private void dragSticker(MTStickerItemView view, float x, float y) {
        float dx = x - downX;
        float dy = y - downY;
        float[] snapped = snapToGuides(itemCenterX + dx, itemCenterY + dy, view);
        float[] clamped = clampToCanvas(snapped[0], snapped[1], view);
        view.setX(clamped[0] - view.getWidth() / 2f);
        view.setY(clamped[1] - view.getHeight() / 2f);
    }

    /**
     * Records the baselines that transformSticker measures against. If the model is not found, the
     * width and height ratios from the previous gesture are kept.
     */
    private void beginGesture(MTStickerItemView view, float x, float y) {
        float centerX = view.getX() + view.getWidth() / 2f;
        float centerY = view.getY() + view.getHeight() / 2f;
        downX = x;
        downY = y;
        startDistance = distance(x, y, centerX, centerY);
        startAngle = (float) Math.atan2(y - centerY, x - centerX);
        startRotation = view.getRotation();
        MTStickerModel model = findStickerById(view.getStickerId());
        if (model != null) {
            startNormWidth = model.getWidthRatio();
            startNormHeight = model.getHeightRatio();
        }
    }

    /**
     * Resizes and rotates around the sticker's current center. Scale is finger distance from the
     * center over startDistance, and rotation is startRotation plus the change in finger angle.
     * The size is recomputed from the ratios at gesture start, not from the view's current size.
     */
    private void transformSticker(MTStickerItemView view, float x, float y) {
        if (canvasRect.width() <= 0f || canvasRect.height() <= 0f) {
            return;
        }
        // A gesture that began within one pixel of the center would divide by a value close to
        // zero.
        if (startDistance < 1f) {
            return;
        }

        float centerX = view.getX() + view.getWidth() / 2f;
        float centerY = view.getY() + view.getHeight() / 2f;
        float distance = distance(x, y, centerX, centerY);
        float angle = (float) Math.atan2(y - centerY, x - centerX);
        float scale = distance / startDistance;
        float deltaAngle = angle - startAngle;

        // Sizes at gesture start in pixels, kept at 1 or more so the divisions below stay finite.
        float baseWidth = Math.max(startNormWidth * canvasRect.width(), 1f);
        float baseHeight = Math.max(startNormHeight * canvasRect.height(), 1f);
        // The smallest scale is the one that brings the limiting side up to minSize; the largest
        // is the one that makes the sticker fill the canvas on its limiting side.
        float minScale = Math.max(minSize / baseWidth, minSize / baseHeight);
        float maxScale = Math.min(canvasRect.width() / baseWidth, canvasRect.height() / baseHeight);
        // Example: canvas 1000x2000, base 200x200, minSize 132 gives range 0.66 to 5, so a raw 0.5
        // becomes 0.66 and 6 becomes 5. When minScale is above maxScale, the lower bound falls to
        // maxScale and the result is always maxScale.
        scale = Math.min(Math.max(scale, Math.min(minScale, maxScale)), maxScale);
        int nextWidth = Math.max(1, Math.round(baseWidth * scale));
        int nextHeight = Math.max(1, Math.round(baseHeight * scale));
        // atan2 wraps at ±180°, so the angle difference can jump by 360° when the finger crosses
        // the left side of the center; since it is converted to degrees for setRotation, that jump
        // looks the same on screen.
        float nextRotation = startRotation + (float) Math.toDegrees(deltaAngle);

        view.setRotation(nextRotation);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = nextWidth;
        params.height = nextHeight;
        view.setLayoutParams(params);

        // The center is clamped using the new size and rotation, because a larger or rotated box
        // needs more room from the canvas edges.
        float[] center = clampCenter(centerX, centerY, nextWidth, nextHeight, nextRotation);
        view.setX(center[0] - nextWidth / 2f);
        view.setY(center[1] - nextHeight / 2f);
        view.requestLayout();
    }

    /**
     * Each axis snaps on its own: only the coordinate within snapThreshold of the canvas center is
     * replaced, and only the matching guide is shown. A vertical guide means X snapped, and a
     * horizontal guide means Y snapped.
     */
    private float[] snapToGuides(float x, float y, MTStickerItemView view) {
        float centerX = canvasRect.centerX();
        float centerY = canvasRect.centerY();
        boolean snapX = Math.abs(x - centerX) <= snapThreshold;
        boolean snapY = Math.abs(y - centerY) <= snapThreshold;
        if (snapX) {
            x = centerX;
        }
        if (snapY) {
            y = centerY;
        }
        horizontalGuide.setVisibility(snapY ? VISIBLE : INVISIBLE);
        verticalGuide.setVisibility(snapX ? VISIBLE : INVISIBLE);
        return new float[]{x, y};
    }

    private void hideGuides() {
        horizontalGuide.setVisibility(INVISIBLE);
        verticalGuide.setVisibility(INVISIBLE);
    }

    /**
     * A null id deselects every sticker, because no map key equals null.
     */
    private void selectSticker(String stickerId) {
        selectedId = stickerId;
        for (Map.Entry<String, MTStickerItemView> entry : itemViews.entrySet()) {
            entry.getValue().setSelected(entry.getKey().equals(stickerId));
        }
    }

    /**
     * Removes the model, its view and its map entry, and clears the selection if this sticker was
     * selected. The bitmap is dropped only when no remaining sticker uses the same resource key.
     */
    private void removeSticker(MTStickerItemView view) {
        String id = view.getStickerId();
        String resourceKey = null;
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId().equals(id)) {
                resourceKey = stickers.get(i).getResourceKey();
                stickers.remove(i);
                break;
            }
        }
        if (resourceKey != null) {
            boolean stillReferenced = false;
            for (MTStickerModel model : stickers) {
                if (model.getResourceKey().equals(resourceKey)) {
                    stillReferenced = true;
                    break;
                }
            }
            if (!stillReferenced) {
                bitmaps.remove(resourceKey);
            }
        }
        itemViews.remove(id);
        removeView(view);
        if (id.equals(selectedId)) {
            selectedId = null;
        }
        hideGuides();
        log.a((Object) ("editor_delete id=" + id + " draft=" + stickers.size()));
    }

    /**
     * Converts the view's on-screen center and size into fractions of canvasRect. Example: canvas
     * at top 100, size 1000x2000, view at x 400, y 600, size 200x100 gives center 0.5, 0.275 and
     * ratios 0.2, 0.05. The rotation is copied as is, and the id, key and z index stay the same.
     */
    private void syncStickerFromView(MTStickerItemView view) {
        if (canvasRect.width() <= 0f || canvasRect.height() <= 0f) {
            return;
        }
        int index = indexOfSticker(view.getStickerId());
        if (index < 0) {
            return;
        }
        MTStickerModel current = stickers.get(index);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params are read before the view's size because transformSticker sets them before
        // any layout pass, so getWidth can still hold the previous size. Non-positive values such
        // as WRAP_CONTENT fall back to the measured size.
        float width = params != null && params.width > 0 ? params.width : view.getWidth();
        float height = params != null && params.height > 0 ? params.height : view.getHeight();
        if (width <= 0f || height <= 0f) {
            return;
        }
        float centerX = view.getX() + width / 2f;
        float centerY = view.getY() + height / 2f;
        float centerNormX = (centerX - canvasRect.left) / canvasRect.width();
        float centerNormY = (centerY - canvasRect.top) / canvasRect.height();
        float widthRatio = width / canvasRect.width();
        float heightRatio = height / canvasRect.height();
        float rotation = view.getRotation();

        // A new model object replaces the old one at the same index instead of changing the
        // existing one.
        stickers.set(index, new MTStickerModel(
                current.getId(),
                current.getResourceKey(),
                centerNormX,
                centerNormY,
                widthRatio,
                heightRatio,
                rotation,
                current.getZIndex()
        ));
    }

    /**
     * The inverse of syncStickerFromView: ratios become whole pixel sizes (truncated, at least 1)
     * and the normalized center becomes a top-left position inside canvasRect.
     */
    private void applyStickerToView(MTStickerModel model, MTStickerItemView view) {
        int width = Math.max(1, (int) (model.getWidthRatio() * canvasRect.width()));
        int height = Math.max(1, (int) (model.getHeightRatio() * canvasRect.height()));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);

        float centerX = canvasRect.left + model.getCenterX() * canvasRect.width();
        float centerY = canvasRect.top + model.getCenterY() * canvasRect.height();
        view.setX(centerX - width / 2f);
        view.setY(centerY - height / 2f);
        view.setRotation(model.getRotation());
    }

    /**
     * Recreates every item view from the models. Views are added in ascending z order so higher z
     * draws on top, and missing bitmaps are passed on as null.
     */
    private void rebuildViews() {
        for (MTStickerItemView view : itemViews.values()) {
            removeView(view);
        }
        itemViews.clear();

        List<MTStickerModel> sorted = new ArrayList<MTStickerModel>(stickers);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
        for (MTStickerModel model : sorted) {
            MTStickerItemView view = createItemView(model, bitmaps.get(model.getResourceKey()));
            itemViews.put(model.getId(), view);
            addView(view, new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            applyStickerToView(model, view);
        }
        refreshSelection();
        // Puts the guides back above all stickers, since the new views were added after them.
        bringGuidesToFront();
    }

    private void bringGuidesToFront() {
        horizontalGuide.bringToFront();
        verticalGuide.bringToFront();
    }

    private MTStickerItemView createItemView(MTStickerModel model, Bitmap bitmap) {
        MTStickerItemView view = new MTStickerItemView(getContext(), model.getId());
        view.setBitmap(bitmap);
        view.setDeleteIcon(R.mipmap.ic_live_sticker_menu_delete);
        view.setRotateIcon(R.mipmap.ic_live_sticker_menu_rotate);
        return view;
    }

    private void refreshSelection() {
        for (Map.Entry<String, MTStickerItemView> entry : itemViews.entrySet()) {
            entry.getValue().setSelected(entry.getKey().equals(selectedId));
        }
    }

    /**
     * Only the selected sticker is hit-tested for handles; with no selection there is never a
     * handle hit.
     */
    private View findHandleAt(float x, float y) {
        if (selectedId == null) {
            return null;
        }
        MTStickerItemView view = itemViews.get(selectedId);
        if (view == null) {
            return null;
        }
        return view.hitHandle(x, y);
    }

    /**
     * Tests stickers from highest z index down, so overlapping stickers resolve to the one drawn
     * on top.
     */
    private MTStickerItemView findStickerAt(float x, float y) {
        List<MTStickerModel> sorted = new ArrayList<MTStickerModel>(stickers);
        Collections.sort(sorted, (a, b) -> Integer.compare(b.getZIndex(), a.getZIndex()));
        for (MTStickerModel model : sorted) {
            MTStickerItemView view = itemViews.get(model.getId());
            if (view != null && view.containsPoint(x, y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Linear search matching by object identity over all item views.
     */
    private MTStickerItemView findItemByHandle(View handle) {
        for (MTStickerItemView view : itemViews.values()) {
            if (view.getDeleteHandle() == handle || view.getRotateHandle() == handle) {
                return view;
            }
        }
        return null;
    }

    private float[] clampToCanvas(float proposedX, float proposedY, MTStickerItemView view) {
        float width = view.getWidth();
        float height = view.getHeight();
        float rotation = view.getRotation();
        return clampCenter(proposedX, proposedY, width, height, rotation);
    }

    /**
     * Clamps a proposed center so the axis-aligned box of the rotated sticker stays inside the
     * canvas. Example: 200x100 turned 90° gives a 100x200 box, so on a canvas from 0 to 1000 the
     * center X stays between 50 and 950.
     */
    private float[] clampCenter(float proposedX, float proposedY, float width, float height, float rotation) {
        if (canvasRect.width() <= 0f || canvasRect.height() <= 0f) {
            return new float[]{proposedX, proposedY};
        }

        double radians = Math.toRadians(rotation);
        float boundingWidth = (float) (Math.abs(Math.cos(radians)) * width
                + Math.abs(Math.sin(radians)) * height);
        float boundingHeight = (float) (Math.abs(Math.sin(radians)) * width
                + Math.abs(Math.cos(radians)) * height);
        // A box larger than the canvas is capped at the canvas size, so the minimum never exceeds
        // the maximum and the center pins to the canvas center.
        boundingWidth = Math.min(boundingWidth, canvasRect.width());
        boundingHeight = Math.min(boundingHeight, canvasRect.height());

        float minX = canvasRect.left + boundingWidth / 2f;
        float maxX = canvasRect.right - boundingWidth / 2f;
        float minY = canvasRect.top + boundingHeight / 2f;
        float maxY = canvasRect.bottom - boundingHeight / 2f;
        return new float[]{
                Math.min(Math.max(proposedX, minX), maxX),
                Math.min(Math.max(proposedY, minY), maxY)
        };
    }

    private MTStickerModel findStickerById(String id) {
        for (MTStickerModel sticker : stickers) {
            if (sticker.getId().equals(id)) {
                return sticker;
            }
        }
        return null;
    }

    private int indexOfSticker(String id) {
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
