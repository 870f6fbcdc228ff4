package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;

import java.util.List;

/**
 * Receives the results of an async compress once every request has finished.
 */
public interface CompressCallback {
    void onCompressResult(List<CompressResult> results);
}
