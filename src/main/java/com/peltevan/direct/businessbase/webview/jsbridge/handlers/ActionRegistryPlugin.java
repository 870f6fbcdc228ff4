/*
 * Lets a page register named actions and later fire one. registerAction stores the request's
 * callback under each distinct non-empty name and reports the new names to onActionsRegistered.
 * callAction answers the stored callback when hasAction confirms the action for this activity.
 * Otherwise it hands the action and its params back to an ActivityCallback host as an activity
 * result and finishes it. In this class hasAction returns false, so the hand-back branch is taken
 * unless a subclass overrides it.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.library.librarybase.ui.activity.ActivityCallback;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Export
public class ActionRegistryPlugin extends JsBridgePlugin {

    public ActionRegistryPlugin(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("registerAction");
        list.add("callAction");
        return list;
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {
        // Any action other than "registerAction" is treated as callAction.
        if ("registerAction".equals(action)) {
            registerActions(data, callback);
        } else {
            callAction(data);
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    private void registerActions(JSONObject data, JsHandler handler) {
        JSONArray actionArr = data.optJSONArray("actions");
        // A missing or empty list returns without calling the hook or answering the page.
        if (actionArr == null || actionArr.length() == 0) return;

        List<String> newActions = new ArrayList<>();
        for (int i = 0; i < actionArr.length(); i++) {
            String action = actionArr.optString(i);
            // The duplicate check covers this request only; e.g. ["a","a",""] registers "a" once,
            // and a name stored earlier is overwritten with this callback.
            if (!TextUtils.isEmpty(action) && !newActions.contains(action)) {
                // 记录下动作列表
                newActions.add(action);
                // 记录下动作对应的回调
                registerCallback(action, handler);
            }
        }
        onActionsRegistered(getActivityKey(), newActions);
    }

    protected void onActionsRegistered(String activityKey, List<String> newActions) {

    }

    private void callAction(JSONObject data) {
        final String action = data.optString("action");
        if (TextUtils.isEmpty(action)) return;
        // 移除action
        data.remove("action");
        JSONObject param = data.optJSONObject("param");
        if (param == null) {
            param = new JSONObject();
        }
        // When the action is not held here and the host is not an ActivityCallback, nothing
        // happens and the page gets no answer.
        if (hasAction(getActivityKey(), action)) {
            onActionCompleted(getActivityKey());
            // getCallback removes the entry, so a second call for the same action finds no
            // callback.
            JsHandler jsCallback = getCallback(action);
            if (jsCallback != null) {
                JSONObject resJson = new JSONObject();
                try {
                    resJson.put("action", action);
                    resJson.put("result", param);
                } catch (JSONException e) {
                    LOG.warn("call action resJson exception", e);
                }
                // E.g. action "pay" with param {"id":"7"} answers
                // {"action":"pay","result":{"id":"7"}}.
                jsCallback.sendJson(resJson);
            }
        } else {
            // 当前界面的Activity不存在{action}，透传给上层界面
            if (getActivity() instanceof ActivityCallback) {
                // 传递数据
                Intent intent = new Intent();
                intent.putExtra("$action$", action);
                Iterator<String> keys = param.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns every value into text, so a number 3 arrives as the extra
                    // "3".
                    String value = param.optString(key);
                    intent.putExtra(key, value);
                }
                // 结束当前界面
                ((ActivityCallback) getActivity()).setSupportCallbackResult(Activity.RESULT_OK, intent);
                onActionCompleted(getActivityKey());
                // The result is set before finish() so it is attached when the activity ends.
                getActivity().finish();
            }
        }
    }

    protected boolean hasAction(String activityKey, String action) {
        return false;
    }

    protected void onActionCompleted(String activityKey) {

    }

}
