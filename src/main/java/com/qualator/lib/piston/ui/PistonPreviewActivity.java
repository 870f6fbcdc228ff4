/*
 * Shows a swipeable full-screen gallery of images passed in the launching intent as either a Uri
 * list or a path list, and keeps the same lists and current position across recreation. onCreate
 * reads the inputs and clamps the start index. initViews must run before initDas, because initDas
 * uses the pager and indicator that initViews looks up. The nested adapter creates an
 * ElasticImageView for each page, loads it through ImageHunter and remembers it by position.
 * onPageSelected uses that record to reset the zoom of the page just left and to refresh the
 * "n/total" indicator.
 */
package com.qualator.lib.piston.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.piston.PistonResources;
import com.qualator.lib.piston.internal.ui.widget.elastic.ElasticImageView;
import com.qualator.lib.piston.internal.utils.SystemUtils;

import java.util.ArrayList;

/**
 * 图片预览gallery
 */
public class PistonPreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private TextView mIndicatorText;

    private ArrayList<Uri> mUrls;
    private ArrayList<String> mPaths;
	private int mCurrentIndex;
	/**
	 * Position of the last selected page, -1 until onPageSelected first runs; it identifies the
	 * page whose zoom should be reset.
	 */
	private int mPreviousPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(PistonResources.Layout.preview);

        // A fresh launch reads the intent extras, while a recreated activity reads the same three
        // keys from the bundle written by onSaveInstanceState. Without extras there is nothing to
        // show, so the activity closes.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                finish();
                return;
            }

            mUrls = extras.getParcelableArrayList("extra_uri_list");
            mPaths = extras.getStringArrayList("extra_path_list");
            mCurrentIndex = extras.getInt("extra_current_item", 0);
        } else {
            mUrls = savedInstanceState.getParcelableArrayList("extra_uri_list");
            mPaths = savedInstanceState.getStringArrayList("extra_path_list");
            mCurrentIndex = savedInstanceState.getInt("extra_current_item", 0);
        }

        // An out-of-range start position falls back to the first page; for example, index 7 with
        // five Uris becomes 0, and so does -1.
        if (mUrls != null) {
            if (mCurrentIndex >= mUrls.size() || mCurrentIndex < 0) {
                mCurrentIndex = 0;
            }
        }else {
            if (mCurrentIndex >= mPaths.size() || mCurrentIndex < 0) {
                mCurrentIndex = 0;
            }
        }

        initViews();
        initDas();
    }

    /**
     * Paths take precedence over Uris when both are set. setCurrentItem runs after setAdapter so
     * the pager knows its item count, and the indicator is set here directly instead of waiting
     * for a page change.
     */
    private void initDas() {
        ImagePagerAdapter adapter;
        if (mPaths != null) {
            adapter = ImagePagerAdapter.fromPaths(this, mPaths);
        } else {
            adapter = ImagePagerAdapter.fromUris(this, mUrls);
        }
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(mCurrentIndex);
        updateIndicator();
    }

	private void initViews() {
        // The translucent status flag is added only where SystemUtils reports support for it.
        if (SystemUtils.isTranslucentStatusSupported()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

		mIndicatorText = (TextView) findViewById(PistonResources.Id.indicator);
		mPager = (ViewPager) findViewById(PistonResources.Id.pager);
		mPager.addOnPageChangeListener(this);
	}

	/**
	 * Saves under the same keys onCreate reads, so the restore branch gets back the lists and the
	 * page the user last selected.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putParcelableArrayList("extra_uri_list", mUrls);
        state.putStringArrayList("extra_path_list", mPaths);
		state.putInt("extra_current_item", mCurrentIndex);
	}

	/**
	 * Shows a 1-based position over the item count; for example, index 2 of five items reads
	 * "3/5". The count comes from the Uri list when it is present, otherwise from the path list.
	 */
	private void updateIndicator() {
		mIndicatorText.setText(String.format("%s/%s", mCurrentIndex + 1, mUrls == null ? mPaths.size() : mUrls.size()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPageScrollStateChanged(int status) {
	}
	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}
	/**
	 * When moving from page 1 to page 2, the view still held for page 1 is set back to scale 1.0
	 * so it is unzoomed when revisited. The lookup returns null if the adapter has already
	 * destroyed that page.
	 */
	@Override
	public void onPageSelected(int pos) {
		// 找到前一项的View，并调整size
		ImagePagerAdapter adapter = (ImagePagerAdapter) mPager.getAdapter();
		if (mPreviousPos != -1 && mPreviousPos != pos) {
			ElasticImageView pre = (ElasticImageView) adapter.getItemView(mPreviousPos);
			if (pre != null) {
				pre.setScale(1.0F);
			}
		}
		mCurrentIndex = pos;
		updateIndicator();
		mPreviousPos = pos;
	}

    /**
     * Pager adapter backed by either a path list or a Uri list; getCount checks paths first and
     * returns 0 when neither is set. The views map holds the live view for each position so
     * getItemView can find it.
     */
    private static class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private Activity activity;
        private ArrayList<Uri> uris;
        private ArrayList<String> paths;
        private final SparseArray<View> views = new SparseArray<>();

        public ImagePagerAdapter(Activity activity) {
            this.activity = activity;
        }

        static ImagePagerAdapter fromPaths(Activity activity, ArrayList<String> paths) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(activity);
            adapter.setPaths(paths);
            return adapter;
        }

        static ImagePagerAdapter fromUris(Activity activity, ArrayList<Uri> uris) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(activity);
            adapter.setUris(uris);
            return adapter;
        }

        @Override
        public int getCount() {
            if (paths != null) {
                return paths.size();
            } else if (uris != null) {
                return uris.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view, loaded at priority 2 with a placeholder shown until the
            // image arrives. The view is added to the container and recorded by position before it
            // is returned as the page key.
            ElasticImageView imageView = new ElasticImageView(activity);
            if (paths != null) {
                ImageHunter.with(activity)
                    .load(paths.get(position))
                    .priority(2)
                    .placeholder(PistonResources.Drawable.placeholder)
                    .into(imageView);
            } else {
                ImageHunter.with(activity)
                    .load(uris.get(position))
                    .priority(2)
                    .placeholder(PistonResources.Drawable.placeholder)
                    .into(imageView);
            }
            container.addView(imageView);
            views.put(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The entry is removed only if it still maps to this exact view, so a newer view
            // registered for the same position is kept.
            if (views.get(position) == object) {
                views.remove(position);
            }
        }

        private View getItemView(int position) {
            return views.get(position);
        }

        private void setPaths(ArrayList<String> paths) {
            this.paths = paths;
        }

        private void setUris(ArrayList<Uri> uris) {
            this.uris = uris;
        }
    }
}
