/*
 * Reads a bundle APK's AndroidManifest.xml into a PluginComponentInfo. create opens the APK in a
 * fresh AssetManager, builds Resources over it and positions an XML parser on the manifest; it
 * returns null when the file is missing or either step fails. parseManifest walks the manifest's
 * top-level tags. It hands <application> to package objects created through ResourceHacks and
 * records the custom local-service, bridge-service and dependent-bundle tags itself.
 * parsePartialManifest is a lighter pass that collects those custom tags plus the intent filters
 * of activities and receivers. Both passes share one forward-only parser that is never rewound.
 */
package com.qualator.framework.bundle;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.qualator.framework.hack.ResourceHacks;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BundlePackageParser {
    private static final Logger      log             = Logger.getDefault();

    private String                   bundleName;
    private String                   bundlePath;
    private XmlResourceParser        manifestParser;
    private Resources                resources;
    /**
     * Output of the parse methods; callers read it after parseManifest or parsePartialManifest
     * returns.
     */
    public PluginComponentInfo componentInfo = new PluginComponentInfo();


    private BundlePackageParser(File apkFile, String bundleName) {
        this.bundlePath = apkFile.getPath();
        this.bundleName = bundleName;
    }

    /**
     * Returns null for a null or missing file, and, after reporting a fatal error, when the APK's
     * resources cannot be opened. The bundleName given here is also the package that
     * parsePartialManifest uses to resolve relative class names.
     */
    public static BundlePackageParser create(String bundleName, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return null;
        }
        BundlePackageParser parser = new BundlePackageParser(apkFile, bundleName);
        if (!parser.initResources()) {
            String message = "unable create self bundle package parser";
            log.error(message);
            Monitor.reportFatal(message);
            return null;
        }
        return parser;
    }

    private boolean initResources() {
        AssetManager assets = null;
        int cookie = 0;
        boolean errorHappened = false;
        // A null AssetManager leaves nothing to release, so the method fails at once.
        assets = ResourceHacks.newAssetManager();
        if (assets == null) {
            return false;
        }
        try {
            // 把bundle.apk戴到AssetManager的path项里
            cookie = ResourceHacks.addAssetPath(assets, bundlePath);
            // A cookie of 0 means the path was not added, so no manifest can be opened through it.
            if (cookie == 0) {
                errorHappened = true;
            } else {
                manifestParser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
            }
        } catch (Exception e) {
            errorHappened = true;
            log.errorWithThrowable("Unable to read AndroidManifest.xml of " + bundlePath, e);
            Monitor.reportThrowable("Unable to read AndroidManifest.xml of " + bundlePath, e);
        }
        if (errorHappened) {
            // The AssetManager is closed only on failure; on success it stays in use inside
            // resources.
            if (assets != null) {
                assets.close();
            }
            return false;
        }

        // 新建一个插件的Resources
        DisplayMetrics metrics = null;
        // Borrows the host's display metrics when available, otherwise falls back to defaults.
        if (HostContext.resources != null) {
            metrics = HostContext.resources.getDisplayMetrics();
        } else {
            metrics = new DisplayMetrics();
            metrics.setToDefaults();
        }
        resources = new Resources(assets, metrics, null);
        return true;
    }

    public boolean parseManifest() {
        long start = System.currentTimeMillis();
        // attrs is the parser itself viewed as an AttributeSet, so it always describes the tag the
        // parser is on; attribute values must be read before the parser advances.
        final AttributeSet attrs = manifestParser;

        try {
            // 跳到manifest开始标签
            int type;
            do {
                type = manifestParser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                String msg = "No start tag found";
                log.error(msg);
                return false;
            }
            // The first element must be <manifest>; this failure and the ones just above and below
            // are logged but not reported to Monitor.
            if (!manifestParser.getName().equals("manifest")) {
                String msg = "No <manifest> tag";
                log.error(msg);
                return false;
            }

            // 获取包名并检查有效性
            String pkgName = attrs.getAttributeValue(null, "package");
            if (pkgName == null || pkgName.length() == 0) {
                String msg = "<manifest> does not specify package";
                log.error(msg);
                return false;
            }

            // versionName
            for (int ii = 0; ii < attrs.getAttributeCount(); ii++) {
                // Matches the local attribute name only, ignoring namespace, and keeps the first
                // match; when versionName is absent the field is left unchanged.
                if (attrs.getAttributeName(ii).equals("versionName")) {
                    componentInfo.versionName = attrs.getAttributeValue(ii);
                    break;
                }
            }

            /** 创建一个PackageParse实例和package实例 */
            Object packageParser = ResourceHacks.newPackageParser(bundlePath);
            Object pack = ResourceHacks.newPackage(pkgName);
            // Depth of <manifest>; the loop below stops at its end tag, so only content inside the
            // manifest is visited.
            int outerDepth = manifestParser.getDepth();

            /** 按xml节点逐一扫描插件的AndroidManifest.xml */
            while ((type = manifestParser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || manifestParser.getDepth() > outerDepth)) {

                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }

                String tagName = manifestParser.getName();
                if (tagName.equals("application")) {
                    // A failure inside <application> fails the whole parse.
                    if (!parseApplication(packageParser, pack, resources, manifestParser, attrs, 0)) {
                        return false;
                    }

                } else if (tagName.equals("local-service")) {
                    // These helpers only read the current tag's attributes and leave the parser on
                    // it; the matching end tag is passed over by a later iteration.
                    parseLocalService(attrs);
                } else if (tagName.equals("bridge-service")) {
                    parseBridgeService(attrs);
                } else if (tagName.equals("dependent-bundle")) {
                    parseDependentBundle(attrs);
                } else {
                    /* 未知标签 */
                    skipElement(manifestParser);
                }
            }

        } catch (Throwable e) {
            // Any Throwable, including Errors raised by the package-parser calls, ends the parse
            // with false.
            String msg = "obtain all package error";
            log.errorWithThrowable(msg, e);
            Monitor.reportThrowable(msg, e);
            return false;
        }
        // Closed only after a full pass; on failure the caller goes on with parsePartialManifest.
        manifestParser.close();
        long cur = System.currentTimeMillis();
        log.debug("[" + bundleName + "]obtain all package spent time:" + (cur - start) + ",package:" + bundleName);
        return true;
    }

    /** 取部分信息：activity、receiver */
    public boolean parsePartialManifest() {
        // Reads on from wherever the parser stands, so after a failed parseManifest it covers only
        // the rest of the document. Unlike parseManifest, it looks at tags at every depth, not
        // just the manifest's direct children.
        long start = System.currentTimeMillis();
        final AttributeSet attrs = manifestParser;

        try {
            int type;

            /** 按xml节点逐一扫描插件的AndroidManifest.xml */
            while ((type = manifestParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = manifestParser.getName();
                // These tags also reach the activity/receiver check below, which then skips them.
                if (tagName.equals("local-service")) {
                    parseLocalService(attrs);
                }
                if (tagName.equals("bridge-service")) {
                    parseBridgeService(attrs);
                }
                if (tagName.equals("dependent-bundle")) {
                    parseDependentBundle(attrs);
                }

                if (!(tagName.equals("activity") || tagName.equals("receiver"))) {
                    continue;
                }

                // Only ai.name is filled; the ActivityInfo serves as a holder for the resolved
                // name and is not stored.
                ActivityInfo ai = new ActivityInfo();
                TypedArray sa = resources.obtainAttributes(attrs, ManifestAttrs.Styleable.activityAttrs);
                // nameIndex picks android:name out of activityAttrs by its position in that array.
                String name = sa.getString(ManifestAttrs.Styleable.nameIndex);

                if (name != null) {
                    // Resolved against bundleName, not against the manifest's package attribute.
                    // An unresolvable name leaves ai.name null, and null then becomes the map key.
                    ai.name = resolveClassName(bundleName, name);
                }

                sa.recycle();

                List<IntentFilter> pointFilters = new ArrayList<IntentFilter>();
                // Depth of the component tag; the inner loop stops at its end tag, so each
                // activity or receiver is scanned once.
                int outerDepth = manifestParser.getDepth();
                while ((type = manifestParser.next()) != XmlPullParser.END_DOCUMENT
                        && (type != XmlPullParser.END_TAG || manifestParser.getDepth() > outerDepth)) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                        continue;
                    }
                    // Other children are not skipped, so their descendants are still visited by
                    // this loop.
                    if (!manifestParser.getName().equals("intent-filter")) {
                        continue;
                    }

                    IntentFilter intent = new IntentFilter();
                    // The boolean result is ignored: a filter that stopped early is still kept if
                    // it already holds an action.
                    parseIntentFilter(resources, manifestParser, attrs, true, intent);
                    // Filters with no action are dropped.
                    if (intent.countActions() > 0) {
                        pointFilters.add(intent);
                    }
                }
                // Components with no kept filters add no map entry; a later component with the
                // same resolved name replaces the earlier list.
                if (pointFilters.size() > 0) {
                    Map<String, List<IntentFilter>> tempFilters = componentInfo.activityFilters;
                    if (tagName.equals("receiver")) {
                        tempFilters = componentInfo.receiverFilters;
                    }
                    tempFilters.put(ai.name, pointFilters);
                }
            }

        } catch (Exception e) {
            String msg = "obtain partial packageInfo error";
            log.errorWithThrowable(msg, e);
            Monitor.reportThrowable(msg, e);
            return false;
        } finally {
            // Closed on both success and failure, so no further pass can use this parser.
            manifestParser.close();
        }
        long cur = System.currentTimeMillis();
        log.debug("[" + bundleName + "]obtain partial packageInfo spent time:" + (cur - start) + ",package:"
                + bundleName);
        return true;
    }

    /** 解析本地共享出来的服务 */
    private boolean parseLocalService(AttributeSet attrs) {
        // Attributes are read in the android namespace; when absent, saveEnabled defaults to true
        // and autoStart to false.
        String name = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        String className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "value");
        boolean flag = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "saveEnabled",
                true);
        boolean autoStart = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "autoStart",
                false);

        // Both name and value are required; otherwise nothing is recorded and false is returned,
        // which no caller checks.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(className)) {
            return false;
        }
        componentInfo.localServices.add(new PluginInfo.LocalServiceInfo(name, className, flag, autoStart));
        log.verbose("parse local service, serviceName:" + name + ", serClass:" + className);
        return true;
    }

    /** 解析共享给其他插件使用的服务 */
    private boolean parseBridgeService(AttributeSet attrs) {
        String name = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        String className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "value");

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(className)) {
            return false;
        }
        // Bridge services use the two-argument LocalServiceInfo constructor, so no saveEnabled or
        // autoStart values from the manifest are passed.
        componentInfo.publicServices.add(new PluginInfo.LocalServiceInfo(name, className));
        log.verbose("parse bridge service, serviceName:" + name + ", serClass:" + className);
        return true;
    }

    private boolean parseDependentBundle(AttributeSet attrs) {
        String name = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        String version = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "versionName");
        // Only name is required; a missing versionName is stored as null.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        PluginInfo.DependentInfo dependent = new PluginInfo.DependentInfo();
        dependent.name = name;
        dependent.version = version;
        componentInfo.dependencies.add(dependent);
        log.verbose("parse dependent for bundle[" + bundleName + "]," + "dependent:" + name);
        return true;
    }

    /**
     * Fills outInfo from the children of the current <intent-filter> and, when it finishes
     * normally, leaves the parser on the filter's end tag. An unknown child, an action or category
     * with an empty name, a malformed MIME type, or a path pattern when allowGlobs is false each
     * stop reading at once and return false. In that case the parser is left inside the filter,
     * and whatever was added so far stays in outInfo.
     */
    private boolean parseIntentFilter(Resources resources, XmlResourceParser parser, AttributeSet attrs,
            boolean allowGlobs, IntentFilter outInfo) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("action")) {
                // Read before skipElement, because attrs is the parser and would describe a
                // different tag once it moves.
                String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (value == null || value.length() == 0) {
                    return false;
                }
                skipElement(parser);
                outInfo.addAction(value);
            } else if (name.equals("category")) {
                String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (value == null || value.length() == 0) {
                    return false;
                }
                skipElement(parser);
                outInfo.addCategory(value);
            } else if (name.equals("data")) {
                // The index constants in ManifestAttrs must match the order of filterAttrs, since
                // values come back by position.
                TypedArray sa = resources.obtainAttributes(attrs, ManifestAttrs.Styleable.filterAttrs);
                String str = sa.getString(ManifestAttrs.Styleable.mimeTypeIndex);
                if (str != null) {
                    try {
                        outInfo.addDataType(str);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        sa.recycle();
                        return false;
                    }
                }

                str = sa.getString(ManifestAttrs.Styleable.schemeIndex);
                if (str != null) {
                    outInfo.addDataScheme(str);
                }

                String host = sa.getString(ManifestAttrs.Styleable.authorityIndex);
                String port = sa.getString(ManifestAttrs.Styleable.authorityPortIndex);
                // A port is added only together with a host: a port without a host is ignored, and
                // a host without a port passes null.
                if (host != null) {
                    outInfo.addDataAuthority(host, port);
                }

                str = sa.getString(ManifestAttrs.Styleable.pathIndex);
                if (str != null) {
                    // path, pathPrefix and pathPattern map to literal, prefix and simple-glob
                    // matching; each one present adds its own entry.
                    outInfo.addDataPath(str, PatternMatcher.PATTERN_LITERAL);
                }

                str = sa.getString(ManifestAttrs.Styleable.pathPrefixIndex);
                if (str != null) {
                    outInfo.addDataPath(str, PatternMatcher.PATTERN_PREFIX);
                }

                str = sa.getString(ManifestAttrs.Styleable.pathPatternIndex);
                if (str != null) {
                    if (!allowGlobs) {
                        return false;
                    }
                    outInfo.addDataPath(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
                }

                sa.recycle();
                skipElement(parser);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * With bundleName "demo.app": ".ui.Main" gives "demo.app.ui.Main", "Main" gives
     * "demo.app.Main", and "other.pkg.Main" is kept as is. A dotted name that starts with anything
     * but a lowercase letter, such as "Other.Main", gives null. Results are interned.
     */
    private static String resolveClassName(String pkgName, CharSequence clsSeq) {
        if (clsSeq == null || clsSeq.length() <= 0) {
            return null;
        }
        String cls = clsSeq.toString();
        char c = cls.charAt(0);
        if (c == '.') {
            return (pkgName + cls).intern();
        }
        if (cls.indexOf('.') < 0) {
            StringBuilder b = new StringBuilder(pkgName);
            b.append('.');
            b.append(cls);
            return b.toString().intern();
        }
        if (c >= 'a' && c <= 'z') {
            return cls.intern();
        }
        return null;
    }

    /**
     * Call with the parser on a start tag: it consumes everything through the matching end tag at
     * that depth and leaves the parser there, or stops at end of document.
     */
    private static void skipElement(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            // continue
        }
    }

    private boolean parseApplication(Object packageObj, Object pkg, Resources res, XmlResourceParser parser,
            AttributeSet attrs, int flags) throws Throwable {
        // ResourceHacks.parseBaseApplication consumes the <application> tag and its children; the
        // component lists are then read back from the populated package object.
        if (!ResourceHacks.parseBaseApplication(packageObj, pkg, res, parser, attrs, flags)) {
            return false;
        }
        componentInfo.applicationInfo = ResourceHacks.getApplicationInfo(pkg);
        // The same activityFilters and receiverFilters maps that parsePartialManifest fills are
        // passed along here.
        componentInfo.activities = ResourceHacks.getActivityInfos(pkg, componentInfo.activityFilters);
        componentInfo.receivers = ResourceHacks.getReceiverInfos(pkg, componentInfo.receiverFilters);
        componentInfo.services = ResourceHacks.getServiceInfos(pkg);
        componentInfo.providers = ResourceHacks.getProviderInfos(pkg);
        return true;
    }

    private static final class ManifestAttrs {
        public static final class Styleable {
            /**
             * obtainAttributes returns values in this array's order, so nameIndex must stay at the
             * position of android.R.attr.name.
             */
            public static int[] activityAttrs = { /* <activity> */
            android.R.attr.theme, android.R.attr.label, android.R.attr.icon, android.R.attr.name,
                    android.R.attr.launchMode, android.R.attr.screenOrientation, android.R.attr.windowSoftInputMode };

            public static int nameIndex = 3;
            public static int[] filterAttrs = { /* <intent-filter> */
            android.R.attr.mimeType, android.R.attr.scheme, android.R.attr.host, android.R.attr.port,
                    android.R.attr.path, android.R.attr.pathPrefix, android.R.attr.pathPattern };

            /**
             * Each index is the position of its attribute in filterAttrs; change an index only
             * together with the array.
             */
            public static int mimeTypeIndex = 0;
            public static int schemeIndex = 1;
            public static int authorityIndex = 2;
            public static int authorityPortIndex = 3;
            public static int pathIndex = 4;
            public static int pathPrefixIndex = 5;
            public static int pathPatternIndex = 6;
        }
    }
}
