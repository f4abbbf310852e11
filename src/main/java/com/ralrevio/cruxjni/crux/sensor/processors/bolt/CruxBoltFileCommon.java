/*
 * Bolt file transfer type and result codes, with text names for both. Type names come from native
 * code through crux_bolt_file_transfer_type_get_debug_string, which decodes the returned bytes as
 * UTF-8. Result names are built in Java by a switch, though a native lookup for result names is
 * declared as well.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxBoltFileCommon {

  /**
   * A null array gives "", and an Exception while decoding is printed and gives "". An
   * UnsatisfiedLinkError from a library that is not loaded is not an Exception, so it still
   * propagates.
   */
  public static String crux_bolt_file_transfer_result_get_debug_string(@CruxBoltFileTransferResult.CruxBoltFileTransferResultEnum int bolt_file_transfer_result) {
    try {
      byte[] str = crux_bolt_file_transfer_result_get_debug_string_as_bytes(bolt_file_transfer_result);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String crux_bolt_file_transfer_type_get_debug_string(@CruxBoltFileTransferType.CruxBoltFileTransferTypeEnum int bolt_file_transfer_type) {
    try {
      byte[] str = crux_bolt_file_transfer_type_get_debug_string_as_bytes(bolt_file_transfer_type);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * UNKNOWN is 255, leaving a gap after DELETE at 4.
   */
  public static class CruxBoltFileTransferType {
    public static final int PULL = 0;
    public static final int PULL_DELTA = 1;
    public static final int PUSH = 2;
    public static final int PUSH_DELTA = 3;
    public static final int DELETE = 4;
    public static final int UNKNOWN = 255;

    /**
     * The text comes from native code, not from the constant names here.
     */
    public static String toString(@CruxBoltFileTransferTypeEnum int transfer_type) {
      String str = crux_bolt_file_transfer_type_get_debug_string(transfer_type);
      if (str == null) {
        return "NULL";
      } else {
        return str;
      }
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltFileTransferTypeEnum {}
  
  }

  public static class CruxBoltFileTransferResult {
    public static final int FAILED = 0;
    public static final int CANCELLED = 1;
    public static final int COMMS_FAIL = 2;
    public static final int SUCCESS = 3;
    public static final int ALREADY_TRANSFERRED = 4;

    /**
     * Needs no native code, so it works before the library is loaded. A value outside 0 to 4, such
     * as 7, gives "UNKNOWN_7".
     */
    public static String toString(@CruxBoltFileTransferResultEnum int transfer_result) {
      switch (transfer_result) {
        case FAILED:
          return "FAILED";
        case CANCELLED:
          return "CANCELLED";
        case COMMS_FAIL:
          return "COMMS_FAIL";
        case SUCCESS:
          return "SUCCESS";
        case ALREADY_TRANSFERRED:
          return "ALREADY_TRANSFERRED";
        default:
          return "UNKNOWN_" + transfer_result;
      }
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltFileTransferResultEnum {}
  
  }

  /**
   * Return the UTF-8 bytes of a code's name, or null. The Java wrappers above turn null into "".
   */
  public static native byte[] crux_bolt_file_transfer_result_get_debug_string_as_bytes(@CruxBoltFileTransferResult.CruxBoltFileTransferResultEnum int bolt_file_transfer_result);
  public static native byte[] crux_bolt_file_transfer_type_get_debug_string_as_bytes(@CruxBoltFileTransferType.CruxBoltFileTransferTypeEnum int bolt_file_transfer_type);

}
