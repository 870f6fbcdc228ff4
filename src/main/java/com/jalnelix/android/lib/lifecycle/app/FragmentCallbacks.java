/*
 * Declares one hook for each fragment lifecycle step. Each hook takes the fragment first and then
 * the arguments of the matching Fragment callback. LifecycleFragment calls these hooks from its
 * overrides, and the dispatcher's forwarder implements them by turning each call into a
 * LifecycleState event. The interface is package-private, so code outside this package reaches it
 * only through those two classes.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

interface FragmentCallbacks {

  /**
   * There are two attach hooks because Fragment has both an Activity and a Context overload of
   * onAttach; the forwarder reports both as OnAttach.
   */
  void onFragmentAttachActivity(Fragment fragment, Activity activity);

  void onFragmentAttachContext(Fragment fragment, Context context);

  void onFragmentCreate(Fragment fragment, Bundle savedInstanceState);

  void onFragmentCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState);

  void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);

  void onFragmentSaveInstanceState(Fragment fragment, Bundle outState);

  void onFragmentStart(Fragment fragment);

  void onFragmentStop(Fragment fragment);

  void onFragmentResume(Fragment fragment);

  void onFragmentPause(Fragment fragment);

  void onFragmentDestroyView(Fragment fragment);

  void onFragmentDestroy(Fragment fragment);

  void onFragmentDetach(Fragment fragment);

  void onFragmentActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

  void onFragmentConfigurationChanged(Fragment fragment, Configuration newConfig);

}
