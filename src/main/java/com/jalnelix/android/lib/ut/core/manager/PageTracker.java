/*
 * Holds the in-memory state used to tag analytics events with page context. This covers a stack of
 * open pages, the current page and its name, the previous and current button ids, a click counter,
 * global properties and per-instance property maps. register subscribes to session changes, which
 * reset the counter and current button, and to LifecycleManager. Lifecycle callbacks pass resume
 * and pause to the helper PageTracker, and on destroy they drop the page and its instance
 * properties. openPage pushes new pages or merges into entries already on the stack. buildEvent
 * and buildEventForPage pass a page's depth, properties and the button ids to EventBuilders.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.app.LifecycleManager;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.PageNameProvider;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.listener.LifecycleWatcher;
import com.jalnelix.android.lib.ut.PagePropertyBuilder;
import com.jalnelix.android.lib.ut.TokenProvider;
import com.jalnelix.android.lib.ut.UTMarker;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.helper.EventBuilders;
import com.jalnelix.android.lib.ut.util.CommonUtils;
import com.jalnelix.android.lib.ut.util.DebugLog;
import com.jalnelix.android.lib.ut.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 页面跟踪器，负责页面切换的跟踪，以及页面级别Property的获取，并把跟踪行为交给EventBuilder，由EventBuilder
 * 对最后的上报数据格式进行组装
 */
public class PageTracker implements LifecycleWatcher {

    private static volatile PageTracker instance;
    /**
     * Created lazily in putInstanceProperties to post work from other threads onto the main
     * thread.
     */
    private volatile static Handler mainHandler;
    //全局属性，也用于按类名查找页面名称
    private Map<String, String> globalProperties = new HashMap<>();
    //实例级别Property
    private Map<String, Map<String, String>> instanceProperties = new HashMap<>();

    /**
     * Compared against the exact getClass().getName() of the activity or fragment.
     */
    private Set<String> ignoredClasses = new HashSet<>();

    /**
     * Lookups pass a probe Page holding only instanceValue to indexOf, contains or remove, so
     * Page.equals decides which entry matches.
     */
    private volatile Stack<Page> pageStack = new Stack<>();
    //跟踪当前页面
    private volatile Page currentPage;
    //统计事件中用到的页面点击计数器
    private AtomicInteger clickCounter = new AtomicInteger(0);
    //当前页面名称
    private volatile String currentPageName = "";
    //记录当前的btn
    private volatile String currentButton = "";
    //用来记录上一个btn
    private volatile String previousButton = "";

    /**
     * A plain ArrayList; getListeners returns this same list, not a copy.
     */
    private ArrayList<PagePropertyBuilder> listeners = new ArrayList<>();

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        if (instance == null) {
            synchronized (PageTracker.class) {
                if (instance == null) {
                    instance = new PageTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 注册页面跟踪监听
     */
    public void register() {
        SessionManager.getInstance().addListener(new SessionManager.SessionListener() {
            @Override
            public void onSessionId(String sessionId) {
                // A new session starts the click count from zero and clears the current button.
                resetClickCounter();
                currentButton = "";
            }
        });
        // Lifecycle events reach onActivityState and onFragmentState through this watcher.
        LifecycleManager.getInstance(WDUT.getApplication()).addWatcher(this);
    }

    /**
     * 添加忽略的页面类名，这些页面的生命周期回调会被忽略
     */
    public void addIgnoredClass(String clazz) {
        if (TextUtils.isEmpty(clazz)) {
            return;
        }
        ignoredClasses.add(clazz);
    }

    /**
     * 设置UT中的全局属性
     */
    public synchronized void putProperty(String key, String value) {
        // An empty key or value is ignored, so a property cannot be cleared through this method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        globalProperties.put(key, value);
    }

    public synchronized String getProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // resolveActivityName and resolveFragmentName also call this with a class name as the key.
        return globalProperties.get(key);
    }

    /**
     * 设置页面名称，在页面属性中保存，并且更新页面堆栈
     */
    public synchronized void setPageName(String instance, String name) {
        //传入非法参数，则直接返回
        if (TextUtils.isEmpty(instance)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (pageStack.isEmpty()) {
            return;
        }
        //待更名的页面
        Page page = new Page();
        // The probe carries only the instance key used to find the real stack entry.
        page.instanceValue = instance;
        //看该页面是否在当前页面堆栈中
        int i = pageStack.indexOf(page);
        if (i == -1) {
            return;
        }
        //更新本地堆栈中的页面名称
        Page copy = pageStack.get(i);
        // Renames the stacked entry in place, so it keeps the new name when it is reopened.
        copy.name = name;
        //当前页面更名
        if (currentPage != null && TextUtils.equals(instance, currentPage.instanceValue)) {
            // currentPage is renamed as well, whether or not it is the same object as the stack
            // entry.
            currentPageName = name;
            //真实的页面也进行更名
            currentPage.name = name;
        }
    }

    /**
     * 组装EventBuilder的调用，此方法是统计事件的入口
     *
     * @param eventId   当前元素Id
     * @param eventMap  当前自定义参数
     * @param eventPage 上报的页面名称
     * @param event     最近的点击事件名称
     * @return 返回每次事件record
     */
    public String buildEvent(String eventId, JSONObject eventMap, String eventPage, String event) {
        // Reads the volatile field once, so every step below uses the same page even if another
        // thread sets a new current page.
        Page page = currentPage;
        if (page == null) {
            return "";
        }
        if (TextUtils.isEmpty(eventPage)) {
            // An empty eventPage falls back to the current page's name.
            eventPage = page.name;
        }
        if (eventMap == null) {
            eventMap = new JSONObject();
        }
        try {
            // Writes into the caller's eventMap, so the caller sees the added dep key as well.
            eventMap.put("dep", String.valueOf(page.depth));
        } catch (Exception ignored) {
        }
        Map<String, String> pageMap = page.properties;
        String propsJson = "";
        // propsJson stays "" when the page has no properties.
        if (null != pageMap && !pageMap.isEmpty()) {
            propsJson += CommonUtils.mapToJsonString(pageMap);
        }
        String record = EventBuilders.buildCustomEvent(eventPage, eventId, previousButton, currentButton,
                eventMap, propsJson,
                TextUtils.isEmpty(event) ? "" : event);
        //把上一个btn标识为当前的eventId
        previousButton = eventId;
        // Example: events "a" then "b" give "b" a previous button of "a".
        return record;
    }

    public String buildEventForPage(String eventId, JSONObject eventMap, Page pageWeak, String event) {
        // A null page falls back to currentPage; unlike buildEvent, the reported page name always
        // comes from the page itself.
        Page page = pageWeak;
        if (page == null) {
            page = currentPage;
        }
        if (page == null) {
            return "";
        }
        if (eventMap == null) {
            eventMap = new JSONObject();
        }
        try {
            eventMap.put("dep", String.valueOf(page.depth));
        } catch (Exception ignored) {
        }
        Map<String, String> pageMap = page.properties;
        String propsJson = "";
        if (null != pageMap && !pageMap.isEmpty()) {
            propsJson += CommonUtils.mapToJsonString(pageMap);
        }
        String record = EventBuilders.buildCustomEvent(page.name, eventId, previousButton, currentButton,
                eventMap, propsJson,
                TextUtils.isEmpty(event) ? "" : event);
        //把上一个btn标识为当前的eventId
        previousButton = eventId;
        return record;
    }

    /**
     * 删除一个Activity在页面栈中的记录
     */
    public void removeActivityPage(Activity activity) {
        if (activity == null) {
            return;
        }
        Page page = new Page();
        // activity.toString() is the instance key, the same key used for instance properties.
        page.instanceValue = activity.toString();
        //如果该页面在页面栈，则把其进行进行删除
        if (pageStack.contains(page)) {
            // Stack.remove removes the first matching entry.
            pageStack.remove(page);
        }
    }

    public void removeFragmentPage(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        Page page = new Page();
        page.instanceValue = fragment.toString();
        //如果该页面在页面栈，则把其进行进行删除
        if (pageStack.contains(page)) {
            pageStack.remove(page);
        }
    }

    private void resetClickCounter() {
        clickCounter.set(0);
    }

    /**
     * 判断对象是否需要忽略：为空、实现了UTMarker或在忽略列表中
     */
    private boolean isIgnored(Object object) {
        // Also true for null, so callers never pass a null object on to the helper.
        return object == null || object instanceof UTMarker || ignoredClasses.contains(object.getClass().getName());
    }

    /**
     * 打开一个页面，不在页面堆栈中则入栈，已在堆栈中则标记为后退
     */
    public void openPage(Page page, Map<String, String> prePageProperties) {
        if (page == null) {
            return;
        }
        try {
            boolean backtag = false;
            //通过操作当前页面栈中是否已经存在这个页，来判定此次打开页面动作是否是后退来的
            int index = pageStack.indexOf(page);
            if (index > -1) {
                backtag = true;
            }
            //如果找到页面, 则只更新参数
            if (index > -1) {
                // The old entry's properties are copied into the incoming page; the stack keeps
                // its old entry, which is not replaced.
                Page old = pageStack.get(index);
                Map<String,String> pageProperties = old.properties;
                if(null != pageProperties && !pageProperties.isEmpty()){
                    mergeProperties(pageProperties, page);
                }
            } else {
                //初始子页Page，实例化上来一个Map用于承载参数
                if (page.properties == null) {
                   page.properties = new HashMap<>();
                }
                // A null pre-page is stored as the text "null".
                page.setSourcePage(String.valueOf(page.getPrePage()));
                page.properties.put("source_page", page.getSourcePage());
                page.properties.put("pre_button",String.valueOf(previousButton));
                // Only pages not already on the stack are pushed.
                pageStack.push(page);
            }
            Map<String, String> properties = new HashMap<>(1);
            // Merged after the branch above, so it overrides any backtag copied from the old
            // entry; a first open gives "0", reopening the same instance gives "1".
            properties.put("backtag", backtag ? "1" : "0");
            mergeProperties(properties, page);
            //判断一下是否传递pre_page_properties
            if (prePageProperties != null && !prePageProperties.isEmpty()) {
                // Replaces the page's earlier pre-page properties instead of adding to them.
                setPrePageProperties(prePageProperties, page);
            }
        } catch (Exception e) {
            // Any exception is logged and the page may be left half updated.
            DebugLog.e(e.getMessage());
        }
    }


    /**
     * 给当前页面添加属性
     */
    @Deprecated
    public void addProperties(Map<String, String> properties) {
        if (properties != null && !properties.isEmpty()) {
            // Does nothing while there is no current page.
            mergeProperties(properties, currentPage);
        }
    }

    /**
     * 增加页面属性
     */
    private void mergeProperties(Map<String, String> properties, Page page) {
        if (properties != null && !properties.isEmpty()) {
            if (page != null) {
                if (page.properties == null) {
                   page.properties = new HashMap<>();
                }
                // Adds to existing keys and overwrites them; unlike setPrePageProperties, nothing
                // is cleared first.
                page.properties.putAll(properties);
            }
        }
    }

    /**
     * 设置prePageProperties
     */
    private void setPrePageProperties(Map<String, String> properties, Page page) {
        if (properties != null && !properties.isEmpty()) {
            if (page != null) {
                if (page.prePageProperties == null) {
                    page.prePageProperties = new HashMap<>();
                } else {
                   // Cleared before putAll, so only the newest set survives.
                   page.prePageProperties.clear();
                }
                page.prePageProperties.putAll(properties);
            }
        }
    }

    /**
     * 展开整个Intent，对从Intent传过来的参数进行展开
     * 并且和UrlUtils解析过的Data参数一起
     */
    public void collectIntentParams(Intent intent, Map<String, String> params) {
        if (intent == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        Bundle bundle = intent.getExtras();
        // Query parameters from the data Uri and the primitive extras are merged by collectParams.
        Uri data = intent.getData();
        collectParams(bundle, params, data);
    }

    /**
     * 对bundle里的参数进行展开，并且合并到params中
     * <p/>
     * 只对基础类型和String进行展开
     */
    public void collectParams(Bundle bundle, Map<String, String> params, Uri data) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (data != null) {
            //使用UrlUtils将Data里边的参数解析到map里
            Map<String, String> dataParams = UrlUtils.parseQuery(data.toString());
            if (dataParams != null) {
                params.putAll(dataParams);
            }
        }
        if (bundle == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        // When this key is present, no extras are read; query parameters already merged stay in
        // params.
        if (keys.contains("_wxappextendobject_extInfo")) {
            return;
        }
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object item = bundle.get(key);
            // Only numbers, char sequences, booleans and characters are copied, as strings; every
            // other value is skipped.
            if (isPrimitive(item)) {
                params.put(key, String.valueOf(item));
            }
        }
    }

    /**
     * 在实例级别上设置属性
     */
    public synchronized void putInstanceProperties(final String instance, final Map<String, String> properties) {
        if (TextUtils.isEmpty(instance)) {
            return;
        }
        if (properties == null || properties.isEmpty()) {
            return;
        }
        //从别的线程转到主线程进行操作
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mergeInstanceProperties(instance, properties);
        } else {
            if (mainHandler == null) {
                try {
                    mainHandler = new Handler(Looper.getMainLooper());
                } catch (Throwable ignored) {
                }
            }
            // If the handler could not be created, the properties are dropped.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mergeInstanceProperties(instance, properties);
                    }
                });
            }
        }
    }

    /**
     * 更新实例化的属性
     */
    private void mergeInstanceProperties(String instance, Map<String, String> properties) {
        if (TextUtils.isEmpty(instance)) {
            return;
        }
        if (properties == null || properties.isEmpty()) {
            return;
        }
        // Calls add up per instance; a later value for the same key overwrites the earlier one.
        Map<String, String> holder = instanceProperties.get(instance);
        if (holder == null) {
            holder = new HashMap<>();
        }
        holder.putAll(properties);
        instanceProperties.put(instance, holder);
        // Only the current page is updated live; other pages receive these values through
        // applyInstanceProperties.
        Page page = getInstance().getCurrentPage();
        if (page != null && TextUtils.equals(instance, page.instanceValue)) {
            if (page.properties == null) {
                page.properties = new HashMap<>();
            }
            page.properties.putAll(holder);
        }
    }

    /**
     * 将实例级别的页面属性更新到页面中
     */
    public void applyInstanceProperties(String instance, Page page) {
        if (TextUtils.isEmpty(instance)) {
            return;
        }
        if (page == null) {
            return;
        }
        Map<String, String> holder = instanceProperties.get(instance);
        if (holder == null || holder.isEmpty()) {
            return;
        }
        if (page.properties == null) {
            page.properties = new HashMap<>();
        }
        // Locks on the page's own property map while copying.
        synchronized (page.properties) {
            page.properties.putAll(holder);
        }
    }

    /**
     * 根据实例名，清除对应的实例属性
     */
    public void removeInstanceProperties(String instance) {
        if (TextUtils.isEmpty(instance)) {
            return;
        }
        // Called on destroy, so the map does not keep entries for destroyed instances.
        instanceProperties.remove(instance);
    }

    private boolean isPrimitive(Object target) {
        // Same type test used by collectParams to decide which extras to copy.
        return (target != null &&
                (target instanceof Number ||
                        target instanceof CharSequence ||
                        target instanceof Boolean ||
                        target instanceof Character));
    }

    public String getPreviousButton() {
        return previousButton;
    }

    public String getCurrentButton() {
        return currentButton;
    }

    public int getClickCount() {
        return clickCounter.get();
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    /**
     * 获得当前页面的副本
     */
    public Page getCurrentPageCopy() {
        if (currentPage != null) {
            try {
                // A failed clone is printed and returns null, the same result as having no current
                // page.
                return (Page) currentPage.clone();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    /**
     * 设置当前页面
     */
    public void setCurrentPage(Page page) {
        this.currentPage = page;
    }

    public void setCurrentButton(String currentButton) {
        this.currentButton = currentButton;
    }

    /**
     * 添加监听器
     */
    public void addListener(PagePropertyBuilder listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public ArrayList<PagePropertyBuilder> getListeners() {
        return listeners;
    }

    /**
     * 删除添加的监听器
     */
    public void removeListener(PagePropertyBuilder listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Reads the "spm" entry of the activity's manifest meta-data; returns "" when there is no
     * meta-data or the lookup throws, and getString gives null when the key is absent.
     */
    public String getSpmFromMetadata(Activity activity) {
        try {
            ComponentName component = new ComponentName(activity.getPackageName(), activity.getClass().getName());
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            if (activityInfo.metaData == null) {
                return "";
            }
            return activityInfo.metaData.getString("spm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void updateActivityPageName(Activity activity){
        // Sets only the name; currentPage is left unchanged.
        currentPageName = resolveActivityName(activity);
    }

    public void updateFragmentPageName(Fragment fragment){
        currentPageName = resolveFragmentName(fragment);
    }

    public Stack<Page> getPageStack(){
        return pageStack;
    }

    public String resolveActivityName(Activity activity) {
        String pageName = null;
        // Order: TokenProvider token, otherwise PageNameProvider name, then spm meta-data, then
        // the global property keyed by class name, then the fully qualified class name.
        if(activity instanceof TokenProvider){
            pageName = ((TokenProvider) activity).getToken();
        }else if(activity instanceof PageNameProvider){
            pageName = ((PageNameProvider) activity).getPageName();
        }
        //取pageName
        if (TextUtils.isEmpty(pageName)) {
            pageName = getSpmFromMetadata(activity);
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = getProperty(activity.getClass().getName());
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = activity.getClass().getName();
        }
        return pageName;
    }

    public String resolveFragmentName(Fragment fragment){
        String pageName = null;
        // Same order as for activities, without the meta-data step.
        if(fragment instanceof TokenProvider){
            pageName = ((TokenProvider) fragment).getToken();
        }else if(fragment instanceof PageNameProvider){
            pageName = ((PageNameProvider)fragment).getPageName();
        }
        if(TextUtils.isEmpty(pageName)){
            pageName = getProperty(fragment.getClass().getName());
        }
        if(TextUtils.isEmpty(pageName)){
            pageName = fragment.getClass().getName();
        }
        return pageName;
    }

    public AtomicInteger getClickCounter() {
        return clickCounter;
    }

    @Override
    public void onActivityState(LifecycleState state, Activity activity, Parameter extras) {
        switch (state) {
            case OnResume:
                if (isIgnored(activity)) {
                    return;
                }
                com.jalnelix.android.lib.ut.helper.PageTracker.onActivityEnter(activity);
                break;
            case OnPause:
                // A pause is skipped while there is no current page.
                if (isIgnored(activity) || currentPage == null) {
                    return;
                }
                com.jalnelix.android.lib.ut.helper.PageTracker.onActivityLeave(activity);
                break;
            case OnDestroy:
                // Destroy is not checked against the ignore rules, so ignored instances are
                // cleaned up as well.
                if (activity != null) {
                    PageTracker.getInstance().removeInstanceProperties(activity.toString());
                    PageTracker.getInstance().removeActivityPage(activity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentState(LifecycleState state, Fragment fragment, Parameter extras) {
        switch (state) {
            case OnResume:
                if (isIgnored(fragment)) {
                    return;
                }
                com.jalnelix.android.lib.ut.helper.PageTracker.onFragmentEnter(fragment);
                break;
            case OnPause:
                // Same rule as activity pause: ignored fragments and a missing current page end
                // here.
                if (isIgnored(fragment) || currentPage == null) {
                    return;
                }
                com.jalnelix.android.lib.ut.helper.PageTracker.onFragmentLeave(fragment);
                break;
            case OnDestroy:
                // Fragments use fragment.toString() as the instance key for both removals.
                if (fragment != null) {
                    PageTracker.getInstance().removeInstanceProperties(fragment.toString());
                    PageTracker.getInstance().removeFragmentPage(fragment);
                }
                break;
            default:
                break;
        }
    }
}
