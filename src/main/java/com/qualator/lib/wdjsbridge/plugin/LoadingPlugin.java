/*
 * Shows and hides one loading dialog per plugin instance. The dialog is created on the first
 * showLoading from the context's Activity and then reused. Later calls only update its message and
 * cancel flags.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;

import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.fenvolin.lib.design.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadingPlugin extends BasePlugin {

    private LoadingDialog loadingDialog;

    public LoadingPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("showLoading");
        actions.add("hideLoading");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        if ("showLoading".equals(action)) {
            // Created once. If no Activity can be found, the dialog stays null and showLoading
            // answers with an error string.
            if (loadingDialog == null && getActivity() != null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (loadingDialog == null) {
                callback.sendString("showLoading error");
                return;
            }
            String content = params.optString("content");
            // optInt returns 0 when a key is absent, so both flags default to not cancelable; any
            // non-zero value enables them.
            int cancelable = params.optInt("cancelable");
            int touchOutsidealbe = params.optInt("touchOutsideCancelable");
            loadingDialog.setCancelable(cancelable !=0);
            loadingDialog.setCanceledOnTouchOutside(touchOutsidealbe !=0);
            // Any exception from setMessage or show becomes the error reply rather than escaping
            // the call.
            try {
                loadingDialog.setMessage(content);
                loadingDialog.show();
            }catch (Exception exception){
                callback.sendString("showLoading error");
                return;
            }
        } else {
            // Every action other than showLoading is treated as hide. Hiding before any show
            // returns without replying to the callback.
            if (loadingDialog == null) {
                return;
            }

            loadingDialog.dismiss();
        }

        callback.sendJson(null);
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
