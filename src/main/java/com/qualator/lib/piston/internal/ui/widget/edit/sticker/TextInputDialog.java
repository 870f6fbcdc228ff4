/*
 * Shows a bottom sheet with a text field and a color palette, where picking a color recolors the
 * typed text at once. Confirm hands the text and the palette's selected color to the registered
 * listener, if any, and dismisses; cancel only dismisses. showWithText can prefill the text and
 * color before the sheet is shown.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qualator.lib.piston.PistonResources;
import com.qualator.lib.piston.internal.ui.widget.edit.PaletteView;

import java.util.ArrayList;
import java.util.Arrays;

public class TextInputDialog extends BottomSheetDialog implements View.OnClickListener, PaletteView.OnColorSelectedListener {
  private OnTextConfirmListener listener;
  private PaletteView palette;
  private EditText inputField;

  public TextInputDialog(Context context) {
    super(context);

    // The soft keyboard is requested visible whenever the dialog's window gains input focus.
    Window window = getWindow();
    if (window != null) {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    initView();
  }

  private void initView() {
    // Inflated with no parent because the view is handed to setContentView, which attaches it to
    // the sheet's container.
    @SuppressLint("InflateParams") View root = LayoutInflater.from(getContext()).inflate(PistonResources.layout.dialog_text_input, null);

    palette = root.findViewById(PistonResources.id.palette_view);
    palette.setOnColorSelectedListener(this);
    palette.setColors(presetColors());

    inputField = root.findViewById(PistonResources.id.edit_text);
    // Starts the text in whatever color the palette reports as selected, so field and palette
    // agree from the start.
    inputField.setTextColor(palette.getSelectedColor());

    root.findViewById(PistonResources.id.btn_cancel).setOnClickListener(this);
    root.findViewById(PistonResources.id.btn_confirm).setOnClickListener(this);

    setContentView(root);

    // The parent exists only after setContentView; sizing it to match parent stretches the sheet
    // container over the whole coordinator layout, and it gets the sheet background color.
    ViewGroup parent = ((ViewGroup) root.getParent());
    parent.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));
    parent.setBackgroundResource(PistonResources.color.sheet_background);
  }

  @NonNull
  private ArrayList<Integer> presetColors() {
    // Eight preset colors resolved from resources, in the order the palette will list them.
    Integer[] colors = new Integer[]{
        ContextCompat.getColor(getContext(), PistonResources.color.palette_first),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_second),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_third),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_fourth),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_fifth),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_sixth),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_seventh),
        ContextCompat.getColor(getContext(), PistonResources.color.palette_eighth),
    };

    return new ArrayList<>(Arrays.asList(colors));
  }

  @Override
  public void onColorSelected(int colorCode) {
    inputField.setTextColor(colorCode);
  }

  @Override
  public void onClick(View v) {
    // Confirm dismisses even when no listener is set, in which case the text is dropped.
    if (v.getId() == PistonResources.id.btn_confirm) {
      if (listener != null) {
        listener.onSubmit(inputField.getText().toString(), palette.getSelectedColor());
      }
      dismiss();
    } else if (v.getId() == PistonResources.id.btn_cancel) {
      dismiss();
    }
  }

  public void setSubmitListener(OnTextConfirmListener listener) {
    this.listener = listener;
  }

  public void showWithText(String text, int color) {
    // Null or empty text leaves the field and palette as they are and ignores the color argument;
    // otherwise the cursor is placed at the end of the text.
    if (!TextUtils.isEmpty(text)) {
      inputField.setText(text);
      inputField.setTextColor(color);
      inputField.setSelection(text.length());
      palette.setSelectedColor(color);
    }
    super.show();
  }

  public interface OnTextConfirmListener {
    void onSubmit(String text, int color);
  }
}
