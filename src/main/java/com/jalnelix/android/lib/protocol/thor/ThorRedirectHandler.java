/*
 * Defines the callback used to react to redirect statuses, plus a DEFAULT implementation that
 * opens an in-app page. DEFAULT acts only on the REDIRECT_H5 sub-code. It parses the status data
 * as JSON, reads its "redirect" URL and starts a VIEW intent limited to the app's own package. It
 * launches from an Activity when the context wraps one.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.fenvolin.nav.Nav;

import org.json.JSONObject;

public interface ThorRedirectHandler {

    void onRedirect(Context context, String scope, String protocol, String version, ThorStatus thorStatus);
    public static final ThorRedirectHandler DEFAULT = new ThorRedirectHandler() {
        @Override
        public void onRedirect(Context context, String scope, String protocol, String version, ThorStatus thorStatus) {
            if(context == null){
                return;
            }
            if (thorStatus == null) {
                return;
            }
            int subCode = thorStatus.getSubCode();
            if (subCode != ThorCode.REDIRECT_H5.getSubCode()) {
                return;
            }
            Object data = thorStatus.getData();
            if (data == null) {
                return;
            }
            try {
                // Data is read through its string form, so a JSON string and an object whose
                // toString yields JSON both work. Malformed JSON lands in the catch and is only
                // printed.
                JSONObject jsonObject = new JSONObject(data.toString());
                String url = jsonObject.optString("redirect");
                if(url == null || url.length() == 0){
                    return;
                }
                Uri uri = Uri.parse(url);
                // A URL without a scheme, such as a bare path, is dropped instead of being turned
                // into an intent.
                if(uri.getScheme() == null || uri.getScheme().length() == 0){
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW", uri);

                // Restricting the intent to the app's own package keeps the redirect inside this
                // app.
                intent.setPackage(context.getPackageName());

                if (Nav.resolveActivity(context, intent) == null) {
                    return;
                }
                startActivity(context, intent);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        Activity getActivity(final Context context) {
            if (context == null) {
                return null;
            } else if (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                // Nested ContextWrapper layers are unwrapped recursively until an Activity is
                // found or a non-wrapper context ends the search with null.
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
            return null;
        }

        void startActivity(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            Activity activity = getActivity(context);
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // A non-Activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK,
                // so the flag is added here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    };
}
