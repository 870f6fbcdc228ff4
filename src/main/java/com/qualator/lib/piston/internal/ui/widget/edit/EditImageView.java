/*
 * Hosts an image editor that inflates a layout holding a drawing surface (graffitiWall), a crop
 * overlay, a delete zone and a rotate target, and passes most editing calls on to the drawing
 * surface. Mode 2 shows the crop overlay over the image bounds and shrinks the rotate target, and
 * leaving mode 2 restores it. Measuring fits the view to the bitmap's aspect ratio, and layout
 * then writes that size into the layout params. Rotation builds the rotated bitmap at once,
 * animates the view, and installs the bitmap when the latest animation ends. As the surface's
 * listener, it opens a text dialog when a text sticker is selected and drives the delete zone
 * while an item is dragged.
 */
package com.qualator.lib.piston.internal.ui.widget.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualator.lib.piston.R;
import com.qualator.lib.piston.internal.ui.widget.edit.sticker.EditItem;
import com.qualator.lib.piston.internal.ui.widget.edit.sticker.TextInputDialog;
import com.qualator.lib.piston.internal.ui.widget.edit.sticker.TextSticker;
import com.qualator.lib.piston.internal.ui.widget.edit.crop.CropOverlayView;
import com.qualator.lib.piston.internal.ui.widget.edit.crop.Edge;
import com.qualator.lib.piston.internal.utils.AnimUtils;

public class EditImageView extends FrameLayout implements EditListener {

    private GraffitiWall graffitiWall;
    private CropOverlayView cropOverlay;
    private View deleteZone;
    private TextView deleteHint;
    private View deleteButton;
    private View rotateTarget;

    /**
     * Net degrees rotated since the last reset or crop; Java's remainder keeps the sign, so the
     * value stays within -359..359 (270 + 180 gives 90, and -90 stays -90).
     */
    private int rotation = 0;
    /**
     * Rotated bitmap that graffitiWall has not received yet; a following rotate builds on it, so
     * two quick 90-degree taps produce a 180-degree bitmap.
     */
    private Bitmap pendingRotated;

    public EditImageView(Context context) {
        this(context, null);
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With attachToRoot set to true, the children are added to this FrameLayout, so
        // rootView.findViewById and findViewById search the same tree.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.piston_edit_image_view, this, true);
        graffitiWall = rootView.findViewById(R.id.graffiti_wall);
        // Routes the wall's selection, drag and drop callbacks to the EditListener methods below.
        graffitiWall.setTouchListener(this);

        cropOverlay = rootView.findViewById(R.id.crop_overlay);
        deleteZone = findViewById(R.id.delete_zone);
        deleteHint = findViewById(R.id.delete_hint);
        deleteButton = findViewById(R.id.del_iv);
        rotateTarget = rootView.findViewById(R.id.rotate_target);
    }

    public void setImageUri(Uri imageUri) {
        graffitiWall.loadImage(imageUri);
    }

    public int getMode() {
        return graffitiWall.getMode();
    }

    public void setMode(int mode) {

        // leaving crop mode (2)
        if (graffitiWall.getMode() == 2) {
            animateRestore();
        }

        graffitiWall.setMode(mode);

        switch (mode) {
            case 2:
                if (cropOverlay != null) {
                    cropOverlay.setVisibility(VISIBLE);
                    if (graffitiWall.getBitmap() != null) {
                        Rect rect = graffitiWall.getBounds();
                        cropOverlay.setCropRect(rect);
                    } else {
                        // Without a bitmap, the overlay gets a zero-size rect instead of image
                        // bounds.
                        cropOverlay.setCropRect(EMPTY_RECT);
                    }
                }
                animateShrink();
                break;
            case 1:
                // Any mode other than 2 hides the crop overlay.
                cropOverlay.setVisibility(GONE);
                break;
            default:
                cropOverlay.setVisibility(GONE);
                break;
        }
    }

    public Bitmap getBitmap() {
        return graffitiWall.getCommittedBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Resyncs the crop rect to the image bounds whenever this view's size changes.
        if (graffitiWall.getBitmap() != null) {
            Rect rect = graffitiWall.getBounds();
            cropOverlay.setCropRect(rect);
        } else {
            cropOverlay.setCropRect(EMPTY_RECT);
        }
    }

    /**
     * Shared zero-size rect that the overlay gets while no bitmap is loaded.
     */
    private static final Rect EMPTY_RECT = new Rect();
    private int measuredWidth;
    private int measuredHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (graffitiWall.getBitmap() != null) {
            int viewWidth = 0;
            int viewHeight = 0;
            // A height of 0 in the spec falls back to the bitmap's own height, so only width
            // limits the fit.
            if (heightSize == 0) heightSize = graffitiWall.getBitmap().getHeight();
            // A ratio is computed only when the spec is smaller than the bitmap on that axis;
            // otherwise infinity marks an axis that needs no shrinking. Example: spec 1080x0 and
            // bitmap 2160x1440 give widthRatio 0.5 and heightRatio infinity, so the result is
            // 1080x720.
            double widthRatio = (widthSize < graffitiWall.getBitmap().getWidth()) ? (double) widthSize / graffitiWall.getBitmap().getWidth() : Double.POSITIVE_INFINITY;
            double heightRatio = (heightSize < graffitiWall.getBitmap().getHeight()) ? (double) heightSize / graffitiWall.getBitmap().getHeight() : Double.POSITIVE_INFINITY;
            if (widthRatio == Double.POSITIVE_INFINITY && heightRatio == Double.POSITIVE_INFINITY) {
                viewWidth = graffitiWall.getBitmap().getWidth();
                viewHeight = graffitiWall.getBitmap().getHeight();
            } else {
                // The smaller ratio belongs to the tighter axis, and scaling both sides by it
                // keeps the aspect ratio.
                if (widthRatio <= heightRatio) {
                    viewHeight = (int) (graffitiWall.getBitmap().getHeight() * widthRatio);
                    viewWidth = widthSize;
                } else {
                    viewWidth = (int) (graffitiWall.getBitmap().getWidth() * heightRatio);
                    viewHeight = heightSize;
                }
            }

            // EXACTLY specs override the fitted size here, so the aspect fit applies only under
            // AT_MOST or UNSPECIFIED.
            viewWidth = resolveSize(widthMode, widthSize, viewWidth);
            viewHeight = resolveSize(heightMode, heightSize, viewHeight);

            // Kept for onLayout, which copies them into the layout params.
            measuredWidth = viewWidth;
            measuredHeight = viewHeight;

            Rect rect = graffitiWall.getBounds();
            cropOverlay.setCropRect(rect);
            cropOverlay.setImageSize(graffitiWall.getBitmap().getWidth(), graffitiWall.getBitmap().getHeight());

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            cropOverlay.setCropRect(EMPTY_RECT);
            // Without a bitmap, the raw spec sizes are used, and these can be 0.
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * EXACTLY returns the spec size, AT_MOST caps the content size at the spec size, and
     * UNSPECIFIED returns the content size.
     */
    private static int resolveSize(int specMode, int specSize, int contentSize) {
        switch (specMode) {
            case MeasureSpec.EXACTLY: {
                return specSize;
            }
            case MeasureSpec.AT_MOST: {
                return Math.min(contentSize, specSize);
            }
            default: {
                return contentSize;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Skipped until a bitmap has been measured; afterwards the parent is asked to lay this
        // view out at the fitted size.
        if (measuredWidth > 0 && measuredHeight > 0) {
            ViewGroup.LayoutParams ll = getLayoutParams();
            ll.width = measuredWidth;
            ll.height = measuredHeight;
            setLayoutParams(ll);
        }
    }

    public void setWallListener(FingerListener listener) {
        graffitiWall.setFingerListener(listener);
    }

    public void rotate(final int degree) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds on the bitmap from a rotation still in flight, if there is one, so the result
        // matches the total visible rotation.
        final Bitmap source = pendingRotated != null ? pendingRotated : graffitiWall.getBitmap();
        final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        pendingRotated = rotated;

        // The rotation on screen comes from turning rotateTarget over 100 ms; the bitmap itself is
        // replaced only when the animation ends.
        rotateTarget
                .animate()
                .rotationBy(degree)
                .setDuration(100)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A newer rotate call has replaced pendingRotated, so this older end is
                        // ignored and only the latest rotation installs its bitmap.
                        if (rotated != pendingRotated) {
                            return;
                        }
                        pendingRotated = null;
                        if (cropOverlay != null) {
                            // The overlay is reset because the image bounds change with the new
                            // orientation.
                            cropOverlay.reset();
                        }
                        graffitiWall.setImageBitmap(rotated);
                        // Zeroes the view rotation once the bitmap carries the rotation, so it is
                        // not applied twice.
                        rotateTarget.setRotation(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        rotation += degree;
        rotation %= 360;
    }

    public void resetRotation() {
        if (rotation == 0) {
            return;
        }

        // Rotates back by the net amount, for example rotate(-90) when rotation is 90.
        rotate(-rotation);

        rotation = 0;
    }

    public void cropToSelection() {
        final Bitmap image = graffitiWall.getBitmap();
        // Returns without doing anything when there is no usable bitmap.
        if (image == null || image.isRecycled()) return;
        final Rect rect = graffitiWall.getBounds();
        // Bitmap pixels per on-screen pixel, used to map the crop edges from view coordinates into
        // the bitmap. Example: a 2000 px bitmap shown 1000 px wide with left at 40 gives scaleX 2,
        // so Edge.LEFT at 140 gives marginLeft 200.
        float scaleX = (float) image.getWidth() / rect.width();
        float scaleY = (float) image.getHeight() / rect.height();
        final int marginLeft = (int) ((Edge.LEFT.getCoordinate() - rect.left) * scaleX);
        final int marginTop = (int) ((Edge.TOP.getCoordinate() - rect.top) * scaleY);
        final int cropWidth = (int) (Edge.getWidth() * scaleX);
        final int cropHeight = (int) (Edge.getHeight() * scaleY);
        // The mapped region must lie inside the bitmap, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        final Bitmap cropImage = Bitmap.createBitmap(image, marginLeft, marginTop, cropWidth, cropHeight);

        // The cropped bitmap becomes the new baseline, so no net rotation is left to undo.
        rotation = 0;

        graffitiWall.setImageBitmap(cropImage);
    }

    public void addText() {
        // Set before the dialog opens, while the text is being typed.
        graffitiWall.setKeepSelection(true);
        TextInputDialog inputDialog = new TextInputDialog(getContext());
        inputDialog.setSubmitListener(new TextInputDialog.OnTextConfirmListener() {
            @Override
            public void onSubmit(String text, int color) {
                // Blank or whitespace-only text is ignored, and no sticker is created.
                if (text != null && !TextUtils.isEmpty(text.trim())) {
                    TextSticker textSticker = TextSticker.create(text, 5, 0, 0, graffitiWall);
                    if (textSticker != null) {
                        textSticker.setColor(color);
                        final Rect wallRect = graffitiWall.getBounds();
                        // A negative bounds width falls back to this view's measured width as the
                        // sticker's wrap width.
                        if (wallRect.width() < 0) {
                            textSticker.setMaxWidth(getMeasuredWidth());
                        } else {
                            textSticker.setMaxWidth(wallRect.width());
                        }
                        textSticker.refresh();
                        graffitiWall.addSticker(textSticker);
                    }
                }
            }
        });
        inputDialog.show();
    }

    private void editText(final TextSticker sticker) {
        TextInputDialog inputDialog = new TextInputDialog(getContext());
        inputDialog.setSubmitListener(new TextInputDialog.OnTextConfirmListener() {
            @Override
            public void onSubmit(String text, int color) {
                if (sticker != null) {
                    // An edit that leaves the text blank deletes the sticker instead of keeping an
                    // empty one.
                    if (text != null && !TextUtils.isEmpty(text.trim())) {
                        sticker.setText(text);
                        sticker.setColor(color);
                        sticker.refresh();
                        graffitiWall.activateSticker(sticker);
                    } else {
                        // remove empty text view
                        graffitiWall.removeSticker(sticker);
                    }
                }
            }
        });
        // The dialog opens prefilled with the sticker's current text and color.
        inputDialog.showWithText(sticker.getText(), sticker.getColor());
    }

    public void setPenColor(int color) {
        graffitiWall.setPenColor(color);
    }

    public void undo() {
        graffitiWall.undoStroke();
    }

    public boolean canRedo() {
        // Reports whether the wall holds any strokes.
        return graffitiWall.hasStrokes();
    }

    @Override
    public void onItemSelected(EditItem item) {
        // Only text stickers open an editor; any selection, including null, hides the delete zone.
        if (item != null) {
            if (item instanceof TextSticker) {
                editText((TextSticker) item);
            }
        }
        deleteZone.setVisibility(GONE);
    }

    @Override
    public void onItemDragging(float x, float y) {
        // Called on every drag move; the hint text and the delete button's enabled state follow
        // whether the finger is over the zone.
        AnimUtils.show(deleteZone, 200, null);
        if (isOverDeleteZone(y)) {
            deleteHint.setText("松手即可删除");
            deleteButton.setEnabled(true);
        } else {
            deleteHint.setText("拖动到此处删除");
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public boolean onItemDropped(float x, float y) {
        AnimUtils.hide(deleteZone, 100, null);
        // The return value tells the caller whether the item was dropped over the delete zone.
        return isOverDeleteZone(y);
    }

    // true when y lies below the top edge of the delete zone
    private boolean isOverDeleteZone(float y) {
        // bottom minus height is the zone's top edge, and a bottom of 0 means the zone is not laid
        // out yet. Example: bottom 1800 and height 200 put the top at 1600, so y 1650 counts and y
        // 1500 does not.
        return deleteZone.getBottom() > 0 && deleteZone.getBottom() - deleteZone.getHeight() - y < 0;
    }

    private void animateShrink() {
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);

        // Scales rotateTarget to 80% and moves it up 150 px, all three animations running together
        // over 100 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateTarget, "scaleX", 0.8f).setDuration(100);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateTarget, "scaleY", 0.8f).setDuration(100);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(rotateTarget, "translationY", -150f).setDuration(100);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, translateY);
        animatorSet.start();
    }

    private void animateRestore() {
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);

        // Runs the reverse of animateShrink, back to full scale and zero translation in 100 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateTarget, "scaleX", 1f).setDuration(100);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateTarget, "scaleY", 1f).setDuration(100);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(rotateTarget, "translationY", 0).setDuration(100);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, translateY);
        animatorSet.start();
    }
}
