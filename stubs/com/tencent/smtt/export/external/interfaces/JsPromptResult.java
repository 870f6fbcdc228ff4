/* Stand-in for the X5 (TBS) web SDK, which no registry serves: the engine is not rebuilt; it hands on to android.webkit, as the SDK does when no X5 core is installed. */
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult {
    void confirm(String result);

    void confirm();

    void cancel();
}
