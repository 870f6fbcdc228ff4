/*
 * Shows a bottom sheet of share actions for a live item: cancel, direct share, poster preview and
 * copy link. Callers set the share data and a ShareListener through the chained setters before
 * showing it. Cancel, direct share and copy link forward to the listener and close the sheet. The
 * poster option opens a SharePosterPreviewDialog filled with the stored share data; its share and
 * copy callbacks are relayed to the same listener, while saving the poster is handled here through
 * PosterUtils. useMiniProgram is resolved from AppState when the view is created and is passed
 * with every share callback.
 */
package com.peltevan.direct.business.main.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.direct.R;
import com.peltevan.direct.application.AppState;
import com.peltevan.direct.business.pushflow.util.ViewHelper;
import com.peltevan.direct.business.pushflow.widget.MTBaseBottomDialog;

public class MTLiveItemShareDialog extends MTBaseBottomDialog{

    /**
     * Optional; every handler checks it for null and still closes the sheet without it.
     */
    private ShareListener listener;
    // 是否分享至微店+小程序
    private boolean useMiniProgram = true;

    // 分享数据
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String shareImage;
    private String shareMiniPath;
    private String shareUserName;
    private String shareExtra;

    @Override
    public void onStart() {
        super.onStart();

        Window window = c().getWindow();

        WindowManager wmManager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Pins the window to the bottom at full width and content height; the transparent
        // background set next leaves only the inflated layout visible.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        c().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the view is returned, since Android requires window features to be
        // requested before content is set.
        c().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.live_item_share_dialog,container,false);
        ViewHelper.initRootView(root);
        root.findViewById(R.id.dialog_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onShareCancel(view);
                }
                closeDialog(root);
            }
        });
        // Sends the tapped view and the channel flag as resolved further down in this method.
        root.findViewById(R.id.test_share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onShareWithMiniProgram(view, useMiniProgram);
                }
                closeDialog(root);
            }
        });
        // Opens the preview before closing this sheet; showPosterPreview returns without showing
        // anything if getFragmentManager gives null.
        root.findViewById(R.id.pre_share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPosterPreview(PosterPreviewView.PosterType.SHARE);
                closeDialog(root);
            }
        });

        root.findViewById(R.id.copy_share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCopyLink(view);
                }
                closeDialog(root);
            }
        });

        TextView shareChannelTv = root.findViewById(R.id.share_channel_tv);
        // When mini-program sharing is enabled, the flag becomes false only for the exclusive mini
        // program and the label states which channel applies. When it is disabled, the flag keeps
        // its current value (true by default) and the label is hidden. Example: enabled and
        // exclusive gives useMiniProgram false.
        if (AppState.isMiniProgramShareEnabled()) {
            useMiniProgram = !AppState.isExclusiveMiniProgram();
            shareChannelTv.setText(this.useMiniProgram ? "分享至微店+小程序，修改请前往个人中心" : "分享至专享小程序，修改请前往个人中心");
            shareChannelTv.setVisibility(View.VISIBLE);
        } else {
            shareChannelTv.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * 显示生成海报预览页面
     */
    private void showPosterPreview(PosterPreviewView.PosterType posterType) {
        // Without a fragment manager the preview cannot be shown, so the tap has no visible
        // effect.
        if (getFragmentManager() == null) {
            return;
        }
        SharePosterPreviewDialog dialog = SharePosterPreviewDialog.newInstance(posterType);
        // Passes the seven share values unchanged, so setShareData must have run earlier or the
        // poster is bound with nulls.
        dialog.setShareData(shareTitle, shareDesc, shareUrl, shareImage, shareMiniPath, shareUserName, shareExtra)
                .setListener(new SharePosterPreviewDialog.PosterActionListener() {
                    @Override
                    public void onWechatShare(PosterPreviewView.PosterType posterType) {
                        if (listener != null) {
                            listener.onShareFromPoster(null, useMiniProgram);
                        }
                    }

                    @Override
                    public void onMomentsShare(PosterPreviewView.PosterType posterType) {
                        if (listener != null) {
                            listener.onShareFromPoster(null, useMiniProgram);
                        }
                    }

                    @Override
                    public void onSavePoster(PosterPreviewView.PosterType posterType, PosterPreviewView posterView) {
                        // 保存海报到相册
                        savePoster(posterView, posterType);
                    }

                    @Override
                    public void onCopyLink(String extra) {
                        if (listener != null) {
                            listener.onCopyLink(null);
                        }
                    }
                });

        dialog.a(getFragmentManager(), "SharePosterPreviewDialog");
    }

    /**
     * 保存海报到相册
     */
    private void savePoster(PosterPreviewView posterView, PosterPreviewView.PosterType posterType) {
        // Returns silently when there is no context or no poster view, so nothing is saved and no
        // message shows.
        if (getContext() == null || posterView == null) {
            return;
        }

        try {
            // 生成海报Bitmap
            Bitmap posterBitmap = PosterUtils.createPosterBitmap(getContext(), posterView.getPosterContentView(), posterType);
            
            // A null bitmap from PosterUtils ends the save with no message.
            if (posterBitmap != null) {
                // 生成海报文件名
                String fileName = PosterUtils.getPosterFileName(posterType);
                
                // 保存到相册
                boolean success = PosterUtils.saveToAlbum(getContext(), posterBitmap, fileName);

                // Shows the result of the save attempt; the bitmap is then recycled whether or not
                // saving succeeded, so it must not be used after this block.
                if (success) {
                    Toast.makeText(getContext(), "图片已保存到手机相册", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                }
                
                // 清理Bitmap
                posterBitmap.recycle();
            }
        } catch (Exception e) {
            // Any exception from building or saving the poster ends here; the context is checked
            // again because the fragment may have detached meanwhile.
            e.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the values for a later poster preview and returns this so setListener can be chained.
     */
    public MTLiveItemShareDialog setShareData(String title, String desc, String url, String image, String miniPath, String userName, String extra) {
        this.shareTitle = title;
        this.shareDesc = desc;
        this.shareUrl = url;
        this.shareImage = image;
        this.shareMiniPath = miniPath;
        this.shareUserName = userName;
        this.shareExtra = extra;
        return this;
    }

    public MTLiveItemShareDialog setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onShareFromPoster and onCopyLink receive a null view when triggered from the poster preview.
     */
    public interface ShareListener{
        void onShareCancel(View view);
        void onShareWithMiniProgram(View view, boolean useMiniProgram);
        void onCopyLink(View view);
        /**
         * 海报分享回调
         */
        void onShareFromPoster(View view, boolean useMiniProgram);
    }
}
