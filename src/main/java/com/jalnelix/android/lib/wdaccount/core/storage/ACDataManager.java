/*
 * Holds the account module's login info, user info and server-driven config in one enum instance,
 * caching some values in fields and persisting them as strings through PreferenceUtils. Login and
 * user info load lazily in this order: the cached field, then the JSON string under its preference
 * key, then the legacy adapter, and finally a new empty object, so a successful load does not
 * return null. The legacy adapter also writes what it converts under the current key, so later
 * loads read that key instead. clearLoginInfo is the logout path: it wipes cookies, every stored
 * key, the cached fields and the legacy data. The intercept URL is never persisted.
 */
package com.jalnelix.android.lib.wdaccount.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.response.ACConfigResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.LegacyDataAdapter;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.impl.HZDataAdapter;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.impl.KDAccountDataAdapter;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.CookieUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PreferenceUtils;

/**
 * 基础数据存储管理器
 * 1. 登录信息的存取
 * 2. 账号信息的存取
 * 3. 服务器云控配置信息
 * 4. 特殊SP文件的登录信息适配存取
 * 5. 其它扩展数据存取……
 */
public enum ACDataManager {

    /**
     * The single enum constant is the only instance, so every caller shares the cached fields
     * below.
     */
    INSTANCE;

    private final String TAG = "ACDataManager";

    /**
     * Volatile so that the unlocked first read in the load methods sees a value another thread
     * published; null means "not loaded yet", not "logged out".
     */
    private volatile ACLoginInfo mACLoginInfo;
    private volatile ACUserInfoResponse mUserInfo;
    /**
     * Kept only in memory, so it is lost when the process restarts; clearLoginInfo resets it to ""
     * rather than null.
     */
    private String mInterceptLoginUrl;
    /**
     * In-memory copy used first by loadPwdConfig; null makes it read the stored JSON instead.
     */
    private ACConfigResponse.PwdConfig mPwdConfig;

    /**
     * Created on the first getACDataAdapter call and reused after that.
     */
    private LegacyDataAdapter mDataAdapter;

    /**
     * 适配获取 8.6.0 之前的账号数据
     */
    public ACLoginInfo adaptAccountDataBackward() {
        // Returns null when the adapter finds nothing; otherwise the adapter's read also stores
        // the converted record under the current login key.
        if (getACDataAdapter().hasLegacyData()) {
            return getACDataAdapter().readLegacyLoginInfo();
        }
        return null;
    }

    /**
     * 适配获取 8.6.0 之前的用户数据
     */
    public ACUserInfoResponse adaptUserDataBackward() {
        // The KDAccount adapter always returns null here, so that path ends in an empty
        // ACUserInfoResponse in loadUserInfo.
        if (getACDataAdapter().hasLegacyData()) {
            return getACDataAdapter().readLegacyUserInfo();
        }
        return null;
    }

    /**
     * 数据适配器
     * 根据当前应用选择对应的遗留数据适配实现
     */
    public LegacyDataAdapter getACDataAdapter() {

        if (mDataAdapter != null) {
            return mDataAdapter;
        }
        // ACUtil.isKnownApp() true selects the adapter for the "KDAccount" file; false selects the
        // one for the per-package "VDLogin" file.
        mDataAdapter = ACUtil.isKnownApp() ? new KDAccountDataAdapter() : new HZDataAdapter();
        return mDataAdapter;
    }

    // region ACLoginInfo 账号相关逻辑

    public void saveLoginInfo(ACLoginInfo loginInfo) {
        // The cache takes the argument even when it is null, but the stored JSON is kept, so after
        // saveLoginInfo(null) the next load reads the old record back.
        mACLoginInfo = loginInfo;
        if (loginInfo != null) {
            String loginInfoStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(loginInfo);
            PreferenceUtils.saveString("sp_key_wdaccount_login_info_str", loginInfoStr);
        }
    }

    public ACLoginInfo loadLoginInfo() {
        return loadLoginInfo(ACCoreConfig.getInstance().getContext());
    }

    public ACLoginInfo loadLoginInfo(Context context) {

        // Double-checked locking: only the first load, or a load after clearLoginInfo, takes the
        // lock and touches storage.
        ACLoginInfo info = mACLoginInfo;
        if (info == null) {
            synchronized (this) {
                if (mACLoginInfo == null) {
                    // Absence of the key gives "", which sends control to the legacy fallback.
                    String loginInfoStr = PreferenceUtils.loadStringFromDefaultPrefs(context, "sp_key_wdaccount_login_info_str", "");
                    if (!TextUtils.isEmpty(loginInfoStr)) {
                        mACLoginInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(loginInfoStr, ACLoginInfo.class);
                    } else {
                        // This runs only while the current key is empty; because the adapter
                        // persists what it converts, a later load takes the JSON branch instead.
                        mACLoginInfo = adaptAccountDataBackward();
                        // 只有在从版本 8.6.0 之前数据非空的情况返回，否者走下面的空数据处理逻辑
                        if (mACLoginInfo != null) {
                            // Leaves the method early with the converted legacy object, skipping
                            // the empty-object step below.
                            return mACLoginInfo;
                        }
                    }
                }
                // Reached when the JSON parsed to null, when neither store has data, or when
                // another thread already filled the field while this one waited for the lock.
                if (mACLoginInfo == null) {
                    // 无数据时返回空对象
                    mACLoginInfo = new ACLoginInfo();
                }
                info = mACLoginInfo;
            }
        }
        // The field is read once into a local, so a concurrent saveLoginInfo or clearLoginInfo
        // cannot change the value between the check and this return.
        return info;
    }

    /**
     * Stored keys and legacy data are removed before the cached field is nulled, so a load after
     * this call finds nothing and yields an empty ACLoginInfo.
     */
    public void clearLoginInfo() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("logout", "clearInfo");
        CookieUtils.clearAppCookies();
        PreferenceUtils.removeString("sp_key_wdaccount_login_info_str");
        clearConfigure();
        clearLoginProblemWebUrl();
        clearCancelPhoneNumWebUrl();
        clearPwdConfig();
        clearInterceptLoginUrl();
        clearUserInfo();

        // 清除遗留数据
        getACDataAdapter().clearLegacyData();
        mACLoginInfo = null;
    }

    // endregion

    // region ACUserInfoResponse 用户信息管理相关逻辑

    public void saveAccountInfo(ACUserInfoResponse accountInfo) {
        // A null argument is ignored here and keeps the cache, unlike saveLoginInfo, which sets
        // its cache to null.
        if (accountInfo != null) {
            String accountInfoStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(accountInfo);
            PreferenceUtils.saveString("sp_key_wdaccount_account_info_str", accountInfoStr);
            mUserInfo = accountInfo;
        }
    }

    public ACUserInfoResponse loadUserInfo() {
        return loadUserInfo(ACCoreConfig.getInstance().getContext());
    }

    /**
     * Same lookup order as loadLoginInfo: cache, JSON string, legacy adapter, then an empty
     * object.
     */
    public ACUserInfoResponse loadUserInfo(Context context) {

        ACUserInfoResponse info = mUserInfo;
        if (info == null) {
            synchronized (this) {
                if (mUserInfo == null) {
                    String userInfoStr = PreferenceUtils.loadStringFromDefaultPrefs(context, "sp_key_wdaccount_account_info_str", "");
                    if (!TextUtils.isEmpty(userInfoStr)) {
                        mUserInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(userInfoStr, ACUserInfoResponse.class);
                    } else {
                        mUserInfo = adaptUserDataBackward();
                        // 只有在从版本 8.6.0 之前数据非空的情况返回，否者走下面的空数据处理逻辑
                        if (mUserInfo != null) {
                            return mUserInfo;
                        }
                    }
                }
                if (mUserInfo == null) {
                    mUserInfo = new ACUserInfoResponse();
                }
                info = mUserInfo;
            }
        }
        return info;
    }

    /**
     * Private and called only from clearLoginInfo, so user info is cleared only on logout.
     */
    private void clearUserInfo() {
        mUserInfo = null;
        PreferenceUtils.removeString("sp_key_wdaccount_account_info_str");
    }

    // endregion

    // region 配置信息&拦截登录地址相关逻辑

    public void saveConfigureInfo(String configureInfo) {
        // Stored with no empty check; loadConfigure returns "" when the key is absent.
        PreferenceUtils.saveString("sp_key_wdaccount_configure_info", configureInfo);
    }

    public String loadConfigure() {
        return PreferenceUtils.loadString("sp_key_wdaccount_configure_info", "");
    }

    public void clearConfigure() {
        PreferenceUtils.removeString("sp_key_wdaccount_configure_info");
    }

    public void setInterceptLoginUrl(String url) {
        mInterceptLoginUrl = url;
    }

    /**
     * Returns null before any set call, and "" after clearInterceptLoginUrl.
     */
    public String loadInterceptLoginUrl() {
        return mInterceptLoginUrl;
    }

    public void clearInterceptLoginUrl() {
        mInterceptLoginUrl = "";
    }

    // endregion

    // region 常见问题&更改手机号&密码配置相关逻辑

    public void saveLoginProblemWebUrl(String webUrl) {
        // Null or empty input is ignored, so the previously saved URL stays in place.
        if (!TextUtils.isEmpty(webUrl)) {
            PreferenceUtils.saveString("sp_key_wdaccount_login_problem_web", webUrl);
        }
    }

    public String loadLoginProblemWebUrl() {
        return PreferenceUtils.loadString("sp_key_wdaccount_login_problem_web", "");
    }

    public void clearLoginProblemWebUrl() {
        PreferenceUtils.removeString("sp_key_wdaccount_login_problem_web");
    }

    public void saveCancelPhoneNumWebUrl(String webUrl) {
        if (!TextUtils.isEmpty(webUrl)) {
            PreferenceUtils.saveString("sp_key_wdaccount_cancel_phonenum_web", webUrl);
        }
    }

    public String loadCancelPhoneNumWebUrl() {
        return PreferenceUtils.loadString("sp_key_wdaccount_cancel_phonenum_web", "");
    }

    public void clearCancelPhoneNumWebUrl() {
        PreferenceUtils.removeString("sp_key_wdaccount_cancel_phonenum_web");
    }

    public void savePwdConfig(ACConfigResponse.PwdConfig pwdConfig) {
        mPwdConfig = pwdConfig;
        // A null config is still serialized; it is stored only if the converter returns a
        // non-empty string, while the cache takes the null either way.
        String pwdConfigStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(pwdConfig);
        if (!TextUtils.isEmpty(pwdConfigStr)) {
            PreferenceUtils.saveString("sp_key_wdaccount_pwd_config", pwdConfigStr);
        }
    }

    public ACConfigResponse.PwdConfig loadPwdConfig() {
        // A value parsed from storage below is not put back into the cache, so each call made with
        // no cache parses the JSON again.
        if (null != mPwdConfig) {
            return mPwdConfig;
        }
        String pwdConfigStr = PreferenceUtils.loadString("sp_key_wdaccount_pwd_config", "");
        // If parsing throws, the raw string is reported to the monitor and null is returned.
        try {
            return ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(pwdConfigStr, ACConfigResponse.PwdConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            ACMonitorManager.INSTANCE.getMonitor().reportError("login", "parseConfigError", pwdConfigStr);
        }
        return null;
    }

    public void clearPwdConfig() {
        // Removes both the stored copy and the in-memory config.
        mPwdConfig = null;
        PreferenceUtils.removeString("sp_key_wdaccount_pwd_config");
    }

    // endregion
}
