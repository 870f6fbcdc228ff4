/*
 * Shows a full-screen poster preview over a tappable overlay, with a bottom sheet of actions:
 * onWechatShare, onMomentsShare, save poster, copy link and cancel. newInstance records the poster
 * type in the arguments and onCreate reads it back. onCreateView then finds the views, sets the
 * title, wires the clicks and binds the poster, in that order. Share data and the listener come
 * from the chained setters and must be set before the view is created. Each action notifies the
 * listener if one is present, then dismisses the dialog.
 */
package com.peltevan.direct.business.main.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.direct.R;

/**
 * 生成海报预览对话框
 */
public class SharePosterPreviewDialog extends androidx.fragment.app.b {
    
    // 数据构造参数
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String shareImage;
    private String shareMiniPath;
    private String shareUserName;
    private String shareExtra; // 用于复制链接等操作
    
    /**
     * 海报操作监听器
     */
    public interface PosterActionListener {
        void onWechatShare(PosterPreviewView.PosterType posterType);
        void onMomentsShare(PosterPreviewView.PosterType posterType);
        void onSavePoster(PosterPreviewView.PosterType posterType, PosterPreviewView posterView);
        void onCopyLink(String shareUrl);
    }
    
    private PosterPreviewView posterView;
    private PosterActionListener listener;
    /**
     * Used when there are no arguments or no stored type.
     */
    private PosterPreviewView.PosterType posterType = PosterPreviewView.PosterType.SHARE;
    private TextView titleView;
    private LinearLayout wechatButton;
    private LinearLayout momentsButton;
    private LinearLayout saveButton;
    private LinearLayout copyLinkButton;
    private TextView cancelButton;
    private View overlayView;
    
    public static SharePosterPreviewDialog newInstance(PosterPreviewView.PosterType posterType) {
        SharePosterPreviewDialog dialog = new SharePosterPreviewDialog();
        Bundle args = new Bundle();
        // Stores the enum name so onCreate can restore it with valueOf; a null posterType would
        // throw here.
        args.putString("poster_type", posterType.name());
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏对话框样式
        a(2, R.style.FullScreenDialog);
        
        // valueOf throws for a name that is not a PosterType constant; a name written by
        // newInstance always matches one.
        if (getArguments() != null) {
            String typeString = getArguments().getString("poster_type");
            if (typeString != null) {
                posterType = PosterPreviewView.PosterType.valueOf(typeString);
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // 设置对话框全屏显示
        Dialog dialog = c();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the window over the whole screen in both directions so the full-screen
                // layout, overlay included, fills it.
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                );
                // 设置透明背景，让遮罩生效
                window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                // 设置对话框居中显示
                window.setGravity(Gravity.CENTER);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_share_poster_preview, container, false);
        
        // The order matters: setupTitle, bindClicks and bindPoster use fields that bindViews
        // fills, and bindPoster reads the share data, so setShareData must already have run.
        bindViews(root);
        setupTitle();
        bindClicks();
        bindPoster();
        
        return root;
    }
    
    private void bindViews(View root) {
        overlayView = root.findViewById(R.id.overlay_background);

        View previewContainer = root.findViewById(R.id.poster_preview);

        // 找到PosterPreviewView
        View previewContent = previewContainer.findViewById(R.id.poster_tag_container);
        // When the container holds the tag view, the preview container's parent is cast to
        // PosterPreviewView; a parent of any other type throws ClassCastException.
        if(previewContent != null){
            posterView = (PosterPreviewView) previewContainer.getParent();
        } else {
            posterView = null;
        }

        // Leaves posterView non-null in every case; the fallback instance is created here but not
        // added to the layout.
        if (posterView == null) {
            // 如果找不到，创建一个新的
            posterView = new PosterPreviewView(getContext());
        }
        
        // 绑定底部弹窗视图
        View sheetContainer = root.findViewById(R.id.share_sheet);
        // Each lookup can return null if the layout lacks the id, so setupTitle and bindClicks
        // check every reference before using it.
        titleView = sheetContainer.findViewById(R.id.sheet_title);
        wechatButton = sheetContainer.findViewById(R.id.share_wechat);
        momentsButton = sheetContainer.findViewById(R.id.share_moments);
        saveButton = sheetContainer.findViewById(R.id.save_poster);
        copyLinkButton = sheetContainer.findViewById(R.id.copy_link);
        cancelButton = sheetContainer.findViewById(R.id.sheet_cancel);
    }
    
    private void setupTitle() {
        if (posterType == PosterPreviewView.PosterType.SHARE) {
            if (titleView != null) {
                titleView.setText("");
            }
        } else {
            if (titleView != null) {
                titleView.setText("");
            }
        }
    }
    
    private void bindClicks() {
        // 点击空白处关闭
        if (overlayView != null) {
            // The overlay and cancel only dismiss; the other four buttons notify the listener
            // first.
            overlayView.setOnClickListener(this::onOverlayClick);
        }
        
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelClick);
        }
        
        if (wechatButton != null) {
            wechatButton.setOnClickListener(this::onWechatClick);
        }
        
        if (momentsButton != null) {
            momentsButton.setOnClickListener(this::onMomentsClick);
        }
        
        if (saveButton != null) {
            saveButton.setOnClickListener(this::onSaveClick);
        }
        
        if (copyLinkButton != null) {
            copyLinkButton.setOnClickListener(this::onCopyLinkClick);
        }
    }
    
    private void onOverlayClick(View v) {
        // 点击空白处关闭对话框
        dismissIfShowing();
    }
    
    private void onCancelClick(View v) {
        dismissIfShowing();
    }
    
    private void onWechatClick(View v) {
        if (listener != null) {
            listener.onWechatShare(posterType);
        }
        dismissIfShowing();
    }
    
    private void onMomentsClick(View v) {
        if (listener != null) {
            listener.onMomentsShare(posterType);
        }
        dismissIfShowing();
    }
    
    /**
     * Passes the bound poster view so the listener can render and save it; the dialog closes right
     * after the listener returns.
     */
    private void onSaveClick(View v) {
        if (listener != null) {
            listener.onSavePoster(posterType, posterView);
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), "图片已保存到手机相册", Toast.LENGTH_SHORT).show();
        }
        // 保存后关闭弹窗
        dismissIfShowing();
    }
    
    private void onCopyLinkClick(View v) {
        if (listener != null) {
            // Passes shareExtra, not shareUrl, as the value to copy; it is null when setShareData
            // was never called.
            listener.onCopyLink(shareExtra);
        }
        // 复制后关闭弹窗
        dismissIfShowing();
    }
    
    /**
     * SHARE applies the share style and every other type applies the default style; then the six
     * share values other than extra are bound.
     */
    private void bindPoster() {
        if (posterView != null) {
            // 设置海报类型
            if (posterType == PosterPreviewView.PosterType.SHARE) {
                posterView.applyShareStyle();
            } else {
                posterView.applyDefaultStyle();
            }
            
            // 设置海报数据
            posterView.bindData(shareTitle, shareDesc, shareUrl, shareImage, shareMiniPath, shareUserName);
        }
    }
    
    private void dismissIfShowing() {
        // Calls a() only when c() is non-null and reports isShowing, so repeated or late taps do
        // nothing.
        if (c() != null && (c().isShowing())) {
            a();
        }
    }
    
    // 数据构造方法
    public SharePosterPreviewDialog setShareData(String title, String desc, String url, String image, String miniPath, String userName, String extra) {
        // Returns this so setListener can be chained; the values are read only when the view is
        // created.
        this.shareTitle = title;
        this.shareDesc = desc;
        this.shareUrl = url;
        this.shareImage = image;
        this.shareMiniPath = miniPath;
        this.shareUserName = userName;
        this.shareExtra = extra;
        return this;
    }
    
    /**
     * Replaces any earlier listener; null is allowed because every action checks for it.
     */
    public SharePosterPreviewDialog setListener(PosterActionListener listener) {
        this.listener = listener;
        return this;
    }

}
