/*
 * Provides an image view on which the user draws free-hand strokes and places stickers, and can
 * then paint both permanently into the loaded bitmap. Touch events go to single-finger or
 * two-finger handlers that drag, scale or rotate the selected sticker. When no sticker gesture is
 * active and the mode is 1, the touch feeds the stroke recorder instead. Strokes and stickers are
 * kept in view coordinates and limited to the image's on-screen rectangle, which updateBounds
 * recomputes from the drawable and image matrix. commitToBitmap maps them into bitmap pixels and
 * then empties both lists.
 */
package com.qualator.lib.piston.internal.ui.widget.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.Origin;
import com.qualator.lib.imagehunter.interfaces.IListener;
import com.qualator.lib.piston.internal.ui.widget.edit.graffiti.Stroke;
import com.qualator.lib.piston.internal.ui.widget.edit.sticker.EditItem;

import java.util.ArrayList;
import java.util.List;

public class GraffitiWall extends AppCompatImageView {

    /**
     * Bitmap that commits draw into; it is set by setImageBitmap or a successful loadImage, and is
     * null again after detach.
     */
    private Bitmap bitmap = null;
    private int penColor;
    /**
     * Mode 1 routes unconsumed touches to stroke drawing, and switching to mode 2 commits to the
     * bitmap.
     */
    private int mode = 0;
    private List<EditItem> stickers = new ArrayList<>();
    /**
     * Strokes in view coordinates, in the order they were started; undoStroke removes from the
     * end.
     */
    private List<Stroke> strokes;
    /**
     * The image's on-screen rectangle in view coordinates, refreshed by updateBounds; it stays
     * null until the first refresh.
     */
    private RectF bounds;
    private Paint paint;
    private Stroke currentStroke;

    private EditListener touchListener;
    private FingerListener fingerListener;
    /**
     * Scale given to each added sticker whose scaled flag is not set.
     */
    private float defaultScale = 0.4f;
    private boolean dragging = false;
    private boolean scaling = false;
    /**
     * Gesture start values that both touch handlers share: they are recorded on the down event and
     * each move is measured against them.
     */
    private float startScale;
    private float startAngle;
    private float startRotation;
    private float startPinchDistance = 0.0f;
    float pinchDistance;
    float angle;
    /**
     * Last finger position in whole pixels, used to turn each drag move into an integer offset.
     */
    private Point lastPoint = new Point(0, 0);
    /**
     * Time of the last down event that hit a sticker; it separates taps and drags by a 150 ms
     * threshold.
     */
    private long downTime = 0;

    /**
     * When false, adding a sticker first removes all existing ones.
     */
    private boolean keepSelection;


    public GraffitiWall(Context context) {
        this(context, null);
    }

    public GraffitiWall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraffitiWall(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The finger-up notice goes out before any handling, so it fires even when the touch is
        // later consumed.
        if (fingerListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fingerListener.onFingerUp();
            }
        }
        if (event.getPointerCount() == 1) {
            onSingleTouch(event);
        } else {
            onMultiTouch(event);
        }
        invalidate();


        // The sticker handlers run first, so an active drag or scale consumes the event and no
        // stroke is recorded during a sticker gesture.
        if (dragging || scaling) {
            return true;
        }
        // mode 1: free-hand drawing
        if (mode == 1) {
            drawStroke(event);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
        drawStickers(canvas);
    }


    /**
     * Loads the image asynchronously; on success the loaded resource becomes the bitmap that
     * commits draw into, and on failure the previous bitmap stays.
     */
    public void loadImage(Uri uri) {
        ImageHunter.with(getContext())
                .asBitmap()
                .listener(new IListener() {
                    @Override
                    public void onLoadSucceed(Object model, Object resource, Origin origin) {
                        bitmap = (Bitmap) resource;

                    }

                    @Override
                    public void onLoadFailed(Object model, Exception e) {

                    }
                })
                .skipMemoryCache()
                .load(uri)
                .priority(1)
                .into(this);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
        paint.setColor(penColor);
    }

    /**
     * Returns the same bitmap instance after the strokes and stickers are baked into it, so both
     * lists are empty afterwards.
     */
    public Bitmap getCommittedBitmap() {
        commitToBitmap();
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // Draws the strokes and stickers onto the bitmap in image coordinates, then clears them.
    public void commitToBitmap() {
        // Bounds are refreshed first because drawStrokes clips against them. Canvas needs a
        // mutable bitmap. Scaling then translating maps a view point p to (p - left) * scale: with
        // bounds.left 100, width 500 and bitmap width 1000, scale is 2 and x 350 lands on pixel
        // 500.
        if (bitmap == null) {
            return;
        }
        updateBounds();
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.scale(getBitmapScaleX(), getBitmapScaleY());
        canvas.translate(-bounds.left, -bounds.top);

        if (strokes != null && !strokes.isEmpty()) {
            drawStrokes(canvas);
            strokes.clear();
        }

        if (stickers != null && stickers.size() > 0) {
            // Stickers are deselected before drawing so that no selection border is painted into
            // the bitmap.
            deactivateSticker();
            drawStickers(canvas);
            stickers.clear();
        }
        canvas.restore();
    }

    /**
     * Ratio of bitmap pixels to on-screen image width. It falls back to 1 when either width is
     * zero, which avoids a division by zero.
     */
    private float getBitmapScaleX() {
        if (bounds.width() != 0 && bitmap.getWidth() != 0) {
            float scaleX = bitmap.getWidth() / bounds.width();
            return scaleX == 0 ? 1 : scaleX;
        }
        return 1;
    }

    private float getBitmapScaleY() {
        if (bounds.height() != 0 && bitmap.getHeight() != 0) {
            float scaleY = bitmap.getHeight() / bounds.height();
            return scaleY == 0 ? 1 : scaleY;
        }
        return 1;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Deselection happens even when the mode does not change.
        deactivateSticker();
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (bounds == null) {
            updateBounds();
        }
        if (mode == 2) {
            commitToBitmap();
        }
    }

    /**
     * Sets up the shared stroke paint: red by default, round caps, width 16. Its colour is reset
     * per stroke while drawing.
     */
    private void initPaint() {
        penColor = Color.RED;
        strokes = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(penColor);
        paint.setStrokeWidth(16.0f);
    }

    /**
     * Maps the drawable's intrinsic rectangle through the image matrix to get where the image sits
     * on screen. Without a drawable the bounds are an empty rectangle, so no stroke point is
     * inside them.
     */
    public void updateBounds() {
        final Drawable drawable = getDrawable();
        final Matrix matrix = getImageMatrix();

        bounds = new RectF();

        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
        }
    }

    /**
     * The float bounds are cast to int, which drops the fractional part.
     */
    public Rect getBounds() {
        updateBounds();
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);

    }

    public void setFingerListener(FingerListener fingerListener) {
        this.fingerListener = fingerListener;
    }

    public void setKeepSelection(boolean keepSelection) {
        this.keepSelection = keepSelection;
    }

    /**
     * A null item is ignored. The new item is selected and every previous sticker is deselected,
     * so after adding only the new one is selected; it goes last so it is drawn on top.
     */
    public void addSticker(EditItem item) {
        if (item == null) {
            return;
        }
        if (!keepSelection && stickers != null) {
            stickers.clear();
        }

        item.setSelected(true);
        if (!item.scaled) {
            item.setScale(defaultScale);
        }

        for (EditItem editObj : stickers) {
            editObj.setSelected(false);
        }
        stickers.add(item);
        invalidate();
    }

    /**
     * Only sets the flag: other selected stickers stay selected, and getActiveSticker returns the
     * first selected one in list order.
     */
    public void activateSticker(EditItem item) {
        if (item == null) {
            return;
        }
        item.setSelected(true);
        invalidate();
    }

    public void removeSticker(EditItem item) {
        if (item == null) {
            return;
        }
        if (stickers == null) {
            return;
        }
        if (stickers.contains(item)) {
            stickers.remove(item);
        }
        invalidate();
    }

    /**
     * Stickers are drawn in list order, so later entries appear on top. Only selected stickers get
     * a border.
     */
    private void drawStickers(Canvas canvas) {
        for (EditItem sticker : stickers) {
            if (sticker == null) {
                continue;
            }
            sticker.draw(canvas);
            if (sticker.isSelected()) {
                sticker.drawBorder(canvas);
            }
        }
    }

    public void deactivateSticker() {
        EditItem edit = getActiveSticker();
        if (edit != null) {
            edit.setSelected(false);
        }
        invalidate();
    }

    /**
     * Returns the first selected sticker in list order, or null if none is selected.
     */
    private EditItem getActiveSticker() {
        EditItem item = null;
        for (EditItem sticker : stickers) {
            if (sticker.isSelected()) {
                item = sticker;
                break;
            }
        }
        return item;
    }

    private void onSingleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                scaling = false;
                EditItem tempEdit;
                int selectedIndex = -1;
                // The search runs from the end of the list, the topmost sticker, so the visible
                // one wins when stickers overlap. The hit sticker is moved to the end so it draws
                // on top, and every other sticker is then deselected.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    tempEdit = stickers.get(i);
                    if (tempEdit.containsPoint(x, y) || tempEdit.isNearAnyHandle(x, y)) {
                        tempEdit.setSelected(true);
                        stickers.remove(i);
                        stickers.add(tempEdit);
                        selectedIndex = stickers.size() - 1;
                        downTime = System.currentTimeMillis();
                        break;
                    }
                }
                for (int i = 0; i < stickers.size(); i++) {
                    if (i == selectedIndex) {
                        continue;
                    }
                    tempEdit = stickers.get(i);
                    tempEdit.setSelected(false);
                }

                EditItem edit = getActiveSticker();
                if (edit != null) {
                    // A touch near a handle starts a scale or rotate gesture measured from the
                    // sticker centre; otherwise a touch inside the sticker starts a drag. atan2
                    // takes dx first here, so the angle is measured from the vertical axis.
                    if (edit.isNearAnyHandle(x, y)) {
                        scaling = true;

                        float x1 = x - edit.getCenter().x;
                        float y1 = y - edit.getCenter().y;
                        pinchDistance = (float) Math.sqrt((x1 * x1) + (y1 * y1));
                        startPinchDistance = pinchDistance;

                        startAngle = (float) Math.toDegrees(Math.atan2(x1, y1));
                        startScale = edit.getScale();
                        startRotation = edit.getRotation();
                    } else if (edit.containsPoint(x, y)) {
                        dragging = true;
                        lastPoint.x = (int) x;
                        lastPoint.y = (int) y;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (fingerListener != null) {
                    fingerListener.onFingerMove();
                }
                if (dragging) {
                    int curX = (int) event.getX();
                    int curY = (int) event.getY();
                    int offsetX = curX - lastPoint.x;
                    int offsetY = curY - lastPoint.y;

                    lastPoint.x = curX;
                    lastPoint.y = curY;
                    EditItem sticker = getActiveSticker();
                    Point point = sticker.getPosition();
                    // A move is applied only if the sticker position after the offset stays within
                    // the view, from 0 to the width and from 0 to the height; otherwise that step
                    // is dropped.
                    if (point.x + offsetX >= 0 && point.x + offsetX <= getWidth() && point.y + offsetY >= 0 && point.y + offsetY <= getHeight()) {
                        sticker.move(offsetX, offsetY);
                    }

                    // Drag notices start only after 150 ms, so a quick tap is not reported as a
                    // drag.
                    if (touchListener != null && System.currentTimeMillis() - downTime > 150) {
                        touchListener.onItemDragging(x, y);
                    }
                }

                if (scaling) {
                    EditItem sticker = getActiveSticker();
                    double x1 = x - sticker.getCenter().x;
                    double y1 = y - sticker.getCenter().y;
                    pinchDistance = (float) Math.hypot(x1, y1);
                    // Scale follows the ratio of finger distances: start distance 100, current
                    // distance 150 and start scale 1 give a new scale of 1.5. Scales outside the
                    // open range 0.1 to 10 are ignored, and so is the Infinity or NaN that a zero
                    // start distance produces.
                    float moveScale = pinchDistance / startPinchDistance;
                    float newScale = startScale * moveScale;

                    angle = (float) Math.toDegrees(Math.atan2(x1, y1));
                    float deltaAngle = startAngle - angle;

                    if (newScale < 10.0f && newScale > 0.1f) {
                        // Rotation is rounded to whole degrees. Each move applies either scale or
                        // rotation: a scale change of 0.05 counts as 0.1 against, for example, a 3
                        // degree turn, so the sticker rotates. The % 360 keeps the rotation
                        // strictly between -360 and 360.
                        float buf = Math.round((startRotation + deltaAngle) / 1.0f);

                        if (Math.abs((newScale - sticker.getScale()) * 2) > Math.abs(buf - sticker.getRotation())) {
                            sticker.setScale(newScale);
                        } else {
                            sticker.setRotation(buf % 360);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                EditItem editItem = getActiveSticker();
                if (editItem == null) {
                    return;
                }
                // a short tap on an editable sticker counts as a click
                if (System.currentTimeMillis() - downTime < 150 && touchListener != null && !editItem.isLocked()) {
                    touchListener.onItemSelected(editItem);
                    return;
                }
                if (touchListener != null) {
                    updateBounds();
                    // If the listener accepts the drop, the sticker is removed. Otherwise a
                    // release point outside the image, judged by the finger rather than the
                    // sticker, re-centres the sticker in the view.
                    if (touchListener.onItemDropped(x, y)) {
                        stickers.remove(editItem);
                    } else if (!(x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom)) {
                        editItem.center.x = getWidth() / 2;
                        editItem.center.y = getHeight() / 2;
                    }
                }
                dragging = false;
                scaling = false;
                break;
        }
        cancelLongPress();
    }


    private void onMultiTouch(MotionEvent event) {
        // Masking removes the pointer index bits, so a second finger's down event is matched
        // regardless of which pointer it is.
        int moveAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (moveAction) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only pointers 0 and 1 are used. Their distance and angle are the baseline, and
                // the first selected sticker supplies the start scale and rotation.
                float x = event.getX(1) - event.getX(0);
                float y = event.getY(1) - event.getY(0);
                pinchDistance = (float) Math.sqrt((x * x) + (y * y));
                startPinchDistance = pinchDistance;
                startAngle = (float) Math.toDegrees(Math.atan2(x, y));
                for (EditItem edit : stickers) {
                    if (edit.isSelected()) {
                        startScale = edit.getScale();
                        startRotation = edit.getRotation();
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    int curX = (int) event.getX();
                    int curY = (int) event.getY();
                    int offsetX = curX - lastPoint.x;
                    int offsetY = curY - lastPoint.y;

                    lastPoint.x = curX;
                    lastPoint.y = curY;

                    EditItem edit = getActiveSticker();
                    Point point = edit.getPosition();
                    if (point.x + offsetX >= 0 && point.x + offsetX <= getWidth() && point.y + offsetY >= 0 && point.y + offsetY <= getHeight()) {
                        edit.move(offsetX, offsetY);
                    }

                    if (touchListener != null && System.currentTimeMillis() - downTime > 150) {
                        touchListener.onItemDragging(curX, curY);
                    }
                }

                // Same scale-or-rotate rule as the single-finger handle gesture, but measured
                // between the first two fingers and applied to the first selected sticker.
                float x1 = event.getX(0);
                float x2 = event.getX(1);
                float y1 = event.getY(0);
                float y2 = event.getY(1);
                double x = x2 - x1;
                double y = y2 - y1;
                pinchDistance = (float) Math.hypot(x, y);
                float moveScale = pinchDistance / startPinchDistance;
                float newScale = startScale * moveScale;
                angle = (float) Math.toDegrees(Math.atan2(x, y));
                float deltaAngle = startAngle - angle;
                for (EditItem sticker : stickers) {
                    if (sticker.isSelected()) {
                        if (newScale < 10.0f && newScale > 0.1f) {
                            float buf = Math.round((startRotation + deltaAngle) / 1.0f);

                            if (Math.abs((newScale - sticker.getScale()) * 2) > Math.abs(buf - sticker.getRotation())) {
                                sticker.setScale(newScale);
                            } else {
                                sticker.setRotation(buf % 360);
                            }
                        }
                        break;
                    }
                }
                if (fingerListener != null) {
                    fingerListener.onFingerMove();
                }
                break;
            }
            default:
                break;
        }
    }


    private void drawStroke(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Bounds are refreshed on each down event, so later moves clip against where the image
        // sits at the start of the stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateBounds();
        }
        // Any point outside the image ends the current stroke. If the finger comes back inside
        // during the same gesture, the next move starts a new stroke.
        if (!bounds.contains(x, y)) {
            currentStroke = null;
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke keeps the pen colour from when it started, so a later setPenColor does
                // not recolour existing strokes.
                currentStroke = new Stroke(penColor);
                strokes.add(currentStroke);
                currentStroke.addPoint(new PointF(x, y));
                break;

            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) {
                    currentStroke = new Stroke(penColor);
                    strokes.add(currentStroke);
                }
                currentStroke.addPoint(new PointF(x, y));
                break;

            case MotionEvent.ACTION_UP:
                currentStroke = null;
                break;
            default:
                break;
        }
    }


    private void drawStrokes(Canvas canvas) {
        if (strokes == null) {
            return;
        }
        for (Stroke stroke : strokes) {
            if (stroke == null) {
                continue;
            }
            // A stroke with one point or none draws nothing, because it has no segment.
            if (stroke.getPoints().size() <= 1) {
                continue;
            }

            paint.setColor(stroke.getColor());
            for (int i = 0; i < stroke.getPoints().size() - 1; i++) {
                PointF start = stroke.getPoints().get(i);
                PointF end = stroke.getPoints().get(i + 1);
                // Segments with either end outside the current bounds are skipped. Two equal
                // consecutive points are drawn as a dot, since a zero-length line would not show.
                if (!bounds.contains(start.x, start.y) || !bounds.contains(end.x, end.y)) {
                    continue;
                }
                if (start.equals(end)) {
                    //draw point
                    canvas.drawPoint(start.x, start.y, paint);
                    continue;
                }
                canvas.drawLine(start.x, start.y, end.x, end.y, paint);
            }
        }
    }


    /**
     * Removes the most recently started stroke; with no strokes it does nothing.
     */
    public void undoStroke() {
        if (strokes != null && strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public boolean hasStrokes() {
        return strokes != null && strokes.size() > 0;
    }

    public void setTouchListener(EditListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears strokes and stickers and recycles the bitmap, so getBitmap returns null after the
        // view is detached.
        if (strokes != null) {
            strokes.clear();
        }
        if (stickers != null) {
            stickers.clear();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
