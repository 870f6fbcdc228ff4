/*
 * Adds a watcher to the lifecycle manager singleton for the test Application, then takes a
 * FragmentActivity and a LifecycleFragment through a full lifecycle. It checks that exactly these
 * state names reach the watcher, in this order.
 */
package com.jalnelix.android.lib.lifecycle.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.lifecycle.listener.LifecycleWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleManagerTest {

    @Test
    public void activityAndFragmentStatesReachTheWatcherInOrder() throws Exception {
        // The program's start bound the manager to this test's Application (a fresh JVM per test class).
        List<String> activityStates = new ArrayList<>();
        List<String> fragmentStates = new ArrayList<>();
        // The watcher is added before the activity is built, so the activity's OnCreate is
        // recorded.
        LifecycleManager.getInstance(RuntimeEnvironment.getApplication()).addWatcher(new LifecycleWatcher() {
            @Override
            public void onActivityState(LifecycleState state, Activity activity, Parameter parameter) {
                activityStates.add(state.name());
            }

            @Override
            public void onFragmentState(LifecycleState state, Fragment fragment, Parameter parameter) {
                fragmentStates.add(state.name());
            }
        });

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LifecycleFragment fragment = new LifecycleFragment();
        // commitNow applies the transaction at once. The fragment is added with a tag but no
        // container view.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // Hiding the fragment adds no state: the expected list goes straight from OnResume to
        // OnPause.
        controller.get().getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("OnCreate", "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"), activityStates);
        // The watcher gets OnAttach twice for one fragment, and the expected list requires both.
        assertEquals(Arrays.asList("OnAttach", "OnAttach", "OnCreate", "OnCreateView", "OnActivityCreated",
                "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroyView", "OnDestroy", "OnDetach"), fragmentStates);
    }
}
