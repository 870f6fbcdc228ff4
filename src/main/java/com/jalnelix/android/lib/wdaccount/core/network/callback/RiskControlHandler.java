package com.jalnelix.android.lib.wdaccount.core.network.callback;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;

/**
 * Callback of an account request. onRiskRedirect gets the result JSON of a success;
 * handleRiskError gets a failure, and by default logs it and hands a risk-control failure
 * (code -1000000, message "ACRiskControl", the verify page in the description) to the
 * RiskListener of ACCoreConfig.
 */
public abstract class RiskControlHandler {

    public abstract void onRiskRedirect(String result);

    public void handleRiskError(ACException e) {
        ACUtil.getLogger().warn("account request failed: " + e.getCode() + " " + e.getMessage());
        if (e.getCode() == -1000000 && "ACRiskControl".equals(e.getMessage())) {
            ACCoreConfig.getInstance().getRiskListener().onRiskEvent(e.getDescription(), "");
        }
    }
}
