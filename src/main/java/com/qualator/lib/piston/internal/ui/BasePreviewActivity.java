/*
 * Shows media items in a swipeable full-screen preview where the user can toggle the current
 * item's selection, open an edit screen for it, and return the selection to the caller. onCreate
 * reads the picker settings and the starting selection either from the launching intent or from
 * saved state, builds the pager, and wires the check view to SelectedItemCollection. Page changes
 * reset the previous page's image and re-sync the check view. Taps on the image toggle a
 * full-screen mode that fades the bars and hides the system UI. Drag progress fades the backdrop
 * and bars, and a drag past the threshold behaves like back.
 */
package com.qualator.lib.piston.internal.ui;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.qualator.lib.piston.R;
import com.qualator.lib.piston.internal.b.SelectedItemCollection;
import com.qualator.lib.piston.internal.entity.IncapableCause;
import com.qualator.lib.piston.internal.entity.Item;
import com.qualator.lib.piston.internal.ui.adapter.PreviewPagerAdapter;
import com.qualator.lib.piston.internal.ui.widget.CheckView;
import com.qualator.lib.piston.internal.ui.widget.elastic.ElasticImageView;
import com.qualator.lib.piston.internal.utils.SystemUiUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 媒体预览界面
 */
public class BasePreviewActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PreviewPagerAdapter.OnPrimaryItemSetListener,
        ElasticImageView.OnElasticImageViewClickListener, ElasticImageView.OnDragListener {
    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    /**
     * Request code for the edit screen; onActivityResult matches it to recognise a returning edit.
     */
    private static final int REQUEST_CODE_EDIT = 81;

    /**
     * Holds the current selection. It is filled from the intent or saved state in onCreate,
     * written back in onSaveInstanceState, and sent to the caller as a bundle in sendBackResult.
     */
    protected final SelectedItemCollection mSelectedCollection = new SelectedItemCollection(this);
    protected ViewPager mPager;
    protected PreviewPagerAdapter mAdapter;
    protected CheckView mCheckView;
    protected TextView mButtonApply;
    protected ImageButton mButtonBack;
    protected ViewGroup mTopBar, mBottomBar;
    private TextView mBtnEdit;
    /**
     * A value of -1 means no page has been selected yet, so the first onPageSelected call only
     * records the position.
     */
    protected int mPreviousPos = -1; // 上一次选中的条目位置
    public int maxSelectable;
    public boolean countable;
    public boolean capture;
    public int editOptions;
    /**
     * Paths of images produced by the edit screen during this session. Only onBackPressed reads
     * this list, marking each file for deletion.
     */
    private ArrayList<String> mEditedPicPath;

    public int spanCount;

    /**
     * Becomes true only when the bottom bar's hide animation ends. It becomes false when the show
     * animation ends or a drag starts.
     */
    private boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置进入切换动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        setContentView(R.layout.activity_media_preview);
        SystemUiUtils.setUp(this, findViewById(R.id.top_toolbar), findViewById(R.id.bottom_toolbar));
        mEditedPicPath = new ArrayList<>();

        // restoreInstanceState runs first in both branches because the selection restore is passed
        // the maxSelectable value it sets. A fresh launch takes settings from the intent extras
        // and the selection from EXTRA_DEFAULT_BUNDLE; a recreation takes both from the saved
        // bundle.
        if (savedInstanceState == null) {
            restoreInstanceState(getIntent().getExtras());
            mSelectedCollection.restoreState(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE), maxSelectable);
        } else {
            restoreInstanceState(savedInstanceState);
            mSelectedCollection.restoreState(savedInstanceState, maxSelectable);
        }

        mButtonBack = findViewById(R.id.button_back);
        mButtonApply = findViewById(R.id.button_apply);
        mBtnEdit = findViewById(R.id.btn_preview_edit);
        // An editOptions value of 0 means no edit features, so the edit button is removed from the
        // layout.
        if (0 == editOptions) {
            mBtnEdit.setVisibility(View.GONE);
        }
        mButtonBack.setOnClickListener(this);
        mButtonApply.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);

        mPager = findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        mTopBar = findViewById(R.id.top_toolbar);
        mBottomBar = findViewById(R.id.bottom_toolbar);

        mAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mAdapter);
        mCheckView = findViewById(R.id.check_view);
        mCheckView.setCountable(countable);
        // Toggles the item on the current page. A selected item is removed. An unselected one is
        // added only if assertAddSelection finds no conflict, and the apply label is refreshed
        // either way.
        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
                if (mSelectedCollection.isSelected(item)) {
                    mSelectedCollection.remove(item);
                    if (countable) {
                        // In countable mode the view shows a number, so a removal passes
                        // Integer.MIN_VALUE instead of a selection index.
                        mCheckView.setCheckedNum(Integer.MIN_VALUE);
                    } else {
                        mCheckView.setChecked(false);
                    }
                } else if (assertAddSelection(item)) {
                    mSelectedCollection.add(item);
                    if (countable) {
                        // The number shown comes from the item's position in the collection, as
                        // reported by indexOf.
                        mCheckView.setCheckedNum(mSelectedCollection.indexOf(item));
                    } else {
                        mCheckView.setChecked(true);
                    }
                }
                updateApplyButton();
            }
        });
        updateApplyButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selection and the picker settings go into the same bundle that onCreate reads back
        // on recreation.
        mSelectedCollection.saveState(outState);
        saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // File.deleteOnExit only schedules deletion for when the VM exits normally; the files stay
        // on disk until then.
        for (String temp : mEditedPicPath) {
            if (TextUtils.isEmpty(temp)) {
                continue;
            }
            File file = new File(temp);
            file.deleteOnExit();
        }
        // Back still returns RESULT_OK with the current selection, but with the apply flag false,
        // so the caller can tell it apart from the apply button.
        sendBackResult(false);
        // finishAfterTransition plays the shared-element return transition before the activity
        // closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_back) {
            onBackPressed();
        } else if (view.getId() == R.id.button_apply) {
            // 如果当前的照片没有勾选,并且还没有达到最大勾选数，则给它选中
            if (!mCheckView.isChecked() && mSelectedCollection.count() < maxSelectable) {
                mCheckView.callOnClick();
            }
            sendBackResult(true);
            finish();
        } else if (view.getId() == R.id.btn_preview_edit) {
            // 进入编辑页面
            Intent intent = new Intent(BasePreviewActivity.this, ImageEditActivity.class);
            intent.putExtra("extra_raw_file_item", mAdapter.getMediaItem(getCurrentPosition()));
            intent.putExtra("extra_edit_options", editOptions);
            startActivityForResult(intent, REQUEST_CODE_EDIT,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
        }
    }

    /**
     * Picks the label from the count. With 0 selected it shows the default text and leaves the
     * enabled state unchanged. With 1 of max 1 it shows the default text. Otherwise it formats
     * count and max, e.g. 2 and 9.
     */
    private void updateApplyButton() {
        int selectedCount = mSelectedCollection.count();
        if (selectedCount == 0) {
            mButtonApply.setText(R.string.button_apply_default);
        } else if (selectedCount == 1 && maxSelectable == 1) {
            mButtonApply.setText(R.string.button_apply_default);
            mButtonApply.setEnabled(true);
        } else {
            mButtonApply.setEnabled(true);
            mButtonApply.setText(getString(R.string.button_apply, selectedCount, maxSelectable));
        }
    }

    /**
     * 发送预览界面选中的结果给选择信息
     */
    protected void sendBackResult(boolean applyResources) {
        // The result is always RESULT_OK; EXTRA_RESULT_APPLY carries whether the user applied or
        // backed out.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_BUNDLE, mSelectedCollection.asBundle());
        intent.putExtra(EXTRA_RESULT_APPLY, applyResources);
        setResult(RESULT_OK, intent);
    }

    private boolean assertAddSelection(Item item) {
        // Returns true only when getConflict reports no cause. The cause is handed to
        // IncapableCause.show before returning.
        IncapableCause cause = mSelectedCollection.getConflict(item);
        IncapableCause.show(this, cause);
        return cause == null;
    }

    @Override
    public void onPageSelected(int position) {
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) mPager.getAdapter();
        // The check is skipped on the first selection and when the same page is reported again.
        // instantiateItem returns the previous page's view so its zoom or drag state can be reset.
        if (mPreviousPos != -1 && mPreviousPos != position) {
            ElasticImageView item = (ElasticImageView) adapter.instantiateItem(mPager, mPreviousPos);
            item.reset();

            Item selectedItem = adapter.getMediaItem(position);
            if (countable) {
                int checkedNum = mSelectedCollection.indexOf(selectedItem);
                mCheckView.setCheckedNum(checkedNum);
                // An item already in the selection keeps the check view enabled. An unselected one
                // is enabled only while the collection is not full, so nothing can be added past
                // maxSelectable.
                if (checkedNum > 0) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.isFull());
                }
            } else {
                boolean checked = mSelectedCollection.isSelected(selectedItem);
                mCheckView.setChecked(checked);
                if (checked) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.isFull());
                }
            }
        }
        // The position is recorded even on the first call, so the next page change can reset this
        // page.
        mPreviousPos = position;
    }

    protected int getCurrentPosition() {
        // Returns -1 before onCreate has assigned the pager.
        if (mPager == null) {
            return -1;
        }
        return mPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPrimaryItemSet(int position, ElasticImageView primaryItem) {
        // Only the primary page gets this activity as its tap and drag listener, so gestures on it
        // drive full-screen mode and drag dismissal.
        if (null != primaryItem) {
            primaryItem.setOnElasticImageViewClickListener(this);
            primaryItem.setOnDragListener(this);
        }
    }

    @Override
    public void onElasticImageViewClick() {
        // Full-screen toggling is limited to KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            switchFullScreenMode();
        }
    }

    private void switchFullScreenMode() {
        if (isFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Fades both bars out over 200 ms and leaves them INVISIBLE. The system UI is hidden and the
     * flag is set only when the bottom bar's fade ends, so a tap during the fade calls
     * enterFullScreen again.
     */
    private void enterFullScreen() {
        // 切换顶部标题栏
        mTopBar.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mTopBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTopBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 切换底部编辑栏
        mBottomBar.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomBar.setVisibility(View.INVISIBLE);
                SystemUiUtils.hideSystemUi(BasePreviewActivity.this);
                isFullScreen = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades both bars back in over 100 ms. The bottom bar's end callback restores the system UI
     * and clears the flag.
     */
    private void exitFullScreen() {
        // 切换顶部标题栏
        mTopBar.animate().alpha(1).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mTopBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTopBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 切换底部编辑栏
        mBottomBar.animate().alpha(1).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomBar.setVisibility(View.VISIBLE);
                SystemUiUtils.showSystemUi(BasePreviewActivity.this);
                isFullScreen = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onDrag(float progress) {
        // Progress is inverted into an opacity for the black backdrop and the bars. For example,
        // progress 0.25 gives 0.75, and alpha (int)(255 × 0.75) = 191.
        float _2Progress = 1 - progress;
        int alpha = (int) (255 * _2Progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(alpha, 0, 0, 0)));
        // When a drag begins in full-screen mode, the bars and system UI are restored first so
        // they can fade along with the drag.
        if (isFullScreen) {
            // 显示UI
            mTopBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            SystemUiUtils.showSystemUi(this);
            isFullScreen = false;
        }
        mBottomBar.setAlpha(_2Progress);
        mTopBar.setAlpha(_2Progress);
        mPager.setBackground(new ColorDrawable(Color.argb(alpha, 0, 0, 0)));
    }

    @Override
    public void onTapUpWithinThreshold() {
        // 还原界面
        mBottomBar.setAlpha(1f);
        mTopBar.setAlpha(1f);
        mPager.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onTapUpBeyondThreshold() {
        // A drag past the threshold takes the same path as back, including the result with apply
        // false.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled edit, leaves the item unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT) {
            // 编辑页面返回了
            String editedFilePath = data.getStringExtra("extra_edited_file_path");
            if (TextUtils.isEmpty(editedFilePath)) {
                return;
            }
            // 保存新的图片信息，如果选中，则先取消
            if (mCheckView.isChecked()) {
                mCheckView.callOnClick();
            }
            int currentPos = getCurrentPosition();
            Item item = mAdapter.getMediaItem(currentPos);
            item.editedFilePath = editedFilePath;
            // The path is recorded so a later back press can mark the edited file for deletion.
            mEditedPicPath.add(editedFilePath);
            // Replaces the image on the already-created current page with the edited file.
            ElasticImageView instantiateItem = (ElasticImageView) mAdapter.instantiateItem(mPager, currentPos);
            instantiateItem.setImagePath(editedFilePath);
            if (!mCheckView.isChecked() && mSelectedCollection.count() < maxSelectable) {
                mCheckView.callOnClick();
            }
        }
    }

    public void saveInstanceState(Bundle outState) {
        if (null == outState) {
            return;
        }
        // The keys here must match those read in restoreInstanceState. A null bundle is ignored.
        outState.putInt("state_max_selectable", maxSelectable);
        outState.putBoolean("state_countable", countable);
        outState.putBoolean("state_capture", capture);
        outState.putInt("extra_edit_options", editOptions);
        outState.putInt("extra_span_count", spanCount);
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        // Missing keys fall back to these defaults: maxSelectable 1, spanCount 3, and editOptions
        // 0, which hides the edit button. On a fresh launch the intent extras are read with the
        // same keys.
        capture = savedInstanceState.getBoolean("state_capture", false);
        maxSelectable = savedInstanceState.getInt("state_max_selectable", 1);
        countable = savedInstanceState.getBoolean("state_countable", false);
        spanCount = savedInstanceState.getInt("extra_span_count", 3);
        editOptions = savedInstanceState.getInt("extra_edit_options", 0);
    }

}
