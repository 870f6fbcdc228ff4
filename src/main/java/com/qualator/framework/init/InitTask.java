/*
 * Base class for init tasks that InitTaskDispatcher runs when a runtime whose bit is in the task's
 * mask fires. Subclasses implement execute and may override the mask, minimum interval,
 * async/serial mode, skip rule and required flag. Executions are counted in memory. Each execution
 * time is persisted in shared preferences, keyed by the simple class name, and shouldRun uses it
 * to throttle repeats. Two tasks are equal when class name, async flag and mask all match.
 */
package com.qualator.framework.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualator.framework.annotation.Blocking;
import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;

@Export
public abstract class InitTask {

    /**
     * Volatile because the dispatcher marks it from the main, serial or pool thread and reads it
     * from other threads; only whether it is above zero is used.
     */
    private volatile int executeCount;
    private int retryCount = 0;

    public void runTask(TaskRuntime runtime) {
        execute(runtime);
    }

    protected abstract void execute(TaskRuntime runtime);

    public boolean isBlocking() {
        return getClass().getAnnotation(Blocking.class) != null;
    }

    /**
     * The dispatcher calls this in a finally block, so a failed run also counts as executed and
     * records its time.
     */
    public void markExecuted() {
        executeCount++;
        recordExecutionTime();
    }

    public boolean isExecuted() {
        return executeCount > 0;
    }

    private static int noRank = -1;
    private static int defaultRank = 1;

    /**
     * Example: mask application and interval 0 at runtime application run only if not yet executed
     * in this process. A mask of 3 at runtime active is custom, so the interval is raised to 15000
     * ms; if the last run was 10000 ms ago, 10000 < 15000 and the task is refused.
     */
    public boolean shouldRun(TaskRuntime runtime) {
        long interval = getMinInterval();
        // An application runtime with a positive interval falls through to the persisted-time
        // check below.
        if (runtime.getValue() == TaskRuntime.application.getValue()
                && interval <= 0) {//application runtime without interval: run only once
            return !isExecuted();
        }
        if (shouldSkip(runtime)) {
            return false;
        }
        if (isCustomRuntime()
                && runtime.getValue() != TaskRuntime.application.getValue()
                && !shouldSkip(runtime)) {//custom runtime at least 15s interval
            interval = Math.max(interval, 15000);
        }
        // With no stored time the last run reads as 0, so any interval passes; Math.abs keeps a
        // clock moved backwards from producing a negative gap.
        return !(Math.abs(System.currentTimeMillis() - getLastExecutionTime()) < interval);
    }

    protected boolean shouldSkip(TaskRuntime runtime) {
        return false;
    }

    /**
     * A mask that combines several runtimes, e.g. 3 or 6, counts as custom; a mask equal to a
     * single standard value does not.
     */
    private boolean isCustomRuntime() {
        return getRuntimeMask() != TaskRuntime.application.getValue()
                && getRuntimeMask() != TaskRuntime.active.getValue()
                && getRuntimeMask() != TaskRuntime.page_switch.getValue();
    }

    protected boolean isRequired() {
        return true;
    }

    protected long getMinInterval() {
        return 0;
    }

    private void recordExecutionTime() {
        // The key is the simple name, so two task classes with the same simple name in different
        // packages share one timestamp; commit writes synchronously.
        getPrefs().edit().putLong(getClass().getSimpleName(), System.currentTimeMillis()).commit();
    }

    private long getLastExecutionTime() {
        return getPrefs().getLong(getClass().getSimpleName(), 0);
    }

    private static SharedPreferences getPrefs() {
        return HostContext.application.getSharedPreferences("task_info", Context.MODE_PRIVATE);
    }

    /**
     * Bit mask of TaskRuntime values; the dispatcher runs the task for a runtime only when that
     * runtime's bit is set here.
     */
    protected int getRuntimeMask() {
        return TaskRuntime.application.getValue();
    }

    public boolean isSerial() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InitTask)) {
            return false;
        }
        InitTask task = (InitTask) obj;
        if (task.getTaskName().equals(getTaskName())
                && task.isAsync() == isAsync()
                && task.getRuntimeMask() == getRuntimeMask()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes on class name only, which stays consistent with equals because equal tasks share
        // a class name.
        return getTaskName().hashCode();
    }

    private String getTaskName() {
        return getClass().getName();
    }

    protected boolean isAsync() {
        return true;
    }

    @Export
    public enum TaskRuntime {
        application(1),
        active(2),
        page_switch(4),
        ;

        private final int mValue;

        TaskRuntime(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            // Prints the numeric value, e.g. "4" for page_switch.
            return getValue() + "";
        }
    }
}
