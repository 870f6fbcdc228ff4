/*
 * Routes activity intents that the system cannot resolve to stub activities in the host package,
 * and records which plugin activity each stub stands for. shouldHandleIntent decides whether
 * routing applies. redirectIntent resolves the target name, finds its ActivityInfo in a loaded
 * plugin and calls allocateStubActivity to rewrite the intent's component. Stub records live in
 * static pools keyed by launch mode, next to two static maps from stub name to real name and back;
 * releaseStubActivity undoes an allocation and getRealActivityName maps a stub back to its real
 * name. saveRelationships writes occupied records to shared preferences, and loadRelationships
 * reads them back when a lookup misses in memory.
 */
package com.qualator.framework.bundle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;

/**
 * 支持隐式Intent和显式Intent传入的BundleActivity的重新路由
 * 显式Intent意味着Intent指定了Component
 */
class BundleRouter {

    private static final Logger logger = Logger.getDefault();

    /**
     * Read during class initialization, so HostContext.application must already be set when this
     * class is first used.
     */
    private static final String hostPackageName = HostContext.application.getPackageName();

    /**
     * Every stub name starts with this prefix; getRealActivityName rejects any other name without
     * a lookup.
     */
    private static final String stubActivityPrefix = hostPackageName + ".A";

    private static final String translucentStubActivityName = stubActivityPrefix + "A";

    /**
     * Maps each launch mode to its pool of stub records; allocation searches a pool in list order.
     */
    private static Map<Integer, List<StubRecord>> stubPoolsByLaunchMode = new HashMap<Integer, List<StubRecord>>();

    static {
        // Pool sizes are 10, 10, 4 and 4 regular stubs, and createStubPool adds one translucent
        // stub to each, giving 11, 11, 5 and 5 records.
        stubPoolsByLaunchMode.put(ActivityInfo.LAUNCH_MULTIPLE, createStubPool(ActivityInfo.LAUNCH_MULTIPLE, 10));
        stubPoolsByLaunchMode.put(ActivityInfo.LAUNCH_SINGLE_TOP, createStubPool(ActivityInfo.LAUNCH_SINGLE_TOP, 10));
        stubPoolsByLaunchMode.put(ActivityInfo.LAUNCH_SINGLE_TASK, createStubPool(ActivityInfo.LAUNCH_SINGLE_TASK, 4));
        stubPoolsByLaunchMode.put(ActivityInfo.LAUNCH_SINGLE_INSTANCE, createStubPool(ActivityInfo.LAUNCH_SINGLE_INSTANCE, 4));
    }

    /**
     * key是stubActivityName，value是realActivityName
     */
    private static Map<String, String> stubToRealActivity = new HashMap<String, String>();

    /**
     * key是realActivityName，value是stubActivityName
     */
    private static Map<String, String> realToStubActivity = new HashMap<String, String>();

    /**
     * 判定是否走路由逻辑
     * 1.存在插件的前提下，才进行路由
     * 2.系统无法处理时，才进行路由。(如果系统能够处理：包括宿主内和插件内的，直接由系统处理即可)
     */
    public static boolean shouldHandleIntent(Context context, Intent intent) {
        // Routing applies only when at least one plugin is loaded and the system cannot resolve
        // the intent itself; with no plugins the system check is never run.
        boolean isBundleApp = BundleManager.getInstance(context).getBundleCount() > 0
                && (!canOpenBySystem(context, intent));
        return isBundleApp;
    }

    /**
     * step1. 解析出来真实的activityName
     * step2. 查找实际的插件及对应的ActivityInfo
     * step3. 选择坑Activity并设置到Intent的Component
     */
    public static void redirectIntent(Context context, Intent intent) {
        // step1
        String activityName = resolveActivityName(intent);
        // An unresolvable intent is reported and returned unchanged, so the caller's start
        // proceeds with the original intent.
        if (TextUtils.isEmpty(activityName)) {
            Monitor.reportMessage("can't match intent[" + intent.toString() + "]");
            logger.error("can't match intent, intent:" + intent.toString());
            return;
        }
        // step2
        ActivityInfo targetActivityInfo = findActivityInfo(context, activityName);
        // When no plugin declares the activity, the error is logged and step 3 is skipped, again
        // leaving the intent unchanged.
        if (targetActivityInfo == null) {
            logger.error("can't get activity info, activity:" + activityName);
        }
        // step3
        if (targetActivityInfo != null) {
            // A host activity reaching this point was not resolvable by the system, so it is
            // reported as fatal but still pointed directly at the host class instead of a stub.
            if (HostBundle.getInstance(HostContext.application).containsActivity(activityName)) {
                logger.error("can't open host activity:" + activityName + " intent is " + intent.toString());
                Monitor.reportFatal("can't open host activity:" + activityName + " intent is " + intent.toString());
                intent.setComponent(new ComponentName(HostContext.application, activityName));
                return;
            }
            // Throws a RuntimeException when every stub for the target's launch mode is taken.
            String stubActivityName = allocateStubActivity(targetActivityInfo, activityName);
            intent.setComponent(new ComponentName(HostContext.application, stubActivityName));
        }

    }

    /**
     * 宿主内的Activity，或者intent能找到真实的Activity，说明System可以处理，走标准的startActivity逻辑
     * 否则走宿主的路由
     */
    private static boolean canOpenBySystem(Context context, Intent intent) {
        // An explicit component naming a host activity is always treated as system-handled, before
        // any PackageManager query.
        if (intent.getComponent() != null
                && HostBundle.getInstance(context).containsActivity(intent.getComponent().getClassName())) {
            return true;
        }
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        // Flags 0 means no extra match filtering; an empty or null result means no installed
        // package declares a matching activity.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        // 调试模式下检查插件是否被安装到了系统中
        if (Logger.isDebug() && resolveInfoList != null && resolveInfoList.size() > 0) {

            // Debug-only check: if the first resolved activity's package matches a loaded plugin's
            // package, that plugin is also installed on the device, and the system would open its
            // installed copy.
            if (HostContext.application != null) {
                ActivityInfo info = resolveInfoList.get(0).activityInfo;
                if (isBundleInstalled(info.packageName)) {
                    logger.error("bundle[" + info.packageName + "] has been installed in the system, please check");
                }
            }
        }

        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            logger.error("Cant open by system,intent " + intent.toString());
            Monitor.reportIntent(intent);
        }

        // True only when the PackageManager returned at least one match.
        return resolveInfoList != null && resolveInfoList.size() > 0;
    }

    /**
     * Returns false for an empty name, a missing application or a null bundle map; otherwise
     * compares against each loaded plugin's package name.
     */
    private static boolean isBundleInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName) || HostContext.application == null) {
            return false;
        }
        Map<String, PluginBundle> bundleMap = BundleManager.getInstance(HostContext.application).getBundles();
        if (bundleMap == null) {
            return false;
        }
        for (PluginBundle bundle : bundleMap.values()) {
            if (packageName.equals(bundle.pluginInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据activityName查找ActivityInfo
     */
    private static ActivityInfo findActivityInfo(Context context, String activityName) {
        if (TextUtils.isEmpty(activityName)) return null;

        ActivityInfo activityInfo = null;

        // Takes the first plugin, in the bundle map's iteration order, that declares the name;
        // later plugins declaring the same name are not consulted.
        for (PluginBundle pluginBundle : BundleManager.getInstance(context).getBundles().values()) {
            activityInfo = pluginBundle.pluginInfo.getActivityInfo(activityName);
            if (activityInfo != null)
                break;
        }

        return activityInfo;
    }

    /**
     * 返回具体的ActivityName
     * 1.通过Intent(或其selector)解析出Component，如果不为空，则直接返回其类名
     * 2.如果为空，则通过插件的IntentFilter解析出具体的Activity
     */
    private static String resolveActivityName(Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Intent.getSelector exists from API 15, so on older releases only the intent's own
        // component is checked.
        if (componentName == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ComponentName selectorComponent = intent.getSelector() != null ? intent.getSelector().getComponent() : null;
            componentName = selectorComponent;
        }
        // An explicit component, or one from the selector, wins without consulting any plugin
        // intent filter.
        if (componentName != null) {
            return componentName.getClassName();
        }

        Collection<PluginBundle> allBundle = BundleManager.getInstance(HostContext.application).getBundles().values();
        // Implicit intents are matched against each plugin's filters in map order, and the first
        // non-empty match is used.
        for (PluginBundle bundle : allBundle) {
            String matchedActivity = bundle.pluginInfo.matchIntent(intent);
            if (!TextUtils.isEmpty(matchedActivity)) {
                logger.debug("find activity [" + matchedActivity + " match intent["
                        + intent.toString() + "]");
                return matchedActivity;
            }
        }

        return null;
    }

    /**
     * 为realActivityName分配坑Activity：优先复用已分配给它的坑，否则选用透明属性一致的空闲坑
     */
    public static String allocateStubActivity(ActivityInfo targetActivityInfo, String realActivityName) {
        // The pool is chosen by the target's declared launch mode, so a singleTask activity only
        // ever gets a singleTask stub.
        List<StubRecord> stubList = stubPoolsByLaunchMode.get(targetActivityInfo.launchMode);
        String stubActivityName = null;
        boolean isTranslucent = AppUtils.isTransparentActivity(targetActivityInfo);
        // Scans in pool order, where regular stubs come before the pool's single translucent stub.
        for (int i = 0; i < stubList.size(); i++) {
            StubRecord stubRecord = stubList.get(i);
            // A record already holding this real name is reused, otherwise the first free record
            // with the same translucency is taken. Example: if A01 already holds X, a second
            // launch of X reuses A01 and its instanceCount goes from 1 to 2. A translucent record
            // always counts as free, so every translucent target of this launch mode maps to that
            // one stub, and the last one assigned becomes its real name.
            if (realActivityName.equals(stubRecord.realActivityName)
                    || (stubRecord.isFree() && isTranslucent == stubRecord.isTranslucent)) {
                stubRecord.realActivityName = realActivityName;
                stubRecord.instanceCount++;
                stubActivityName = stubRecord.stubActivityName;

                // Both maps are updated together so lookups by stub and by real name stay
                // consistent.
                stubToRealActivity.put(stubRecord.stubActivityName, realActivityName);
                realToStubActivity.put(realActivityName, stubRecord.stubActivityName);

                break;
            }
        }
        if (TextUtils.isEmpty(stubActivityName)) {
            throw new RuntimeException("There is no stub activity to use");
        }

        return stubActivityName;
    }

    /**
     * 释放指定的坑Activity
     *
     * @param launchMode     选用的坑类型
     * @param realActivityName 实际的Activity名称
     */
    public static void releaseStubActivity(int launchMode, String realActivityName) {
        // Returns early for a name that holds no stub, which also keeps a duplicate release from
        // reaching the pool.
        if (!stubToRealActivity.values().contains(realActivityName)) {
            return;
        }
        List<StubRecord> stubPool = stubPoolsByLaunchMode.get(launchMode);
        // Only the pool for the given launch mode is searched, so the caller must pass the mode
        // that was used at allocation.
        for (int i = 0; i < stubPool.size(); i++) {
            StubRecord stubRecord = stubPool.get(i);
            if (realActivityName.equals(stubRecord.realActivityName)) {
                // The stub is freed only when the last instance goes away; for example a count of
                // 2 drops to 1 and the mapping stays.
                stubRecord.instanceCount--;
                if (stubRecord.instanceCount == 0) {
                    realToStubActivity.remove(stubRecord.realActivityName);
                    stubToRealActivity.remove(stubRecord.stubActivityName);
                    stubRecord.realActivityName = null;
                }
                break;
            }
        }

    }

    /**
     * 内存中找不到对应的realActivityName时，从sp中读取数据
     */
    public static String getRealActivityName(String stubActivityName) {
        // Names without the stub prefix are never stub activities, so null is returned without
        // touching preferences.
        if (!stubActivityName.startsWith(stubActivityPrefix)) {
            return null;
        }
        // A miss in memory, for example after the process restarts and the static maps are empty,
        // triggers a reload from preferences before the second lookup.
        if (TextUtils.isEmpty(stubToRealActivity.get(stubActivityName))) {
            loadRelationships();
        }

        return stubToRealActivity.get(stubActivityName);
    }

    /**
     * 从sp加载数据回内存
     */
    private static void loadRelationships() {
        // A missing or empty entry means nothing was saved, so the in-memory state is left as it
        // is.
        String json = getStubPreferences().getString("relationship", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each array element is reparsed from its string form; a record that fails to
                // parse is skipped.
                StubRecord stubRecord = StubRecord.fromJson(array.getJSONObject(i).toString());
                if (stubRecord == null) {
                    continue;
                }
                List<StubRecord> stubList = stubPoolsByLaunchMode.get(stubRecord.launchMode);
                for (int j = 0; j < stubList.size(); j++) {
                    StubRecord temp = stubList.get(j);
                    // Records match by stub name only, so a saved record is applied only to a stub
                    // that still exists in the pool for its launch mode.
                    if (stubRecord.equals(temp)) {
                        temp.update(stubRecord);

                        stubToRealActivity.put(stubRecord.stubActivityName, stubRecord.realActivityName);
                        realToStubActivity.put(stubRecord.realActivityName, stubRecord.stubActivityName);
                    }
                }
            }

        } catch (JSONException e) {
        }

    }

    /**
     * 保存到sp时首先遍历所有记录，找出所有被占用的StubRecord
     */
    public static void saveRelationships() {
        // Nothing is written while no stub is mapped, so the previously saved entry stays in
        // preferences.
        if (stubToRealActivity == null || stubToRealActivity.size() == 0) {
            return;
        }

        List<StubRecord> recordList = new ArrayList<StubRecord>();
        Iterator<Integer> keyIte = stubPoolsByLaunchMode.keySet().iterator();
        while (keyIte.hasNext()) {
            Integer key = keyIte.next();
            List<StubRecord> stubList = stubPoolsByLaunchMode.get(key);
            for (int i = 0; i < stubList.size(); i++) {
                StubRecord stubRecord = stubList.get(i);
                // Only occupied records are saved; translucent records always count as free and
                // are never written.
                if (!stubRecord.isFree()) {
                    recordList.add(stubRecord);
                }
            }
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < recordList.size(); i++) {
            array.put(recordList.get(i).toJson());
        }
        // commit writes synchronously and blocks until the value is stored.
        getStubPreferences().edit().putString("relationship", array.toString()).commit();
    }

    private static List<StubRecord> createStubPool(int launchMode, int size) {
        List<StubRecord> stubList = new ArrayList<StubRecord>();
        for (int i = 0; i < size; i++) {
            // Names join the prefix, the launch mode and the index; for LAUNCH_MULTIPLE (0) and
            // index 3 the name is the prefix followed by 03.
            stubList.add(new StubRecord(stubActivityPrefix + launchMode + i, launchMode));
        }
        // The translucent stub name is the translucent name followed by the launch mode only, for
        // example AA0 after the host package for LAUNCH_MULTIPLE.
        stubList.add(new StubRecord(translucentStubActivityName + launchMode, launchMode, true));
        return stubList;
    }

    private static SharedPreferences getStubPreferences() {
        // All saved mappings share one private preferences file under the key used by load and
        // save.
        return HostContext.application.getSharedPreferences("stub_activity",
                Context.MODE_PRIVATE);
    }

    /**
     * stub activity占用状态
     */
    private static class StubRecord {

        public StubRecord(String stubActivityName, int launchMode, boolean isTranslucent) {
            this.stubActivityName = stubActivityName;
            this.launchMode = launchMode;
            this.isTranslucent = isTranslucent;
        }

        public StubRecord(String stubActivityName, int launchMode) {
            this(stubActivityName, launchMode, false);
        }

        /**
         * Fixed stub class name; equality and hashing depend on it alone.
         */
        public String stubActivityName;
        /**
         * Real activity currently routed to this stub, or null or empty when unassigned.
         */
        public String realActivityName;
        /**
         * Number of allocations not yet released for the real activity; reaching zero frees a
         * regular stub.
         */
        public int instanceCount;
        public int launchMode;
        public boolean isTranslucent;

        public boolean isFree() {
            // A regular stub is free only with no real name and a zero count, while a translucent
            // stub always reports free.
            return (TextUtils.isEmpty(realActivityName) && instanceCount == 0) || isTranslucent;
        }

        /**
         * 根据数据从sp读取的StubRecord更新当前信息
         */
        public void update(StubRecord fromSPRecord) {
            // isTranslucent is not copied, so the pool's own flag is kept over the saved one.
            this.stubActivityName = fromSPRecord.stubActivityName;
            this.realActivityName = fromSPRecord.realActivityName;
            this.instanceCount = fromSPRecord.instanceCount;
            this.launchMode = fromSPRecord.launchMode;
        }

        @Override
        public boolean equals(Object other) {

            if (!(other instanceof StubRecord)) {
                return false;
            }
            // Compares stub names only, which lets loadRelationships find the pool record that
            // matches a parsed one.
            return ((StubRecord) other).stubActivityName.equals(stubActivityName);
        }

        @Override
        public int hashCode() {
            return stubActivityName.hashCode();
        }

        @Override
        public String toString() {
            return "stubActivityName:" + stubActivityName + ", realActivityName:" + realActivityName;
        }

        public JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                // Null or empty names are stored as empty strings so the keys are always present.
                jsonObj.put("stubActivityName", TextUtils.isEmpty(stubActivityName) ? "" : stubActivityName);
                jsonObj.put("realActivityName", TextUtils.isEmpty(realActivityName) ? "" : realActivityName);
                jsonObj.put("instanceCount", instanceCount);
                jsonObj.put("launchMode", launchMode);
                jsonObj.put("isTranslucent", isTranslucent);
            } catch (JSONException e) {
            }

            return jsonObj;
        }

        public static StubRecord fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            StubRecord stubRecord = null;
            try {
                JSONObject jsonObj = new JSONObject(json);
                // optString and optInt return an empty string and 0 for missing keys, so a record
                // without launchMode is treated as LAUNCH_MULTIPLE.
                String stubActivityName = jsonObj.optString("stubActivityName");
                int launchMode = jsonObj.optInt("launchMode");
                stubRecord = new StubRecord(stubActivityName, launchMode);
                stubRecord.realActivityName = jsonObj.optString("realActivityName");
                stubRecord.instanceCount = jsonObj.optInt("instanceCount");
                stubRecord.isTranslucent = jsonObj.optBoolean("isTranslucent");
            } catch (JSONException e) {
            }
            // Null only for empty input or text that is not a JSON object.
            return stubRecord;
        }
    }

    /**
     * Calling it forces class initialization, which reads the host package name and builds the
     * stub pools.
     */
    public static void initialize() {
        // do nothing
    }

}
