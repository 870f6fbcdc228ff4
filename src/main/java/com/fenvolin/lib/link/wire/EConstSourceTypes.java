/*
 * Maps each client source type to the fixed integer it carries on the wire. fromValue turns a
 * received number back into a constant, getValue gives the number to send, and ADAPTER lets Wire
 * messages read and write fields of this type.
 */
package com.fenvolin.lib.link.wire;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EConstSourceTypes implements WireEnum {
  CLIENT_TYPE_H5(0),

  CLIENT_TYPE_PC_HTML(1001),

  CLIENT_TYPE_PC_HTML_SMALL_PROGRAM(2001),

  CLIENT_TYPE_NATIVE_IOS_QUALATOR(5001),

  CLIENT_TYPE_NATIVE_IOS_QUALATOR_BUYER(5008),

  CLIENT_TYPE_NATIVE_ANDROID_QUALATOR(6001),

  CLIENT_TYPE_NATIVE_ANDROID_QUALATOR_BUYER(6008),

  CLIENT_TYPE_NATIVE_PC_QUALATOR(8001);

  public static final ProtoAdapter<EConstSourceTypes> ADAPTER = ProtoAdapter.newEnumAdapter(EConstSourceTypes.class);

  private final int value;

  private EConstSourceTypes(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static EConstSourceTypes fromValue(int value) {
    // The numbers are sparse, so any value not listed, such as 1 or 5002, falls to the default and
    // yields null, and callers must check for it.
    switch (value) {
      case 0: return CLIENT_TYPE_H5;
      case 1001: return CLIENT_TYPE_PC_HTML;
      case 2001: return CLIENT_TYPE_PC_HTML_SMALL_PROGRAM;
      case 5001: return CLIENT_TYPE_NATIVE_IOS_QUALATOR;
      case 5008: return CLIENT_TYPE_NATIVE_IOS_QUALATOR_BUYER;
      case 6001: return CLIENT_TYPE_NATIVE_ANDROID_QUALATOR;
      case 6008: return CLIENT_TYPE_NATIVE_ANDROID_QUALATOR_BUYER;
      case 8001: return CLIENT_TYPE_NATIVE_PC_QUALATOR;
      default: return null;
    }
  }

  /**
   * Returns the assigned number, not the ordinal: CLIENT_TYPE_PC_HTML is ordinal 1 but gives 1001.
   */
  @Override public int getValue() {
    return value;
  }
}
