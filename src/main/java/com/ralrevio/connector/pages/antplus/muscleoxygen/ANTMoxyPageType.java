/*
 * Maps muscle-oxygen page numbers to page kinds: 0x01 for measurement, 0x10 for commands, and
 * UNKNOWN for every other value. The lookup scans the cached constants, and the first match wins.
 */
package com.ralrevio.connector.pages.antplus.muscleoxygen;

import android.support.annotation.NonNull;

public enum ANTMoxyPageType {
  
  MEASUREMENT(0x01),
  COMMANDS(0x10),
  
  UNKNOWN(0xFF);
  
  
  @NonNull
  private static final ANTMoxyPageType[] ALL_VALUES = ANTMoxyPageType.values();
  
  private final int code;
  
  private ANTMoxyPageType(int code) {
    this.code = code;
  }
  
  public int getCode() {
    return code;
  }
  
  private boolean matchesCode(int code) {
    return (code == this.code);
  }
  
  @NonNull
  public static ANTMoxyPageType fromCode(int code) {
    ANTMoxyPageType info = UNKNOWN;
    for (ANTMoxyPageType value : ALL_VALUES) {
      if (value.matchesCode(code)) {
        info = value;
        break;
      }
    }
    return info;
  }
}
