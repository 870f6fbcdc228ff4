/*
 * Static helpers that turn page lifecycle calls, login and registration, and custom page events
 * into tracking events. All shared state lives in the core PageTracker singleton (same simple
 * name, different package) and in UserInfoManager. The enter methods build a new Page, install it
 * as the current page, and merge into it intent or argument parameters, dep and pre_page, listener
 * properties and instance properties. The leave methods clone the current page and record a 2001
 * leave event on a background executor, so an enter must have set a current page first. Login,
 * register and start events go through WDUT.commitEvent, while page events and leave events are
 * written directly to EventLogger.
 */
package com.jalnelix.android.lib.ut.helper;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.PagePropertyBuilder;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.EventLogger;
import com.jalnelix.android.lib.ut.core.Threads;
import com.jalnelix.android.lib.ut.core.manager.UserInfoManager;
import com.jalnelix.android.lib.ut.device.ReportBuilder;
import com.jalnelix.android.lib.ut.util.CommonUtils;
import com.jalnelix.android.lib.ut.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class PageTracker {
    /**
     * 上报一个跟踪埋点事件
     */
    public static void trackStartEvent() {
        // Commits event 1009 carrying only the x-origin marker; no page is set here.
        HashMap<String, String> args = new HashMap<>();
        args.put("x-origin", "WindTrack");
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(1009).setArgs(args));
    }

    public static void trackDependencyEvent() {
        // Event 1010 carries the manager's click count as "dep" and uses the current page name as
        // its page.
        HashMap<String, String> args = new HashMap<>();
        args.put("x-origin", "WindTrack");
        args.put("dep", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCount()));
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(1010).setArgs(args).setPage(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageName()));
    }

    public static void trackUserLogin(String userId, String phone) {
        // 存储用户信息
        UserInfoManager.getInstance().saveUserPhone(userId, phone);
        UserInfoManager.getInstance().clearUserInfo(false);
        // 事件1007，arg1为userId
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(1007)
                .setPage("Page_UT")
                .setArg1(userId)
                .setArg2(phone);
        HashMap<String, String> arg = new HashMap<String, String>(1);
        arg.put("dep", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCount()));
        builder.setArgs(arg);
        WDUT.commitEvent(builder);
    }

    public static void trackUserLogin(String userId, String formatUserId, String phone) {
        // 存储用户信息
        UserInfoManager.getInstance().saveUserFormatPhone(userId, formatUserId, phone);
        UserInfoManager.getInstance().clearUserInfo(false);
        // 事件1007，arg1为userId
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(1007)
                .setPage("Page_UT")
                .setArg1(userId)
                .setArg2(phone)
                .setArg3(formatUserId);
        HashMap<String, String> arg = new HashMap<String, String>(1);
        arg.put("dep", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCount()));
        builder.setArgs(arg);
        WDUT.commitEvent(builder);
    }

    public static void resetSession() {
        // Clears the stored prefs and then calls clearUserInfo(true), whereas login and register
        // pass false.
        UserInfoManager.getInstance().clearPrefs();
        UserInfoManager.getInstance().clearUserInfo(true);
    }

    /**
     * 上报事件1006
     */
    public static void trackUserRegister(String userId, String phone) {
        // Mirrors the two-argument login, but with event id 1006 instead of 1007.
        UserInfoManager.getInstance().saveUserPhone(userId, phone);
        UserInfoManager.getInstance().clearUserInfo(false);
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(1006)
                .setPage("Page_UT")
                .setArg1(userId)
                .setArg2(phone);
        HashMap<String, String> arg = new HashMap<String, String>(1);
        arg.put("dep", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCount()));
        builder.setArgs(arg);
        WDUT.commitEvent(builder);
    }

    /**
     * 通过map参数直接上报事件
     *
     * @param name eventId
     * @param map  参数，以map格式传递
     */
    public static void sendPageEventWithMap(String name, HashMap<String, String> map, String module, String category) {
        // A null map stays a null JSON object; otherwise the map's entries are copied into a new
        // JSONObject.
        JSONObject jsonObject = null;
        if (map != null) {
            jsonObject = new JSONObject(map);
        }
        sendPageEvent(name, jsonObject, module, category);
    }

    /**
     * 上报页面事件，category作为arg1
     */
    public static void sendPageEvent(String name, JSONObject jsonObject, String module, String category) {
        // category is passed as arg1, and arg2 and arg3 stay unset.
        sendPageEventFull(name, jsonObject, module, category, null, null);
    }

    /**
     * 上报页面事件，并附带页面中定义的property
     */
    public static void sendPageEventFull(String name, JSONObject jsonObject, String module, String arg1, String arg2, String arg3) {
        // An empty or null name drops the event silently.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // This copy is taken before the builder runs, so findPage compares against a snapshot of
        // the current page.
        Page currentPage = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageCopy();
        ReportBuilder builder = ReportBuilder.create();
        // module goes through String.valueOf, so null is sent as the text "null"; empty arg1..arg3
        // leave the builder's values unset.
        builder.setPage(name)
                .setReserve2(String.valueOf(module))
                .setEventId(String.valueOf(2201))
                .setArgs(jsonObject);
        if (!TextUtils.isEmpty(arg1)) {
            builder.setArg1(arg1);
        }
        if (!TextUtils.isEmpty(arg2)) {
            builder.setArg2(arg2);
        }
        if (!TextUtils.isEmpty(arg3)) {
            builder.setArg3(arg3);
        }
        // findPage may remove the ut_page_instance_name key from jsonObject, which is the same
        // object already handed to setArgs above.
        final Page page = findPage(jsonObject, currentPage, name);
        // 获取page中定义的property
        if (page != null && page.properties != null && !page.properties.isEmpty()) {
            // The matched page's properties go into reserve1 as a JSON string. With no matching
            // page, or a page without properties, reserve1 is not set.
            JSONObject object = new JSONObject(page.properties);
            builder.setReserve1(object.toString());
        }

        final String json = builder.fillDeviceInfo().toJson();
        // Recorded under id 2201 with priority 0, directly through EventLogger rather than
        // WDUT.commitEvent.
        EventLogger.getInstance().recordEventWithPriority(2201, json, 0);
    }

    /**
     * 查找之前进入过的page对象
     */
    private static Page findPage(JSONObject args, Page currentPage, String name) {
        // Lookup order is as follows. The name "Page_UT", or a name equal to the current page's
        // name, returns the current page (possibly null for "Page_UT"). Otherwise, if args carry
        // ut_page_instance_name, the page stack is searched by instance, then the current page's
        // toString() is compared with it. Without that key, only the top of the stack is matched
        // by name. Anything else returns null.
        Page p = null;
        if ("Page_UT".equals(name)) {
            // 如果是Page_UT，使用currentPage
            return currentPage;
        } else if (currentPage != null && TextUtils.equals(name, currentPage.name)) {
            return currentPage;
        } else {
            // 此时的currentPage不是需要的或者currentPage为空
            // 首先检查是否设置了instance_name参数
            Stack<Page> pageStack = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getPageStack();
            if (args != null && !TextUtils.isEmpty(args.optString("ut_page_instance_name"))) {
                String instance = args.optString("ut_page_instance_name");
                // 上报时，不携带此字段
                args.remove("ut_page_instance_name");
                // The probe Page has only instanceValue set, so whether indexOf finds a stack
                // entry depends on how Page.equals compares pages.
                Page temp = new Page();
                temp.instanceValue = instance;
                int index = pageStack.indexOf(temp);
                if (index > -1) {
                    return pageStack.get(index);
                }
                // Example: if the instance name equals the current page's toString() but no stack
                // entry matches, the current page is still returned.
                if (currentPage != null && TextUtils.equals(currentPage.toString(), instance)) {
                    return currentPage;
                }
            } else {
                // 只判断栈顶的page
                if (!pageStack.isEmpty()) {
                    // 获取栈顶page
                    Page top = pageStack.peek();
                    if (top != null && TextUtils.equals(name, top.name)) {
                        return top;
                    }
                }
            }
        }
        return p;
    }

    /**
     * Tracking page Enter.
     *
     * @param activity current activity
     */
    public static void onActivityEnter(Activity activity) {
        if (activity == null) {
            return;
        }
        // The manager's page name is refreshed from the activity first, because currentPage.name
        // below is read back through getCurrentPageName.
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().updateActivityPageName(activity);
        // The shared counter is incremented on every enter, and its new value becomes this page's
        // depth; a counter at 2 gives depth 3.
        int depth = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCounter().incrementAndGet();
        // 更新前的current page
        final Page prePage = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageCopy();
        Page currentPage = new Page();
        currentPage.startTime = System.currentTimeMillis();
        currentPage.depth = depth;
        // activity.toString() is the instance key that findPage matches through
        // ut_page_instance_name and that applyInstanceProperties receives.
        currentPage.instanceValue = activity.toString();
        currentPage.name = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageName();
        currentPage.setPrePage(prePage != null ? prePage.name : "");
        // 重新设置current page
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().setCurrentPage(currentPage);

        // Intent extras are collected into the properties of the page just installed, which is
        // read back from the manager.
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().collectIntentParams(activity.getIntent(), com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage().properties);
        // 打开页面
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().openPage(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage(), prePage != null ? prePage.properties : null);

        if (com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage() != null) {
            Map attrMap = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage().properties;
            if (attrMap == null) {
                attrMap = new HashMap<>();
            }
            // dep is the click count; pre_page is the current button as set by the last leavePage,
            // passed through String.valueOf, so an unset button gives "null".
            attrMap.put("dep", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCount()));
            attrMap.put("pre_page", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentButton()));
        }

        // 获取业务自定义的属性
        for (PagePropertyBuilder lis : com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getListeners()) {
            // Each registered PagePropertyBuilder receives the previous page copy (null if there
            // was none) and the new page name. Its result is merged in through addProperties.
            com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().addProperties(lis.buildProperties(prePage, currentPage.name));
        }

        // Instance-specific properties are applied last, after the listener properties.
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().applyInstanceProperties(activity.toString(), currentPage);
    }

    /**
     * Same sequence as onActivityEnter, except that the name comes from the fragment, parameters
     * come from getArguments() through collectParams, and the instance key is fragment.toString().
     */
    public static void onFragmentEnter(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().updateFragmentPageName(fragment);
        // Depth
        int depth = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCounter().incrementAndGet();
        // 更新前的current page
        final Page prePage = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageCopy();
        Page currentPage = new Page();
        currentPage.startTime = System.currentTimeMillis();
        currentPage.depth = depth;
        currentPage.instanceValue = fragment.toString();
        currentPage.name = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageName();
        currentPage.setPrePage(prePage != null ? prePage.name : "");
        // 重新设置current page
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().setCurrentPage(currentPage);

        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().collectParams(fragment.getArguments(), com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage().properties, null);
        // 打开页面
        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().openPage(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage(), prePage != null ? prePage.properties : null);

        if (com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage() != null) {
            Map attrMap = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage().properties;
            if (attrMap == null) {
                attrMap = new HashMap<>();
            }
            attrMap.put("dep", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getClickCount()));
            attrMap.put("pre_page", String.valueOf(com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentButton()));
        }

        // 获取业务自定义的属性
        for (PagePropertyBuilder lis : com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getListeners()) {
            com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().addProperties(lis.buildProperties(prePage, currentPage.name));
        }

        com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().applyInstanceProperties(fragment.toString(), currentPage);
    }

    /**
     * Tracking page leave
     *
     * @param activity current activity
     */
    public static void onActivityLeave(Activity activity) {
        if (activity == null) {
            return;
        }
        // This name only becomes the leave event's reserve2. The event's page and timing come from
        // the manager's current page.
        String name = CommonUtils.getPageName(activity);
        leavePage(name, true, false);
    }

    public static void onFragmentLeave(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        String name = CommonUtils.getPageName(fragment);
        leavePage(name, true, false);
    }

    /**
     * Get the copy of the closing pages, construct an close event, report this close event
     *
     * @param name              page name
     * @param updateCurrentPage is update the current button
     * @param updateStartTime   is update the startTime
     * @return success or not
     */
    public static boolean leavePage(final String name, boolean updateCurrentPage, boolean updateStartTime) {
        try {
            // Works on a clone so that the background task reads a stable snapshot. With no
            // current page the copy is null, the clone call throws, and the catch below returns
            // false.
            final Page page = (Page) com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPageCopy().clone();
            if (page == null) {
                return false;
            }

            if (page.properties == null) {
                page.properties = new HashMap<>();
            }

            // 页面打开时长
            long currentTime = System.currentTimeMillis();
            // Milliseconds since the page's startTime. For example, entered at 1,000,000 and left
            // at 1,004,500 gives "4500" as arg3.
            final long duration = currentTime - page.startTime;
            // Read before setCurrentButton may overwrite it, so the event carries the button as it
            // was before this leave.
            final String currentButton = com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentButton();

            // 是否更新点击对象
            if (updateCurrentPage) {
                // The left page's name becomes the current button, which the next enter records as
                // pre_page.
                com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().setCurrentButton(page.name);
            }
            // 是否更新页面起始时间
            if (updateStartTime) {
                // The tracked page gets the new start time; the copy keeps the enter time for this
                // event.
                com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getCurrentPage().startTime = currentTime;
            }

            // Building and recording run on the click/page executor. getPreviousButton is read
            // there at execution time, not when leavePage was called.
            Threads.getCommitClickPageExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 构建上一页离开事件
                    String prePageInfo = (page.prePageProperties == null || page.prePageProperties.isEmpty()) ?
                            "" : CommonUtils.mapToJsonString(page.prePageProperties);
                    final String json = EventBuilders.buildPageLeaveEvent(page.name, currentButton,
                            com.jalnelix.android.lib.ut.core.manager.PageTracker.getInstance().getPreviousButton(), String.valueOf(duration),
                            page.properties == null ? null : new JSONObject(page.properties),
                            page.startTime, prePageInfo, name);
                    EventLogger.getInstance().recordEventWithPriority(2001,
                            json, 0);
                }
            });
        } catch (Exception e) {
            // Any exception, including one from the clone, is logged and returns false. A true
            // result only means the task was handed to the executor.
            DebugLog.e(e.getMessage());
            return false;
        }
        return true;
    }
}
