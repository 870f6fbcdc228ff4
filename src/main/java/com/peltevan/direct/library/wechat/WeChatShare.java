/*
 * Sends images and mini-program cards to WeChat through the API held by WeChatApiHolder, so
 * WeChatApiHolder.register must have run first. Mini-program shares pick the release or test
 * program type from the app environment and shrink the icon into a thumbnail before sending. Each
 * send returns the boolean from sendReq, and the thumbnail helpers return null on failure.
 */
package com.peltevan.direct.library.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;

import java.io.ByteArrayOutputStream;

public class WeChatShare {

    // 小程序相关参数
    public static String onlineUserName = "YOUR_ONLINE_MINIPROGRAM_ID";
    public static String testUserName = "YOUR_TEST_MINIPROGRAM_ID";

    public static boolean shareImage(byte[] imageData, boolean isTimeLine) {
        //创建一个WXImageObject对象，参数为要分享图片的内容
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.imageData = imageData;
        //创建一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;
        //创建一个Req
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用与唯一标示一个请求
        req.transaction = String.valueOf(TimeUtils.currentTimeMillis());
        //c.发送的数据对象
        req.message = msg;
        //d.发送到微信朋友圈(1)还是朋友(0)
        if (isTimeLine) {
            req.scene = 1;
        } else {
            req.scene = 0;
        }
        //e.调用api接口发送数据到微信
        return WeChatApiHolder.getApi().sendReq(req);
    }

    /**
     * Always sends to scene 0; unlike shareImage it offers no timeline choice.
     */
    private static boolean sendMiniProgram(String title, String detail, byte[] thumb, String webpageUrl, String userName, String path, boolean withShareTicket, int miniprogramType) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObject.userName = userName;// 小程序原始id
        miniProgramObject.path = path;//小程序页面路径
        miniProgramObject.withShareTicket = withShareTicket;
        miniProgramObject.miniprogramType = miniprogramType;// 正式版:0，测试版:1

        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = title;// 小程序消息title
        msg.description = detail;// 小程序消息desc
        msg.thumbData = thumb;// 小程序消息thumbData

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id, so two requests made in the same
        // millisecond share one.
        req.transaction = String.valueOf(TimeUtils.currentTimeMillis());
        req.message = msg;
        req.scene = 0;
        return WeChatApiHolder.getApi().sendReq(req);
    }

    public static boolean shareMiniProgramPage(Context context, String title, String detail, Bitmap icon,
                                               String webpageUrl, String userName, String path, boolean withShareTicket) {
        // Any environment other than online_env sends program type 1; only online_env keeps 0.
        int miniprogramType = 0;
        if (!AppConfig.getEnv().equals("online_env")) {
            miniprogramType = 1;
        }
        // A null thumbnail from a failed compression is passed on unchanged.
        byte[] icoByte = compressThumbnail(context, icon);
        return sendMiniProgram(title, detail, icoByte, webpageUrl, userName, path, withShareTicket, miniprogramType);
    }

    /**
     * 压缩图片,大于32KB时压缩到32KB以内
     */
    public static byte[] compressThumbnail(Context context, Bitmap icon) {
        // With a null icon, toJpegBytes returns null, getByteCount then throws, and the catch
        // returns null.
        try {
            byte[] icoByte = toJpegBytes(icon);
            // The size is the bitmap's in-memory pixel bytes, not the JPEG length: a 100x100
            // ARGB_8888 bitmap has 40000 bytes, about 39.06 KB, which is over 32, so it is
            // recompressed.
            double size = icon.getByteCount() / 1024.0;
            if (size > 32) {
                icoByte = compressToMaxSize(context, icon, 32);
            }
            return icoByte;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] toJpegBytes(Bitmap img) {
        if (img == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 JPEG; the JPEG format keeps no alpha channel.
        img.compress(Bitmap.CompressFormat.JPEG, 100, output);
        return output.toByteArray();
    }

    public static byte[] compressToMaxSize(Context context, Bitmap image, double maxSize) {
        // Caps the result at 1200x1200 pixels and maxSize KB at quality 80; maxSize 32 gives a
        // 32768-byte file limit.
        JpegCompressOptions jpegCompressOptions = new JpegCompressOptions.Builder()
                .maxImageSize(1200, 1200)
                .maxFileSize((int) (maxSize * 1024))
                .quality(80)
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CompressRequest<Bitmap> compressRequest = CompressRequest.from(image)
                .setCompressOptions(jpegCompressOptions)
                .setOutputStream(output);
        // Compression runs synchronously on the calling thread; when it fails, null is returned
        // and the stream is discarded.
        if (VDImageCompress
                .with(context)
                .addRequest(compressRequest)
                .compressSingleSync() // 压缩
                .isSuccess()) {
            return output.toByteArray();// 字节流
        } else {
            return null;
        }
    }

}
