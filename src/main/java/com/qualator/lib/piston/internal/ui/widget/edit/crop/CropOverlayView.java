package com.qualator.lib.piston.internal.ui.widget.edit.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.qualator.lib.piston.internal.utils.DensityUtils;

/**
 * A custom View representing the crop window and the shaded background outside the crop window.
 */
public class CropOverlayView extends View {

    /**
     * The Paint used to draw the corners of the Crop rectangle
     */
    private Paint cornerPaint;

    /**
     * The Paint used to draw the rectangle around the crop area.
     */
    private Paint borderPaint;

    /**
     * The Paint used to draw the rectangles outside the crop area.
     */
    private Paint overlayPaint;

    /**
     * The Paint used to draw the guidelines within the crop area.
     */
    private Paint gridPaint;

    /**
     * The bounding box around the Bitmap that we are cropping.
     */
    private Rect cropRect;

    /**
     * The radius of the touch zone (in pixels) around a given Handle.
     */
    private float touchRadius;

    /**
     * An edit to the crop window will initiate when the user touches the crop window a touch padding
     * distance away from the edge. In pixels.
     */
    private float touchPadding;

    /**
     * Holds the x and y offset between the exact touch location and the exact handle location that is
     * activated. There may be an offset because we allow for some leeway (specified by
     * {@link CropOverlayView#touchRadius}) in clicking a handle.
     */
    private Pair<Float, Float> touchOffset;

    /**
     * The Handle that is currently pressed; null if no Handle is pressed.
     */
    private Handle activeHandle;

    /**
     * Flag indicating if the crop area should always be a certain aspect ratio (indicated by
     * {@link CropOverlayView#aspectX} and {@link CropOverlayView#aspectY}).
     */
    private boolean fixedAspect = false;

    /**
     * Instance variables for customizable attributes
     */
    private int aspectX = 1;
    /**
     * aspectRatio below is computed from these once, at construction, and starts at 1.0. Changing
     * them later does not update it.
     */
    private int aspectY = 1;

    /**
     * The aspect ratio that is currently set on the crop rectangle.
     */
    private float aspectRatio =
            (float)this.aspectX /
            (float)this.aspectY;

    /**
     * Instance variables for the corner values
     */
    private static final float CORNER_SIZE = CropDefaults.getCornerSize();
    private static final float CORNER_THICKNESS = CropDefaults.getCornerThickness();
    /**
     * For example, a size of 10 and a thickness of 2 give an offset of 4 and an extent of 9. Both
     * are in dp and become px in initialize.
     */
    private static final float CORNER_OFFSET = CORNER_SIZE / 2 - CORNER_THICKNESS / 2;
    private static final float CORNER_EXTENT = CORNER_SIZE / 2 + CORNER_OFFSET;
    private float cornerOffsetX;
    private float cornerOffsetY;
    private float cornerLength;

    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Guideline mode: 1 draws the guidelines only while a handle is pressed, 2 always draws them.
     */
    private int guideMode = 1;
    private Bitmap cornerBitmap = null;
    private int cornerBitmapWidth = 0;
    private int cornerBitmapHeight = 0;


    /**
     * Whether the crop window has been fitted to a rectangle at least once.
     */
    private boolean initialized = false;

    // Constructors ////////////////////////////////////////////////////////////////////////////////

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    /**
     * Indicates whether the crop window is large enough for the guidelines and corners to be drawn
     *
     * @return *boolean* Whether the crop window is large enough
     */
    public static boolean hasMinimumSize() {
        // The window needs at least 100 px in both width and height. The edges are read through
        // static Edge constants, so this needs no instance.
        return !(Math.abs(Edge.LEFT.getCoordinate() - Edge.RIGHT.getCoordinate()) < 100) &&
               !(Math.abs(Edge.TOP.getCoordinate() - Edge.BOTTOM.getCoordinate()) < 100);
    }

    public void setImageSize(
            int width,
            int height
    ){

      this.imageWidth = width;
      this.imageHeight = height;


    }

    private void initialize() {


        final Resources resources = this.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        this.borderPaint = CropDefaults.newBorderPaint(metrics);
        this.gridPaint = CropDefaults.newGuidelinePaint();
        this.overlayPaint = CropDefaults.newOverlayPaint();
        this.cornerPaint = CropDefaults.newCornerPaint(metrics);
        // Touch zones are set in dp and turned into px, so they keep the same physical size on any
        // screen density.
        this.touchRadius = DensityUtils.dipToPx(metrics, 36);
        this.touchPadding = DensityUtils.dipToPx(metrics, 6);
        this.cornerOffsetX = DensityUtils.dipToPx(metrics, CORNER_OFFSET);
        this.cornerOffsetY = DensityUtils.dipToPx(metrics, CORNER_EXTENT);
        this.cornerLength = DensityUtils.dipToPx(metrics, 20);

        this.guideMode = 1;
    }

    /**
     * Sets the initial crop window.
     *
     * @param rect the rectangle to draw the initial crop window.
     */
    public void setCropRect(Rect rect) {

      // Keeps the caller's Rect itself. The edges are fitted at once, but getWidth and getHeight
      // may still be 0 before layout; onSizeChanged fits them again.
      cropRect = rect;

      this.fitEdgesToRect(this.cropRect);

    }

    // Private Methods /////////////////////////////////////////////////////////////////////////////

    /**
     * Positions the crop window edges inside the given rectangle.
     */
    private void fitEdgesToRect(Rect rect){

        // Marks that a fit has happened; reset does nothing until then.
        if (this.initialized == false) {
            this.initialized = true;
        }

        if (this.fixedAspect) {
            // A rect wider than the ratio keeps its full height, and the width is centered on the
            // view, not on the rect.
            if (CropMath.getAspectRatio(rect) > this.aspectRatio) {
                Edge.TOP.setCoordinate(rect.top);
                Edge.BOTTOM.setCoordinate(rect.bottom);
                float centerX = this.getWidth() / 2f;

                // Adjust left/right edge to keep the same aspect ratio
                float newWidth = Math.max(200, CropMath.calculateWidth(Edge.TOP.getCoordinate(),Edge.BOTTOM.getCoordinate(),this.aspectRatio));
                // When the width is held at 200 px, the ratio is recomputed from it. For a 400 px
                // tall window it becomes 0.5 and stays that way for later fits and drags.
                if (newWidth == 200) {
                    this.aspectRatio = 200 / (Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate());
                }
                float halfWidth = newWidth / 2f;
                Edge.LEFT.setCoordinate(centerX - halfWidth);
                Edge.RIGHT.setCoordinate(centerX + halfWidth);
            } else {
                Edge.LEFT.setCoordinate(rect.left);
                Edge.RIGHT.setCoordinate(rect.right);
                float centerY = this.getHeight() / 2f;

                // Adjust top/bottom edge to keep the same aspect ratio
                float newHeight = Math.max(200, CropMath.calculateHeight(Edge.LEFT.getCoordinate(), Edge.RIGHT.getCoordinate(),this.aspectRatio));
                if (newHeight == 200) {
                    this.aspectRatio = (Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) / 200;
                }
                float halfHeight = newHeight / 2f;
                Edge.TOP.setCoordinate(centerY - halfHeight);
                Edge.BOTTOM.setCoordinate(centerY + halfHeight);
            }
        } else {
            // Without a fixed aspect the window sits 1% inside each side. A 1000x800 rect gives 10
            // px left and right and 8 px top and bottom.
            float w_padding = rect.width() * 0.01f;
            float h_padding = rect.height() * 0.01f;

            Edge.LEFT.setCoordinate(rect.left + w_padding);
            Edge.TOP.setCoordinate(rect.top + h_padding);
            Edge.RIGHT.setCoordinate(rect.right - w_padding);
            Edge.BOTTOM.setCoordinate(rect.bottom - h_padding);
        }

    }


    /**
     * Draw shadow overlay on the outside of the crop window.
     */
    private void drawDarkOverlay(Canvas canvas, Rect rect) {

        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // The top and bottom bands span the full width; the side bands span only between top and
        // bottom, so no area is shaded twice.
        canvas.drawRect(rect.left, rect.top, rect.right, top, this.overlayPaint);
        canvas.drawRect(rect.left, bottom, rect.right, rect.bottom, this.overlayPaint);
        canvas.drawRect(rect.left, top, left, bottom, this.overlayPaint);
        canvas.drawRect(right, top, rect.right, bottom, this.overlayPaint);


    }

    /**
     * Draw 3x3 grid lines in the crop window.
     */
    private void drawGrid(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        float oneThirdCropWidth = Edge.getWidth() / 3;

        float x1 = left + oneThirdCropWidth;
        canvas.drawLine(x1, top, x1, bottom, this.gridPaint);
        float x2 = right - oneThirdCropWidth;
        canvas.drawLine(x2, top, x2, bottom, this.gridPaint);

        float oneThirdCropHeight = Edge.getHeight() / 3;

        float y1 = top + oneThirdCropHeight;
        canvas.drawLine(left, y1, right, y1, this.gridPaint);
        float y2 = bottom - oneThirdCropHeight;
        canvas.drawLine(left, y2, right, y2, this.gridPaint);



    }

    private void drawDimensions(Canvas canvas) {

      float crop_width = cropRect.width();
      float crop_height = cropRect.height();
      // Turns the window's size in view px into image px. An image 3000 wide with a 1000 px
      // cropRect and a 500 px window gives 1500. If setImageSize is never called, this shows 0x0.
      // The int cast truncates.
      float ctx = (float)imageWidth / crop_width * Edge.getWidth();
      float cty = (float)imageHeight / crop_height * Edge.getHeight();

      int tw = (int)ctx;
      int th = (int)cty;

      // These settings go on a copy of borderPaint, so the border rect drawn after this in onDraw
      // keeps its own.
      Paint textPaint = new Paint(this.borderPaint);
      textPaint.setARGB(255,255,255,255);
      textPaint.setStrokeWidth(0);
      textPaint.setTextAlign(Paint.Align.CENTER);

      float tx = (Edge.LEFT.getCoordinate() / 2f + Edge.RIGHT.getCoordinate() / 2f);
      float ty = (Edge.TOP.getCoordinate() / 2f + Edge.BOTTOM.getCoordinate() / 2f);

      textPaint.setTextSize(25);
      canvas.drawText(tw + "x" + th, tx, ty, textPaint);

    }

    /**
     * Draw 8 differently sized lines around the border of the crop window.
     */
    private void drawCorners(Canvas canvas) {

        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        if(this.cornerBitmap!=null){
          // The corner bitmap is drawn centered on each corner of the window.
          canvas.drawBitmap(this.cornerBitmap,left - (this.cornerBitmapWidth/2),top - (this.cornerBitmapHeight/2),null);
          canvas.drawBitmap(this.cornerBitmap,right - (this.cornerBitmapWidth/2),top - (this.cornerBitmapHeight/2),null);
          canvas.drawBitmap(this.cornerBitmap,left - (this.cornerBitmapWidth/2),bottom - (this.cornerBitmapHeight/2),null);
          canvas.drawBitmap(this.cornerBitmap,right - (this.cornerBitmapWidth/2),bottom - (this.cornerBitmapHeight/2),null);
        }else{
          // Top left
          canvas.drawLine(left - this.cornerOffsetX, top - this.cornerOffsetY, left - this.cornerOffsetX, top + this.cornerLength, this.cornerPaint);
          canvas.drawLine(left, top - this.cornerOffsetX, left + this.cornerLength, top - this.cornerOffsetX, this.cornerPaint);
          // Top right
          canvas.drawLine(right + this.cornerOffsetX, top - this.cornerOffsetY, right + this.cornerOffsetX, top + this.cornerLength, this.cornerPaint);
          canvas.drawLine(right, top - this.cornerOffsetX, right - this.cornerLength, top - this.cornerOffsetX, this.cornerPaint);
          // Bottom left
          canvas.drawLine(left - this.cornerOffsetX, bottom + this.cornerOffsetY, left - this.cornerOffsetX, bottom - this.cornerLength, this.cornerPaint);
          canvas.drawLine(left, bottom + this.cornerOffsetX, left + this.cornerLength, bottom + this.cornerOffsetX, this.cornerPaint);
          // Bottom right
          canvas.drawLine(right + this.cornerOffsetX, bottom + this.cornerOffsetY, right + this.cornerOffsetX, bottom - this.cornerLength, this.cornerPaint);
          canvas.drawLine(right, bottom + this.cornerOffsetX, right - this.cornerLength, bottom + this.cornerOffsetX, this.cornerPaint);
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // cropRect must be set before the view is first sized, because fitting reads it. Fitting
        // again centers a fixed-aspect window on the new view size.
        this.fitEdgesToRect(this.cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shade is always drawn. The grid, size label, border and corners appear only once the
        // window meets the minimum size.
        this.drawDarkOverlay(canvas, this.cropRect);

        if (CropOverlayView.hasMinimumSize()) {

            if (this.guideMode == 2) {
                this.drawGrid(canvas);
                this.drawDimensions(canvas);
            } else if (this.guideMode == 1) {
              // In mode 1 the grid and label show only while a handle is being dragged.
              if(this.activeHandle!=null){
                this.drawGrid(canvas);
                this.drawDimensions(canvas);
              }

            }

            canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), this.borderPaint);
            this.drawCorners(canvas);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!this.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.onTouchDown(event.getX(), event.getY());
                // Consuming DOWN is what delivers the later MOVE and UP events to this view.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                this.onTouchUp();
                return true;

            case MotionEvent.ACTION_MOVE:
                this.onTouchMove(event.getX(), event.getY());
                // Stops scrolling parents from taking the drag; this is released on UP or CANCEL.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;

        }

    }


    /**
     * Handle the touch event for moving the pressed handle.
     */
    private void onTouchMove(float x, float y) {

        // If this was not a press on a handle, don't do anything
        if (this.activeHandle == null) {
            return;
        }

        // Adding the offset saved at touch-down keeps the handle from jumping to the finger.
        x += this.touchOffset.first;
        y += this.touchOffset.second;

        if (this.fixedAspect) {
            this.activeHandle.updateCropWindow(x, y, this.aspectRatio, this.cropRect, this.touchPadding);
        } else {
            this.activeHandle.updateCropWindow(x, y, this.cropRect, this.touchPadding);
        }
        this.invalidate();

    }

    private void onTouchDown(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // Get the associated handle for the touch location (null if none).
        this.activeHandle = HandleDetector.getPressedHandle(x, y, left, top, right, bottom, this.touchRadius);

        // If no Handle is pressed, then return immediately.
        if (this.activeHandle == null) {
            return;
        }

        // Save the touch offset for later use.
        this.touchOffset = HandleDetector.getOffset(this.activeHandle, x, y, left, top, right, bottom);

        this.invalidate();
    }

    /**
     * Handle the touch event for finishing a crop window edit.
     */
    private void onTouchUp() {

        if (this.activeHandle == null) {
            return;
        }
        // Clearing the handle hides the mode-1 grid on the next draw.
        this.activeHandle = null;

        this.invalidate();
    }


    /**
     * Reset the overlay to match the cropRect after a new state of cropRect is set on CropView.
     */
    public void reset() {
        // Does nothing before the first fit, since cropRect may not be set yet.
        if (this.initialized != true) return;
        this.fitEdgesToRect(this.cropRect);
        this.invalidate();
    }


}
