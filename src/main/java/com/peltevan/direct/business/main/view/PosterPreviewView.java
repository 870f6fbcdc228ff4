package com.peltevan.direct.business.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltevan.direct.R;

/**
 * 海报预览视图
 */
public class PosterPreviewView extends FrameLayout {

    /**
     * Chooses between the share poster and the agent poster; SHARE is the default.
     */
    public enum PosterType {
        SHARE,   // 分享海报
        AGENT    // 代理海报
    }

    // Views
    private LinearLayout tagContainer;
    private ImageView tagIcon;
    private TextView tagText;

    private FrameLayout cardContainer;
    private ImageView coverImage;
    private TextView previewTag;
    private TextView liveTime;

    private ImageView shopAvatar;
    private TextView shopName;
    private TextView liveTitle;
    private ImageView qrCode;
    private TextView scanHint;

    // 数据
    private PosterType posterType = PosterType.SHARE;

    /**
     * All constructors inflate the same layout, so views are bound whichever one the inflater or
     * code uses.
     */
    public PosterPreviewView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public PosterPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public PosterPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Attached to this view directly, so the layout root must suit a FrameLayout parent.
        LayoutInflater.from(context).inflate(R.layout.view_poster_preview, this, true);
        bindViews();
    }

    /**
     * Only looks up views; nothing fills them with data here, and an id absent from the layout
     * leaves its field null.
     */
    private void bindViews() {
        tagContainer = findViewById(R.id.poster_tag_container);
        tagIcon = findViewById(R.id.poster_tag_icon);
        tagText = findViewById(R.id.poster_tag_text);

        cardContainer = findViewById(R.id.poster_card_container);
        coverImage = findViewById(R.id.poster_cover_image);
        previewTag = findViewById(R.id.poster_preview_tag);
        liveTime = findViewById(R.id.poster_live_time);

        shopAvatar = findViewById(R.id.poster_shop_avatar);
        shopName = findViewById(R.id.poster_shop_name);
        liveTitle = findViewById(R.id.poster_live_title);
        qrCode = findViewById(R.id.poster_qrcode);
        scanHint = findViewById(R.id.poster_scan_hint);
    }

    /**
     * The share poster's look: the live reservation tag, card and scan hint.
     */
    public void applyShareStyle() {
        posterType = PosterType.SHARE;
        tagContainer.setBackgroundResource(R.drawable.bg_share_tag_gradient);
        tagIcon.setImageResource(R.mipmap.ic_thumb_up);
        tagText.setText("直播揭秘，提前预约不错过～");
        cardContainer.setBackgroundResource(R.mipmap.bg_share_poster_card);
        scanHint.setText("扫码预约直播");
    }

    /**
     * The look of the other poster type, the agent poster: its tag, card and scan hint.
     */
    public void applyDefaultStyle() {
        posterType = PosterType.AGENT;
        tagContainer.setBackgroundResource(R.drawable.bg_agent_tag_gradient);
        tagIcon.setImageResource(R.mipmap.ic_coin);
        tagText.setText("代理直播，轻松赚佣金");
        cardContainer.setBackgroundResource(R.mipmap.bg_agent_poster_card);
        scanHint.setText("扫码代理直播");
    }

    /**
     * Shows the title and the cover image. The QR code would need an image made from the url or
     * mini program path and user name, so it stays as the layout gives it.
     */
    public void bindData(String title, String desc, String url, String image, String miniPath, String userName) {
        liveTitle.setText(title);
        Glide.with(getContext()).load(image).into(coverImage);
    }
}
