/*
 * An auto-ratio image view that hides itself when its main-looper handler receives a message whose
 * what is 2. hide() also removes every pending callback and message on that handler, so nothing
 * queued earlier can run later.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 新素材的 new 标签
 */
public class NewMaterialTips extends WdImageView {
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 2) {
                hide();
                return true;
            }
            // Returning false for other what values lets the Handler fall back to its own
            // handleMessage.
            return false;
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper(), callback);
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public NewMaterialTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewMaterialTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化一些基础信息
     * 1、设置自适应比例
     * 2、密度
     *
     * @param context UI 上下文
     */
    private void init(Context context) {
        setEnableAutoRatio(true);
        // Stores half the density reported by ScreenUtils; for example, a density of 3.0 gives
        // 1.5.
        density = ScreenUtils.getDensity(getContext()) / 2.0F;
    }

    // 隐藏并移除所有待处理的消息
    public void hide() {
        setVisibility(GONE);
        if (handler != null) {
            // Passing null removes all of this handler's callbacks and messages, not just those
            // for one token.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
