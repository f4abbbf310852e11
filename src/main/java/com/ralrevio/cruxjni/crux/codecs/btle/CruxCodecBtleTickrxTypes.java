package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holder for the TickrX code tables. Each nested class is a set of int constants, not a Java enum,
 * so any int passes through the native setters unchecked. Values are fixed codes handed to native
 * code as they are, so renumbering changes their meaning.
 */
public class CruxCodecBtleTickrxTypes {
  public static class CruxPacketTypeTickrx {
    /**
     * Unlike the other tables, the invalid marker here is 0xFFFF rather than 0, so a zero value
     * matches no constant at all.
     */
    public static final int NONE          = 0xFFFF;       ///< INVALID
    public static final int CP_RESPONSE   = 0x0001;       ///< Control Point Response
    public static final int CP_EVENT      = 0x0002;       ///< Control Point Event
    public static final int MOTION_DATA   = 0x0003;       ///< Motion data

    /**
     * Source-only retention: the annotation is gone after compilation. It marks intended int
     * parameters for tools but enforces nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPacketTypeTickrxEnum {}
  }

  public static class CruxTickrxActivityEndReason {
    /**
     * Zero is UNKNOWN, so an unset reason reads as unknown rather than as a normal end.
     */
    public static final int UNKNOWN              = 0;       ///< Unknown activity end reason
    public static final int NATURAL              = 1;       ///< Activity ended normally, no need to log
    public static final int FORCED_COMMAND       = 2;       ///< Activity force by the teminate command
    public static final int SETTINGS_MODIFIED    = 3;       ///< Settings were modified during the activity.  Activity will be terminated.
    public static final int DEVICE_SHUTDOWN      = 4;       ///< Device is shutting down.
    public static final int STORAGE_FAULT        = 5;       ///< Storage fault
    public static final int UNSPECIFIED_FAILURE  = 6;       ///< Unspecified failure (likely a bug)
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxActivityEndReasonEnum {}
  }

  public static class CruxTickrxActivitySaveState {
    /**
     * Zero is SAVED, not an invalid marker, so an int left at its default reads as a successful
     * save.
     */
    public static final int SAVED          = 0;       ///< Activity was successfully saved
    public static final int MINIMUM_LENGTH = 1;       ///< Activity was too short, and was automatically discarded
    public static final int STORAGE_FAULT  = 2;       ///< Activity save failed, did not successfully write

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxActivitySaveStateEnum {}
  }

  public static class CruxTickrxActivityType {
    /**
     * Values 0 to 7 name activities and COUNT sits one past the last. A new type needs a value
     * below COUNT, COUNT raised to match, and a case added to toString.
     */
    public static final int NONE              = 0;
    public static final int RUNNING_UNFILTERED= 1;        ///< No filtering on the low level sensor data
    public static final int INDOOR_CYCLING    = 2;
    public static final int CYCLING           = 3;
    public static final int SWIMMING          = 4;
    
    public static final int X_COUNTING        = 5;
    public static final int RUNNING           = 6;
    public static final int ELLIPTICAL        = 7;
    public static final int COUNT             = 8;      ///< Number of activities
    
    /**
     * Returns the constant's name, and COUNT maps to "COUNT". Any other value gives "UNKNOWN_"
     * plus the number, e.g. 9 gives "UNKNOWN_9" and -1 gives "UNKNOWN_-1". It never returns null.
     */
    public static String toString(int wat) {
      switch (wat) {
      case NONE:                    return "NONE";
      case RUNNING_UNFILTERED:      return "RUNNING_UNFILTERED";
      case INDOOR_CYCLING:          return "INDOOR_CYCLING";
      case CYCLING:                 return "CYCLING";
      case SWIMMING:                return "SWIMMING";
      case X_COUNTING:              return "X_COUNTING";
      case RUNNING:                 return "RUNNING";
      case ELLIPTICAL:              return "ELLIPTICAL";
      case COUNT:                   return "COUNT";
      default:                      return "UNKNOWN_" + wat;
      }
    }

    /// CruxTickrxActivityType
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxActivityTypeEnum {}
  }

  public static class CruxTickrxEventCode {
    public static final int NONE                          = 0;
    /**
     * Kept so that 1 is not given to a new event.
     */
    public static final int DEPRECATED_1                  = 1;        ///< DEPRECATED
    public static final int SESSION_NEW                   = 2;        ///< New session started
    public static final int SESSION_CLOSED                = 3;        ///< Old session has been closed
    /**
     * Download-part events start at 100, apart from the session events at 2 and 3.
     */
    public static final int SESSION_LIST_DOWNLOAD_PART    = 100;      ///< Part of the session list is available
    public static final int SESSION_DOWNLOAD_PART         = 101;      ///< Part of the session is available
    public static final int ALL_STORAGE_DOWNLOAD_PART     = 102;      ///< Part of the entire storage download is available

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxEventCodeEnum {}
  }

  /**
   * Opcodes are not contiguous. There are gaps such as 0x03 to 0x0A, and 0x47 is listed out of
   * numeric order. A new opcode must avoid every value already here, including 0xFC to 0xFE.
   */
  public static class CruxTickrxCpOpcode {            // interface CruxTickrxCpOpcodeEnum
    public static final int NONE                        = 0x00;         ///< INVALID
    public static final int GET_DEVICE_TIME             = 0x01;         ///< Gets the cached version of the TickrX time
    public static final int SET_DEVICE_TIME             = 0x02;         ///< Sets the device real-time.
    public static final int GET_ACTIVITY                = 0x0B;         ///< Gets the current activity type
    public static final int SET_ACTIVITY                = 0x0C;         ///< Sets the current activity type
    public static final int GET_ACTIVITY_CALIBRATION    = 0x15;         ///< Reads the activity calibration data
    public static final int SET_ACTIVITY_CALIBRATION    = 0x16;         ///< Sets or activates activity calibration data
    public static final int RESET_ACTIVITY_CALIBRATION  = 0x17;         ///< Sets default to no calibration data
    public static final int GET_CURRENT_SESSION_INFO    = 0x1F;         ///< Gets current session information
    public static final int FORCE_CLOSE_SESSION         = 0x20;         ///< Force-closes the current session
    public static final int ERASE_ALL_SESSIONS          = 0x21;         ///< Erases everything from storage GPS and activity session
    public static final int GET_NEWEST_SESSION_TIMESTAMP= 0x22;         ///< Gets the absolute timestamp of the newest session

    public static final int BEGIN_SESSION_LIST_DOWNLOAD = 0x29;         ///< Begins download of session list
    public static final int BEGIN_SESSION_DOWNLOAD      = 0x2A;         ///< Begins download of session data
    public static final int BEGIN_ALL_SESSION_DOWNLOAD  = 0x47;         ///< Begins download of all sesssion data

    public static final int GET_APP_CONFIG              = 0x33;         ///< Gets the app config
    public static final int SET_APP_CONFIG              = 0x34;         ///< Sets the app config
    public static final int RESET_APP_CONFIG            = 0x35;         ///< Resets the app config to factory defaults

    public static final int KEEP_ACTIVE                 = 0x51;         ///< Explicitly force the flyer into the ACTIVE or LOW_POWER state.

    public static final int ABORT_OPERATION             = 0xFC;

    /**
     * RESPONSE_PACKET and EVENT_PACKET share the opcode value range with the commands. 0xFE is the
     * response and 0xFD the event, listed in reverse order.
     */
    public static final int RESPONSE_PACKET             = 0xFE;         ///< Defines an data_response packet
    public static final int EVENT_PACKET                = 0xFD;         ///< Define an data_event packet

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxCpOpcodeEnum {}
  }

  public static class CruxTickrxResponseCode {
    /**
     * NONE is 0, so a default int never reads as SUCCESS, which is 1.
     */
    public static final int NONE            = 0;      ///< INVALID
    public static final int SUCCESS         = 1;      ///< The command was processed successfully
    public static final int NOT_SUPPORTED   = 2;      ///< The command was not supported
    public static final int INVALID_PARAM   = 3;      ///< The command was invalid due to bad params
    public static final int OP_FAILED       = 4;      ///< The op failed for some reason, corrupted parameters, NO_FIT, no live data
    public static final int BUSY            = 5;      ///< The op failed because another one was already in progress

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxResponseCodeEnum {}
  }

  /** The rider's position info, could be sitting, standing, or neither. */
  public static class CruxTickrxRiderPosition {
    /**
     * NA (0) is the invalid marker, distinct from UNKNOWN (1), which is a defined value.
     */
    public static final int NA       = 0;   ///< INVALID
    public static final int UNKNOWN  = 1;
    public static final int SITTING  = 2;
    public static final int STANDING = 3;
    
    // EN_CRUX_TICKRX_RIDER_POSITION
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxRiderPositionEnum {}
  }

  public static class CruxTickrxAsyncOperation {
    /**
     * Zero is NOT_USED, so a default int names no operation.
     */
    public static final int NOT_USED               = 0x00;
    public static final int SESSION_LIST_DOWNLOAD  = 0x01;
    public static final int SESSION_DOWNLOAD       = 0x02;      ///< Also uses session index
    public static final int ALL_STORAGE_DOWNLOAD   = 0x03;
    
    // EN_CRUX_TICKRX_ASYNC_OPERATION
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxAsyncOperationEnum {}
  }

  /**
   * The orientation data defines the orientation of the TickrX with respect
   * to the normal orientation where the wahoo logo is facing up and facing towards you.
   */
  public static class CruxTickrxOrientation {
    /**
     * Same pattern as the other tables: 0 is invalid and 1 to 6 name the faces.
     */
    public static final int NA        = 0;      ///< INVALID
    public static final int TOP_UP    = 1;      ///< The TOP of the sensor is facing up
    public static final int TOP_DOWN  = 2;      ///< The TOP of the sensor is facing down
    public static final int RIGHT_UP  = 3;      ///< The RIGHT side of the sensor is facing up
    public static final int RIGHT_DOWN= 4;      ///< The RIGHT side of the sensor is facing down
    public static final int FACE_UP   = 5;      ///< The FACE of the sensor is facing up
    public static final int FACE_DOWN = 6;      ///< The FACE of the sensor is facing down

    // EN_CRUX_TICKRX_ORIENTATION
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxOrientationEnum {}
  }

  /**
   * Empty constructor; everything here is static.
   */
  public CruxCodecBtleTickrxTypes() {}
}
