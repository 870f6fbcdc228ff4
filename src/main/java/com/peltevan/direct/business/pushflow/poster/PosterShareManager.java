/*
 * Fetches a live's status from the live.getLiveStatus API, merges the returned values into an
 * MTLiveItem, then renders a poster card bitmap and shows it in a full-screen preview dialog. The
 * three public share methods differ in the isProxyOperate flag they send and in whether they ask
 * for the direct or the agent style. All three funnel into generatePoster, which picks the QR URL,
 * loads cover, QR and logo one after another, and hands them to buildPosterCard and then
 * showPosterPreview. The dialog's buttons share a mini-program card or the image through
 * WeChatShare, save a composed taller poster to the gallery, or copy a link. The liveId and
 * shareDialog fields are instance state that each call overwrites, so one instance keeps at most
 * one preview open.
 */
package com.peltevan.direct.business.pushflow.poster;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.design.widget.dialog.SafeDialog;
import com.fenvolin.wdutils.DisplayUtils;
import com.fenvolin.wdutils.IoUtils;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.business.main.model.MTLiveItem;
import com.peltevan.direct.business.pushflow.util.ShareImageHelper;
import com.peltevan.direct.business.pushflow.module.MTVideoInfoBean;
import com.peltevan.direct.library.report.EventReporter;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;
import com.peltevan.direct.library.librarybase.util.BitmapLoader;
import com.peltevan.direct.library.librarybase.util.FileUtil2;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.wechat.WeChatShare;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 海报生成与分享管理器
 *
 * 支持直播海报和代理海报两种样式。
 */
public class PosterShareManager {
    /**
     * Holds the last preview dialog so that a new preview can dismiss one still showing.
     */
    private SafeDialog shareDialog;
    /**
     * Overwritten by each share entry point. Only shareLiveById also sends it as the request id;
     * the other two send itemInfo.id.
     */
    private long liveId;

    private final int posterDesignWidth = 562;
    private final int posterDesignHeight = 758;
    /**
     * Passed as generatePoster's directSeller argument by all three share methods. When false,
     * generatePoster switches to vipPreheatQrUrl and the configured shop logo.
     */
    private boolean directSeller = true;

    /**
     * Static, so one map is shared by every instance of this class.
     */
    private static HashMap<String, String> miniProgramCache = new HashMap<>();

    // ==================== 直播分享 ====================

    public void shareLiveById(MTBaseActivity activity, long liveId, String nickName,
                              MTVideoInfoBean mtVideoInfoBean, String shopName, String shopLogoUrl, boolean disableOnNotStart) {
        // Requests the status with isProxyOperate "0", then builds the direct-style poster.
        // shopName, not nickName, is what reaches generatePoster as its nickName argument, so it
        // is the name printed on the poster unless AppConfig's shop name overrides it.
        this.liveId = liveId;

        HashMap<String, Object> paramMap = new HashMap<>();
        // Adding "" turns the long into its decimal string, e.g. 12345 becomes "12345".
        paramMap.put("id", this.liveId + "");
        paramMap.put("isProxyOperate", "0");

        ApiExecutor.getInstance().execute("live", "live.getLiveStatus", "2.0", paramMap, null,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Any exception while reading the result or building the poster is caught
                        // and only printed, so the user sees neither a poster nor a message.
                        try {
                            // The response can arrive after the screen has closed. Returning early
                            // avoids inflating views or showing toasts on a finished activity.
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }

                            String liveNewStatus = result.getString("liveNewStatus");
                            String valuePoint = result.getString("valuePoint");
                            // valuePoint is written back onto the caller's bean before conversion,
                            // so toLiveItem copies the fresh value into the item.
                            mtVideoInfoBean.setValuePoint(valuePoint);
                            String shareProgramAppId = result.getString("shareProgramAppId");
                            String newPelteVanPreheatQrUrl = result.getString("newPelteVanPreheatQrUrl");

                            // Status "200" is treated as not started yet. When the caller asks to
                            // block that case, the user gets a toast and no poster.
                            if ("200".equals(liveNewStatus) && disableOnNotStart) {
                                ToastUtil.show(activity, "开播前无法使用，如果已开播请点击刷新按钮");
                                return;
                            }

                            MTLiveItem mtLiveItem = toLiveItem(mtVideoInfoBean);
                            // Server values override the bean's only when non-empty, so an empty
                            // shareProgramAppId keeps the one copied from the bean.
                            if (!TextUtils.isEmpty(shareProgramAppId)) {
                                mtLiveItem.shareProgramAppId = shareProgramAppId;
                            }
                            if (!TextUtils.isEmpty(newPelteVanPreheatQrUrl)) {
                                mtLiveItem.newPelteVanPreheatQrUrl = newPelteVanPreheatQrUrl;
                            }
                            generatePoster(activity, mtLiveItem, shopName, shopLogoUrl, true, directSeller);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        // Error text falls back from the detail, to the message, to the generic
                        // network error string resource.
                        String errorMsg = apiError.getDetail();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = apiError.getMessage();
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Copies only the fields the poster and share paths read. getLiveShareUrl becomes preHeatUrl,
     * which shareDirectPoster later sends as the mini-program target. Fields not set here, such as
     * transferToH5, agentLiveShareUrl and proxyLink, keep whatever new MTLiveItem() gives them.
     */
    private MTLiveItem toLiveItem(MTVideoInfoBean mtVideoInfoBean) {
        MTLiveItem mtLiveItem = new MTLiveItem();
        mtLiveItem.liveId = mtVideoInfoBean.getLiveId();
        mtLiveItem.liveTitle = mtVideoInfoBean.getLiveTitle();
        mtLiveItem.prePost = mtVideoInfoBean.getPrePost();
        mtLiveItem.startTime = mtVideoInfoBean.getStartTime();
        mtLiveItem.valuePoint = mtVideoInfoBean.getValuePoint();
        // The QR detail object is assigned, not rebuilt, so generatePoster reads the same instance
        // the bean holds.
        mtLiveItem.liveQrInfoDetail = mtVideoInfoBean.liveQrInfoDetail;
        mtLiveItem.preHeatUrl = mtVideoInfoBean.getLiveShareUrl();
        mtLiveItem.liveShareH5Url = mtVideoInfoBean.getLiveShareH5Url();
        mtLiveItem.proxyLive = mtVideoInfoBean.getProxyLive();
        mtLiveItem.proxyLiveStatus = mtVideoInfoBean.getProxyLiveStatus();
        mtLiveItem.shareProgramAppId = mtVideoInfoBean.getShareProgramAppId();
        return mtLiveItem;
    }

    public void shareLiveItem(MTBaseActivity activity, long liveId, String nickName,
                              MTLiveItem itemInfo, String shopName, String shopLogoUrl) {
        // Same request as shareLiveById, but it updates the passed item in place instead of
        // converting a bean and has no not-started check. The request id comes from itemInfo.id
        // rather than the liveId argument.
        this.liveId = liveId;

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("id", itemInfo.id + "");
        paramMap.put("isProxyOperate", "0");

        ApiExecutor.getInstance().execute("live", "live.getLiveStatus", "2.0", paramMap, null,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (itemInfo == null) {
                            return;
                        }
                        // valuePoint is overwritten even when the response lacks it. A null value
                        // later makes buildMiniProgramCover return null, so the WeChat friend
                        // share then does nothing.
                        itemInfo.valuePoint = result.getString("valuePoint");
                        String shareProgramAppId = result.getString("shareProgramAppId");
                        String newPelteVanPreheatQrUrl = result.getString("newPelteVanPreheatQrUrl");

                        if (!TextUtils.isEmpty(shareProgramAppId)) {
                            itemInfo.shareProgramAppId = shareProgramAppId;
                        }
                        if (!TextUtils.isEmpty(newPelteVanPreheatQrUrl)) {
                            itemInfo.newPelteVanPreheatQrUrl = newPelteVanPreheatQrUrl;
                        }
                        // true selects the direct style: the preheat QR, the direct tag and scan
                        // hint, and the friend-share title used by shareDirectPoster.
                        generatePoster(activity, itemInfo, shopName, shopLogoUrl, true, directSeller);
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        String errorMsg = apiError.getDetail();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = apiError.getMessage();
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    public void shareAgentLiveItem(MTBaseActivity activity, long liveId, String nickName,
                                   MTLiveItem itemInfo, String shopName, String shopLogoUrl) {
        // Agent variant. Passing isDirect false makes the poster, the dialog title, the copied
        // link and the friend share all take their agent branch.
        this.liveId = liveId;

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("id", itemInfo.id + "");
        // "1" marks a proxy operation. Unlike the two direct paths, newPelteVanPreheatQrUrl is not
        // read here, because the agent path picks its QR from sellerPreheatQrUrl or h5PreheatQrUrl
        // anyway.
        paramMap.put("isProxyOperate", "1");

        ApiExecutor.getInstance().execute("live", "live.getLiveStatus", "2.0", paramMap, null,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (itemInfo == null) {
                            return;
                        }
                        // Only valuePoint and shareProgramAppId are read from the response in this
                        // path.
                        itemInfo.valuePoint = result.getString("valuePoint");
                        String shareProgramAppId = result.getString("shareProgramAppId");
                        if (!TextUtils.isEmpty(shareProgramAppId)) {
                            itemInfo.shareProgramAppId = shareProgramAppId;
                        }
                        // With false, generatePoster replaces the QR with h5PreheatQrUrl or
                        // sellerPreheatQrUrl, depending on transferToH5.
                        generatePoster(activity, itemInfo, shopName, shopLogoUrl, false, directSeller);
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        String errorMsg = apiError.getDetail();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = apiError.getMessage();
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    // ==================== 小程序分享 ====================

    private void shareDirectPoster(final Activity activity, final MTLiveItem mtLiveItem, final String nickName) {
        // Shares the live as a WeChat mini-program card. The prePost cover is downloaded, stamped
        // with valuePoint by buildMiniProgramCover, and sent with preHeatUrl in both URL
        // positions.
        if (mtLiveItem == null) {
            return;
        }
        // Without a cover URL there is nothing to download, so the user sees a data-error toast
        // instead.
        if (TextUtils.isEmpty(mtLiveItem.prePost)) {
            ToastUtil.show(activity, "直播数据错误");
            return;
        }
        // Only onBitmap acts. Errors, raw bytes and completion are ignored, so a failed download
        // shares nothing and shows nothing.
        ShareImageHelper.downloadShareImage(mtLiveItem.prePost, activity.getApplicationContext(), new ShareImageHelper.ShareImageCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onBytes(byte[] bytes) {
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                // The download is asynchronous, so the activity may have closed by the time the
                // bitmap arrives.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Bitmap coverBitmap = buildMiniProgramCover(activity, bitmap, mtLiveItem.valuePoint);
                // Null whenever valuePoint is null, so an item without a valuePoint never reaches
                // the share call.
                if (coverBitmap == null) {
                    return;
                }
                String title = "推荐@" + nickName + " 的直播，快来看看！";
                // false asks for the non-proxy fallback name when the server sent no
                // shareProgramAppId.
                String miniProgramId = getMiniProgramId(mtLiveItem.shareProgramAppId, false);
                WeChatShare.shareMiniProgramPage(activity.getApplicationContext(),
                        title, "云帆播控", coverBitmap,
                        mtLiveItem.preHeatUrl, miniProgramId, mtLiveItem.preHeatUrl, false);
            }
        });
    }

    private void shareAgentPoster(final Activity activity, final MTLiveItem mtLiveItem, final String nickName) {
        // Agent counterpart of shareDirectPoster. It uses the same download and cover steps, but
        // with the agent title, the proxy fallback name, and agentLiveShareUrl as the target.
        if (mtLiveItem == null) {
            return;
        }
        if (TextUtils.isEmpty(mtLiveItem.prePost)) {
            ToastUtil.show(activity, "直播数据错误");
            return;
        }
        ShareImageHelper.downloadShareImage(mtLiveItem.prePost, activity.getApplicationContext(), new ShareImageHelper.ShareImageCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onBytes(byte[] bytes) {
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Bitmap coverBitmap = buildMiniProgramCover(activity, bitmap, mtLiveItem.valuePoint);
                if (coverBitmap == null) {
                    return;
                }
                String title = "@【" + nickName + "】有一场直播在等你！快来查看并代理吧～";
                // true selects the proxy fallback name in getMiniProgramId.
                String miniProgramId = getMiniProgramId(mtLiveItem.shareProgramAppId, true);
                WeChatShare.shareMiniProgramPage(activity.getApplicationContext(),
                        title, "云帆播控", coverBitmap,
                        mtLiveItem.agentLiveShareUrl, miniProgramId, mtLiveItem.agentLiveShareUrl, false);
            }
        });
    }

    private Bitmap buildMiniProgramCover(Activity activity, Bitmap coverBitmap, String pointValue) {
        // Renders the live_share_mini_pro layout off-screen into a bitmap. A null pointValue
        // returns null, while an empty one still builds a cover with the value label and icon
        // hidden.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || coverBitmap == null || pointValue == null) {
            return null;
        }

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.live_share_mini_pro, null, false);
        ImageView imageView = view.findViewById(R.id.live_share_img);
        imageView.setImageBitmap(coverBitmap);

        TextView valuePointTv = view.findViewById(R.id.live_share_value_point_tv);
        ImageView valuePointImg = view.findViewById(R.id.live_share_value_point_img);
        if (!TextUtils.isEmpty(pointValue)) {
            valuePointTv.setText(pointValue);
            valuePointTv.setVisibility(View.VISIBLE);
            valuePointImg.setVisibility(View.VISIBLE);
        } else {
            valuePointTv.setVisibility(View.GONE);
            valuePointImg.setVisibility(View.GONE);
        }

        // AT_MOST lets the layout size itself up to 400x320 dp, and the bitmap takes the measured
        // size. At density 3 that is at most 1200x960 px.
        int width = View.MeasureSpec.makeMeasureSpec(
                UiUtils.dpToPx(activity, 400), View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(
                UiUtils.dpToPx(activity, 320), View.MeasureSpec.AT_MOST);
        view.measure(width, height);
        // A view with no parent has no size until layout runs. Without this step getWidth and
        // getHeight stay 0, and createBitmap rejects a zero size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // RGB_565 has no alpha and uses half the memory per pixel of ARGB_8888, which is enough
        // for an opaque thumbnail.
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }

    // ==================== 海报生成 ====================

    /**
     * 使用海报布局 XML 渲染海报卡片 Bitmap
     * 根据 isDirect 切换直播海报和代理海报的视觉风格
     */
    private Bitmap buildPosterCard(Activity activity, MTLiveItem mtLiveItem,
                                   String nickName, Bitmap preBitmap,
                                   Bitmap qrBitmap, Bitmap shopLogoBitmap,
                                   boolean isDirect) {
        // Returns null if any of the three loaded bitmaps is missing, and generatePoster turns
        // that into a failure toast.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || mtLiveItem == null
                || preBitmap == null || qrBitmap == null || shopLogoBitmap == null) {
            return null;
        }

        // Inflated without a parent, so the root's layout params do not size it. The explicit
        // measure below does.
        LinearLayout posterView = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.layout_poster_preview_full, null, false);

        // 根据海报类型设置不同的视觉风格
        LinearLayout tagContainer = posterView.findViewById(R.id.poster_tag_container);
        ImageView tagIcon = posterView.findViewById(R.id.poster_tag_icon);
        TextView tagText = posterView.findViewById(R.id.poster_tag_text);
        ImageView cardBg = posterView.findViewById(R.id.poster_card_bg);
        TextView scanHint = posterView.findViewById(R.id.poster_scan_hint_tv);

        // One flag swaps five resources together: the tag background, tag icon, tag text, card
        // background and scan hint.
        if (isDirect) {
            // 直播海报样式
            tagContainer.setBackgroundResource(R.drawable.bg_share_tag_gradient);
            tagIcon.setImageResource(R.mipmap.ic_thumb_up);
            tagText.setText("直播揭秘，提前预约不错过～");
            cardBg.setImageResource(R.mipmap.bg_share_poster_card);
            scanHint.setText("扫码预约直播");
        } else {
            // 代理海报样式
            tagContainer.setBackgroundResource(R.drawable.bg_agent_tag_gradient);
            tagIcon.setImageResource(R.mipmap.ic_coin);
            tagText.setText("代理直播，轻松赚佣金");
            cardBg.setImageResource(R.mipmap.bg_agent_poster_card);
            scanHint.setText("扫码代理直播");
        }

        ImageView faceBitmap = posterView.findViewById(R.id.poster_face_img);
        ImageView liveQrView = posterView.findViewById(R.id.poster_qr_image);
        CircleImageView postQrLogo = posterView.findViewById(R.id.poster_qr_shop_image);

        // 设置直播封面图 -- 居中裁剪到 275x206dp 后加圆角
        int designFaceW = UiUtils.dpToPx(activity, 275);
        int designFaceH = UiUtils.dpToPx(activity, 206);
        int cornerRadius = UiUtils.dpToPx(activity, 12);
        // Cropping before scaling keeps the cover's aspect. For example, a 1080x1080 source at
        // density 3 is cut to 1080x809, scaled to 825x618 px, then given 36 px corners.
        Bitmap processedFace = centerCropScale(preBitmap, designFaceW, designFaceH);
        faceBitmap.setImageBitmap(roundCorners(processedFace, cornerRadius));

        // 设置二维码
        liveQrView.setImageBitmap(toCircleBitmap(qrBitmap));

        // 设置店铺logo
        postQrLogo.setImageBitmap(shopLogoBitmap);

        // 设置文字
        TextView postLiveName = posterView.findViewById(R.id.poster_live_name_tv);
        TextView postShopName = posterView.findViewById(R.id.poster_shop_name_tv);
        TextView postStartTime = posterView.findViewById(R.id.poster_start_time);

        // Adding "" makes a missing title print as "null" instead of passing null to setText.
        postLiveName.setText(mtLiveItem.liveTitle + "");
        postStartTime.setText(TimeUtils.format(mtLiveItem.startTime, "MM月dd日 HH:mm"));
        // The shop name from AppConfig wins only when the user is logged in, the option is on and
        // the name is non-empty. Otherwise the nickName argument is shown.
        if (AppConfig.isLoggedIn() && AppConfig.useShopName() && !TextUtils.isEmpty(AppConfig.getShopName())) {
            postShopName.setText(AppConfig.getShopName() + "");
        } else {
            postShopName.setText(nickName + "");
        }

        // 按 299x439dp 的设计尺寸测量与布局
        int designWidth = UiUtils.dpToPx(activity, 299);
        int designHeight = UiUtils.dpToPx(activity, 439);
        // EXACTLY forces the card to 299x439 dp whatever the layout asks for, e.g. 897x1317 px at
        // density 3. The bitmap below takes that size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(designWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(designHeight, View.MeasureSpec.EXACTLY);
        posterView.measure(widthSpec, heightSpec);
        posterView.layout(0, 0, posterView.getMeasuredWidth(), posterView.getMeasuredHeight());

        // ARGB_8888 keeps the transparency produced by the rounded cover and the circular QR.
        Bitmap cardBitmap = Bitmap.createBitmap(posterView.getWidth(), posterView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cardBitmap);
        posterView.draw(canvas);
        return cardBitmap;
    }

    /**
     * 入口方法：生成海报并显示预览弹窗
     * 根据 isDirect 切换不同的海报资源
     */
    private void generatePoster(final MTBaseActivity activity,
                                final MTLiveItem mtLiveItem,
                                final String nickName,
                                final String shopLogoUrl,
                                final boolean isDirect,
                                final boolean directSeller) {
        // Without an activity, item or QR detail there is nothing to render, and without prePost
        // there is no cover to load.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || mtLiveItem == null || mtLiveItem.liveQrInfoDetail == null) {
            ToastUtil.show(activity, "海报为空，请联系管理员");
            return;
        }

        if (TextUtils.isEmpty(mtLiveItem.prePost)) {
            ToastUtil.show(activity, "PrePost为空，请联系管理员");
            return;
        }

        String qrUrl = null;
        String logoUrl = shopLogoUrl;
        // The QR choice has a priority order. The server's newPelteVanPreheatQrUrl comes first, then
        // preheatQrUrl. A non-direct seller replaces both with vipPreheatQrUrl, and the agent
        // poster then replaces that again.
        if (mtLiveItem.newPelteVanPreheatQrUrl == null || mtLiveItem.newPelteVanPreheatQrUrl.isEmpty()) {
            qrUrl = mtLiveItem.liveQrInfoDetail.preheatQrUrl;
        } else {
            qrUrl = mtLiveItem.newPelteVanPreheatQrUrl;
        }

        // Example: with directSeller false, the vip URL is used even when newPelteVanPreheatQrUrl
        // was set, and the logo switches to AppConfig's shop logo only if that logo is non-empty.
        if (!directSeller) {
            qrUrl = mtLiveItem.liveQrInfoDetail.vipPreheatQrUrl;
            if (!TextUtils.isEmpty(AppConfig.getShopLogo())) {
                logoUrl = AppConfig.getShopLogo();
            }
        }
        // This check runs before the agent branch, so an agent poster also needs the direct or vip
        // URL to be non-empty, even though that URL is replaced right after.
        if (TextUtils.isEmpty(qrUrl)) {
            ToastUtil.show(activity, "海报为空，请联系管理员");
            return;
        }

        // transferToH5 picks the H5 QR, otherwise the seller QR. An empty result stops with the
        // same toast as above.
        if (!isDirect) {
            if (mtLiveItem.transferToH5) {
                qrUrl = mtLiveItem.liveQrInfoDetail.h5PreheatQrUrl;
                if (TextUtils.isEmpty(qrUrl)) {
                    ToastUtil.show(activity, "海报为空，请联系管理员");
                    return;
                }
            } else {
                qrUrl = mtLiveItem.liveQrInfoDetail.sellerPreheatQrUrl;
                if (TextUtils.isEmpty(qrUrl)) {
                    ToastUtil.show(activity, "海报为空，请联系管理员");
                    return;
                }
            }
        }

        // Copied into final locals because the anonymous callbacks below capture them, while qrUrl
        // and logoUrl are reassigned above.
        final String finalQrUrl = qrUrl;
        final String finalLogoUrl = logoUrl;

        // 加载直播封面图
        BitmapLoader.load(activity, mtLiveItem.prePost, new BitmapLoader.LoadCallback<Bitmap>(activity) {
            @Override
            public void onResult(Bitmap posterBitmap) {
                // 加载二维码
                BitmapLoader.load(activity, finalQrUrl, new BitmapLoader.LoadCallback<Bitmap>(activity) {
                    @Override
                    public void onResult(Bitmap sharePostQr) {
                        // 加载 Logo
                        BitmapLoader.load(activity, finalLogoUrl, new BitmapLoader.LoadCallback<Bitmap>(activity) {
                            @Override
                            public void onResult(Bitmap headerBitmap) {
                                // nickName here is the shopName that the share methods passed in.
                                Bitmap cardBitmap = buildPosterCard(activity, mtLiveItem, nickName, posterBitmap, sharePostQr, headerBitmap, isDirect);
                                if (cardBitmap != null) {
                                    showPosterPreview(activity, cardBitmap, mtLiveItem, nickName, isDirect, directSeller);
                                } else {
                                    ToastUtil.show(activity, "生成海报失败，请稍后重试");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    // ==================== 海报预览弹窗 ====================

    /**
     * 显示海报预览弹窗，支持分享到微信好友/朋友圈、保存图片、复制链接、取消
     */
    private void showPosterPreview(final MTBaseActivity activity, final Bitmap posterBitmap,
                                   final MTLiveItem mtLiveItem, final String nickName,
                                   final boolean isDirect, final boolean directSeller) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Dismissing the previous dialog before replacing the field keeps this manager to one
        // visible preview.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        // The content is built in onCreate, which runs when show() is first called at the end of
        // this method.
        shareDialog = new SafeDialog(activity, R.style.FullScreenDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.dialog_poster_preview_share);

                TextView titleTv = findViewById(R.id.poster_share_title);
                ImageView previewImg = findViewById(R.id.poster_preview_image);
                View weixinBtn = findViewById(R.id.poster_share_wechat);
                View circleBtn = findViewById(R.id.poster_share_moments);
                View saveBtn = findViewById(R.id.poster_share_save);
                View copyBtn = findViewById(R.id.poster_share_copy);
                View cancelBtn = findViewById(R.id.poster_share_cancel);

                if (titleTv != null) {
                    // The title follows isDirect, so the same layout serves both the share and the
                    // agent dialog.
                    titleTv.setText(isDirect ? "分享" : "代理");
                }

                // 控制复制链接按钮显示
                if (copyBtn != null) {
                    copyBtn.setVisibility(View.VISIBLE);
                }

                // 设置弹窗全屏
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // 设置预览图尺寸 -- 屏幕宽度减去 76dp，高度按 299:439 比例计算
                int screenWidth = DisplayUtils.getScreenWidth(activity);
                // Width is the screen minus 76 dp, and height keeps the card's 299:439 ratio. A
                // 1080 px screen at density 3 gives 1080-228=852 px wide and 852*439/299=1250 px
                // tall after integer division.
                int previewWidth = screenWidth - UiUtils.dpToPx(activity, 76);
                int previewHeight = previewWidth * 439 / 299;
                ViewGroup.LayoutParams lp = previewImg.getLayoutParams();
                lp.width = previewWidth;
                lp.height = previewHeight;
                previewImg.setLayoutParams(lp);

                // The preview shows the card bitmap itself, not the taller poster that the save
                // button builds.
                previewImg.setImageBitmap(posterBitmap);

                // 点击空白区域关闭
                View rootView = findViewById(R.id.poster_preview_root);
                if (rootView != null) {
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }

                // 取消按钮
                if (cancelBtn != null) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }

                // 分享到微信好友 -- 根据 isDirect 区分直播/代理分享
                if (weixinBtn != null) {
                    // The friend share does not send this card. It starts a separate cover
                    // download for a mini-program card, and the dialog closes without waiting for
                    // that download.
                    weixinBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isDirect) {
                                shareDirectPoster(activity, mtLiveItem, nickName);
                            } else {
                                shareAgentPoster(activity, mtLiveItem, nickName);
                            }
                            dismiss();
                            Map<String, Object> data = new HashMap<>();
                            // shareType 1 marks the friend share and 2 the moments share in the
                            // same reported event.
                            data.put("shareType", 1);
                            EventReporter.report("", 2101, "share", data);
                        }
                    });
                }

                // 分享到朋友圈
                if (circleBtn != null) {
                    circleBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The moments share sends the card image itself, compressed by
                            // WeChatShare, rather than a mini-program card.
                            byte[] thumb = WeChatShare.compressThumbnail(activity, posterBitmap);
                            WeChatShare.shareImage(thumb, true);
                            dismiss();
                            Map<String, Object> data = new HashMap<>();
                            data.put("shareType", 2);
                            EventReporter.report("", 2101, "share", data);
                        }
                    });
                }

                // 保存到手机 -- 优先保存带背景的完整海报，失败时保存海报卡片
                if (saveBtn != null) {
                    saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // buildSavePoster returns null only when the activity or its inputs
                            // are gone, and then the plain card is saved instead. A false result
                            // from saveFile shows no toast.
                            Bitmap saveBitmap = buildSavePoster(activity, mtLiveItem, isDirect, posterBitmap);
                            if (saveBitmap != null) {
                                // The bitmap is first written to a fresh file path, then handed to
                                // BitmapLoader.saveFile, whose boolean result decides whether the
                                // toast appears.
                                String imagePath = FileUtil2.saveBitmap(saveBitmap, FileUtil2.nextFilePath());
                                File imgFile = IoUtils.toFile(imagePath);
                                boolean success = BitmapLoader.saveFile(activity, imgFile);
                                if (success) {
                                    ToastUtil.show(activity, "图片已保存到手机相册");
                                }
                            } else {
                                String imagePath = FileUtil2.saveBitmap(posterBitmap, FileUtil2.nextFilePath());
                                File imgFile = IoUtils.toFile(imagePath);
                                boolean success = BitmapLoader.saveFile(activity, imgFile);
                                if (success) {
                                    ToastUtil.show(activity, "图片已保存到手机相册");
                                }
                            }
                            dismiss();
                        }
                    });
                }

                // 复制链接
                if (copyBtn != null) {
                    copyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String shareLink;
                            // Direct posters copy liveShareH5Url and agent posters copy proxyLink.
                            // An empty link copies nothing, but the dialog still closes.
                            if (isDirect) {
                                shareLink = mtLiveItem.liveShareH5Url;
                            } else {
                                shareLink = mtLiveItem.proxyLink;
                            }
                            if (!TextUtils.isEmpty(shareLink)) {
                                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("content", shareLink);
                                cm.setPrimaryClip(clipData);
                                ToastUtil.show(activity, "复制成功");
                            }
                            dismiss();
                        }
                    });
                }
            }
        };

        // These flags add back-press and outside-tap dismissal on top of the root view's click
        // listener.
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * 构建用于保存到相册的完整海报图片（背景+文字+图片整体保存）
     *
     * @param activity      上下文
     * @param mtLiveItem    直播数据
     * @param isDirect      是否直播海报
     * @param posterBitmap  海报卡片图片（包含直播封面+二维码+文字等动态内容）
     * @return 整体保存的海报 Bitmap
     */
    private Bitmap buildSavePoster(Activity activity, MTLiveItem mtLiveItem, boolean isDirect, Bitmap posterBitmap) {
        // Composes a taller gallery image. It draws a gradient background, then a centred icon
        // with brand text, then a letter-spaced hint line, and finally the card with its top
        // 40/439 removed, scaled into a box below the header.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || mtLiveItem == null || posterBitmap == null) {
            return null;
        }

        // 尺寸参数（基于 375dp 设计稿，用屏幕宽度比例适配当前设备）
        int paddingTop = UiUtils.dpToPx(activity, 28);
        int paddingHorizontal = UiUtils.dpToPx(activity, 38);
        int paddingBottom = UiUtils.dpToPx(activity, 38);
        UiUtils.dpToPx(activity, 75);
        int contentTopBase = UiUtils.dpToPx(activity, 103);

        int screenWidth = DisplayUtils.getScreenWidth(activity);
        // A 1080 px screen at density 3 has 114 px side padding, so cardWidth is 852 and
        // cardHeight is 852*399/299=1136.
        int cardWidth = screenWidth - paddingHorizontal * 2;
        int cardHeight = cardWidth * 399 / 299;

        int posterWidth = screenWidth;

        // 比例：当前屏幕宽度 vs 375dp 设计稿
        float densityScale = (float) screenWidth / UiUtils.dpToPx(activity, 375);

        int contentTop = (int) (contentTopBase * densityScale);
        // With the numbers above, 309*0.96 gives 296, plus 1136, plus 114*0.96 giving 109, for a
        // 1541 px tall canvas.
        int stickerTotalHeight = contentTop + cardHeight + (int) (paddingBottom * densityScale);

        Bitmap totalBitmap = Bitmap.createBitmap(posterWidth, stickerTotalHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(totalBitmap);

        // 1. 绘制渐变背景
        Drawable bgDrawable;
        if (isDirect) {
            bgDrawable = activity.getResources().getDrawable(R.drawable.bg_save_poster_gradient_share);
        } else {
            bgDrawable = activity.getResources().getDrawable(R.drawable.bg_save_poster_gradient_agent);
        }
        // The background is stretched over the whole canvas, so the gradient fills it at any
        // computed height.
        bgDrawable.setBounds(0, 0, posterWidth, stickerTotalHeight);
        bgDrawable.draw(c);

        // 2. 绘制品牌图标、品牌文字和引导文字
        int iconSize = (int) (UiUtils.dpToPx(activity, 26) * densityScale);
        int brandCharSize = (int) (UiUtils.dpToPx(activity, 22) * densityScale);
        int hintSize = (int) (UiUtils.dpToPx(activity, 11) * densityScale);
        int iconTop = (int) (paddingTop * densityScale);
        int charSpacing = (int) (UiUtils.dpToPx(activity, 6) * densityScale);
        int hintSpacing = (int) (UiUtils.dpToPx(activity, 12) * densityScale);

        Paint brandPaint = new Paint();
        brandPaint.setAntiAlias(true);
        brandPaint.setTextSize(brandCharSize);
        brandPaint.setTypeface(Typeface.DEFAULT_BOLD);

        float brandCharWidth = brandPaint.measureText("星桥秀场");
        float totalWidth = iconSize + charSpacing + brandCharWidth;
        // The icon and text are centred as one row. startX is half the width left over after the
        // icon, the gap and the measured text.
        int startX = (posterWidth - (int) totalWidth) / 2;

        // 绘制品牌图标（代理海报使用不同图标）
        Drawable iconDrawable;
        if (isDirect) {
            iconDrawable = activity.getResources().getDrawable(R.mipmap.ic_qualator_live_logo);
        } else {
            iconDrawable = activity.getResources().getDrawable(R.mipmap.ic_qualator_live_logo_agent);
        }
        iconDrawable.setBounds(startX, iconTop, startX + iconSize, iconTop + iconSize);
        iconDrawable.draw(c);

        // 绘制品牌文字
        if (isDirect) {
            brandPaint.setColor(0x99F196A9);
        } else {
            brandPaint.setColor(0x9995B4D5);
        }
        int charX = startX + iconSize + charSpacing;
        // Text is drawn at its baseline, so charY sits 4 scaled dp above the icon's bottom to line
        // the text up with the icon.
        int charY = iconTop + iconSize - (int) (UiUtils.dpToPx(activity, 4) * densityScale);
        c.drawText("星桥秀场", charX, charY, brandPaint);

        // 绘制引导文字
        brandPaint.setTextSize(hintSize);
        brandPaint.setTypeface(Typeface.DEFAULT);
        // Letter spacing is given in ems, so 0.55 adds just over half a character's width between
        // letters.
        brandPaint.setLetterSpacing(0.55f);

        String hintText;
        if (isDirect) {
            hintText = "直播揭秘，提前预约不错过";
        } else {
            hintText = "代理直播，轻松赚佣金";
        }
        float hintWidth = brandPaint.measureText(hintText);
        int hintX = (posterWidth - (int) hintWidth) / 2;
        // The hint baseline sits one hint size below the gap under the icon, so the hint line
        // falls just beneath the brand row.
        int hintY = iconTop + iconSize + hintSpacing + hintSize;
        c.drawText(hintText, hintX, hintY, brandPaint);

        // 3. 绘制海报卡片图片（包含动态内容：封面图+二维码+标题+店铺名+时间）
        int bmpW = posterBitmap.getWidth();
        int bmpH = posterBitmap.getHeight();

        // 裁掉顶部 40/439 的高度，保留其余部分
        int topCropPx = (int) (bmpH * 40 / 439);
        int cropWidth = bmpW;
        int cropHeight = bmpH - topCropPx;

        int cropStartY = topCropPx;

        Bitmap cropped = Bitmap.createBitmap(posterBitmap, 0, cropStartY, cropWidth, cropHeight);

        // 缩放到目标尺寸
        Bitmap scaledCard = Bitmap.createScaledBitmap(cropped, cardWidth, cardHeight, true);

        // 绘制到内容区域
        c.drawBitmap(scaledCard, paddingHorizontal, contentTop, null);

        return totalBitmap;
    }

    // ==================== Bitmap 工具方法 ====================

    /**
     * 将 Bitmap 裁剪为正圆形
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Draws an opaque circle, then SRC_IN keeps only the bitmap's pixels inside it. The offset
        // centres the source: a 300x200 QR gives a 200 px circle with the source shifted 50 px
        // left.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int diameter = Math.min(width, height);

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        float radius = diameter / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, -(width - diameter) / 2, -(height - diameter) / 2, paint);

        return output;
    }

    /**
     * 将 Bitmap 四角裁剪为圆角
     */
    private Bitmap roundCorners(Bitmap bitmap, int roundPx) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Uses the same masking as toCircleBitmap, but with a rounded rectangle as the mask and no
        // offset, so the size is unchanged.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xFFFFFFFF);

        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    /**
     * 等比缩放并居中裁剪 Bitmap，保持图片不拉伸
     * 当原始图片比例与目标比例不一致时，从中心裁剪到目标比例
     */
    private Bitmap centerCropScale(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) {
            return null;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The ratios decide which side is cut; the other side is kept whole.
        float srcRatio = (float) srcWidth / srcHeight;
        float dstRatio = (float) targetWidth / targetHeight;

        int x, y, cropW, cropH;
        if (srcRatio > dstRatio) {
            // 原始图片比目标更宽，需要水平裁剪
            cropW = (int) (srcHeight * dstRatio);
            cropH = srcHeight;
            x = (srcWidth - cropW) / 2;
            y = 0;
        } else {
            // 原始图片比目标更高或相等，需要垂直裁剪
            cropW = srcWidth;
            cropH = (int) (srcWidth / dstRatio);
            x = 0;
            y = (srcHeight - cropH) / 2;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cropW, cropH);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
        return scaled;
    }

    /**
     * 获取小程序分享用的 userName
     */
    private String getMiniProgramId(String shareProgramAppId, boolean isProxy) {
        // A server-supplied id wins. Otherwise the isProxy flag picks one of the two fixed names
        // from WeChatShare.
        if (!TextUtils.isEmpty(shareProgramAppId)) {
            Log.d("PosterShare", "getMiniProgramId: shareProgramAppId=" + shareProgramAppId);
            return shareProgramAppId;
        }
        Log.d("PosterShare", "getMiniProgramId: isProxy=" + (isProxy ? WeChatShare.testUserName : WeChatShare.onlineUserName));
        return isProxy ? WeChatShare.testUserName : WeChatShare.onlineUserName;
    }
}
