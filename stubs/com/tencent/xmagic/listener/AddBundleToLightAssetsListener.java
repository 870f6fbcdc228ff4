/*
 * Stand-in for the effects SDK's listener of bundle copies (not served).
 */
package com.tencent.xmagic.listener;

import java.util.Map;

public interface AddBundleToLightAssetsListener {
    void onComplete(Map<String, Boolean> resultMap);
}
