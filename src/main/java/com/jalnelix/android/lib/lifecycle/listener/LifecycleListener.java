/*
 * Receiver of activity and fragment state events. The dispatcher calls listeners only after all
 * watchers, passing them the same Parameter object.
 */
package com.jalnelix.android.lib.lifecycle.listener;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;

public interface LifecycleListener {

  void onActivityState(LifecycleState state, Activity activity, Parameter parameter);

  void onFragmentState(LifecycleState state, Fragment fragment, Parameter parameter);
}
