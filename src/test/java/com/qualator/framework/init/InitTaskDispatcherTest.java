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

    static final List<String> ran = new CopyOnWriteArrayList<>();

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

    @ExportRules(excludes = "com.qualator.framework.init.InitTaskDispatcherTest$First")
    public static class Second extends InitTask {
        @Override
        protected void execute(TaskRuntime runtime) {
            ran.add("second");
        }
    }

    @Test
    public void tasksRunInDependencyOrderOnceAndTheMonitorTracksTheForeground() throws Exception {
        InitTask first = new First();
        InitTask second = new Second();
        InitTaskDispatcher.register("com.demo", InitTask.TaskRuntime.application, Arrays.asList(second, first));
        Thread.sleep(300);
        assertTrue(ran.isEmpty()); // the second waits for the first, which waits for the main thread
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && ran.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("first", "second"), ran);
        assertTrue(first.isBlocking() && !second.isBlocking());
        InitTaskDispatcher.dispatch(InitTask.TaskRuntime.application);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size()); // application tasks run once

        AppStatusMonitor monitor = InstallManager.getInstance().getAppStatusMonitor();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(monitor.isAppForeground());
        assertEquals(controller.get(), AppStatusMonitor.getTopActivity());
        controller.pause().stop();
        assertFalse(monitor.isAppForeground());
    }
}
