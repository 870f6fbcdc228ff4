/*
 * Opens the account screens from one enum singleton whose request parameter and request code are
 * shared by every caller. Callers may chain setParam and setRequestCode and then call a route
 * method. No route method resets these values, so they stay in effect until clearData runs. Each
 * route builds an Intent with SINGLE_TOP and CLEAR_TOP, attaches a Serializable parameter under
 * "acRouteParamKey", and starts it either plainly or for a result. Most routes first pass
 * shouldNotOpenPage, which refuses when the target is already in front or was requested less than
 * 500 ms ago; the auto-login route skips that check.
 */
package com.jalnelix.android.lib.wdaccount.export.route;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACLoginHomeActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACRegisterActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACSetPwdActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWDLoginActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWxBindActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum ACRouter {

    INSTANCE;

    /**
     * -1 means no result is wanted, so setRequestCode(-1) is the same as never setting a code.
     */
    private static final int INVALID_REQ_CODE = -1;

    private Object mParam;
    private int mRequestCode = INVALID_REQ_CODE;

    /**
     * Holds the last attempt time in milliseconds per activity class name, with one entry per
     * class ever routed to; entries are never removed.
     */
    private Map<String, Long> lastPageStartTime = new HashMap<>();

    public ACRouter setParam(Object object) {
        mParam = object;
        return this;
    }

    public ACRouter setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public boolean needResult() {
        return mRequestCode != INVALID_REQ_CODE;
    }


    public Object getParam() {
        return mParam;
    }

    /**
     * Resets both shared values; without this call, a later route reuses the previous param and
     * request code.
     */
    public void clearData() {
        mParam = null;
        mRequestCode = INVALID_REQ_CODE;
    }

    /**
     * 跳转登录首页
     */
    public void routeToLoginHome() {
        // Uses ACUtil.getContext(). If that context is not an Activity and a request code is set,
        // the Context overload starts nothing.
        routeToLoginHome(ACUtil.getContext());
    }

    public void routeToLoginHome(Fragment fragment) {
        if (shouldNotOpenPage(ACLoginHomeActivity.class.getName())) return;
        Intent intent = new Intent(fragment.getContext(), ACLoginHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A param that is not Serializable is silently left off the Intent.
        if (mParam != null && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }

        // The Fragment overloads add NEW_TASK whenever no request code is set. The Context
        // overloads add it only for non-Activity contexts.
        if (mRequestCode == INVALID_REQ_CODE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, mRequestCode);
        }
    }

    /**
     * 跳转登录首页
     */
    public void routeToLoginHome(Context context) {
        if (shouldNotOpenPage(ACLoginHomeActivity.class.getName())) return;
        Intent intent = new Intent(context, ACLoginHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mParam != null && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }
        if (mRequestCode == INVALID_REQ_CODE) {
            // Android requires NEW_TASK to start an activity from a context that is not an
            // Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, mRequestCode);
        }
    }

    /**
     * 跳转自动登录页
     */
    public void routeToLoginHomeForAutoLogin(String countryCode, String phoneNum, String pwd) {
        routeToLoginHomeForAutoLogin(countryCode, phoneNum, pwd, ACUtil.getContext());
    }

    public void routeToLoginHomeForAutoLogin(String countryCode, String phoneNum, String pwd, Context context) {
        // There is no shouldNotOpenPage check here, so repeated calls all start the page.
        Intent intent = new Intent(context, ACWDLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mParam != null && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }
        // Credentials are sent only as a complete set; if any of the three is empty, none is
        // attached.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pwd)) {
            intent.putExtra("autoLoginCode", countryCode);
            intent.putExtra("autoLoginPhone", phoneNum);
            intent.putExtra("autoLoginPwd", pwd);
        }
        if (mRequestCode == INVALID_REQ_CODE) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, mRequestCode);
        }
    }

    public void routeToWxBindPhone() {
        routeToWxBindPhone(ACUtil.getContext());
    }

    public void routeToWxBindPhone(Context context) {
        if (shouldNotOpenPage(ACWxBindActivity.class.getName())) return;
        Intent intent = new Intent(context, ACWxBindActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mParam != null && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }
        if (mRequestCode == INVALID_REQ_CODE) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, mRequestCode);
        }
    }

    /**
     * 跳转修改密码页
     */
    public void routeToModifyPwd() {
        routeToModifyPwd(ACUtil.getContext());
    }

    public void routeToModifyPwd(Fragment fragment) {
        if (shouldNotOpenPage(ACSetPwdActivity.class.getName())) return;
        Intent intent = new Intent(fragment.getContext(), ACSetPwdActivity.class);
        String loginCountryCode = ACDataManager.INSTANCE.loadLoginInfo().getCountryCode();
        String loginPhone = ACDataManager.INSTANCE.loadLoginInfo().getPhone();
        // Without a stored country code and phone nothing opens. The debounce time was still
        // recorded, so a retry within 500 ms is refused.
        if (!TextUtils.isEmpty(loginCountryCode) && !TextUtils.isEmpty(loginPhone)) {
            intent.putExtra("zoneCode", loginCountryCode);
            intent.putExtra("phoneNum", loginPhone);
            // Type "1" here and "2" in the reset routes distinguish the two uses of
            // ACSetPwdActivity.
            intent.putExtra("setPassWordType", "1");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mParam != null && mParam instanceof Serializable) {
                intent.putExtra("acRouteParamKey", (Serializable) mParam);
            }
            if (mRequestCode == INVALID_REQ_CODE) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            } else {
                fragment.startActivityForResult(intent, mRequestCode);
            }
        }
    }

    public void routeToModifyPwd(Context context) {
        if (shouldNotOpenPage(ACSetPwdActivity.class.getName())) return;
        Intent intent = new Intent(context, ACSetPwdActivity.class);
        String loginCountryCode = ACDataManager.INSTANCE.loadLoginInfo().getCountryCode();
        String loginPhone = ACDataManager.INSTANCE.loadLoginInfo().getPhone();
        if (!TextUtils.isEmpty(loginCountryCode) && !TextUtils.isEmpty(loginPhone)) {
            intent.putExtra("zoneCode", loginCountryCode);
            intent.putExtra("phoneNum", loginPhone);
            intent.putExtra("setPassWordType", "1");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mParam != null && mParam instanceof Serializable) {
                intent.putExtra("acRouteParamKey", (Serializable) mParam);
            }
            if (mRequestCode == INVALID_REQ_CODE) {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, mRequestCode);
            }
        }
    }

    /**
     * 跳转重置密码页面
     */
    public void routeToResetPwd() {
        routeToResetPwd(ACUtil.getContext());
    }

    public void routeToResetPwd(Fragment fragment) {
        if (shouldNotOpenPage(ACSetPwdActivity.class.getName())) return;
        Intent intent = new Intent(fragment.getContext(), ACSetPwdActivity.class);
        // Unlike the modify route, reset always opens, sending empty strings for a missing country
        // code or phone.
        intent.putExtra("zoneCode", TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getCountryCode())
                ? "" : ACDataManager.INSTANCE.loadLoginInfo().getCountryCode());
        intent.putExtra("phoneNum", TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getPhone())
                ? "" : ACDataManager.INSTANCE.loadLoginInfo().getPhone());
        intent.putExtra("setPassWordType", "2");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mParam != null && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }
        if (mRequestCode == INVALID_REQ_CODE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, mRequestCode);
        }
    }

    public void routeToResetPwd(Context context) {
        if (shouldNotOpenPage(ACSetPwdActivity.class.getName())) return;
        Intent intent = new Intent(context, ACSetPwdActivity.class);
        intent.putExtra("zoneCode", TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getCountryCode())
                ? "" : ACDataManager.INSTANCE.loadLoginInfo().getCountryCode());
        intent.putExtra("phoneNum", TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getPhone())
                ? "" : ACDataManager.INSTANCE.loadLoginInfo().getPhone());
        intent.putExtra("setPassWordType", "2");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mParam != null && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }
        if (mRequestCode == INVALID_REQ_CODE) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, mRequestCode);
        }
    }

    /**
     * 跳转注册页面
     */
    public void routeToRegister() {
        routeToRegister(ACUtil.getContext());
    }

    public void routeToRegister(Context context) {
        if (shouldNotOpenPage(ACRegisterActivity.class.getName())) return;
        // The debounce is keyed on ACRegisterActivity's name, but the page actually opened is left
        // to JVerifyManager, which receives the shared param and request code.
        JVerifyManager.INSTANCE.loginAuth(context, mParam, mRequestCode);
    }

    private boolean shouldNotOpenPage(String clazz) {
        // A page already in front is refused without updating its timestamp.
        if (isPageForeground(clazz)) return true;
        if (!lastPageStartTime.containsKey(clazz)) {
            lastPageStartTime.put(clazz, System.currentTimeMillis());
        } else {
            long curStartTime = System.currentTimeMillis();
            long lastStartTime = lastPageStartTime.get(clazz);
            // Example: attempts at 1000, 1300 and 1900 ms give open, refuse (300 < 500), then open
            // (600 since 1300). A refused attempt also restarts the window, so taps every 400 ms
            // stay refused.
            if (curStartTime - lastStartTime < 500) {
                lastPageStartTime.put(clazz, curStartTime);
                return true;
            }
            lastPageStartTime.put(clazz, curStartTime);
        }
        return false;
    }

    /**
     * Compares the full class name with the top activity of the first task from
     * getRunningTasks(1). A missing context, no ActivityManager, or any exception (such as an
     * empty task list) counts as not in front.
     */
    private boolean isPageForeground(String clazz) {
        try {
            if (ACCoreConfig.getInstance().getContext() == null) {
                return false;
            }
            ActivityManager activityManager = (ActivityManager) ACCoreConfig.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (null == activityManager || null == activityManager.getRunningTasks(1) || null == activityManager.getRunningTasks(1).get(0)) {
                return false;
            }
            String frontActivityClass = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
            return clazz.equals(frontActivityClass);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
