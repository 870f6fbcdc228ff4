/*
 * Builds WeChat share requests and sends them through the client held by WXApiHolder, so
 * WXApiHolder.initApi must run first or getApi returns null and sending throws a
 * NullPointerException. sendImage shares raw image bytes to a chat or to the timeline.
 * shareMiniProgram turns a Bitmap into a thumbnail with compressThumb and sends a mini program
 * card to a chat. compressThumb encodes the bitmap as a full-quality JPEG and, when the bitmap is
 * large, re-encodes it with the image compression library under a 32 KB cap.
 */
package com.peltevan.direct.library.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;

import java.io.ByteArrayOutputStream;

public class WeChatShareHelper {
    public static String miniProgramUserName = "YOUR_MINI_PROGRAM_USER_NAME";

    public static boolean sendImage(byte[] imageData, boolean isShareTimeLine) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.imageData = imageData;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the current time in milliseconds as a string, so two requests built
        // in the same millisecond get the same value.
        req.transaction = String.valueOf(TimeUtils.currentTimeMillis());
        req.message = msg;
        if (isShareTimeLine) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        return WXApiHolder.getApi().sendReq(req);
    }

    private static boolean sendMiniProgram(String title, String desc, byte[] thumbData, String webpageUrl, String userName, String path, boolean withShareTicket, int type) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl;
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            // 小程序页面路径
        miniProgramObj.withShareTicket = withShareTicket;
        miniProgramObj.miniprogramType = type;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;           // 小程序消息title
        msg.description = desc;     // 小程序消息desc
        msg.thumbData = thumbData;  // 小程序消息封面图片
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(TimeUtils.currentTimeMillis());
        req.message = msg;
        // Mini program cards go only to the chat scene here; there is no timeline option.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return WXApiHolder.getApi().sendReq(req);
    }

    public static boolean shareMiniProgram(Context context, String title, String desc, Bitmap thumb, String webpageUrl, String userName, String path, boolean withShareTicket) {
        byte[] thumbData = WeChatShareHelper.compressThumb(context, thumb);
        // The mini program type is fixed at 0 for every share made through this method.
        int type = 0;
        return sendMiniProgram(title, desc, thumbData, webpageUrl, userName, path, withShareTicket, type);
    }

    public static byte[] compressThumb(Context context, Bitmap bitmap) {
        byte[] bytes = null;
        try {
            bytes = bitmapToBytes(bitmap);
            // The check uses getByteCount, the bitmap's in-memory pixel size, not the JPEG length:
            // a 100x100 ARGB_8888 bitmap holds 40000 bytes, about 39.06 KB, which is over 32, so
            // it is recompressed.
            double size = bitmap.getByteCount() / (double) 1024;
            if (size > 32) {
                bytes = compressToSize(context, bitmap, (double) 32);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG for this bitmap; the in-memory stream needs no
        // closing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] compressToSize(Context context, Bitmap bitmap, double maxSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        CompressRequest<Bitmap> request = CompressRequest.from(bitmap)
                .setCompressOptions(new JpegCompressOptions.Builder()
                        .maxImageSize(1200, 1200)               // 缩小到这个尺寸之内
                        .maxFileSize((int) (maxSize * 1024))    // maxSize 单位为 kB
                        .quality(80)                            // 初始化质量
                        .build())
                .setOutputStream(output);

        // Compression runs synchronously on the calling thread; on failure any partial bytes in
        // output are dropped and null is returned.
        if (VDImageCompress.with(context).addRequest(request)
                .compressSingleSync()
                .isSuccess()) {
            return output.toByteArray();
        } else {
            return null;
        }
    }
}
