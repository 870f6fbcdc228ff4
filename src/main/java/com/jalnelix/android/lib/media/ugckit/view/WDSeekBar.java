/*
 * Combines a SeekBar, a text view showing the label followed by the value, and a hidden marker
 * view that can be placed at the thumb's centre. Every progress change is forwarded, with the
 * current key, to one ProgressChangeCallback.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.R;

/**
 * 自定义的滑动控制 UI 组件，带文字显示和默认值指示器
 */
public class WDSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

  private SeekBar seekBar;
  private TextView valueText;
  private ProgressChangeCallback progressListener;
  private View indicator;

  private String key = "intensity";
  private String label = "强度";

  public WDSeekBar(Context context) {
    this(context, null);
  }

  public WDSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WDSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View view = LayoutInflater.from(context).inflate(R.layout.wdv_seek_bar_layout, this);
    seekBar = (SeekBar) view.findViewById(R.id.ThirdGradle_seekbar);
    // Because the listener is registered before any progress is set, later setProgress calls also
    // reach onProgressChanged.
    seekBar.setOnSeekBarChangeListener(this);

    valueText = (TextView) findViewById(R.id.seek_text);
    indicator = findViewById(R.id.default_level_indicator);
    indicator.setVisibility(View.GONE);
  }


  public void setLabelValue(String label, int progress) {
    this.label = label;
    // The text is the label and the number joined with no separator; for example, label "Level"
    // and 40 give "Level40". The bar's progress is not changed here.
    valueText.setText(label + progress);
  }

  public void setProgressValue(int progress) {
    // When the value changes, setProgress calls onProgressChanged with fromUser false, so the
    // callback fires too. The text is set again here to cover the case where the value did not
    // change.
    seekBar.setProgress(progress);
    valueText.setText(label + progress);
  }

  public void updateIndicatorPosition(int seekBarProgress) {
    //更新文字
    setProgressValue(seekBarProgress);

    //seekbar指示器距离左边的长度
    int distance = seekBar.getThumb().getBounds().centerX();
    // The thumb bounds are read right after setProgress and only make sense once the bar has been
    // laid out. The cast requires the indicator's layout params to be RelativeLayout.LayoutParams.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
    lp.leftMargin = distance;
    indicator.setLayoutParams(lp);
  }

  public void showIndicatorAt(int seekBarProgress, boolean show){
    updateIndicatorPosition(seekBarProgress);
    indicator.setVisibility(show?View.VISIBLE:View.GONE);
  }

  public void setKeyLabelProgress(final String key, final String label, int progress) {
    this.key = key;
    this.label = label;
    // Shows the marker at the given progress. This also moves the bar to that progress, which
    // fires the callback under the new key.
    showIndicatorAt(progress, true);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    valueText.setText(label + progress);
    if (progressListener != null) {
      // Passing the current key lets one callback serve several bars or settings.
      progressListener.onProgressChanged(key, progress, fromUser);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}


  public void setProgressListener(ProgressChangeCallback listener) {
    this.progressListener = listener;
  }

  public void setSeekEnabled(boolean enable) {
    seekBar.setEnabled(enable);
  }

  public void setTrackDrawable(Drawable drawable) {
    seekBar.setProgressDrawable(drawable);
  }

  public void setThumbDrawable(Drawable drawable) {
    seekBar.setThumb(drawable);
  }

  public interface ProgressChangeCallback {
    void onProgressChanged(String key, int progress, boolean fromUser);
  }
}
