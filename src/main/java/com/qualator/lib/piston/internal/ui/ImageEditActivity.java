/*
 * Full-screen image editor that loads an Item's image into an EditImageView and offers crop and
 * rotate, freehand drawing with a palette, and text tools. Each tool appears only when its bit is
 * set in the option mask, which is read from the launching intent or from saved state. Handlers
 * switch the view between mode 0, drawing mode 1 and crop mode 2, and swap or fade the toolbars to
 * match. On Done, the edited bitmap is written as JPEG on a worker thread, both to a file and to
 * the media store. The file's absolute path is then returned as the activity result before
 * finishing.
 */
package com.qualator.lib.piston.internal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.qualator.lib.piston.PistonResources;
import com.qualator.lib.piston.internal.entity.Item;
import com.fenvolin.lib.design.widget.dialog.LoadingDialog;
import com.qualator.lib.piston.internal.ui.widget.edit.EditImageView;
import com.qualator.lib.piston.internal.ui.widget.edit.FingerListener;
import com.qualator.lib.piston.internal.ui.widget.edit.PaletteView;
import com.qualator.lib.piston.internal.utils.AnimUtils;
import com.qualator.lib.piston.internal.utils.FileUtils;
import com.peltevan.direct.library.librarybase.util.MediaStoreUtils;
import com.qualator.lib.piston.internal.utils.ViewListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener,PaletteView.OnColorSelectedListener,FingerListener {


    /**
     * These keys are shared by the launch intent and the saved state; EXTRA_EDITED_FILE_PATH
     * instead carries the saved file's path back in the result intent.
     */
    private final static String EXTRA_RAW_FILE_ITEM = "extra_raw_file_item";
    private final static String EXTRA_EDIT_OPTIONS = "extra_edit_options";
    private final static String EXTRA_EDITED_FILE_PATH = "extra_edited_file_path";
    /**
     * Each option is a separate bit, so tools combine by OR; for example, crop plus text is 1 | 4
     * = 5.
     */
    private final static int OPTION_CROP = 1;
    private final static int OPTION_DRAWING = 1 << 1;
    private final static int OPTION_EDIT_TEXT = 1 << 2;
    private final static int OPTION_ADD_WATER_MARK = 1 << 3;
    private final static String MEDIA_STORE_FOLDER = "piston_edit";

    /**
     * Bitmask of enabled tools, tested with isOptionSetting; it defaults to all four bits (1 | 2 |
     * 4 | 8 = 15) when the bundle holds no value.
     */
    private int editOptions;
    private com.qualator.lib.piston.internal.entity.Item mItem;
    private EditImageView mEditImageView;
    private View mBtnCrop, mBtnEditText, mBtnEditBrush, mBtnUndo;
    private View mCropBottomBar;
    private PaletteView mColorSelector;
    private View mColorSelectorBar;
    /**
     * Created on each Done press and dismissed on the UI thread once the background save finishes.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * mBottomBar wraps both mBasicBottomBar and mCropBottomBar; the crop handlers swap which inner
     * bar is visible.
     */
    private View mTopBar, mBottomBar, mBasicBottomBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content transitions must be requested before setContentView, so the fade enter and exit
        // transitions are set up first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition t = TransitionInflater.from(this)
                    .inflateTransition(android.R.transition.fade);
            getWindow().setEnterTransition(t);
            getWindow().setExitTransition(t);
        }
        setContentView(PistonResources.layout.activity_image_edit);

        // A fresh launch reads the item and options from the intent extras; a recreation reads the
        // same keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            restoreInstanceState(getIntent().getExtras());
        } else {
            restoreInstanceState(savedInstanceState);
        }

        // Without an item there is nothing to edit, so a short toast reports an invalid image and
        // the activity finishes before any view lookup.
        if (mItem == null) {
            Toast.makeText(this, "图片格式不正确", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //什么编辑功能都没有添加，直接关闭编辑页
        if (editOptions == 0) {
            finish();
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing both values lets restoreInstanceState rebuild the same image and tool set after
        // the activity is recreated.
        outState.putInt(EXTRA_EDIT_OPTIONS, editOptions);
        outState.putParcelable(EXTRA_RAW_FILE_ITEM, mItem);
    }

    private void initViews() {
        mEditImageView = findViewById(PistonResources.id.edit_image_view);
        mEditImageView.setImageUri(mItem.uri);
        // This activity implements FingerListener and is registered on the edit view here; its
        // onFingerMove and onFingerUp callbacks hide and restore the bars.
        mEditImageView.setWallListener(this);

        findViewById(PistonResources.id.btn_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEditDoneButtonEvent();
            }
        });

        findViewById(PistonResources.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTopBar = findViewById(PistonResources.id.top_toolbar);
        mBottomBar = findViewById(PistonResources.id.bottom_toolbar);
        mBasicBottomBar = findViewById(PistonResources.id.basic_bottom_bar);

        AnimUtils.setTransparentStatusBar(this, mTopBar, mBottomBar);

        // Tool buttons and bars are looked up only when their option bit is set, so those fields
        // stay null otherwise. For that reason the crop and text handlers check OPTION_DRAWING
        // before touching the palette views.
        if (isOptionSetting(OPTION_CROP)) {
            mBtnCrop = findViewById(PistonResources.id.btn_crop);
            mBtnCrop.setVisibility(View.VISIBLE);
            mBtnCrop.setOnClickListener(v -> handleCropButtonEvent());

            mCropBottomBar = findViewById(PistonResources.id.crop_bottom_bar);
            findViewById(PistonResources.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCropCancelButtonEvent();
                }
            });

            findViewById(PistonResources.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCropDoneButtonEvent();
                }
            });

            findViewById(PistonResources.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap turns the image a quarter turn counter-clockwise inside the edit
                    // view; cancelling the crop discards these turns through resetRotation.
                    mEditImageView.rotate(-90);
                }
            });
        }

        if (isOptionSetting(OPTION_DRAWING)) {
            mColorSelectorBar = findViewById(PistonResources.id.color_selector_bar);
            mColorSelector = findViewById(PistonResources.id.color_selector);
            mColorSelector.setOnColorSelectedListener(this);
            mColorSelector.setColors(getColors());
            mBtnEditBrush = findViewById(PistonResources.id.btn_edit_brush);
            mBtnEditBrush.setVisibility(View.VISIBLE);
            mBtnEditBrush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDrawingButtonEvent();
                }
            });
            mBtnUndo = findViewById(PistonResources.id.btn_undo);
            // Undo starts disabled; after each undo it stays enabled only while canRedo still
            // reports true.
            mBtnUndo.setEnabled(false);
            mBtnUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditImageView.undo();
                    if (mEditImageView.canRedo()) {
                        mBtnUndo.setEnabled(true);
                    } else {
                        mBtnUndo.setEnabled(false);
                    }
                }
            });
        }

        if (isOptionSetting(OPTION_EDIT_TEXT)) {
            mBtnEditText = findViewById(PistonResources.id.btn_edit_text);
            mBtnEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleTextButtonEvent();
                }
            });
            mBtnEditText.setVisibility(View.VISIBLE);
        }

        isOptionSetting(OPTION_ADD_WATER_MARK);
    }

    @Override
    public void onClick(View v) {
        // Refreshes the undo button from canRedo, in the same way as onFingerUp.
        if (mEditImageView.canRedo()) {
            mBtnUndo.setEnabled(true);
        } else {
            mBtnUndo.setEnabled(false);
        }
    }

    private void clearItemSelectedState(View currentSelected) {
        mBtnEditBrush.setSelected(false);
        mBtnEditText.setSelected(false);
        mBtnCrop.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // On API 22 and above, back runs the exit transition through finishAfterTransition; older
        // versions use the default back handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFingerUp() {
        // When the finger lifts, both bars animate back over 200 ms and the undo button is synced
        // with the view's canRedo state.
        AnimUtils.animateVisibility(mTopBar, 200, null);
        AnimUtils.animateVisibility(mBottomBar, 200, new ViewListeners.SystemUiToggleListener());
        if (mEditImageView.canRedo()) {
            mBtnUndo.setEnabled(true);
        } else {
            mBtnUndo.setEnabled(false);
        }
    }

    @Override
    public void onFingerMove() {
        // While a finger moves, both bars fade out so the image is uncovered; the top bar fades in
        // 100 ms and the bottom bar in 200 ms.
        AnimUtils.fadeOut(mTopBar, 100, null);
        AnimUtils.fadeOut(mBottomBar, 200, new ViewListeners.SystemUiToggleListener());
    }

    private void rotateEditView() {
        mEditImageView.setPivotX(mEditImageView.getWidth() / 2);
        mEditImageView.setPivotY(mEditImageView.getHeight() * 0.2f);
        mEditImageView.animate().rotationBy(-90).setDuration(50).start();
    }

    private ArrayList<Integer> getColors() {
        // Reads the eight palette colour resources in order and wraps them in a mutable ArrayList
        // for the PaletteView.
        Integer[] colors = {
                ContextCompat.getColor(this, PistonResources.color.palette_color_1),
                ContextCompat.getColor(this, PistonResources.color.palette_color_2),
                ContextCompat.getColor(this, PistonResources.color.palette_color_3),
                ContextCompat.getColor(this, PistonResources.color.palette_color_4),
                ContextCompat.getColor(this, PistonResources.color.palette_color_5),
                ContextCompat.getColor(this, PistonResources.color.palette_color_6),
                ContextCompat.getColor(this, PistonResources.color.palette_color_7),
                ContextCompat.getColor(this, PistonResources.color.palette_color_8)
        };
        return new ArrayList<>(Arrays.asList(colors));
    }

    @Override
    public void onColorSelected(int color) {
        mEditImageView.setPenColor(color);
    }

    private boolean isOptionSetting(int option) {
        // True only when every bit of option is set; with editOptions 5 (crop and text),
        // OPTION_DRAWING gives 5 & 2 = 0, so the result is false.
        return (editOptions & option) == option;
    }

    private void restoreInstanceState(Bundle bundle) {
        // A null bundle leaves mItem null, which onCreate treats as an invalid image.
        if (bundle == null) return;
        mItem = bundle.getParcelable(EXTRA_RAW_FILE_ITEM);
        editOptions = bundle.getInt(EXTRA_EDIT_OPTIONS, OPTION_CROP | OPTION_DRAWING | OPTION_EDIT_TEXT | OPTION_ADD_WATER_MARK);
    }

    private void handleCropButtonEvent() {
        // Entering crop ends any drawing session: its palette is hidden and the brush is
        // deselected.
        if (isOptionSetting(OPTION_DRAWING)) {
            mColorSelectorBar.setVisibility(View.GONE);
            mBtnEditBrush.setSelected(false);
        }

        // 2：裁剪模式
        mEditImageView.setMode(2);

        AnimUtils.fadeOut(mTopBar, 200, null);
        // The crop bar is shown only when the basic bar's fade-out ends, so the two bottom bars
        // never appear together.
        AnimUtils.fadeOut(mBasicBottomBar, 200, new ViewListeners.SystemUiToggleListener() {
            @Override
            public void onAnimationEnd(View view) {
                super.onAnimationEnd(view);
                mBottomBar.setVisibility(View.VISIBLE);
                mCropBottomBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void handleCropCancelButtonEvent() {
        // Cancel discards the rotations made during cropping and returns to mode 0 without
        // cropping. The crop bar is hidden as soon as the basic bar starts fading back in.
        mEditImageView.resetRotation();
        mEditImageView.setMode(0);

        AnimUtils.fadeIn(mTopBar, 200, null);
        AnimUtils.fadeIn(mBasicBottomBar, 200, new ViewListeners.SystemUiToggleListener() {
            @Override
            public void onAnimationStart(View view) {
                super.onAnimationStart(view);
                mCropBottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(View view) {
                super.onAnimationEnd(view);
                mBottomBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void handleCropDoneButtonEvent() {
        // The selection is applied before leaving crop mode; after that, the bar animation is the
        // same as for cancel.
        mEditImageView.cropToSelection();
        mEditImageView.setMode(0);

        AnimUtils.fadeIn(mTopBar, 200, null);
        AnimUtils.fadeIn(mBasicBottomBar, 200, new ViewListeners.SystemUiToggleListener() {
            @Override
            public void onAnimationStart(View view) {
                super.onAnimationStart(view);
                mCropBottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(View view) {
                super.onAnimationEnd(view);
                mBottomBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void handleDrawingButtonEvent() {
        // 1：涂鸦模式
        if (mEditImageView.getMode() == 1) {
            mEditImageView.setMode(0);
            mColorSelectorBar.setVisibility(View.GONE);
            mBtnEditBrush.setSelected(false);
        } else {
            mEditImageView.setMode(1);
            mBtnEditBrush.setSelected(true);
            mColorSelectorBar.setVisibility(View.VISIBLE);
            mColorSelector.setSelectedColor(ContextCompat.getColor(this, PistonResources.color.palette_color_3));
            mEditImageView.setPenColor(mColorSelector.getSelectedColor());
        }
    }

    private void handleTextButtonEvent() {
        // Text is added in mode 0, so any drawing session is ended and its palette hidden first.
        if (isOptionSetting(OPTION_DRAWING)) {
            mColorSelectorBar.setVisibility(View.GONE);
            mBtnEditBrush.setSelected(false);
        }
        mEditImageView.setMode(0);
        mEditImageView.addText();
    }

    private void handleEditDoneButtonEvent() {
        // The dialog is shown and the bitmap is read on the UI thread; only the file and
        // media-store writes run on the worker thread.
        mLoadingDialog = new LoadingDialog(this);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        final Bitmap bitmap = mEditImageView.getBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An IOException leaves file null; the UI callback then treats null as failure and
                // goes back without setting a result.
                File file = null;
                try {
                    file = saveFileAndInsertMedia(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final File savedFile = file;
                // The dialog, result and finish must run on the main thread, so they are posted
                // back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        if (savedFile == null) {
                            onBackPressed();
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra(EXTRA_EDITED_FILE_PATH, savedFile.getAbsolutePath());
                        setResult(RESULT_OK, data);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            finishAfterTransition();
                        } else {
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 保存图片到指定文件夹中，并插入到媒体库
     */
    @Nullable
    private File saveFileAndInsertMedia(final Bitmap bitmap) throws IOException {
        // The JPEG file is written first, and then the same bitmap is compressed again at quality
        // 100 into a media store entry titled with the file's name. A null from either step makes
        // the whole method return null, even if the file was already written.
        File targetFile = saveImageToFile(bitmap);
        if (targetFile == null) {
            return null;
        }
        String title = targetFile.getName();
        android.net.Uri res = MediaStoreUtils.Images.saveImage(this, MediaStoreUtils.Images.ImagesMimeType.JPEG,
                "", title, "", "", new MediaStoreUtils.WriteCallback() {
                    @Override
                    public void write(OutputStream outputStream) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    }
                });
        if (res == null) {
            return null;
        }
        return targetFile;
    }

    private File saveImageToFile(Bitmap bitmap) {
        // storeDir holds the file returned by createPictureFile. Null comes back if no file could
        // be created, if compress reports failure or if writing throws.
        File storeDir = FileUtils.createPictureFile(this);
        if (storeDir != null) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(storeDir);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    return null;
                }
                stream.flush();
            } catch (IOException e) {
                return null;
            } finally {
                // Closing in finally releases the stream on success and on both early returns.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return storeDir;
    }

}
