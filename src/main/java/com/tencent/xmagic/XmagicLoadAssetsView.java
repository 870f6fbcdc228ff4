package com.tencent.xmagic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.xmagic.module.XmagicResParser;
import com.tencent.xmagic.resource.XmagicResourceUtil;

import java.io.File;

/**
 * A loading view shown while the beauty resources are copied from the app's assets to the
 * folder the effects engine reads; the copy is done once per process.
 */
public class XmagicLoadAssetsView extends FrameLayout {
    public static boolean isCopyedRes = false;

    public interface OnAssetsLoadFinishListener {
        void onAssetsLoadFinish();
    }

    private OnAssetsLoadFinishListener listener;

    public XmagicLoadAssetsView(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    public void setOnAssetsLoadFinishListener(OnAssetsLoadFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Copies off the main thread and reports on it; a failed copy is tried again next time.
     */
    public void copyRes() {
        Context context = getContext().getApplicationContext();
        if (XmagicResParser.getResPath() == null) {
            XmagicResParser.setResPath(new File(context.getFilesDir(), "xmagic").getAbsolutePath() + File.separator);
        }
        new Thread(() -> {
            isCopyedRes = XmagicResourceUtil.addAiModeFilesFromAssets(context, XmagicResParser.getResPath()) == 0;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onAssetsLoadFinish();
                }
            });
        }, "xmagic-copy-res").start();
    }
}
