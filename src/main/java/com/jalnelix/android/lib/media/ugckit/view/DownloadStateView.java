/*
 * Shows a download icon as the view background in two states, idle and downloading, and spins the
 * whole view with a looping rotation while downloading. The animator is built once in init and
 * reused. showDownloading starts it, while showError, hide and detaching from the window end it.
 * showError also shows a short failure toast before returning to the idle icon.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalnelix.android.lib.media.ugckit.R;

/**
 * 下载状态的绘制
 */
public class DownloadStateView extends AppCompatImageView{

    private Drawable idleDrawable;

    private Drawable downloadingDrawable;
    private ObjectAnimator rotateAnimator;

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化默认 ICON、下载 ICON、动画
     */
    private void init() {
        // 1、默认 ICON
        idleDrawable = getResources().getDrawable(R.drawable.create_sdk_download2);

        // 2、下载 ICON
        downloadingDrawable = getResources().getDrawable(R.drawable.create_sdk_downloading2);

        // 3、创建动画
        rotateAnimator = ObjectAnimator.ofFloat(this, "Rotation", 0f, 360f);
        // One full turn every 1500 ms, repeated without limit at constant speed until end() is
        // called.
        rotateAnimator.setDuration(1500);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        // 4、入场展示
        showIdle();
    }

    /**
     * 默认绘制
     */
    public void showIdle() {
        setVisibility(VISIBLE);
        setBackground(idleDrawable);
    }

    /**
     * 下载的时候绘制
     */
    public void showDownloading() {
        setVisibility(VISIBLE);
        setBackground(downloadingDrawable);

        // Checking both flags keeps repeated calls from restarting the rotation from 0 degrees in
        // the middle of a spin.
        if (!rotateAnimator.isRunning() && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    /**
     * Reports only isRunning, so it is false before the first showDownloading and after the
     * animator has been ended.
     */
    public boolean isAnimating(){
        return rotateAnimator.isRunning();
    }

    /**
     * 展示错误的 Toast 提示，然后绘制 idle 的下载 ICON
     */
    public void showError() {
        Toast.makeText(getContext(),"下载失败,请重试" , Toast.LENGTH_SHORT).show();
        showIdle();
        if (rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }
    }

    /**
     * 隐藏设置
     */
    public void hide() {
        setVisibility(GONE);
        rotateAnimator.end();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending the animator on detach stops the infinite loop, so it no longer drives this
        // view's rotation after the view leaves the window.
        rotateAnimator.end();
    }
}
