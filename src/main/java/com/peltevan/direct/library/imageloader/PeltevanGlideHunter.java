/*
 * A GlideHunter that attaches an access-token header to loads whose host belongs to a private host
 * set, either as an exact match or as a subdomain. Every other URL or Uri, including an empty one,
 * goes to the parent's plain load. The host set and the header map are static volatile fields
 * shared by all instances, each built lazily with double-checked locking on the class monitor. The
 * header map is rebuilt whenever the user-id/token string changes.
 */
package com.peltevan.direct.library.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.peltevan.direct.application.AppConfig;
import com.qualator.lib.imagehunter.glidehunter.GlideHunter;
import com.qualator.lib.imagehunter.interfaces.IHunter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PeltevanGlideHunter extends GlideHunter {
    public PeltevanGlideHunter(Context context) {
        super(context);
    }

    public PeltevanGlideHunter(Activity activity) {
        super(activity);
    }

    public PeltevanGlideHunter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public PeltevanGlideHunter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public IHunter load(String url) {
        if (!TextUtils.isEmpty(url) && isLocalFile(url)) {
            return super.load(url, getAccessHeaders());
        } else {
            // url为空时，交给glide去处理
            return super.load(url);
        }
    }

    @Override
    public IHunter load(Uri uri) {
        // The Uri is compared through its string form, so both load overloads share the same host
        // check.
        if (uri != null && isLocalFile(uri.toString())) {
            return super.load(uri, getAccessHeaders());
        } else {
            // 交由Glide处理
            return super.load(uri);
        }
    }

    /**
     * 是否为私有文件
     */
    private boolean isLocalFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // A URL without a host, such as a relative path, is never treated as private.
        String urlHost = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(urlHost)) {
            return false;
        }
        // Locale.ROOT keeps the lower-casing independent of the device locale, for example the
        // Turkish dotless i.
        urlHost = urlHost.toLowerCase(Locale.ROOT);

        Set<String> privateHostSet = resolveUri();
        if (privateHostSet != null) {
            for (String host : privateHostSet) {
                String privateHost = host.toLowerCase(Locale.ROOT);
                // Example: "CDN.Private.Files.Example" matches as a subdomain, while
                // "xprivate.files.example" does not, because the suffix check requires a leading
                // dot.
                if (urlHost.equals(privateHost) || urlHost.endsWith("." + privateHost)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Static; the double-checked lock uses the class monitor, so all hunters share a single
     * initialisation.
     */
    private static volatile Set<String> privateHosts;

    private Set<String> resolveUri() {
        if (privateHosts == null) {
            synchronized (PeltevanGlideHunter.class) {
                if (privateHosts == null) {
                    // The set is fully populated before it is published to the volatile field, so
                    // no thread can observe a partly filled set.
                    Set<String> hosts = new HashSet<>();
                    hosts.add("private.files.example");
                    privateHosts = hosts;
                }
            }
        }
        return privateHosts;
    }

    /**
     * Holds the last header map built; it is replaced, never mutated, so readers keep a consistent
     * map.
     */
    private static volatile Map<String, String> accessHeaders;

    /**
     * The header is built from the current user id and token and cached; it is rebuilt whenever
     * the login changes.
     */
    private Map<String, String> getAccessHeaders() {
        /**
         * 格式样例
         userId=XXX;token=XXX
         */
        String header = "userId=" + AppConfig.getUserId() +
                ";token=" + AppConfig.getToken();
        // The volatile field is read once into a local so the check and the return use the same
        // map. Under the lock it is re-read, because another thread may have rebuilt it in the
        // meantime. Example: userId "1" and token "t" give "userId=1;token=t"; if the token
        // changes to "u", the stored value no longer matches and a new map is built. Null values
        // become the text "null" through string concatenation.
        Map<String, String> headers = accessHeaders;
        if (headers == null || !header.equals(headers.get("access-token"))) {
            synchronized (PeltevanGlideHunter.class) {
                headers = accessHeaders;
                if (headers == null || !header.equals(headers.get("access-token"))) {
                    // A fresh map is created instead of updating the old one, so callers still
                    // holding the previous map never see it change.
                    headers = new HashMap<>();
                    headers.put("access-token", header);
                    accessHeaders = headers;
                }
            }
        }
        return headers;
    }
}
