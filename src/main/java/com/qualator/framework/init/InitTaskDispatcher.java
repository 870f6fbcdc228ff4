/*
 * Registers init tasks per bundle key and runs them when a runtime fires. Each task goes to the
 * main thread, to one dedicated serial thread, or to the shared async executor, chosen by its
 * async and serial flags. register stores a bundle's list and immediately runs the tasks matching
 * the given runtime; dispatch later runs every registered task whose mask covers a runtime. Before
 * running, each task waits until all bundles are loaded and then for its ExportRules. The
 * "excludes" entries are task class names that must have executed first. The "includes" entries
 * are bundle names that must be ready with their blocking tasks done. Every wait polls the static
 * taskMap every 100 ms.
 */
package com.qualator.framework.init;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.annotation.ExportRules;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.PluginBundle;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.runtime.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Export
public final class InitTaskDispatcher {

    private static final Logger logger = Logger.getDefault();
    /**
     * Keyed by bundle key; registering the same key again replaces the earlier list.
     */
    private static Map<String, List<InitTask>> taskMap = new ConcurrentHashMap<>();
    /**
     * One HandlerThread, so serial tasks run one at a time in the order they were posted.
     */
    private static HandlerThread taskThread;
    private static Handler taskHandler;
    private static BundleManager bundleManager = BundleManager.getInstance(HostContext.application);
    /**
     * Outside the main process, tasks that report isRequired are dropped at registration.
     */
    private static boolean hostReady = true;

    static {
        hostReady = AppUtils.isMainProcess(HostContext.application);
        taskThread = new HandlerThread("execute_task");
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper());
    }

    /**
     * Both register and dispatch lock the class, so their scheduling loops never interleave; the
     * tasks themselves run later on other threads.
     */
    public static synchronized void register(String bundleKey, InitTask.TaskRuntime runtime, List<InitTask> tasks) {
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        List<InitTask> list = new ArrayList<>();
        for (InitTask initTask : tasks) {
            if (initTask.isRequired() && !hostReady) {
                continue;
            }
            list.add(initTask);
        }
        if (list.size() > 0) {
            // Stored only when something survives the filter, so a bundle whose tasks were all
            // dropped has no entry, and areTasksFinished treats it as finished.
            taskMap.put(bundleKey, list);
            // For example, a task with mask 1 registered while the runtime is application is
            // scheduled right away.
            runTasks(runtime, list);
        }
    }

    /**
     * Get the init task list for the bundle defined.
     *
     * @param bundleName The bundle name.
     * @return The task list or null.
     */
    public static List<InitTask> getTasks(String bundleName) {
        return taskMap.get(bundleName);
    }

    public static synchronized void dispatch(InitTask.TaskRuntime runtime) {
        List<InitTask> pairs = getTasksForRuntime(runtime);
        logger.debug("execute task, runtime:" + runtime.getValue() + ", size:" + (pairs == null ? "0" : pairs.size()));
        if (pairs == null || pairs.size() == 0) {
            return;
        }
        runTasks(runtime, pairs);
    }

    /**
     * Execute the tasks that match the runtime.
     */
    private static void runTasks(final InitTask.TaskRuntime taskRuntime, List<InitTask> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (final InitTask task : list) {
            // A task runs only when the runtime's bit is in its mask: mask 6 matches active (6 & 2
            // = 2), while mask 1 does not (1 & 2 = 0).
            if (!((task.getRuntimeMask() & taskRuntime.getValue()) == taskRuntime.getValue())) {
                continue;
            }
            dispatchTask(taskRuntime, task);
        }
    }

    private static void dispatchTask(final InitTask.TaskRuntime taskRuntime, final InitTask task) {
        if (task == null) {
            return;
        }
        // Checked before posting, and again in performTask, because the task may run or be
        // throttled between scheduling and execution.
        if (!task.shouldRun(taskRuntime)) {
            logger.debug("Task conditions are not met and ignored, task: " + task.getClass().getName());
            return;
        }
        // The three branches do not overlap: non-async tasks go to the main looper, async serial
        // tasks to taskHandler, and other async tasks to AppUtils.runAsync.
        if (!task.isAsync()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    performTask(taskRuntime, task);
                }
            });
        } else if (task.isAsync() && task.isSerial()) {
            taskHandler.post(new Runnable() {
                @Override
                public void run() {
                    performTask(taskRuntime, task);
                }
            });
        } else if (task.isAsync() && !task.isSerial()) {
            final String taskName = "doTask[" + task.getClass().getName() + "]";
            AppUtils.runAsync(new TaskExecutor.LoggedTask(new Runnable() {
                @Override
                public void run() {
                    performTask(taskRuntime, task);
                }
            }, taskName));
        }
    }


    private static void performTask(InitTask.TaskRuntime taskRuntime, InitTask task) {
        synchronized (task.getClass().getName()) {
            // This recheck under the lock catches a task that was scheduled twice, e.g. by
            // register and then by dispatch for the same runtime.
            if (!task.shouldRun(taskRuntime)) {
                logger.debug("Task conditions are not met and ignored, task: " + task.getClass().getName());
                return;
            }
            try {
                long start = System.currentTimeMillis();

                // Waiting until all bundles are loaded lets the dependency checks below see every
                // bundle and registered task.
                BundleManager.getInstance(HostContext.application).waitAllBundleLoaded();

                ExportRules require = task.getClass().getAnnotation(ExportRules.class);
                if (require != null && require.excludes() != null && require.excludes().length > 0) {
                    // On the serial thread, a dependency queued behind this task would never start
                    // while this thread waits, so any such dependency is run inline before the
                    // wait.
                    runQueuedSerialDependencies(taskRuntime, require.excludes());
                    waitForTaskDependencies(task, require.excludes());
                }
                if (require != null && require.includes() != null && require.includes().length > 0) {
                    waitForBundleDependencies(task, require.includes());
                }
                task.runTask(taskRuntime);
                long costTime = System.currentTimeMillis() - start;
                logger.debug("execute task, task name:" + task.getClass().getName() + ",spent time:" + costTime + ", process name:" + AppUtils.getProcessName(HostContext.application) + ",runtime:" + taskRuntime.getValue());
                // Runs longer than 1500 ms are logged as errors but not stopped.
                if (costTime > 1500) {
                    logger.error("execute task[" + task.getClass().getName() + "] spent too much time:" + costTime);
                }
            } catch (Throwable e) {
                logger.errorWithThrowable("execute task[" + task.getClass().getName() + "] error", e);
            } finally {
                // Marked even after an exception, so tasks that depend on this one stop waiting.
                task.markExecuted();
            }
        }
    }

    /**
     * Blocks until each listed task that is registered has executed, polling every 100 ms.
     */
    private static void waitForTaskDependencies(InitTask task, String[] packageNames) {
        long start = System.currentTimeMillis();
        if (!areTaskDependenciesDone(task, packageNames)) {
            // The lock is the thread-name string, and nothing in this class notifies it, so
            // wait(100) acts as a 100 ms sleep that releases the monitor.
            final String lock = Thread.currentThread().getName();
            synchronized (lock) {
                while (!areTaskDependenciesDone(task, packageNames)) {
                    try {
                        lock.wait(100);
                    } catch (Throwable ignored) {

                    }
                }
            }
        }
        long waitTime = System.currentTimeMillis() - start;
        // Waits over 3000 ms are logged with a stack trace, but the task still runs afterwards.
        if (waitTime > 3000) {
            logger.error("wait prior task completed spent too much time:" + waitTime + ", task name:" + task.getClass().getName());
            AppUtils.logStackTrace();
        }
    }

    /**
     * On the serial thread, runs listed serial dependencies that have not executed yet, since
     * they could only run after the current task on that thread.
     */
    private static void runQueuedSerialDependencies(InitTask.TaskRuntime taskRuntime, String[] taskNames) {
        // Acts only when called on the serial task thread; on any other thread, waiting is enough.
        if (Looper.myLooper() != taskThread.getLooper()) {
            return;
        }
        List<InitTask> initTaskList = getAllTasks();
        if (initTaskList == null) {
            return;
        }
        Set<String> names = new HashSet<>(Arrays.asList(taskNames));
        for (InitTask dependence : initTaskList) {
            if (names.contains(dependence.getClass().getName()) && !dependence.isExecuted()
                    && dependence.isAsync() && dependence.isSerial()
                    && (dependence.getRuntimeMask() & taskRuntime.getValue()) == taskRuntime.getValue()) {
                // This call can recurse, because the dependency's own performTask may in turn run
                // its queued serial dependencies.
                performTask(taskRuntime, dependence);
            }
        }
    }

    private static void waitForBundleDependencies(InitTask task, String[] bundleNames) {
        long start = System.currentTimeMillis();
        if (!areBundlesReady(task, bundleNames)) {
            final String lock = Thread.currentThread().getName();
            synchronized (lock) {
                while (!areBundlesReady(task, bundleNames)) {
                    try {
                        lock.wait(100);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        long waitTime = System.currentTimeMillis() - start;
        if (waitTime > 3000) {
            logger.error("wait prior bundle task completed spent too much time:" + waitTime + ", task name:" + task.getClass().getName());
            AppUtils.logStackTrace();
        }
    }

    /**
     * Returns true once each named bundle is ready and its blocking tasks have executed; a bundle
     * that is not yet found is polled for while loading continues.
     */
    private static boolean areBundlesReady(InitTask task, String[] bundleNames) {
        if (bundleNames == null || bundleNames.length == 0) {
            return true;
        }
        for (String bundleName : bundleNames) {
            PluginBundle bundle = bundleManager.getBundle(bundleName);
            if (bundle == null && !bundleManager.isAllBundleLoaded()) {
                final String lock = Thread.currentThread().getName();
                synchronized (lock) {
                    while (bundle == null && !bundleManager.isAllBundleLoaded()) {
                        try {
                            lock.wait(100);
                            bundle = bundleManager.getBundle(bundleName);
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }
            bundle = bundleManager.getBundle(bundleName);
            // Once loading is complete, a name that still has no bundle makes the method return
            // true at once, so names after it in the array are not checked.
            if (bundle == null) {
                logger.error("The name of the bundle is incorrect when the pre-configuration task is configured, task name:" + task.getClass().getName());
                return true;
            }
            if (!(bundle.isReady() && areTasksFinished(bundleName))) {
                logger.verbose("wait prior task completed, task name:" + task.getClass().getName() + ", dependence bundle:" + bundleName);
                return false;
            }
        }
        return true;
    }

    /**
     * While bundles are still loading, waits for each listed name to be registered. Afterwards,
     * any registered task whose class name is listed but not yet executed makes the result false.
     * A listed name that is never registered is ignored once all bundles are loaded.
     */
    private static boolean areTaskDependenciesDone(InitTask task, String[] taskNames) {
        if (taskNames == null || taskNames.length == 0) {
            return true;
        }
        Set<String> dependenceTask = new HashSet<>();
        for (String taskName : taskNames) {
            dependenceTask.add(taskName);
            if (!bundleManager.isAllBundleLoaded() && !isTaskRegistered(taskName)) {
                final String lock = Thread.currentThread().getName();
                synchronized (lock) {
                    while (!bundleManager.isAllBundleLoaded() && !isTaskRegistered(taskName)) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }

                }
            }
        }
        List<InitTask> initTaskList = getAllTasks();
        for (InitTask initTask : initTaskList) {
            if (!dependenceTask.contains(initTask.getClass().getName())) {
                continue;
            }
            if (!initTask.isExecuted()) {
                logger.verbose("wait prior task completed, task name:" + task.getClass().getName() + ", dependence task:" + initTask.getClass().getName());
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the name set on every call, so each poll sees tasks registered since the last poll.
     */
    private static boolean isTaskRegistered(String taskName) {
        List<InitTask> initTaskList = getAllTasks();
        Set<String> taskSet = new HashSet<>();
        for (InitTask initTask : initTaskList) {
            taskSet.add(initTask.getClass().getName());
        }
        return taskSet.contains(taskName);
    }

    /**
     * Example: tasks [A blocking, not executed; B non-blocking] give false; once A has executed,
     * the result is true. A bundle with no entry gives true.
     */
    private static boolean areTasksFinished(String bundleName) {
        List<InitTask> tasks = taskMap.get(bundleName);
        if (tasks != null && tasks.size() > 0) {
            for (InitTask task : tasks) {
                if (!(task.isExecuted() || !task.isBlocking())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null rather than an empty list when nothing is registered;
     * runQueuedSerialDependencies checks for that.
     */
    private static List<InitTask> getAllTasks() {
        if (taskMap == null || taskMap.size() == 0) {
            return null;
        }
        List<InitTask> tasks = new ArrayList<>();
        for (List<InitTask> list : taskMap.values()) {
            tasks.addAll(list);
        }
        return tasks;
    }

    /**
     * Flattens every bundle's matching tasks; the order follows ConcurrentHashMap iteration, not
     * the order of registration.
     */
    private static List<InitTask> getTasksForRuntime(InitTask.TaskRuntime runtime) {
        if (taskMap == null || taskMap.size() == 0) {
            return null;
        }
        List<InitTask> tasks = new ArrayList<>();
        for (List<InitTask> list : taskMap.values()) {
            for (InitTask task : list) {
                if (!((task.getRuntimeMask() & runtime.getValue()) == runtime.getValue())) {
                    continue;
                }
                tasks.add(task);
            }
        }
        return tasks;
    }
}
