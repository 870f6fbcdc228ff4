/*
 * Decides whether a WebView URL may use the bridge, based on a rule supplied by a DomainWhiteList.
 * Every URL passes when there is no list or no rule, or when the rule's flag is null or false.
 * Otherwise the URL must fully match the rule's regex, or a built-in default pattern when the
 * rule's regex is empty.
 */
package com.qualator.lib.wdjsbridge.security;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.regex.Pattern;

public class UrlValidator {

    private static String domainPattern = "^(http|https)://([^/\\?#]+\\.)*((market-one|market-two|market-three|market-four|market-cdn|market-five)\\.example|qq\\.(com|net))([\\?|#|/|:].*)?$";

    public static boolean isTrustedUrl(DomainWhiteList domainWhiteList, String webViewUrl) {
        if (domainWhiteList == null || domainWhiteList.getWhiteDomainRule() == null) {
            return true;
        }
        Pair<Boolean, String> pair = domainWhiteList.getWhiteDomainRule();
        Boolean filterRequired = pair.first;
        String whiteDomainPattern = pair.second;

        if (filterRequired == null || !filterRequired) {
            return true;
        }

        return matchesWhiteDomain(whiteDomainPattern, webViewUrl);
    }

    private static boolean matchesWhiteDomain(String whiteDomainPattern, String webViewUrl) {
        // An empty or null URL is accepted without any matching.
        if (TextUtils.isEmpty(webViewUrl)) {
            return true;
        }

        if (schemeOf(Uri.parse(webViewUrl)) == null) {
            webViewUrl = "https://" + webViewUrl;
        }
        if (TextUtils.isEmpty(whiteDomainPattern)) {
            whiteDomainPattern = domainPattern;
            Log.w("JSBridgeSecurityCheck", "use sdk default white domain");
        }

        Log.w("JSBridgeSecurityCheck", "webViewUrl:" + webViewUrl + "  whiteDomainPattern:" + whiteDomainPattern);

        // Pattern.matches requires the whole URL to match, not just a prefix.
        boolean isTrust = Pattern.matches(whiteDomainPattern, webViewUrl);
        Log.w("JSBridgeSecurityCheck", "isTrust:" + String.valueOf(isTrust));

        return isTrust;
    }

    private static String schemeOf(Uri uri){
        if (uri == null) {
            return null;
        } else {
            return uri.getScheme();
        }
    }
}
