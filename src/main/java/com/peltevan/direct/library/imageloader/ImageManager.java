/*
 * Configures the ImageHunter library once per process and offers a simple load helper. The eager
 * singleton's constructor runs customInit, which returns at once if ImageHunter is already
 * initialized. Otherwise it picks WEBP or JPEG from a stored preference, sets hosts from a stored
 * JSON domain list, and installs a header provider and a listener that log load problems. It then
 * sets a CDN URI according to the environment and calls init with PeltevanHunterFactory last.
 * loadInto does nothing until that init has happened.
 */
package com.peltevan.direct.library.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.PrefUtils;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.network.logging.LogRecord;
import com.peltevan.direct.library.network.logging.LogStore;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.HunterListener;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.Origin;
import com.qualator.lib.imagehunter.interfaces.IHttpHeadersProvider;
import com.qualator.lib.imagehunter.interfaces.IHunter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@Export
public class ImageManager {

    /**
     * Fallback for the stored download-type preference. Left at 0, it differs from webpFormat, so
     * JPEG is used unless the preference says otherwise.
     */
    public static int defaultWebpType;//webp下载类型
    public static int webpFormat = 1;//webp格式

    public static int maxWidth = 2560;
    public static int quality = 90;

    private final static Logger imageLog = LoggerFactory.getLogger("image");
    private final static Logger downloadLog = LoggerFactory.getLogger("downloadImage");

    /**
     * Created when the class is first loaded, so customInit runs then. Later constructions also
     * call customInit, but the isInitialized guard makes them no-ops once init has run.
     */
    private static ImageManager instance = new ImageManager();

    public static ImageManager getInstance() {
        return instance;
    }

    public ImageManager() {
        customInit();
    }


    public void release() {
    }

    private void customInit() {
        if (ImageHunter.isInitialized()) {
            return;
        }
        ImageType imageType = ImageType.JPEG;
        // Example: a stored value of 1 gives WEBP with the hunter enabled; 0 or any other value
        // gives JPEG with it disabled.
        if (getWebpFormat() == webpFormat) {
            imageType = ImageType.WEBP;//仅加载WEBP格式
        }
        ImageHunter.configuration().setImageType(imageType);
        ImageHunter.configuration().setEnabled(imageType != ImageType.JPEG);
        ImageHunter.configuration().setHosts(getWebpDomains());
        ImageHunter.configuration().setHeadersProvider(new IHttpHeadersProvider() {

            @Override
            public Map<String, String> getHeaders() {
                // The header is rebuilt on every request from the current user id and token under
                // the key "access_token". Note that PeltevanGlideHunter uses "access-token" for
                // its own header.
                String token_multi = String.format("userId=%s;token=%s", new Object[]{AppConfig.getUserId(), AppConfig.getToken()});
                Map headers = new HashMap();
                headers.put("access_token", token_multi);
                return headers;
            }
        });

        ImageHunter.configuration().setListener(new HunterListener() {

            @Override
            public void onSuccess(String srcUrl, String fixUrl) {
                imageLog.debug("fixed : srcUrl : " + srcUrl + " fixUrl : " + fixUrl);
            }

            @Override
            public void onResourceReady(String url, Object resource, Origin origin, View target) {
                if (origin == Origin.MEMORY_CACHE) {
                } else if (origin == Origin.LOCAL) {
                } else {
                }
            }

            @Override
            public void onFailure(final String srcUrl, final String fixedUrl) {
                // URI格式错误
                if (!TextUtils.isEmpty(fixedUrl) && fixedUrl.contains("img.cdn.example")) {
                    String path = Uri.parse(fixedUrl).getPath();
                    if (!TextUtils.isEmpty(path) && (path.contains("null") || path.contains("(null)"))) {
                        String trackId = null;
                        String interfaceName = null;
                        LogRecord record = LogStore.getInstance().findRecord(srcUrl);
                        if (null != record) {
                            trackId = record.getTrackId();
                            interfaceName = record.getInterfaceName();
                        }
                        downloadLog.log("downloadImage", "urlError_pate_error", "url", fixedUrl, "trackId", trackId, "interface", interfaceName);
                    }
                }
            }

            @Override
            public void onError(String url, int code, String exception) {
                downloadLog.log("downloadImage", "failure", "url", url, "code", code, "reason", exception );
            }

            @Override
            public void onStart(String url) {
                downloadLog.log("downloadImage", "illegal", "url", url);
            }

            @Override
            public void onException(String url, Exception e) {
                // 图片下载失败
                int httpCode = 0;
                String causesStr = "";
                if (e instanceof GlideException) {
                    List<Throwable> causes = ((GlideException) e).getRootCauses();
                    if (causes != null && !causes.isEmpty()) {
                        Throwable throwable = causes.get(0);
                        if (throwable instanceof HttpException) {
                            httpCode = ((HttpException) throwable).getStatusCode();
                        }
                        causesStr = throwable.getLocalizedMessage();
                    }
                }
                imageLog.log("image", "image_load_failed", "url", url, "exception", e.getClass().getName(), "message", e.getLocalizedMessage(), "httpCode", httpCode, "causes_0", causesStr);
            }
        });
        Uri cdnUri = null;
        String env = AppConfig.getEnv();
        // In daily_env or pre_env (case-insensitive), cdnUri stays null; every other environment,
        // including a null one, gets the production CDN URI.
        if (!"daily_env".equalsIgnoreCase(env) && !"pre_env".equalsIgnoreCase(env)) {
            if (!TextUtils.isEmpty("https://img.cdn.example")) {
                cdnUri = Uri.parse("https://img.cdn.example");
            }
        }

        ImageHunter.configuration().setUri(cdnUri);
        // init is called after every configuration setter above, with the factory that produces
        // PeltevanGlideHunter instances.
        ImageHunter.init(new PeltevanHunterFactory());
    }

    public void loadInto(String url, ImageView image) {
        try {
            if(!ImageHunter.isInitialized()) {
                return;
            }
            // RGB_565 decoding uses 2 bytes per pixel and drops alpha. Any Throwable, including
            // Errors, is caught and printed, so a failed load never reaches the caller.
            createHunter(WDLiveApp.WDLiveAppContext).decodeFormat(Format.RGB_565).load(url).into(image);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public IHunter createHunter(Context context) {
        return ImageHunter.with(context);
    }


    public int getWebpFormat() {
        // Reads the download-type preference, falling back to defaultWebpType when it is unset.
        int result = PrefUtils.getInt(WDLiveApp.WDLiveAppContext,"sp_key_use_webp_download_type",defaultWebpType);
        return result;
    }

    public String[] getWebpDomains() {
        String[] domains = null;
        try {
            // Example: the stored value ["a.com","b.com"] yields {"a.com","b.com"}. A missing
            // value, an empty array or a parse error leaves domains null, so the hosts already
            // configured in ImageHunter are returned.
            String preferenceValue = PrefUtils.getString(WDLiveApp.WDLiveAppContext,"sp_key_use_webp_domain_list",null);
            if (!TextUtils.isEmpty(preferenceValue)) {
                JSONArray jsArr = new JSONArray(preferenceValue);
                int size = jsArr.length();
                if (size > 0) {
                    domains = new String[size];
                    for (int i = 0; i < size; i++) {
                        domains[i] = jsArr.getString(i);
                    }
                }
            }
        } catch (Exception e) {
            imageLog.debug("catch exception", e);
        }

        if (domains == null) {
            return ImageHunter.configuration().getHosts();
        }
        return domains;
    }
}
