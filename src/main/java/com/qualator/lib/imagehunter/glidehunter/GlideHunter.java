/*
 * Builds and starts Glide requests behind the IHunter fluent interface. Configuration calls
 * collect into a RequestOptions value and a set of source fields, and an into(...) call turns them
 * into a request. Each into variant first returns if no RequestManager could be obtained. It then
 * completes a scheme-less address against the configured base Uri and picks a drawable, bitmap or
 * file request. loadSource then sets the model with the image type and query suffixes and any
 * headers, and the options are applied before the target is handed over. State stays on the
 * instance, so options and source carry over to any later into call on the same hunter.
 */
package com.qualator.lib.imagehunter.glidehunter;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.jalnelix.android.lib.ut.util.ApplicationHolder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.NotificationTarget;
import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.glidehunter.target.BitmapImageTarget;
import com.qualator.lib.imagehunter.glidehunter.target.DrawableImageTarget;
import com.qualator.lib.imagehunter.glidehunter.target.FileImageTarget;
import com.qualator.lib.imagehunter.glidehunter.target.RequestListenerWrapper;
import com.qualator.lib.imagehunter.glidehunter.target.TransformationWrapper;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.DrawableTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;
import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IListener;
import com.qualator.lib.imagehunter.interfaces.ITransformation;
import com.qualator.lib.imagehunter.utils.ImageUriUtil;

import java.io.File;
import java.util.Map;

/**
 * Glide框架内串联各类图片加载器的实现类。
 * <p>
 * 由于Glide框架本身就同时具备加载Gif图的能力，所以此类暂时也就兼具自适应加载普通图与Gif图的功能。
 */
public class GlideHunter implements IHunter {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null when the Activity was destroyed or finishing, or the Fragment had no Activity, at
     * construction; every into variant then does nothing.
     */
    private RequestManager requestManager;
    /**
     * Each builder-style setter stores the value returned by the Glide call back into this field.
     */
    private RequestOptions requestOptions;

    /**
     * At most one of url, uri, file and resourceId is set at a time, because every load overload
     * clears the other three; resourceId uses 0 for not set.
     */
    private String url;
    private Uri uri;
    private File file;
    private int resourceId;

    private IListener listener;

    /**
     * Sent only for url and uri sources, and only when the map is non-empty.
     */
    private Map<String, String> headers;

    /**
     * Stays 0 until query() receives a positive code; passed with queryFlag to ImageUriUtil when
     * the address is built.
     */
    private int queryCode;
    private boolean queryFlag;

    /**
     * Read only by into(ImageView); the other into variants fix their own resource type.
     */
    private boolean asDrawable = true;
    /**
     * Appended to url and uri addresses; starts as the configured default and can be replaced by
     * imageType().
     */
    private ImageType imageType;

    /**
     * All five constructors do the same setup and differ only in which managerFor overload chooses
     * the request scope.
     */
    public GlideHunter(Activity context) {
        requestManager = managerFor(context);
        requestOptions = new RequestOptions();
        imageType = ImageHunter.configuration().getImageType();
    }

    public GlideHunter(Fragment context) {
        requestManager = managerFor(context);
        requestOptions = new RequestOptions();
        imageType = ImageHunter.configuration().getImageType();
    }

    public GlideHunter(Context context) {
        requestManager = managerFor(context);
        requestOptions = new RequestOptions();
        imageType = ImageHunter.configuration().getImageType();
    }

    public GlideHunter(androidx.fragment.app.Fragment context) {
        requestManager = managerFor(context);
        requestOptions = new RequestOptions();
        imageType = ImageHunter.configuration().getImageType();
    }

    public GlideHunter(FragmentActivity context) {
        requestManager = managerFor(context);
        requestOptions = new RequestOptions();
        imageType = ImageHunter.configuration().getImageType();
    }

    /**
     * Application is tested first because it is itself a ContextWrapper and would otherwise be
     * unwrapped. FragmentActivity is tested before Activity so the androidx scope is chosen. Any
     * other wrapper is peeled through getBaseContext until one of these matches or a plain Context
     * remains. For example, a themed wrapper around a FragmentActivity ends in the
     * FragmentActivity overload.
     */
    private RequestManager managerFor(Context context) {
        if (context instanceof Application) {
            return Glide.with(context);
        }
        if (context instanceof FragmentActivity) {
            return managerFor((FragmentActivity) context);
        }
        if (context instanceof Activity) {
            return managerFor((Activity) context);
        }
        if (context instanceof ContextWrapper) {
            return managerFor(((ContextWrapper) context).getBaseContext());
        }
        return Glide.with(context);
    }

    private RequestManager managerFor(FragmentActivity activity) {
        // Returns null rather than asking Glide for a scope tied to an Activity that is gone.
        return !isActivityGone(activity) ? Glide.with(activity) : null;
    }

    private RequestManager managerFor(Activity activity) {
        return !isActivityGone(activity) ? Glide.with(activity) : null;
    }

    private RequestManager managerFor(androidx.fragment.app.Fragment fragment) {
        // A fragment not attached to an Activity yields null, which turns every into variant into
        // a no-op.
        return fragment.getActivity() != null ? Glide.with(fragment) : null;
    }

    private RequestManager managerFor(Fragment fragment) {
        return fragment.getActivity() != null ? Glide.with(fragment) : null;
    }

    private boolean isActivityGone(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) || activity.isFinishing();
    }

    @Override
    public IHunter placeholder(int placeholder) {
        requestOptions = requestOptions.placeholder(placeholder);
        return this;
    }

    @Override
    public IHunter placeholder(Drawable placeholder) {
        requestOptions = requestOptions.placeholder(placeholder);
        return this;
    }

    @Override
    public IHunter error(int error) {
        requestOptions = requestOptions.error(error);
        return this;
    }

    @Override
    public IHunter error(Drawable error) {
        requestOptions = requestOptions.error(error);
        return this;
    }

    @Override
    public IHunter centerCrop() {
        // The optional variants transform only resource types Glide knows how to transform and
        // skip the rest instead of failing.
        requestOptions = requestOptions.optionalCenterCrop();
        return this;
    }

    @Override
    public IHunter centerInside() {
        requestOptions = requestOptions.optionalCenterInside();
        return this;
    }

    @Override
    public IHunter circleCrop() {
        requestOptions = requestOptions.optionalCircleCrop();
        return this;
    }

    @Override
    public IHunter transform(ITransformation transformation) {
        // Wraps the library-neutral ITransformation for Glide; once set, applyScaleType no longer
        // adds its own transformation.
        requestOptions = requestOptions.transform(new TransformationWrapper(transformation));
        return this;
    }

    @Override
    public IHunter listener(IListener listener) {
        // Read when into builds the request, so it has to be set before into is called.
        this.listener = listener;
        return this;
    }

    @Override
    public IHunter size(int width, int height) {
        requestOptions = requestOptions.override(width, height);
        return this;
    }

    @Override
    public IHunter query(int code, boolean flag) {
        // Codes of zero or less are ignored and keep the earlier pair. For example, query(0, true)
        // changes nothing, while query(5, false) stores both values.
        if (code > 0) {
            queryCode = code;
            queryFlag = flag;
        }
        return this;
    }

    @Override
    public IHunter thumbnail(float multiplier) {
        requestOptions = requestOptions.sizeMultiplier(multiplier);
        return this;
    }

    @Override
    public IHunter priority(int priority) {
        // Maps 0 to LOW, 1 to NORMAL, 2 to HIGH and 3 or more to IMMEDIATE; negatives fall back to
        // NORMAL, so -1 gives NORMAL and 9 gives IMMEDIATE.
        if (priority == 0) {
            requestOptions = requestOptions.priority(Priority.LOW);
        } else if (priority == 1) {
            requestOptions = requestOptions.priority(Priority.NORMAL);
        } else if (priority == 2) {
            requestOptions = requestOptions.priority(Priority.HIGH);
        } else if (priority >= 3) {
            requestOptions = requestOptions.priority(Priority.IMMEDIATE);
        } else {
            requestOptions = requestOptions.priority(Priority.NORMAL);
        }
        return this;
    }

    @Override
    public IHunter skipMemoryCache() {
        requestOptions = requestOptions.skipMemoryCache(true);
        return this;
    }

    @Override
    public IHunter disableDiskCache() {
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        return this;
    }

    @Override
    public IHunter imageType(ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    @Override
    public IHunter encodeFormat(Bitmap.CompressFormat format) {
        requestOptions = requestOptions.encodeFormat(format);
        return this;
    }

    @Override
    public IHunter encodeQuality(int quality) {
        requestOptions = requestOptions.encodeQuality(quality);
        return this;
    }

    @Override
    public IHunter decodeFormat(Format format) {
        return this;
    }

    @Override
    public IHunter asBitmap() {
        // There is no call that switches back, so a hunter stays on bitmaps once this runs.
        asDrawable = false;
        return this;
    }

    @Override
    public IHunter dontTransform() {
        requestOptions = requestOptions.dontTransform();
        return this;
    }

    @Override
    public IHunter dontAnimate() {
        requestOptions = requestOptions.dontAnimate();
        return this;
    }

    @Override
    public IHunter disallowHardwareConfig() {
        requestOptions = requestOptions.disallowHardwareConfig();
        return this;
    }

    @Override
    public IHunter load(String url) {
        return load(url, null);
    }

    /**
     * The headers given here are kept until the next url or uri load replaces them.
     */
    @Override
    public IHunter load(String url, Map<String, String> headers) {
        if (uri != null) {
            uri = null;
        }
        if (file != null) {
            file = null;
        }
        if (resourceId != 0) {
            resourceId = 0;
        }
        this.url = url;
        this.headers = headers;
        return this;
    }

    @Override
    public IHunter load(Uri uri) {
        return load(uri, null);
    }

    @Override
    public IHunter load(Uri uri, Map<String, String> headers) {
        if (url != null) {
            url = null;
        }
        if (file != null) {
            file = null;
        }
        if (resourceId != 0) {
            resourceId = 0;
        }
        this.uri = uri;
        this.headers = headers;
        return this;
    }

    /**
     * Headers are left untouched, but loadSource sends them only for url and uri sources.
     */
    @Override
    public IHunter load(File file) {
        if (url != null) {
            url = null;
        }
        if (uri != null) {
            uri = null;
        }
        if (resourceId != 0) {
            resourceId = 0;
        }
        this.file = file;
        return this;
    }

    /**
     * A resId of 0 counts as no source, so loadSource falls through to its empty model.
     */
    @Override
    public IHunter load(int resId) {
        if (url != null) {
            url = null;
        }
        if (uri != null) {
            uri = null;
        }
        if (file != null) {
            file = null;
        }
        resourceId = resId;
        return this;
    }

    /**
     * 判断路径是否指向一个已存在的本地文件
     */
    private boolean isLocalFile(String path) {
        // Checking for a real file keeps a local path from being rewritten into a network address.
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * 地址缺少scheme且不是本地文件时，用配置中的地址补齐scheme与authority
     */
    private Uri resolveUri() {
        Uri resolved = null;
        if (url != null) {
            Uri parsed = Uri.parse(url);
            if ((parsed.getScheme() == null || TextUtils.isEmpty(parsed.getScheme())) && !isLocalFile(url)) {
                Uri domain = ImageHunter.configuration().getUri();
                resolved = parsed.buildUpon().scheme(domain.getScheme()).encodedAuthority(domain.getEncodedAuthority()).build();
            }
        } else if (uri != null && (uri.getScheme() == null || TextUtils.isEmpty(uri.getScheme())) && !isLocalFile(uri.toString())) {
            Uri domain = ImageHunter.configuration().getUri();
            resolved = uri.buildUpon().scheme(domain.getScheme()).encodedAuthority(domain.getEncodedAuthority()).build();
        }
        if (resolved != null) {
            // Reports the original address and its completed form to the configured listener.
            HunterLogProxy.getInstance().onSuccess(url == null ? uri.toString() : url, resolved.toString());
        }
        return resolved;
    }

    @Override
    public void into(ImageView view) {
        if (requestManager == null) {
            return;
        }

        // Kept unchanged as the refer value that loadSource reports next to the final address.
        String source = null;
        if (url != null) {
            source = url;
        } else if (uri != null) {
            source = uri.toString();
        }

        // resolveUri runs before loadSource, which appends to local copies of this.url and
        // this.uri.
        Uri supplement = resolveUri();
        if (supplement != null) {
            Log.d("GlideHunter", "尝试下载补齐后的地址 " + supplement.toString());
        }

        RequestBuilder<?> requestBuilder;
        // asDrawable lets Glide return animated images as drawables, while asBitmap yields a
        // single bitmap.
        if (asDrawable) {
            requestBuilder = requestManager.asDrawable()
                    .listener(new RequestListenerWrapper<>(listener));
        } else {
            requestBuilder = requestManager.asBitmap()
                    .listener(new RequestListenerWrapper<>(listener));
        }
        // into starts the request, so the model, headers and options all have to be set on the
        // builder before it.
        loadSource(supplement, source, null, requestBuilder);
        requestBuilder
                .apply(requestOptions)
                .into(view);
    }

    @Override
    public void into(Context context, int viewId, RemoteViews remoteViews, Notification notification, int id) {
        // Passes a null tag, so the notification is reposted under its id alone.
        into(context, viewId, remoteViews, notification, id, null);
    }

    @Override
    public void into(Context context, int viewId, RemoteViews remoteViews, Notification notification, int id, String tag) {
        if (requestManager == null) {
            return;
        }

        // Same source capture and address completion as into(ImageView).
        String source = null;
        if (url != null) {
            source = url;
        } else if (uri != null) {
            source = uri.toString();
        }

        Uri supplement = resolveUri();
        if (supplement != null) {
            Log.d("GlideHunter", "尝试下载补齐后的地址 " + supplement.toString());
        }

        NotificationTarget target = new NotificationTarget(
                context,
                viewId,
                remoteViews,
                notification,
                id,
                tag
        );

        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap()
                .listener(new RequestListenerWrapper<>(listener));
        loadSource(supplement, source, null, requestBuilder);
        requestBuilder
                .apply(requestOptions)
                .into(target);
    }

    @Override
    public void into(Context context, int viewId, RemoteViews remoteViews, int[] ids) {
        if (requestManager == null) {
            return;
        }

        String source = null;
        if (url != null) {
            source = url;
        } else if (uri != null) {
            source = uri.toString();
        }

        Uri supplement = resolveUri();
        if (supplement != null) {
            Log.d("GlideHunter", "尝试下载补齐后的地址 " + supplement.toString());
        }

        // AppWidgetTarget pushes the loaded bitmap into the RemoteViews of every widget id given.
        AppWidgetTarget target = new AppWidgetTarget(
                context,
                viewId,
                remoteViews,
                ids
        );

        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap()
                .listener(new RequestListenerWrapper<>(listener));
        loadSource(supplement, source, null, requestBuilder);
        requestBuilder
                .apply(requestOptions)
                .into(target);
    }

    @Override
    public void into(BitmapTarget target) {
        if (requestManager == null) {
            return;
        }

        String source = null;
        if (url != null) {
            source = url;
        } else if (uri != null) {
            source = uri.toString();
        }

        Uri supplement = resolveUri();
        if (supplement != null) {
            Log.d("GlideHunter", "尝试下载补齐后的地址 " + supplement.toString());
        }

        RequestBuilder<Bitmap> requestBuilder;
        requestBuilder = requestManager.asBitmap()
                .listener(new RequestListenerWrapper<>(listener));
        loadSource(supplement, source, null, requestBuilder);
        // Runs before apply, so a transformation matching the target view's scale type is already
        // in requestOptions when it is applied.
        applyScaleType(target.getView(), requestOptions);
        requestBuilder
                .apply(requestOptions)
                .into(new BitmapImageTarget(
                        target
                        , requestOptions.getOverrideWidth()
                        , requestOptions.getOverrideHeight()));
    }

    @Override
    public void into(DrawableTarget target) {
        if (requestManager == null) {
            return;
        }

        String source = null;
        if (url != null) {
            source = url;
        } else if (uri != null) {
            source = uri.toString();
        }

        Uri supplement = resolveUri();
        if (supplement != null) {
            Log.d("GlideHunter", "尝试下载补齐后的地址 " + supplement.toString());
        }

        RequestBuilder<Drawable> requestBuilder;
        requestBuilder = requestManager.asDrawable()
                .listener(new RequestListenerWrapper<>(listener));
        loadSource(supplement, source, null, requestBuilder);
        applyScaleType(target.getView(), requestOptions);
        requestBuilder
                .apply(requestOptions)
                .into(new DrawableImageTarget(
                        target
                        , requestOptions.getOverrideWidth()
                        , requestOptions.getOverrideHeight()));
    }

    @Override
    public void into(FileTarget target) {
        if (requestManager == null) {
            return;
        }

        String source = null;
        if (url != null) {
            source = url;
        } else if (uri != null) {
            source = uri.toString();
        }

        Uri supplement = resolveUri();
        if (supplement != null) {
            Log.d("GlideHunter", "尝试下载补齐后的地址 " + supplement.toString());
        }

        RequestBuilder<File> requestBuilder;
        // downloadOnly yields the source as a File instead of a decoded image.
        requestBuilder = requestManager.downloadOnly()
                .listener(new RequestListenerWrapper<>(listener));
        loadSource(supplement, source, null, requestBuilder);
        applyScaleType(target.getView(), requestOptions);
        requestBuilder
                .apply(requestOptions)
                .into(new FileImageTarget(
                        target
                        , requestOptions.getOverrideWidth()
                        , requestOptions.getOverrideHeight()));
    }

    /**
     * 为加载源拼接图片类型与查询参数后设置到builder上
     */
    private RequestBuilder loadSource(Uri supplement, String refer, String content, RequestBuilder<?> builder) {
        // A non-null supplement wins over the stored fields; otherwise url, uri, file and
        // resourceId are tried in that order. refer is the address before completion, and content
        // is rebuilt from the address actually loaded; both are used only for the log.
        RequestBuilder requestBuilder = null;
        if (supplement != null) {
            Uri uri = supplement;
            // The type is appended before the query code and flag, the same order as in the url
            // and uri branches.
            uri = ImageUriUtil.append(uri, imageType);
            uri = ImageUriUtil.append(uri, queryCode, queryFlag);
            content = uri.toString();
            requestBuilder = builder.load(uri);
            // A GlideUrl replaces the plain model because it carries the headers. Its getHeaders
            // reads this hunter's headers field on each call rather than keeping a copy.
            if (headers != null && headers.size() > 0) {
                requestBuilder = requestBuilder.load(new GlideUrl(uri.toString(), new Headers() {
                    @Override
                    public Map<String, String> getHeaders() {
                        return headers;
                    }
                }));
            }
        } else {
            if (url != null) {
                String url = this.url;
                url = ImageUriUtil.append(url, imageType);
                url = ImageUriUtil.append(url, queryCode, queryFlag);
                // The appended url stays local, so the field keeps the address as loaded.
                content = url;
                requestBuilder = builder.load(url);
                if (headers != null && headers.size() > 0) {
                    requestBuilder = requestBuilder.load(new GlideUrl(url, new Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            return headers;
                        }
                    }));
                }
            } else if (uri != null) {
                Uri uri = this.uri;
                uri = ImageUriUtil.append(uri, imageType);
                uri = ImageUriUtil.append(uri, queryCode, queryFlag);
                content = uri.toString();
                requestBuilder = builder.load(uri);
                if (headers != null && headers.size() > 0) {
                    requestBuilder = requestBuilder.load(new GlideUrl(uri.toString(), new Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            return headers;
                        }
                    }));
                }
            } else if (file != null) {
                // Files and resource ids are loaded as they are, with no type or query suffix and
                // no headers.
                requestBuilder = builder.load(file);
            } else if (resourceId != 0) {
                requestBuilder = builder.load(resourceId);
            } else {
                // Reached when nothing was loaded or resourceId is 0; an empty string becomes the
                // model.
                requestBuilder = builder.load("");
            }
        }

        // Nothing is logged for file, resource or empty loads, because content stays null there.
        if (!TextUtils.isEmpty(content)) {
            HunterLogProxy.getInstance().onSuccess(refer, content);
        }

        return requestBuilder;
    }

    @Override
    public void pauseRequests() {
        // Pausing and resuming act only on the requests in this hunter's RequestManager scope.
        if (requestManager != null) {
            requestManager.pauseRequests();
        }
    }

    @Override
    public void resumeRequests() {
        if (requestManager != null) {
            requestManager.resumeRequests();
        }
    }

    @Override
    public void clearDiskCache() {
        if (requestManager != null) {
            // Clears the application-wide Glide disk cache, not just this scope; Glide requires
            // this call to run off the main thread.
            Glide.get(ApplicationHolder.getApplication()).clearDiskCache();
        }
    }

    private void applyScaleType(ImageView view, RequestOptions options) {
        // A transformation already set through centerCrop, transform and the like, or a
        // dontTransform call, takes precedence over the view's scale type.
        if (options.isTransformationSet() || !options.isTransformationAllowed()) {
            return;
        }

        if (options.isLocked()) {
            // Glide throws when locked options are modified, so a copy is changed instead.
            options = options.clone();
        }

        // Results go into the requestOptions field rather than the local, so the caller's next
        // apply(requestOptions) picks them up. The transformation also stays set for any later
        // into call on this hunter.
        if (view != null && view.getScaleType() != null) {
            switch (view.getScaleType()) {
                case CENTER:
                    // nothing to do
                    break;
                case CENTER_CROP:
                    requestOptions = options.optionalCenterCrop();
                    break;
                case CENTER_INSIDE:
                    requestOptions = options.optionalCenterInside();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    // FIT_START and FIT_END get the same centred fit, so no edge alignment happens
                    // here.
                    requestOptions = options.optionalFitCenter();
                    break;
                case FIT_XY:
                    // FIT_XY is mapped to centre-inside, which keeps the aspect ratio rather than
                    // stretching.
                    requestOptions = options.optionalCenterInside();
                    break;
                case MATRIX:
                    // nothing to do
                    break;
                default:
            }
        } else {
            // A missing view or scale type falls back to centre crop.
            requestOptions = options.optionalCenterCrop();
        }
    }
}
