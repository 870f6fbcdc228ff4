package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;
import com.jalnelix.android.lib.ut.helper.ReportSettings;

import java.util.ArrayList;
import java.util.List;

public class LogBatcher {

    public static synchronized int batchSize() {
       return ReportSettings.getBatchReportCount(ConfigManager.getInstance().getConfig().utConfig);
    }

    /**
     * This method splits provided all cached logs into batches.
     *
     * @param data collection of log entries to be splitted.
     * @return data collection in the batched form.
     */
    public static synchronized List<List<LogEntry>> splitIntoBatches(List<LogEntry> data) {
        if (data == null || data.isEmpty()) return null;

        List<List<LogEntry>> batches = new ArrayList<>();
        List<LogEntry> queue = new ArrayList<>();

        int count = data.size();
        for (int i = 0; i < count; ++i) {

            LogEntry log = data.get(i);

            if (log == null || TextUtils.isEmpty(log.log)) continue;

            queue.add(log);

            // This is most common execution flow.
            if (queue.size() >= batchSize()) {
                batches.add(queue);
                queue = new ArrayList<>();
            }
            // If size still less than batch capacity, check queue is really last one, so we have to add it to the data collection.
            else if (i == count - 1) {
                batches.add(queue);
                queue = new ArrayList<>();
            }
        }
        if (!queue.isEmpty()) batches.add(queue);
        return batches;
    }
}
