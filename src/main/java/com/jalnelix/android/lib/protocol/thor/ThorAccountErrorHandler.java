/*
 * Defines how account-related API statuses are handled and provides one shared DEFAULT
 * implementation. For the login and token cases, DEFAULT gets the AccountService from
 * ThorManager's adaptee manager. It shows toasts for a failed refresh and for access errors. For
 * certification, it reads authPageUrl from the status data and shows a confirm dialog that opens
 * that URL inside this app. Every DEFAULT handler returns quietly when context is null. DEFAULT is
 * a single object, so its currentDialog field is shared by all callers and tracks at most one
 * certification dialog.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.adaptee.AccountService;

import org.json.JSONObject;

/**
 * 账户错误处理类
 *
 */
public interface ThorAccountErrorHandler {
    /**
     * 需要重新登录
     *
     * @param context Android上下文
     * @param status  接口状态
     */
    void onNeedLogin(Context context, ThorStatus status);

    /**
     * 需要重新拿Token
     *
     * @param context Android上下文
     * @param status  接口状态
     */
    void onNeedRefreshToken(Context context, ThorStatus status);

    /**
     * 需要访问权限
     *
     * @param context Android上下文
     * @param status  接口状态
     */
    void onNeedAccessRight(Context context, ThorStatus status);

    /**
     * 需要实名认证
     *
     * @param context Android上下文
     * @param status  接口状态
     */
    void onNeedRealCertify(Context context, ThorStatus status);

    /**
     * 默认的账户错误处理类
     */
    ThorAccountErrorHandler DEFAULT = new ThorAccountErrorHandler() {
        @Override
        public void onNeedLogin(Context context, ThorStatus status) {
            if (context == null) {
                return;
            }
            AccountService accountService = ThorManager.getInstance().getAdapteeManager().getLogin();
            if (accountService == null) {
                return;
            }
            // Logout runs before login, so the old session is dropped before the login flow
            // starts; both calls get null as their second argument.
            accountService.logout(context, null);
            accountService.login(context, null);
        }

        @Override
        public void onNeedRefreshToken(Context context, ThorStatus status) {
            if (context == null) {
                return;
            }
            AccountService accountService = ThorManager.getInstance().getAdapteeManager().getLogin();
            if (accountService == null) {
                return;
            }
            // A successful refresh keeps the session; only a failed one logs out, logs in again and shows a toast.
            if (accountService.refreshToken(context)) {
                return;
            } else {
                accountService.logout(context, null);
                accountService.login(context, null);
                Toast.makeText(context, "刷新身份令牌失败，请重新登录。", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNeedAccessRight(Context context, ThorStatus status) {
            if (context == null) {
                return;
            }
            // With no status there is no server text, so a fixed message saying the feature is not
            // open to sub-accounts is shown; otherwise the status description is toasted.
            if (status == null) {
                Toast.makeText(context, "该功能暂未对子账户开放，尚无操作权限，请联系店主开通。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        }

        // The certification dialog now on screen. It is cleared when either button is clicked, or
        // when a new certification request replaces it.
        AlertDialog currentDialog = null;

        @Override
        public void onNeedRealCertify(final Context context, ThorStatus status) {
            if (null == context) {
                return;
            }
            if (null == status) {
                return;
            }
            Object data = status.getData();
            if (null == data) {
                return;
            }
            try {
                // data may be any object, but its toString must be JSON text. A parse failure
                // falls to the catch below, which only prints the stack trace.
                JSONObject jsonObject = new JSONObject(data.toString());
                String authPageUrl = jsonObject.optString("authPageUrl");
                if (null == authPageUrl || 0 == authPageUrl.length()) {
                    return;
                }
                final Uri uri = Uri.parse(authPageUrl);
                // Uri.parse accepts almost any text, so this check requires a scheme. For example,
                // "abc/page" has none and returns here without a dialog.
                if (null == uri.getScheme() || 0 == uri.getScheme().length()) {
                    return;
                }
                // An earlier certification dialog is dismissed before a new one is shown. A
                // dismiss failure is ignored, and the field is cleared either way.
                if (null != currentDialog) {
                    try {
                        currentDialog.dismiss();
                    } catch (Exception e) {
                    } finally {
                        currentDialog = null;
                    }
                }
                // The dialog is built on the top activity from ThorLifecycleCompat, not on
                // context, which may not be an Activity. setCancelable(false) below leaves the two
                // buttons as the user's only way to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(ThorLifecycleCompat.getInstance().getTopActivity());
                builder.setTitle("提示");
                builder.setMessage("根据最新《网络安全法》要求，当前操作需要进行实名认证。");
                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Limits the intent to this app's own package, so the URL can open only in
                        // a component of this app. If Nav.resolveActivity returns null, the click
                        // does nothing further.
                        intent.setPackage(context.getPackageName());
                        if (null == Nav.resolveActivity(context, intent)) {
                            return;
                        }
                        startActivity(context, intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                    }
                });
                builder.setCancelable(false);
                currentDialog = builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Follows the ContextWrapper chain through getBaseContext until it finds an Activity. It
        // returns null when the chain ends without one, as with an application context.
        Activity getActivity(Context context) {
            if (context == null) {
                return null;
            }

            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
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
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context, so the flag is added only on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    };
}
