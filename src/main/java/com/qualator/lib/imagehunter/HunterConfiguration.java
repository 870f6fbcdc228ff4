/*
 * Holds the shared settings for image loading: the factory that creates loaders, a base Uri, a
 * host list, image type, enabled flag, headers provider and listener. It also records the screen's
 * DisplayMetrics through initResolution and combines them with a JSON config from setConfig to
 * pick a target image size in computeSize. computeSize asks findFormats for a list of size entries
 * and then takes the first entry not smaller than the requested size. initResolution has to run
 * first, because without valid metrics computeSize returns the requested size unchanged.
 */
package com.qualator.lib.imagehunter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qualator.lib.imagehunter.interfaces.IHttpHeadersProvider;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class HunterConfiguration {
    private static final Uri DEFAULT_URI = Uri.parse("https://si.images.example");

    private IHunterFactory factory;
    private Uri uri = DEFAULT_URI;
    /**
     * Replaced only through setHosts, which ignores null or empty arrays, so this list stays
     * non-empty.
     */
    private String[] hosts = {"wd.images.example", "si.images.example", "img.images.example", "sa.images.example", "wd-test.images.example", "img-test.images.example"};
    private ImageType imageType = null;
    private boolean enabled = false;
    private boolean ready = false;
    private IHttpHeadersProvider headersProvider;
    private HunterListener listener;

    private JSONObject config = null;
    // 手机分辨率相关配置数据
    private DisplayMetrics displayMetrics;

    /**
     * Caches the size list that findFormats picked; once it is non-empty it is reused, so a later
     * setConfig does not change it.
     */
    private JSONArray resolutions = null;

    public IHunterFactory getFactory() {
        return factory;
    }

    public void setFactory(IHunterFactory factory) {
        this.factory = factory;
    }

    public String[] getHosts() {
        return hosts;
    }

    /**
     * A null or empty array is ignored and the previous hosts are kept.
     */
    public void setHosts(String[] hosts) {
        if (hosts != null && hosts.length > 0) {
            this.hosts = hosts;
        }
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public IHttpHeadersProvider getHeadersProvider() {
        return headersProvider;
    }

    /**
     * Null is ignored, so once a provider is set it cannot be cleared through this setter.
     */
    public void setHeadersProvider(IHttpHeadersProvider provider) {
        if (null != provider) {
            this.headersProvider = provider;
        }
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * Queries the display only while the metrics are missing or non-positive, so repeated calls
     * are cheap. Any exception, for example from a null context, is logged and swallowed. If it
     * fails after the empty DisplayMetrics was created, the widths stay zero and the next call
     * tries again.
     */
    public void initResolution(Context context) {
        if (null == displayMetrics || displayMetrics.widthPixels <= 0 || displayMetrics.heightPixels <= 0) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            } catch (Exception e) {
                Log.e("ImageHunter", "init Resolution config exception");
            }
        }
    }

    /**
     * Returns {width, height}. With dimension true, entries must look like "WxH" and their first
     * number is used for both sides. With dimension false, only plain numbers are used and the
     * height follows the screen ratio. Example with a 1080x2340 screen, size 300, dimension false
     * and entries ["200","400"]: the default is [300, 650], the entry 200 is skipped, and 400
     * gives [400, 866].
     */
    public int[] computeSize(int size, boolean dimension) {
        int[] sizes = new int[2];
        sizes[0] = size;
        sizes[1] = size;

        if (displayMetrics != null && displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) {
            //如果保持横纵比, 算出横向和纵向的比率
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Default before any config match: the requested size itself, or the height scaled by
            // the screen ratio in integer arithmetic.
            sizes[1] = dimension ? size : size * height / width;

            resolutions = findFormats(width, config);
            if (resolutions == null || resolutions.length() == 0) {
                return sizes;
            }

            int len = resolutions.length();
            for (int i = 0; i < len; i++) {
                String item = resolutions.optString(i);
                if (item == null || item.length() == 0) {
                    continue;
                }
                if (dimension) {
                    //如果保持横纵比, 则保持以宽为基本
                    if (item.contains("x")) {
                        String[] dimens = item.split("x");
                        if (dimens.length != 2) {
                            continue;
                        }
                        // Entries must be numeric, because parseInt throws NumberFormatException
                        // otherwise, and that exception is not caught here.
                        int dimen = Integer.parseInt(dimens[0]);
                        if (size <= dimen) {
                            sizes[0] = dimen;
                            sizes[1] = dimen;
                            break;
                        }
                    }
                } else {
                    //如果不保持横纵比, 则不能出现x, 只能是以宽为基础选取数值, 并按比率进行高度计算
                    if (!item.contains("x")) {
                        int dimen = Integer.parseInt(item);
                        if (size <= dimen) {
                            sizes[0] = dimen;
                            sizes[1] = dimen * height / width;
                            break;
                        }
                    }
                }
            }
        }

        return sizes;
    }

    /**
     * Returns the "format" array of the first config["android"]["data"] entry whose resolution
     * width is at least the screen width. For example, with a 1080-wide screen, "720x1280" is
     * skipped and "1080x1920" is chosen. When entries are listed in ascending width, this gives
     * the smallest resolution that covers the screen.
     */
    private JSONArray findFormats(int screenWidth, JSONObject configs) {
        if (resolutions != null && resolutions.length() > 0) {
            return resolutions;
        }
        if (null == configs) {
            return null;
        }

        JSONObject android = configs.optJSONObject("android");
        if (android == null) {
            return null;
        }

        JSONArray data = android.optJSONArray("data");
        if (data == null || data.length() == 0) {
            return null;
        }

        int len = data.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String resolution = item.optString("resolution");
            if (resolution == null || resolution.length() == 0 || !resolution.contains("x")) {
                continue;
            }
            String[] values = resolution.split("x");
            int w = Integer.parseInt(values[0]);
            if (screenWidth > w) {
                continue;
            }
            JSONArray formats = item.optJSONArray("format");
            // An entry whose format array is missing or empty is skipped, and the search moves on
            // to the next resolution.
            if (formats != null && formats.length() > 0) {
                return formats;
            }
        }

        return null;
    }

    /**
     * Null resets the Uri to the default, so getUri never returns null.
     */
    public void setUri(Uri uri) {
        if (null != uri) {
            this.uri = uri;
        } else {
            this.uri = DEFAULT_URI;
        }
    }

    public Uri getUri() {
        return this.uri;
    }

    public HunterListener getListener() {
        return listener;
    }

    public void setListener(HunterListener listener) {
        this.listener = listener;
    }
}
