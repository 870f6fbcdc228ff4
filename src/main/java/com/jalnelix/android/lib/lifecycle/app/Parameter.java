/*
 * Key-to-value bag for one lifecycle event. Each event fills only the keys that apply, and
 * putValue replaces any earlier value under the same key.
 */
package com.jalnelix.android.lib.lifecycle.app;

import java.util.HashMap;

public final class Parameter {

  private final HashMap<Key, Object> values = new HashMap<>();

  public void putValue(Key key, Object value) {
    values.put(key, value);
  }

  public enum Key {
    Context,
    Activity,
    Fragment,
    SaveInstanceState,
    Inflater,
    Container,
    Configuration,
    RequestCode,
    ResultCode,
    IntentData
  }

}
