/*
 * Answers web-page file inputs by starting a capture app or a content picker, then hands the
 * resulting URI back to the WebView. openChooser stores a single-URI callback and
 * onShowFileChooser stores a URI-array callback, and only onActivityResult answers and clears
 * them. Request code 9999 covers launches through the abstract startActivityForResult, with a
 * capture's target file kept in mediaFile. Code 9998 covers the params' own intent started on an
 * Activity context. A mode comes from matching the first accept type against each CaptureMode
 * pattern.
 */
package com.qualator.lib.webview.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.FileChooserListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Request state lives in fields, so a second request that reaches a launch replaces the first
 * one's callback and capture file.
 */
public abstract class BaseFileChooser implements FileChooserListener {

    /**
     * The three patterns start with different anchored words, so at most one mode matches any type
     * and HashSet order never changes the result.
     */
    private Set<CaptureMode> captureModes;
    private Context context;
    /**
     * Set by attachOutputUri and cleared when the picker is used. It is read on a 9999 result that
     * carries no data URI.
     */
    private File mediaFile;
    private ValueCallback<Uri[]> uriArrayCallback;
    private ValueCallback<Uri> uriCallback;

    @Override
    public void openFileChooser(ValueCallback<Uri> callback) {

    }

    public BaseFileChooser(Context context) {
        this.captureModes = new HashSet<>();
        this.context = context;
        this.captureModes.add(CaptureMode.IMAGE);
        this.captureModes.add(CaptureMode.VIDEO);
        this.captureModes.add(CaptureMode.AUDIO);
    }

    public void openChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        boolean captureEmpty = TextUtils.isEmpty(capture);
        boolean handled = false;

        if (!captureEmpty && !TextUtils.isEmpty(acceptType) && !TextUtils.isEmpty(capture)) {
            this.uriCallback = callback;
            String[] acceptTypes = new String[]{acceptType};
            handled = this.launchChooser(this.context, acceptTypes, null);
        }

        if (!handled) {
            this.openFileChooser(callback);
        }

    }

    /**
     * Returns false for null params, storing nothing. Otherwise the array callback is stored
     * first. With capture enabled, launchChooser uses the first accept type and falls back to the
     * params' intent. Without capture, only a VIDEO type launches, under 9998: "video/mp4" starts
     * the params' intent if an activity resolves it, while "image/png" returns false.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        if (params == null) {
            return false;
        } else {
            this.uriArrayCallback = filePathCallback;
            String[] acceptTypes = params.getAcceptTypes();
            params.createIntent();
            if (params.isCaptureEnabled()) {
                return this.launchChooser(this.context, acceptTypes, params.createIntent());
            } else {
                CaptureMode mode = this.resolveCaptureMode(acceptTypes);
                if (mode == CaptureMode.VIDEO) {
                    Intent videoIntent = params.createIntent();
                    if (this.context != null) {
                        // Checking for a resolving activity avoids the ActivityNotFoundException
                        // thrown when no app handles the intent.
                        if (this.context.getPackageManager().resolveActivity(videoIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            this.launchIntent(videoIntent, 9998);
                            return true;
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Returns false only for null or empty acceptTypes; otherwise it always starts an activity
     * under 9999 and returns true.
     */
    private boolean launchChooser(Context context, String[] acceptTypes, Intent intent) {
        boolean launched = false;
        CaptureMode mode = null;
        if (acceptTypes != null && acceptTypes.length != 0) {
            String acceptType = acceptTypes[0];
            Iterator<CaptureMode> iterator = this.captureModes.iterator();

            while(iterator.hasNext()) {
                CaptureMode candidate = iterator.next();
                if (Pattern.compile(candidate.getPattern()).matcher(acceptType).find()) {
                    mode = candidate;
                    break;
                }
            }

            Intent chooserIntent;
            if (mode == null) {
                // onActivityResult falls back to mediaFile when a result has no data URI, so
                // clearing it stops an earlier capture's file being returned for a picker result.
                this.mediaFile = null;
                chooserIntent = this.defaultIntent(intent);
                this.startActivityForResult(chooserIntent, 9999);
                launched = true;
            } else {
                // Audio also reaches createCaptureIntent and gets a sound-recording action there.
                chooserIntent = this.createCaptureIntent(context, mode);
                this.startActivityForResult(chooserIntent, 9999);
                launched = true;
            }

            return launched;
        } else {
            return false;
        }
    }

    private CaptureMode resolveCaptureMode(String[] acceptTypes) {
        CaptureMode mode = null;
        if (acceptTypes != null && acceptTypes.length != 0) {
            String acceptType = acceptTypes[0];
            Iterator<CaptureMode> iterator = this.captureModes.iterator();

            while(iterator.hasNext()) {
                CaptureMode candidate = iterator.next();
                if (Pattern.compile(candidate.getPattern()).matcher(acceptType).find()) {
                    mode = candidate;
                    break;
                }
            }

            return mode;
        } else {
            return null;
        }
    }

    /**
     * A non-null intent is returned unchanged; null gets a GET_CONTENT picker for openable content
     * of any MIME type.
     */
    private Intent defaultIntent(Intent intent) {
        if (intent != null) {
            return intent;
        } else {
            intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            return intent;
        }
    }

    /**
     * Does nothing unless context is an Activity; the 9998 path launches through here rather than
     * the abstract startActivityForResult.
     */
    public void launchIntent(Intent intent, int requestCode) {
        if (this.context != null) {
            Context current = this.context;
            if (current instanceof Activity) {
                ((Activity)current).startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Returns false for other request codes, and for a 9999 result that is neither OK nor
     * CANCELED. Each delivery clears the callback it used, so a request is answered at most once.
     */
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999) {
            // A URI in the returned Intent data is delivered first; otherwise the captured mediaFile
            // is delivered.
            if (resultCode == Activity.RESULT_OK) {
                if (this.uriCallback == null && this.uriArrayCallback == null) {
                    this.deliverResult(null);
                    return true;
                } else {
                    if (data != null && data.getData() != null) {
                        this.deliverResult(data.getData());
                    } else if (this.mediaFile != null) {
                        File file = new File(this.mediaFile.getPath());
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            this.deliverResult(uri);
                        } else {
                            this.deliverResult(null);
                        }
                    } else {
                        this.deliverResult(null);
                    }

                    return true;
                }
            }

            // The null delivery releases the WebView's pending request.
            if (resultCode == Activity.RESULT_CANCELED) {
                this.deliverResult(null);
                return true;
            }
        } else if (requestCode == 9998) {
            if (resultCode == Activity.RESULT_OK) {
                if (this.uriArrayCallback != null) {
                    // parseResult turns the returned data into the URI array the callback expects;
                    // the single-URI callback is not answered on this code.
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    this.uriArrayCallback.onReceiveValue(results);
                    this.uriArrayCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED && this.uriArrayCallback != null) {
                this.uriArrayCallback.onReceiveValue(null);
                this.uriArrayCallback = null;
            }

            return true;
        }

        return false;
    }

    /**
     * Answers every pending callback, possibly both, and nulls each. The array callback gets a
     * one-element array, or null when there is no URI.
     */
    private void deliverResult(Uri uri) {
        if (this.uriCallback != null) {
            this.uriCallback.onReceiveValue(uri);
            this.uriCallback = null;
        }

        if (this.uriArrayCallback != null) {
            if (uri == null) {
                this.uriArrayCallback.onReceiveValue(null);
            } else {
                Uri[] uris = new Uri[]{uri};
                this.uriArrayCallback.onReceiveValue(uris);
            }

            this.uriArrayCallback = null;
        }

    }

    /**
     * VIDEO and AUDIO get recorder actions; every other mode, including null, gets IMAGE_CAPTURE.
     */
    public Intent createCaptureIntent(Context context, CaptureMode mode) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mode == CaptureMode.VIDEO) {
            intent.setAction("android.media.action.VIDEO_CAPTURE");
        } else if (mode == CaptureMode.AUDIO) {
            intent.setAction("android.provider.MediaStore.RECORD_SOUND");
        } else {
            intent.setAction("android.media.action.IMAGE_CAPTURE");
        }

        return this.attachOutputUri(context, intent, mode);
    }

    /**
     * Leaves intent and mediaFile untouched when no activity resolves the intent. Otherwise the
     * file goes under DCIM/camera on mounted storage, else the data directory, named e.g.
     * IMG_yyyyMMdd_HHmmss.jpg for IMAGE, VIDEO_…mp4 for VIDEO and a bare timestamp for AUDIO.
     */
    public Intent attachOutputUri(Context context, Intent intent, CaptureMode mode) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            if (isExternalStorageMounted()) {
                this.mediaFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
            } else {
                this.mediaFile = Environment.getDataDirectory();
            }

            if (mode == CaptureMode.VIDEO) {
                this.mediaFile = createMediaFile(this.mediaFile, "VIDEO_", ".mp4");
            } else if (mode == CaptureMode.IMAGE) {
                this.mediaFile = createMediaFile(this.mediaFile, "IMG_", ".jpg");
            } else {
                this.mediaFile = createMediaFile(this.mediaFile, "", "");
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".webview.provider", this.mediaFile);
                    Iterator<ResolveInfo> iterator = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();

                    while(iterator.hasNext()) {
                        ResolveInfo info = iterator.next();
                        String packageName = info.activityInfo.packageName;
                        // Every app that can handle the intent gets permission on the content URI,
                        // since any of them may handle it.
                        context.grantUriPermission(packageName, uri, 3);
                    }

                    // "output" is the MediaStore.EXTRA_OUTPUT key where capture apps write their
                    // result.
                    intent.putExtra("output", uri);
                } catch (Exception e) {
                    intent.putExtra("output", Uri.fromFile(this.mediaFile));
                }
            } else {
                intent.putExtra("output", Uri.fromFile(this.mediaFile));
            }
        }

        return intent;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Creates the directory but not the file. Names have one-second resolution, so two calls in
     * the same second return the same path.
     */
    public static File createMediaFile(File dir, String prefix, String suffix) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String name = format.format(new Date(System.currentTimeMillis()));
        name = prefix + name + suffix;
        return new File(dir, name);
    }

    /**
     * Used for every 9999 launch; the result must be passed back to onActivityResult.
     */
    public abstract void startActivityForResult(Intent intent, int requestCode);

    public static enum CaptureMode {
        IMAGE("^image/*"),
        VIDEO("^video/*"),
        AUDIO("^audio/*");

        String pattern;

        private CaptureMode(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return this.pattern;
        }
    }
}
