/*
 * Serves the page's ShareService call, which downloads an image and either shares it through
 * WeChatShare as a chat image, a moments image or a mini-program card, or saves it to the device.
 * The "type" parameter is turned into an int code, and a second switch dispatches on that code.
 * The three share kinds go through loadBitmap and an ImageLoadListener, while saving goes through
 * the file-list loader and FileSaver. Success is answered with an empty JSON object and a failed
 * download with a fixed failure string.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.library.librarybase.util.BitmapLoader;
import com.peltevan.direct.library.librarybase.util.FileSaver;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.wechat.WeChatShare;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageShareJsHandler extends JsBridgePlugin {

    /**
     * Kept alongside the base class's copy and used for thumbnail compression, the share calls,
     * the loaders and the toasts.
     */
    private Activity activity;

    /**
     * Lets loadBitmap's callers handle a decoded bitmap or a failed load without dealing with the
     * loader's own callback type.
     */
    interface ImageLoadListener {
        public void onLoadSuccess(Bitmap result);

        public void onLoadFailed();
    }

    public ImageShareJsHandler(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
        this.activity = activity;
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("ShareService");
        return names;
    }

    @Override
    public void execute(String methodName, JSONObject param, final JsHandler jsHandler) {

        // optString returns an empty string for a missing key, so type is never null and the
        // string switch cannot throw; a missing type lands in default.
        String type = param.optString("type");
        String imageUrl = param.optString("imageUrl");
        String title = param.optString("title");
        String desc = param.optString("desc");
        String path = param.optString("path");
        String url = param.optString("url");
        String id = param.optString("id");
        // Defaults to false when the key is absent.
        boolean shareTicket = param.optBoolean("shareTicket");

        final int WECHAT_IMAGE = 0;
        final int WECHAT_MOMENT_IMAGE = 1;
        final int WECHAT_MINI_PROGRAM = 2;
        final int SAVE_IMAGE = 3;

        int imageType;
        switch (type) {
            case "weChatImage":
                imageType = WECHAT_IMAGE;
                break;
            case "weChatMomentImage":
                imageType = WECHAT_MOMENT_IMAGE;
                break;
            case "weChatMiniProgram":
                imageType = WECHAT_MINI_PROGRAM;
                break;
            case "saveImage":
                imageType = SAVE_IMAGE;
                break;
            default:
                // No case of the dispatch switch handles -1, so for an unrecognized type the call
                // does nothing and the page gets no reply.
                imageType = -1;
                break;
        }


        // For example, type "weChatMomentImage" maps to 1 and reaches
        // downloadAndSaveImageWithFlag.
        switch (imageType) {
            //分享到微信好友或朋友圈
            case WECHAT_IMAGE:
                downloadAndSaveImage(imageUrl, jsHandler);
                break;
            case WECHAT_MOMENT_IMAGE:
                downloadAndSaveImageWithFlag(imageUrl, jsHandler);
                break;
            //分享到微信小程序
            case WECHAT_MINI_PROGRAM:
                shareToWeChat(title, desc, imageUrl, id, url, path, shareTicket, jsHandler);
                break;
            //保存到手机
            case SAVE_IMAGE:
                saveImageFromUrl(imageUrl, jsHandler);
                break;
        }
    }

    /**
     * 下载图片并分享到微信
     */
    private void downloadAndSaveImage(String imageUrl, final JsHandler jsHandler) {
        loadBitmap(imageUrl, new ImageLoadListener() {
            @Override
            public void onLoadSuccess(Bitmap result) {
                // The bitmap is shrunk to a thumbnail byte array before sharing; the moments
                // variant below differs only in passing true to shareImage.
                byte[] bitmap = WeChatShare.compressThumbnail(activity, result);
                WeChatShare.shareImage(bitmap, false);
                JSONObject jsonObject = new JSONObject();
                // The success reply is sent as soon as shareImage returns.
                jsHandler.sendJson(jsonObject);
            }

            @Override
            public void onLoadFailed() {
                // All three load-failure paths send the same fixed string, so the page cannot tell
                // which share kind failed.
                jsHandler.sendString("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
            }

        });
    }

    /**
     * 下载图片并分享到微信朋友圈
     */
    private void downloadAndSaveImageWithFlag(String imageUrl, final JsHandler jsHandler) {
        loadBitmap(imageUrl, new ImageLoadListener() {
            @Override
            public void onLoadSuccess(Bitmap result) {
                byte[] bitmap = WeChatShare.compressThumbnail(activity, result);
                WeChatShare.shareImage(bitmap, true);
                JSONObject jsonObject = new JSONObject();
                jsHandler.sendJson(jsonObject);
            }

            @Override
            public void onLoadFailed() {
                jsHandler.sendString("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
            }
        });
    }

    private void shareToWeChat(String title, String desc, String imageUrl, String id, String url, String path, boolean shareTicket, final JsHandler jsHandler) {
        loadBitmap(imageUrl, new ImageLoadListener() {
            @Override
            public void onLoadSuccess(Bitmap result) {
                // Unlike the image shares, the decoded bitmap is passed as is, with no
                // compressThumbnail step.
                WeChatShare.shareMiniProgramPage(activity, title, desc, result, url, id, path, shareTicket);
                JSONObject jsonObject = new JSONObject();
                jsHandler.sendJson(jsonObject);
            }

            @Override
            public void onLoadFailed() {
                jsHandler.sendString("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
            }
        });
    }

    private void saveImageFromUrl(String imageUrl, final JsHandler jsHandler) {

        // The single URL is wrapped in a list because this loader overload takes a list of URLs
        // and yields downloaded files.
        List<String> urlList = new ArrayList<>();
        urlList.add(imageUrl);
        BitmapLoader.load(activity, urlList, new BitmapLoader.LoadCallback<List<File>>(activity) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onResult(List<File> files) {
                super.onResult(files);
                // A null or empty file list counts as a failed download.
                if (files != null && !files.isEmpty()) {
                    new FileSaver(activity, files).saveImages(new FileSaver.SaveCallback() {
                        @Override
                        public boolean trySave(Context context, File output) {
                            // Each file is handed to saveFile and then deleted from where the
                            // loader left it. The success reply goes out once for every file
                            // passed here, and the method always returns true.
                            BitmapLoader.saveFile(context, output);
                            if (output.exists()) {
                                output.delete();
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsHandler.sendJson(jsonObject);
                            return true;
                        }

                        @Override
                        public void onSaved() {
                            // No toast once the activity is finishing or destroyed; a null
                            // activity still reaches ToastUtil.show.
                            if (activity != null) {
                                if (activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }
                            }
                            ToastUtil.show(activity, "\u56fe\u7247\u4fdd\u5b58\u6210\u529f");
                        }
                    });
                } else {
                    // When the activity is finishing or destroyed, both the failure reply and the
                    // toast are skipped.
                    if (activity != null) {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                    }
                    jsHandler.sendString("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
                    ToastUtil.show(activity, "\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }

            @Override
            public void onError() {
                super.onError();
                // Loader errors are reported to the page with no toast, unlike the empty-result
                // case.
                jsHandler.sendString("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
            }
        });
    }

    /**
     * onLoadFailed covers a null bitmap and load errors; the LoadCallback base class is given
     * activity.
     */
    private void loadBitmap(String imageUrl, final ImageLoadListener listener) {
        BitmapLoader.load(activity, imageUrl, new BitmapLoader.LoadCallback<Bitmap>(activity) {

            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    listener.onLoadSuccess(bitmap);
                } else {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onError() {
                super.onError();
                listener.onLoadFailed();
            }
        });
    }

    @Override
    public String getModuleName() {
        // Registered under "service", not the "WDJSBridge" module that the other handlers here
        // use.
        return "service";
    }
}
