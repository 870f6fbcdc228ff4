/*
 * Builds account page addresses. The login help address is the host for the SDK's current
 * environment plus a fixed path, while the other pages are fixed addresses that ignore the
 * environment. The class also holds length filters for phone and text inputs.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.text.InputFilter;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;

/**
 * @desc 账号相关的接口和H5地址
 */
public class WdUrls {
    /**
     * Public and not final, so reassigning a host changes the addresses built afterwards.
     */
    public static String dailyHost = "https://account.daily.shop.example";
    public static String preHost   = "https://account.pre.shop.example";
    public static String onlineHost = "https://sso.shop.example";

    /**
     * Limits phone input to 11 characters and general text to 30.
     */
    public static final InputFilter[] phoneFilters = new InputFilter[]{new InputFilter
            .LengthFilter(11)};
    public static final InputFilter[] textFilters  = new InputFilter[]{new InputFilter
            .LengthFilter(30)};

    private static String getEnvHost() {
        // The environment is read on every call; any environment other than the three listed falls
        // back to the online host.
        if (WDAccountSdk.getInstance().getEnv() == ACEnv.ONLINE) {
            return onlineHost;
        } else if (WDAccountSdk.getInstance().getEnv() == ACEnv.DAILY) {
            return dailyHost;
        }else if(WDAccountSdk.getInstance().getEnv() == ACEnv.PRE){
            return preHost;
        }
        return onlineHost;
    }


    /**
     * 登录帮助页面地址
     *
     * @return 登录帮助页面地址
     */
    public static String getLoginHelpUrl() {
        return getEnvHost() + "/login/help/login_help.php";
    }

    /**
     * 自定义页面地址
     *
     * @return 自定义页面地址
     */
    public static String getDiyPageUrl() {
        return "https://shop.example/diyPage/index.php?id=99063";
    }


    public static String getVmsPage17756Url() {
        return "https://vmspub.shop.example/gaia/17756/18c7f852.html";
    }

    public static String getVmsPage16467Url() {
        return "https://vmspub.shop.example/gaia/16467/d6b3f3de.html";
    }

    public static String getVmsPage14728Url() {
        return "https://vmspub.shop.example/gaia/14728/2044dc1f.html";
    }
}
