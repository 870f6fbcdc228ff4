/*
 * Parses the configuration reply and stores its parts through ACDataManager. postResolve saves the
 * raw JSON and then converts it into a fresh ACConfigResponse. When present, it stores the
 * password settings with the regex URI-decoded, plus the two page URLs. It reads only the parsed
 * copy, never this instance's fields.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import android.net.Uri;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.io.Serializable;

public class ACConfigResponse extends ACAbsResponse {

    public static class PwdConfig implements Serializable {
        public String passwordTitle;
        public String passwordErrorCopy;
        public String passwordRegex;
    }

    public static class PageConfig implements Serializable {
        public String canNotLoginPage;
        public String logoffPage;
    }

    private PwdConfig passwordConf;
    private PageConfig pageUrlConf;

    public PwdConfig getPasswordConf() {
        return passwordConf;
    }

    public void setPasswordConf(PwdConfig passwordConf) {
        this.passwordConf = passwordConf;
    }

    public PageConfig getPageUrlConf() {
        return pageUrlConf;
    }

    public void setPageUrlConf(PageConfig pageUrlConf) {
        this.pageUrlConf = pageUrlConf;
    }

    @Override
    public void postResolve(String json) {
        // The raw JSON is saved before parsing, so it is kept even if conversion returns null and
        // the method returns early.
        ACDataManager.INSTANCE.saveConfigureInfo(json);
        ACConfigResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACConfigResponse.class);
        if (response == null) {
            return;
        }
        if (response.passwordConf != null) {
            // The regex is URI-decoded before saving, so an escaped value such as %5Cd is stored
            // as \d.
            response.getPasswordConf().passwordRegex = Uri.decode(response.getPasswordConf().passwordRegex);
            ACDataManager.INSTANCE.savePwdConfig(response.getPasswordConf());
        }

        // Both URLs are saved only when the page block is present; either one may still be null
        // inside it.
        if (response.pageUrlConf != null) {
            ACDataManager.INSTANCE.saveLoginProblemWebUrl(response.pageUrlConf.canNotLoginPage);
            ACDataManager.INSTANCE.saveCancelPhoneNumWebUrl(response.pageUrlConf.logoffPage);
        }
    }
}
