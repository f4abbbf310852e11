/*
 * Describes how an activity ended, holding a reason, a save state and the activity's absolute
 * start time in a native event packet addressed by the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxEventActivityEnded {
  public static native long create();                                       /* long */
  public static native void destroy(long self);

  /**
   * Reason uses CruxTickrxActivityEndReason codes 0 to 6 and save state uses
   * CruxTickrxActivitySaveState codes 0 to 2, so reason 5 and save state 2 both name a storage
   * fault.
   */
  public static native int  get_reason(long self);                          /* int */         // CruxTickrxActivityEndReason
  public static native int  get_save_state(long self);                      /* int */         // CruxTickrxActivitySaveState
  public static native long get_start_abs_time_sec(long self);              /* long */        // AbsoluteTimestampSeconds_t

  public static native void set_reason(long self, int wat);                 /* int */         // CruxTickrxActivityEndReason
  public static native void set_save_state(long self, int wat);             /* int */         // CruxTickrxActivitySaveState
  public static native void set_start_abs_time_sec(long self, long wat);    /* long */        // AbsoluteTimestampSeconds_t
  
  public CruxPacketBtleTickrxEventActivityEnded() {}
}
