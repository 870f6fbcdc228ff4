/*
 * Abstract fragment base that makes each subclass report a name for itself.
 */
package com.jalnelix.android.lib.lifecycle.app;

import androidx.fragment.app.Fragment;

public abstract class BaseLifecycleFragment extends Fragment {

  public abstract String getFragmentName();

}
