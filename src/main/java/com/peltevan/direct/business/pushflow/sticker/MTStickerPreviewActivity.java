/*
 * Shows one sticker image, fitted inside its view, between black status and navigation bars.
 * Callers launch it through start, which ignores a null context or an empty URL and adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. onCreate finishes at once if the URL
 * extra is missing, and the back button simply finishes.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.peltevan.direct.R;

/**
 * 贴片预览
 */

public class MTStickerPreviewActivity extends Activity {

    private static final String EXTRA_PREVIEW_URL = "extra_preview_url";

    public static void start(Context context, String previewUrl) {
        if (context == null || TextUtils.isEmpty(previewUrl)) {
            return;
        }
        Intent intent = new Intent(context, MTStickerPreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_URL, previewUrl);
        // Android requires the new-task flag when an activity is started from a non-Activity
        // context such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the framework throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        setContentView(R.layout.activity_sticker_preview);

        String previewUrl = getIntent().getStringExtra(EXTRA_PREVIEW_URL);
        if (TextUtils.isEmpty(previewUrl)) {
            finish();
            return;
        }

        ImageButton backBtn = findViewById(R.id.btn_back);
        ImageView previewView = findViewById(R.id.iv_preview);

        backBtn.setOnClickListener(v -> finish());

        Glide.with(this)
                .load(previewUrl)
                .apply(new RequestOptions().fitCenter())
                .into(previewView);
    }
}
