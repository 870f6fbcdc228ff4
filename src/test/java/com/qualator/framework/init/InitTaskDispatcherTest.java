/*
 * Exercises the init-task dispatcher with three task classes that all append to one shared list,
 * ran, which serves as the record of what ran and in what order. A blocking synchronous task, a
 * task excluded from starting before it, and a page-switch task with a minimum interval are
 * registered under the application runtime. The test then idles the main looper to let them run
 * and checks their order and that they run only once. It also builds Robolectric activities to
 * fire page switches and to follow AppStatusMonitor's foreground state.
 */
package com.qualator.framework.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.annotation.Blocking;
import com.qualator.framework.annotation.ExportRules;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.install.InstallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(FrameworkTestRunner.class)
@Config(application = HostApplication.class)
public class InitTaskDispatcherTest {

    /**
     * Static and shared by every task; a copy-on-write list lets tasks append from other threads
     * while the test thread reads or compares it.
     */
    static final List<String> ran = new CopyOnWriteArrayList<>();

    /**
     * Blocking and synchronous, so its run depends on the main looper; the list stays empty until
     * the looper is idled.
     */
    @Blocking
    public static class First extends InitTask {
        @Override
        protected void execute(TaskRuntime runtime) {
            ran.add("first");
        }

        @Override
        protected boolean isAsync() {
            return false;
        }
    }

    /**
     * The excluded name is First's binary name with '$', and it must match exactly; the test
     * expects "second" only after "first".
     */
    @ExportRules(excludes = "com.qualator.framework.init.InitTaskDispatcherTest$First")
    public static class Second extends InitTask {
        @Override
        protected void execute(TaskRuntime runtime) {
            ran.add("second");
        }
    }

    /**
     * Limited to the page_switch runtime by its mask, synchronous, and given a minimum interval,
     * so repeated screen resumes close together record "page" only once.
     */
    public static class OnPageSwitch extends InitTask {
        @Override
        protected void execute(TaskRuntime runtime) {
            ran.add("page");
        }

        @Override
        protected int getRuntimeMask() {
            return TaskRuntime.page_switch.getValue();
        }

        @Override
        protected long getMinInterval() {
            return 60000;
        }

        @Override
        protected boolean isAsync() {
            return false;
        }
    }

    @Test
    public void tasksRunInDependencyOrderOnceAndTheMonitorTracksTheForeground() throws Exception {
        InitTask blocking = new First();
        InitTask dependent = new Second();
        // The dependent task is listed before the blocking one, so the run order checked below
        // comes from the annotations and not from list order.
        InitTaskDispatcher.register("com.demo", InitTask.TaskRuntime.application, Arrays.asList(dependent, blocking, new OnPageSwitch()));
        // This gives any background thread time to act; the list must still be empty because
        // nothing proceeds until the main looper is idled.
        Thread.sleep(300);
        assertTrue(ran.isEmpty()); // the second waits for the first, which waits for the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 250 × 20 ms = 5 s until both application tasks have appended.
        for (int i = 0; i < 250 && ran.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("first", "second"), ran);
        assertTrue(blocking.isBlocking() && !dependent.isBlocking());
        // A second dispatch of the application runtime must not rerun the tasks, so the count
        // stays at 2.
        InitTaskDispatcher.dispatch(InitTask.TaskRuntime.application);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size()); // application tasks run once

        AppStatusMonitor monitor = InstallManager.getInstance().getAppStatusMonitor();
        // Setting up the first activity resumes it, which is what makes the monitor report the app
        // as foreground.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(monitor.isAppForeground());
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second", "page"), ran); // each screen resumed; the second is within the interval
        assertEquals(second.get(), AppStatusMonitor.getTopActivity());
        // The first screen is still started, so stopping only the second keeps the app in the
        // foreground; only after both stop does the monitor report background.
        second.pause().stop();
        assertTrue(monitor.isAppForeground());
        first.pause().stop();
        assertFalse(monitor.isAppForeground());

        // a task that skips a runtime does not run there
        InitTask skipping = new OnPageSwitch() {
            @Override
            protected boolean shouldSkip(TaskRuntime runtime) {
                return true;
            }
        };
        // shouldRun is queried directly, without dispatching, to show that a true shouldSkip wins
        // even for the runtime the mask allows.
        assertFalse(skipping.shouldRun(InitTask.TaskRuntime.page_switch));
    }
}
