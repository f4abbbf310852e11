/*
 * Integer constant sets for a native sensor layer's tickrx event codes, activity download results,
 * and the state and result codes of its activities state machine, each grouped in a nested holder
 * class. Each holder pairs its constants with a source-retained annotation for marking int
 * parameters that take those values. Only the state holder turns a code back into text, and it
 * does so in plain Java.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxSensorTickrxEvent_ {

  /**
   * Event codes passed as plain ints. Values run from 0 to 21 but no constant has the value 16, so
   * a switch or table keyed on these codes must not assume they are contiguous.
   */
  public static class CruxSensorTickrxEvent {
    public static final int DEVICE_TIME_CHANGED = 0;
    public static final int ACTIVITY_TYPE_CHANGED = 1;
    public static final int PACKET_RECEIVED_RSP = 2;
    public static final int PACKET_RECEIVED_EVENT = 3;
    public static final int ACTIVITY_ENDED_EVENT = 4;
    public static final int ACTIVITY_STARTED_EVENT = 5;
    public static final int ABORT_TRANSFER_RSP = 6;
    public static final int ACTIVITY_TRANSFER_COMPLETE_OLD = 7;
    public static final int ACTIVITY_TRANSFER_FAILED = 8;
    public static final int ACTIVITY_TRANSFER_PROGRESS = 9;
    public static final int SUMMARIES_TRANSFER_COMPLETE = 10;
    public static final int SUMMARIES_TRANSFER_FAILED = 11;
    public static final int SUMMARIES_TRANSFER_PROGRESS = 12;
    public static final int ERASE_ALL_ACTIVITIES_RSP = 13;
    public static final int GET_CURRENT_SUMMARY_RSP = 14;
    public static final int STOP_CURRENT_ACTIVITY_RSP = 15;
    public static final int TRANSFER_STATE_CHANGED = 17;
    public static final int TRANSFER_FAILED = 18;
    public static final int TRANSFER_STARTED = 19;
    public static final int TRANSFER_SUCCESS = 20;
    public static final int ACTIVITY_TRANSFER_SUCCESS = 21;

    /**
     * Retained only in source, so the compiler drops it and it has no effect on the class file or
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorTickrxEventEnum {}
  
  }

  /**
   * Download result codes from 0 to 12. SUCCESS is 6, not 0, so a zero result means
   * ACTIVITY_DOWNLOAD_IN_PROGRESS rather than success.
   */
  public static class CruxTickrxActivitiesResult {
    public static final int ACTIVITY_DOWNLOAD_IN_PROGRESS = 0;
    public static final int BUSY = 1;
    public static final int CONNECTION_ERROR = 2;
    public static final int DECODING_ERROR = 3;
    public static final int DEVICE_ERROR = 4;
    public static final int OUT_OF_SEQUENCE_ERROR = 5;
    public static final int SUCCESS = 6;
    public static final int SUMMARY_DOWNLOAD_IN_PROGRESS = 7;
    public static final int TIMEOUT = 8;
    public static final int UNEXPECTED_ACTIVITY = 9;
    public static final int UNRECOGNIZED_FORMAT = 10;
    public static final int USER_CANCELLED = 11;
    public static final int ERROR = 12;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTickrxActivitiesResultEnum {}
  
  }

  public static class CruxSensorProcessorTickrxActivitiesSmState {
    public static final int READY = 0;
    public static final int SUMMARIES = 1;
    public static final int ACTIVITIES = 2;

    /**
     * Maps a state code to its constant name without native code. Any other value falls to the
     * default, so 5 gives "UNKNOWN_5", and the method never returns null.
     */
    public static String toString(@CruxSensorProcessorTickrxActivitiesSmStateEnum int value) {
      switch (value) {
        case READY:
          return "READY";
        case SUMMARIES:
          return "SUMMARIES";
        case ACTIVITIES:
          return "ACTIVITIES";
        default:
          return "UNKNOWN_" + value;
      }
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorProcessorTickrxActivitiesSmStateEnum {}
  
  }

  /**
   * Result codes where OK is 0, unlike the download results above, where SUCCESS is 6.
   */
  public static class CruxSensorProcessorTickrxActivitiesSmResult {
    public static final int OK = 0;
    public static final int BUSY = 1;
    public static final int TIMEOUT = 2;
    public static final int TRANSFER_ERROR = 3;
    public static final int UNEXPECTED_EVENT = 4;
    public static final int CONNECTION_LOST = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorProcessorTickrxActivitiesSmResultEnum {}
  
  }

}
