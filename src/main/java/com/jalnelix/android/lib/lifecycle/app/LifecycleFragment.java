/*
 * Fragment that reports each of its lifecycle callbacks to the process-wide LifecycleManager's
 * dispatcher. Every override first calls super and only then dispatches, so receivers see a step
 * after the framework has finished it. Hiding and showing are folded into the pause/resume stream,
 * and real resume/pause callbacks are suppressed while hidden, so receivers see one consistent
 * visibility sequence.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifecycleFragment extends BaseLifecycleFragment {

  /**
   * Looks up the singleton through the host activity's Application on every call, so it needs
   * getActivity() to be non-null when invoked. The first call in the process also creates the
   * manager and registers activity callbacks.
   */
  private LifecycleDispatcher getDispatcher() {
    LifecycleManager manager = LifecycleManager.getInstance(getActivity().getApplication());
    return manager.getDispatcher();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    getDispatcher().getCallbacks().onFragmentAttachActivity(this, activity);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    getDispatcher().getCallbacks().onFragmentAttachContext(this, context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getDispatcher().getCallbacks().onFragmentCreate(this, savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returns whatever super produced unchanged; the event is sent after the view exists.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    getDispatcher().getCallbacks().onFragmentCreateView(this, inflater, container, savedInstanceState);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDispatcher().getCallbacks().onFragmentActivityCreated(this, savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    getDispatcher().getCallbacks().onFragmentSaveInstanceState(this, outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    getDispatcher().getCallbacks().onFragmentStart(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skipped while hidden because onHiddenChanged owns visibility reporting. For example, hide
    // then resume gives OnPause from onHiddenChanged(true) and nothing from onResume; a later show
    // gives OnResume.
    if (!isHidden()) {
      getDispatcher().getCallbacks().onFragmentResume(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Mirrors onResume: a hidden fragment already reported OnPause when it was hidden, so a second
    // OnPause is not sent.
    if (!isHidden()) {
      getDispatcher().getCallbacks().onFragmentPause(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    getDispatcher().getCallbacks().onFragmentStop(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    getDispatcher().getCallbacks().onFragmentDestroyView(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getDispatcher().getCallbacks().onFragmentDestroy(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    getDispatcher().getCallbacks().onFragmentDetach(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getDispatcher().getCallbacks().onFragmentActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    getDispatcher().getCallbacks().onFragmentConfigurationChanged(this, newConfig);
  }

  @Override
  public String getFragmentName() {
    // Runtime class name, so each subclass reports its own fully qualified name without
    // overriding.
    return getClass().getName();
  }

  // Hiding is reported as a pause, showing again as a resume.
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) {
      getDispatcher().getCallbacks().onFragmentPause(this);
    } else {
      getDispatcher().getCallbacks().onFragmentResume(this);
    }
  }
}
