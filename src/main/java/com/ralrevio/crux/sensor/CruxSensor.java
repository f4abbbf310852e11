/*
 * Wraps one native sensor object, whose handle comes from create_cpp_obj in the constructor and is
 * passed to initCppObj; every later wrapper method passes mCppObj back to native code. Raw ANT and
 * BTLE packets and already-decoded values flow in through the add* methods. Per-device getters,
 * setters and send requests also go through that handle. The native side answers through the
 * putCruxResponse* overrides and the on*DataFromCrux methods, which turn callback ids and numeric
 * arguments into Parent calls: events, packets, or outgoing radio data. When a capability callback
 * is set, it supplies the values the native side asks for with ON_CRUX_DEFN_GET_VALUE, and the
 * replies go back through set_crux_defn_value.
 */
package com.ralrevio.crux.sensor;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.batt.BatteryPacket;
import com.ralrevio.connector.packets.crux.CruxDeltaPacket;
import com.ralrevio.connector.packets.crux.CruxInstantPacket;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;
import com.ralrevio.crux.product_specific.advanced_trainer.CruxAutoSpindownResultsPacket;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.data_types.CruxDataSource;
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickr;
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBike;
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBikeShift;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

/**
 * Holds the Java half of one sensor. Its state is the fixed construction arguments plus an
 * optional capability callback, so it can be replaced but never cleared.
 */
@SuppressWarnings({"JniMissingFunction", "SameParameterValue", "unused"})
@AnyThread
public class CruxSensor extends CruxObject {

    // Receives everything this sensor emits. It is fixed at construction, and every callback path
    // below ends in one of these methods.
    public interface Parent {
        /**
         * The third argument varies with the path. putCruxResponseLong3 passes a boxed Long, while
         * putCruxResponseDouble4 passes null or a boxed Integer, so receivers must not assume one
         * type.
         */
        void onCruxEvent(int cruxEvent, int group, Object data);

        /**
         * The characteristic is the raw callbackId from putCruxResponseBytes. The boolean result
         * is discarded there.
         */
        boolean onSendBtleWriteData(int characteristic, byte[] value);

        boolean onSendBtleReadData(int characteristic);

        /**
         * The type is 0 for the acknowledged-data callback and 1 for the broadcast-data callback.
         */
        void onSendAntAckData(@NonNull byte[] data, int type);

        /**
         * Gets battery packets from the event path and instant, delta and rate/accum packets from
         * the on*DataFromCrux methods.
         */
        void onPacket(@NonNull Packet packet);
    }

    // Combines the fixed "CruxSensor" name with the per-instance tag given to the constructor, so
    // log lines from different sensors can be told apart.
    private final Log.LogTag TAG;

    @NonNull
    private final Parent mParent;

    // Stays null until setCruxCapabilityCallback runs. getJavaDouble and the
    // ON_CRUX_DEFN_GET_VALUE branch both check for null before using it.
    @Nullable
    private CruxCapability.CruxCapabilityCallback mCruxCapabilityCallback;

    // Passed to native code both at creation and again on every addPacketAnt call.
    private final int mAntSensorType;

    @NonNull
    private final CruxTrackCfg mCruxTrackCfg;

    private final int mSensorId;

    // Every field is assigned before the native object is created and handed to initCppObj, so
    // code that runs after creation finds mParent, the config and the ids already in place.
    public CruxSensor(@NonNull String name,
                      int antSensorType,
                      @NonNull CruxTrackCfg cruxTrackCfg,
                      int sensorId,
                      @NonNull String tag,
                      @NonNull Parent parent) {
        TAG = new Log.LogTag("CruxSensor", tag);
        mAntSensorType = antSensorType;
        mCruxTrackCfg = cruxTrackCfg;
        mSensorId = sensorId;
        mParent = parent;
        // The native sensor is built against the config's own native object. mCruxTrackCfg keeps
        // the Java config reachable for as long as this sensor exists.
        initCppObj(create_cpp_obj(name, cruxTrackCfg.getCObj(), sensorId, antSensorType));
    }

    /////////////////////////////////////////////////////////
    //
    // callbacks
    //
    /////////////////////////////////////////////////////////

    static class CallbackId {
        /**
         * Ids the native side passes as callbackId to say which callback it is answering. In
         * putCruxResponseBytes, any id other than the two ANT ids is treated as a BTLE
         * characteristic, including 31 and 35.
         */
        static final int ON_SENSOR_EVENT_COMPLETE = 31;
        static final int ON_SENSOR_SEND_ANT_ACK_DATA = 32;
        static final int ON_SENSOR_SEND_ANT_BROADCAST_DATA = 33;
        static final int ON_CRUX_DEFN_GET_VALUE = 35;
    }

    // Returns null when no callback has been set yet.
    public CruxCapability.CruxCapabilityCallback getCruxCapabilityCallback() {
        return mCruxCapabilityCallback;
    }

    // Overwrites any earlier callback. There is no setter that puts the field back to null.
    public void setCruxCapabilityCallback(@NonNull CruxCapability.CruxCapabilityCallback callback) {
        mCruxCapabilityCallback = callback;
    }

    /** @return The Crux track config of this sensor. */
    @NonNull
    public CruxTrackCfg getCruxTrackCfg() {
        return mCruxTrackCfg;
    }

    @Override
    protected String TAG() {
        return TAG.tag;
    }

    // Returns 0.0 on every path. With no callback it logs the api code as an error; otherwise it
    // hands the code to Log.assert_.
    @Override
    public double getJavaDouble(int apiCode) {
        if (mCruxCapabilityCallback == null) {
            Log.e(TAG, "getJavaDouble no callback requestId=", apiCode);
            return 0.0;
        }

        Log.assert_(apiCode);
        return 0.0;
    }

    // None of the four known ids is handled as a void response. They are passed to Log.assert_,
    // and every id, known or not, returns 0 with no other effect.
    @Override
    public int putCruxResponseVoid(int callbackId, @NonNull String tag) {
        switch (callbackId) {
            case CallbackId.ON_SENSOR_EVENT_COMPLETE:
            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
            case CallbackId.ON_CRUX_DEFN_GET_VALUE:
                Log.assert_(callbackId);
                break;
            default:
                break;
        }

        return 0;
    }

    // Same shape as putCruxResponseVoid. The integer value is ignored for every id, and the result
    // is always 0.
    @Override
    public int putCruxResponseInteger(int callbackId, @NonNull String tag, int value) {
        switch (callbackId) {
            case CallbackId.ON_SENSOR_EVENT_COMPLETE:
            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
            case CallbackId.ON_CRUX_DEFN_GET_VALUE:
                Log.assert_(callbackId);
                break;
            default:
                break;
        }

        return 0;
    }

    // Same shape again. The long value is never read, and every callbackId returns 0.
    @Override
    public int putCruxResponseLong(int callbackId, @NonNull String tag, long value) {
        switch (callbackId) {
            case CallbackId.ON_SENSOR_EVENT_COMPLETE:
            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
            case CallbackId.ON_CRUX_DEFN_GET_VALUE:
                Log.assert_(callbackId);
                break;
            default:
                break;
        }

        return 0;
    }

    // The double value is never read here either. The four ids go to Log.assert_, and the method
    // returns 0.
    @Override
    public int putCruxResponseDouble(int callbackId, @NonNull String tag, double value) {
        switch (callbackId) {
            case CallbackId.ON_SENSOR_EVENT_COMPLETE:
            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
            case CallbackId.ON_CRUX_DEFN_GET_VALUE:
                Log.assert_(callbackId);
                break;
            default:
                break;
        }

        return 0;
    }

    // Routes bytes the native side wants sent. The two ANT ids go out as ack (type 0) or broadcast
    // (type 1), and every other id is used directly as a BTLE characteristic number.
    @Override
    public int putCruxResponseBytes(int callbackId, @NonNull String tag, @NonNull byte[] value) {
        switch (callbackId) {
            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA: {
                mParent.onSendAntAckData(value, 0);
                return 0;
            }
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
                mParent.onSendAntAckData(value, 1);
                return 0;
            default: {
                // any other id is a BTLE characteristic: write when there is data, otherwise read
                if (value.length > 0) {
                    mParent.onSendBtleWriteData(callbackId, value);
                } else {
                    mParent.onSendBtleReadData(callbackId);
                }
                // The booleans from onSendBtleWriteData and onSendBtleReadData are dropped. The
                // native side always sees 0.
                return 0;
            }
        }
    }

    // Only the event-complete id is consumed here; every other id, including the three named ones,
    // falls through to the base implementation.
    @Override
    public int putCruxResponseLong3(int callbackId, long v_result, long v_sensor_id, long v_event) {
        switch (callbackId) {
            // The long arguments are narrowed with an int cast that keeps only the low 32 bits.
            // v_event is passed unnarrowed and arrives at the Parent as a Long.
            case CallbackId.ON_SENSOR_EVENT_COMPLETE: {
                //noinspection ConstantConditions
                int result = (int) v_result;
                //noinspection ConstantConditions
                int eventCode = (int) v_sensor_id;
                mParent.onCruxEvent(result, eventCode, v_event);
                return 0;
            }

            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
                break;
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
                break;

            case CallbackId.ON_CRUX_DEFN_GET_VALUE:
                break;
            default:
                break;
        }

        return super.putCruxResponseLong3(callbackId, v_result, v_sensor_id, v_event);
    }

    // The four doubles carry different meanings per id. For event-complete they are event code,
    // group, data and an extra value. For ON_CRUX_DEFN_GET_VALUE they are data type, average type,
    // period type and period length in ms.
    @Override
    public int putCruxResponseDouble4(int callbackId, double v_result, double d_sensor_id, double d_sensor_type,
                                      double d_period_length) {
        switch (callbackId) {
            case CallbackId.ON_SENSOR_EVENT_COMPLETE: {
                // Each int cast truncates toward zero, so for example 2.9 becomes group 2.
                int sensorEventCode = (int) v_result;
                int group = (int) d_sensor_id;
                int data = (int) d_sensor_type;

                // Chooses, per event code, which groups reach the Parent and whether the data
                // value is sent, replaced by 0, or replaced by null.
                switch (sensorEventCode) {
                    // For all of these codes, the data and the fourth double are dropped and only
                    // code and group are forwarded.
                    case CruxSensorEvent.CONNECTION_STATE_CHANGED:
                    case CruxSensorEvent.AVAILABILITY_CHANGED:
                    case CruxSensorEvent.MANUAL_ZERO:
                    case CruxSensorEvent.NEW_CAPABILITY:
                    case CruxSensorEvent.DEVICE_INFO:
                    case CruxSensorEvent.CRANK_LENGTH:
                    case CruxSensorEvent.RADAR:
                    case CruxSensorEvent.TRAINER:
                    case CruxSensorEvent.MOXY:
                    case CruxSensorEvent.HEADWIND:
                    case CruxSensorEvent.TREADMILL:
                    case CruxSensorEvent.STRYD:
                    case CruxSensorEvent.KICKR_CONFIG:
                    case CruxSensorEvent.FWU:
                    case CruxSensorEvent.FIT_DEVICE_INFO_MESG:
                    case CruxSensorEvent.LIGHT:
                    case CruxSensorEvent.FACTORY_SPINDOWN:
                        // pass through
                        mParent.onCruxEvent(sensorEventCode, group, null);
                        break;
                    case CruxSensorEvent.BATTERY: {
                        // battery: group selects level (0), charging (1) or voltage (2)
                        //noinspection ConstantConditions
                        int batteryValue = (int) d_period_length;
                        // batteryValue is the fourth double truncated, so 3.9 becomes 3. Group 2
                        // therefore reads d_period_length again as a float to keep the fraction.
                        // In each packet the fields not carried use UNKNOWN or -1, and groups
                        // other than 0 to 2 produce no packet.
                        if (group == 0) {
                            Battery.BatteryLevel bl = Battery.BatteryLevel.fromCode(batteryValue);
                            mParent.onPacket(new BatteryPacket(Packet.PacketType.CruxBatteryPacket, data, bl, -1, -1));
                        } else if (group == 1) {
                            mParent.onPacket(new BatteryPacket(Packet.PacketType.CruxBatteryPacket, data, Battery.BatteryLevel.UNKNOWN, batteryValue, -1));
                        } else if (group == 2) {
                            //noinspection ConstantConditions
                            mParent.onPacket(new BatteryPacket(Packet.PacketType.CruxBatteryPacket, data, Battery.BatteryLevel.UNKNOWN, -1, (float) d_period_length));
                        }
                        break;
                    }
                    case CruxSensorEvent.LEV:
                        // Only group 0 is forwarded; every other group of LEV is dropped.
                        if (group == 0) {
                            mParent.onCruxEvent(sensorEventCode, group, data);
                        }
                        break;
                    // Groups 0 to 3 forward data; any other group is dropped.
                    case CruxSensorEvent.SHIFTING:
                        if (group == 0 || group == 1 || group == 2 || group == 3) {
                            mParent.onCruxEvent(sensorEventCode, group, data);
                        }
                        break;
                    // Only group 1 carries data. Any other group is still forwarded, with data
                    // forced to 0, so group 0 with data 5 yields onCruxEvent(code, 0, 0).
                    case CruxSensorEvent.POWER_PEDALS:
                        if (group == 1) {
                            mParent.onCruxEvent(sensorEventCode, group, data);
                        } else {
                            mParent.onCruxEvent(sensorEventCode, group, 0);
                        }
                        break;
                    // Groups 0 and 1 pass data through and every other group is forwarded with 0.
                    // The two first branches make the same call.
                    case CruxSensorEvent.ADVANCED_TRAINER:
                        if (group == 0) {
                            mParent.onCruxEvent(sensorEventCode, group, data);
                        } else if (group == 1) {
                            mParent.onCruxEvent(sensorEventCode, group, data);
                        } else {
                            mParent.onCruxEvent(sensorEventCode, group, 0);
                        }
                        break;
                    // Groups 0 and 1 are forwarded with data 0, groups 2 and 3 with data, and any
                    // other group produces no call.
                    case CruxSensorEvent.KICKR_BIKE:
                        if (group == 0 || group == 1) {
                            mParent.onCruxEvent(sensorEventCode, group, 0);
                        } else if (group == 2 || group == 3) {
                            mParent.onCruxEvent(sensorEventCode, group, data);
                        }
                        break;
                    // The group is cast again from d_sensor_id, which gives the same value as
                    // group, and data is always 0.
                    case CruxSensorEvent.GOPRO:
                        mParent.onCruxEvent(sensorEventCode, (int) d_sensor_id, 0);
                        break;
                    // Unknown event codes are dropped without logging.
                    default:
                        break;
                }
                break;
            }

            // ANT send ids are not expected with four doubles and go to Log.assert_.
            case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
            case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
                Log.assert_(callbackId);
                break;

            // The native side is asking Java for the current value of a data definition. Every
            // branch below answers through set_crux_defn_value, so each request gets exactly one
            // reply.
            case CallbackId.ON_CRUX_DEFN_GET_VALUE: {
                int dataTypeCode = (int) v_result;
                int timeAvgCode = (int) d_sensor_id;
                int periodTypeCode = (int) d_sensor_type;
                int periodLengthMs = (int) d_period_length;

                // With no callback, the reply is state 4, time 0 and value 0. This is the same
                // reply given below for an unknown data-type code.
                if (mCruxCapabilityCallback == null) {
                    Log.e(TAG, "putCruxResponseDouble4 no callback");
                    set_crux_defn_value(mCppObj, 4, 0, 0.0f);
                } else {
                    CruxDataType dataType = CruxDataType.fromCode(dataTypeCode);
                    if (dataType == null) {
                        Log.e(TAG, "putCruxResponseDouble4 bad cdt", dataTypeCode);
                        set_crux_defn_value(mCppObj, 4, 0, 0.0f);
                    } else {
                        CruxDefn defn;
                        // An unknown period-type code makes the definition period-free with NONE
                        // averaging, and timeAvgCode and periodLengthMs are ignored. A known code
                        // builds a period of periodLengthMs, for example 30000 for a period code
                        // with 30 s.
                        CruxPeriodType periodType = CruxPeriodType.fromCode(periodTypeCode);
                        if (periodType != null) {
                            CruxPeriodDefn periodDefn = new CruxPeriodDefn(periodType, periodLengthMs);
                            CruxAvgType timeAvg = CruxAvgType.fromCode(timeAvgCode);
                            defn = new CruxDefn(dataType, null, timeAvg, periodDefn, null);
                        } else {
                            defn = new CruxDefn(dataType, null, CruxAvgType.NONE, null, null);
                        }

                        // The callback's state, up time and value are sent back. The value is read
                        // with getValue(0.0) and narrowed to float.
                        CruxDefnValue cruxDefnValue = mCruxCapabilityCallback.onCruxGetValue(defn);
                        set_crux_defn_value(mCppObj, cruxDefnValue.getState(), cruxDefnValue.getUpTimeMs(),
                                (float) cruxDefnValue.getValue(0.0));
                    }
                }
                break;
            }
            default:
                break;
        }

        return 0;
    }

    // Turns one decoded instant sample into a CruxInstantPacket keyed by sensorId and data type.
    // An unknown type code is logged and dropped, and the return value is 0 either way.
    public int onInstantDataFromCrux(long timeMs, int deviceNumber, int antDeviceTypeCode, int sensorId, int cdtCode,
                                     long dataSourceCode, double value) {
        CruxDataType cdt = CruxDataType.fromCode(cdtCode);
        if (cdt != null) {
            CruxInstantPacket packet = new CruxInstantPacket(timeMs, sensorId, cdt, value);
            // Per-sample verbose logging happens only when the LOG_CRUX_CDT feature is enabled.
            if (Features.LOG_CRUX_CDT.isEnabled()) {
                Log.v(TAG, "<< CRUX I", packet);
            }
            mParent.onPacket(packet);
        } else {
            Log.e(TAG, "onInstantDataFromCrux invalid cdt=" + cdtCode);
        }
        return 0;
    }

    // Builds a delta packet. The constructor takes accum before count, which is the reverse of
    // this method's parameter order.
    public int onAccumDataFromCrux(long timeMs, int deviceNumber, int antDeviceTypeCode, int sensorId,
                                   int accumCdtCode,
                                   long dataSourceCode, int count, float accum) {
        CruxDataType accumCdt = CruxDataType.fromCode(accumCdtCode);
        if (accumCdt != null) {
            CruxDeltaPacket packet = new CruxDeltaPacket(timeMs, sensorId, accumCdt, accum, count);
            if (Features.LOG_CRUX_CDT.isEnabled()) {
                Log.v(TAG, "<< CRUX A", packet);
            }
            mParent.onPacket(packet);
        } else {
            Log.e(TAG, "onAccumDataFromCrux invalid accumCdt=" + accumCdtCode);
        }
        return 0;
    }

    // Both type codes must resolve, or nothing is sent. The rate is clamped by checkFixRate before
    // the packet is built, and the device type and sensor id are used only in that method's error
    // report.
    public int onRateAccumDataFromCrux(long timeMs, int deviceNumber, int antDeviceTypeCode, int sensorId,
                                       int rateCdtCode, int accumCdtCode,
                                       long dataSourceCode, int count, float rate, float accum) {
        CruxDataType rateCdt = CruxDataType.fromCode(rateCdtCode);
        CruxDataType accumCdt = CruxDataType.fromCode(accumCdtCode);

        if (rateCdt != null && accumCdt != null) {
            rate = checkFixRate(rateCdt, antDeviceTypeCode, sensorId, rate);
            CruxRateAccumPacket packet = new CruxRateAccumPacket(timeMs, sensorId, rateCdt, accumCdt, rate, accum,
                    count);
            if (Features.LOG_CRUX_CDT.isEnabled()) {
                Log.v(TAG, "<< CRUX R", packet);
            }
            mParent.onPacket(packet);
        } else {
            Log.e(TAG, "onRateAccumDataFromCrux invalid rateCdt=" + rateCdtCode, "accumCdt=" + accumCdtCode);
        }
        return 0;
    }

    /////////////////////////////////////////////////////////
    //
    // JNI helpers
    //
    /////////////////////////////////////////////////////////

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object for the handle given by the base class.
        destroy_cpp_obj(cppObj);
    }

    // The stored ANT sensor type and the array length are supplied automatically. The native int
    // result is returned unchanged.
    public int addPacketAnt(long timeMs, @NonNull byte[] value) {
        return add_packet_ant(mCppObj, mAntSensorType, timeMs, value, value.length);
    }

    // The whole array is passed with its length, with the caller's timestamp and data-type id.
    public void addPacketBtle(long timeMs, int cruxAdtId, @NonNull byte[] value) {
        add_packet_btle(mCppObj, timeMs, cruxAdtId, value, value.length);
    }

    // These three methods feed already-decoded values with caller-supplied timestamps, unlike the
    // apply and start methods below, which stamp with TimePeriod.upTimeMs().
    public void addValueAccum(long timeMs, long dataSourceCode, int accumCdt, float count, float accum) {
        add_value_accum(mCppObj, timeMs, dataSourceCode, accumCdt, count, accum);
    }

    public void addValueInstant(long timeMs, int cdtCode, float value) {
        add_value_instant(mCppObj, timeMs, cdtCode, value);
    }

    public void addValueRateAccum(long timeMs, long dataSourceCode, int rateCdt, float rate, float accum,
                                  float rateSum) {
        add_value_rate_accum(mCppObj, timeMs, dataSourceCode, rateCdt, rate, accum, rateSum);
    }

    @NonNull
    public CruxAutoSpindownResultsPacket advancedTrainer_getAutoSpindownResult(int value) {
        // The native call returns a handle, which is wrapped directly in a results packet.
        return new CruxAutoSpindownResultsPacket(advanced_trainer_get_auto_spindown_result(mCppObj, value));
    }

    // The up time at the moment of the call is sent with the apply request.
    public boolean advancedTrainer_applyValues() {
        return advanced_trainer_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    @Nullable
    public Object advancedTrainer_getDiagnosticsData() {

        // A zero handle means no diagnostics data is available, and null is returned before the
        // layout id is read.
        long cObj = advanced_trainer_get_diagnostics_data(mCppObj);

        if (cObj == 0) {
            return null;
        }

        // value 9 reports which diagnostic data layout is present
        int id = (int) advancedTrainer_getValue(9);

        // Layout ids 0, 1 and 2 each pick one diagnostic wrapper type built around cObj. Any other
        // id returns null.
        switch (id) {
            case 0:
                return CruxAdvancedTrainerDiagnosticDataKickr.createWrapperFromOwnedInstance(cObj);

            case 1:
                return CruxAdvancedTrainerDiagnosticDataKickrBike.createWrapperFromOwnedInstance(cObj);

            case 2:
                return CruxAdvancedTrainerDiagnosticDataKickrBikeShift.createWrapperFromOwnedInstance(cObj);

            default:
                return null;
        }
    }

    // The value-id space is shared with the diagnostics layout query above, which reads id 9.
    public float advancedTrainer_getValue(int valueId) {
        return advanced_trainer_get_value(mCppObj, valueId);
    }

    public void advancedTrainer_sendGetAutoSpindownResults() {
        advanced_trainer_send_get_auto_spindown_results(mCppObj);
    }

    public void advancedTrainer_sendGetDiagnosticsData() {
        advanced_trainer_send_get_diagnostics_data(mCppObj);
    }

    // The boolean from native code is returned unchanged. The same get/set/apply shape repeats for
    // each device group below.
    public boolean advancedTrainer_setValue(int valueId, float value) {
        return advanced_trainer_set_value(mCppObj, valueId, value);
    }

    // Calls the private native overload that takes the handle first. Java picks it by signature,
    // so this is not a recursive call. Failure is logged with the packet type and then returned.
    public boolean boltNotif_sendReq(int boltWifiPacketType, long notifValue) {
        boolean ok = boltNotif_sendReq(mCppObj, boltWifiPacketType, notifValue);
        if (!ok) {
            Log.e(TAG, "boltNotif_sendReq FAILED boltWifiPacketType=" + boltWifiPacketType);
        }
        return ok;
    }

    // Like boltNotif_sendReq, this dispatches to the three-argument native overload and logs when
    // it returns false.
    public boolean boltWifi_sendReq(int boltWifiPacketType, long boltWifiCredentialType) {
        boolean ok = boltWifi_sendReq(mCppObj, boltWifiPacketType, boltWifiCredentialType);
        if (!ok) {
            Log.e(TAG, "boltWifi_sendReq FAILED boltWifiPacketType=" + boltWifiPacketType);
        }
        return ok;
    }

    @Nullable
    public CruxBikeRadarTarget radar_getBikeRadarTarget(int slot) {
        // A zero handle from the clone call means there is no target for that slot, which gives
        // null. Otherwise the clone is wrapped in a new CruxBikeRadarTarget.
        long cObj = radar_clone_target(mCppObj, slot);
        return (cObj != 0) ? new CruxBikeRadarTarget(cObj) : null;
    }

    // Registration and deregistration each take the wake-lock id string as given by the caller.
    public void radar_registerWakeLock(@NonNull String wakeLockId) {
        radar_register_wake_lock(mCppObj, wakeLockId);
    }

    public void radar_deregisterWakeLock(@NonNull String wakeLockId) {
        radar_deregister_wake_lock(mCppObj, wakeLockId);
    }

    public void radar_sendRequestShutdown() {
        radar_send_request_shutdown(mCppObj);
    }

    // The characteristic UUID is passed as a long together with the unique data-type id it is
    // registered with.
    public boolean registerBtleCharacteristicType(long characteristicUuid,
                                                  int cruxAdtUniqueId) {
        return register_btle_characteristic_type(mCppObj, characteristicUuid, cruxAdtUniqueId);
    }

    // Logs the new state, then sends its numeric code stamped with the current up time.
    public void setConnectionState(@NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        Log.v(TAG, "setConnectionState", sensorConnectionState);
        set_connection_state(mCppObj, TimePeriod.upTimeMs(), sensorConnectionState.getCode());
    }

    public void setMaxPacketSize(int maxPacketSize) {
        set_btle_max_packet_size(mCppObj, maxPacketSize);
    }

    public boolean spindown_abortSpindown() {
        return spindown_abort_spindown(mCppObj);
    }

    // Reads the in-progress flag from the native object.
    public boolean spindown_isInProgress() {
        return spindown_is_spindown_in_progress(mCppObj);
    }

    // The start request is stamped with the up time at call time.
    public boolean spindown_startSpindown() {
        return spindown_send_start_spindown(mCppObj, TimePeriod.upTimeMs());
    }

    // Returns the native target speed, in the metres per second its name gives.
    public float spindown_getTargetSpeedMps() {
        return spindown_get_target_speed_mps(mCppObj);
    }

    // The next three methods follow the same get, set and apply pattern, where apply carries the
    // current up time.
    public float headwind_getValue(int valueId) {
        return headwind_get_value(mCppObj, valueId);
    }

    public boolean headwind_setValue(int valueId, float value) {
        return headwind_set_value(mCppObj, valueId, value);
    }

    public boolean headwind_applyValues() {
        return headwind_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    // Sends the health-check data request through native code and returns nothing.
    public void kickrBike_sendGetHealthCheckData() {
        kickr_bike_send_get_health_check_data(mCppObj);
    }

    public float kickrBike_getValue(int valueId) {
        return kickr_bike_get_value(mCppObj, valueId);
    }

    public boolean kickrBike_setValue(int valueId, float value) {
        return kickr_bike_set_value(mCppObj, valueId, value);
    }

    // Stamps the apply request with TimePeriod.upTimeMs().
    public boolean kickrBike_applyValues() {
        return kickr_bike_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    public float powerPedals_getValue(int valueId) {
        return power_pedals_get_value(mCppObj, valueId);
    }

    public boolean powerPedals_setValue(int valueId, float value) {
        return power_pedals_set_value(mCppObj, valueId, value);
    }

    // Stamps the apply request with the current up time, like the other apply methods.
    public boolean powerPedals_applyValues() {
        return power_pedals_apply_values(mCppObj, TimePeriod.upTimeMs());
    }


    // Uses the wall clock from TimeInstant.nowMs(), unlike most calls here, which use up time from
    // TimePeriod.
    public void moxy_handleWorkoutEventChanged(int newWorkoutEventCode) {
        moxy_on_workout_event_changed(mCppObj, TimeInstant.nowMs(), newWorkoutEventCode);
    }

    /**
     * Passes the current UTC time in milliseconds to the sensor.
     */
    public void moxy_setUtcTime() {
        moxy_set_utc_time_ms(mCppObj, TimeInstant.nowMs());
    }

    // Forwards all three codes unchanged together with the current up time.
    public void onWorkoutStateChanged(int workoutStateCode, int workoutSubStateCode, int trainingMode) {
        on_workout_state_changed(mCppObj, TimePeriod.upTimeMs(), workoutStateCode, workoutSubStateCode, trainingMode);
    }

    // The light getters return native ints directly. No mode or type codes are checked in Java.
    public int light_getAutoOffDurationMs() {
        return light_get_auto_off_duration_ms(mCppObj);
    }

    public void light_setAutoOffDurationMs(int ms) {
        light_set_auto_off_duration_ms(mCppObj, ms);
    }

    public int light_getLightType() {
        return light_get_light_type(mCppObj);
    }

    public int light_getLightMode() {
        return light_get_light_mode(mCppObj);
    }

    public int light_getNextLightMode() {
        return light_get_next_light_mode(mCppObj);
    }

    // Asks native code for the mode that follows the given one, rather than the current mode.
    public int light_getNextLightModeFromMode(int lightMode) {
        return light_get_next_light_mode_from_mode(mCppObj, lightMode);
    }

    // The mode is passed to native code as given.
    public void light_sendSetLightMode(int lightMode) {
        light_send_set_light_mode(mCppObj, lightMode);
    }

    // Passes the flag straight to native code.
    public void light_setHasRadarTargets(boolean targets) {
        light_set_has_radar_targets(mCppObj, targets);
    }

    public int manualzero_getTorqueOffset() {
        return get_manual_zero_calibration_torque_offset(mCppObj);
    }

    // A null timestamp is replaced by the current up time. The boxed value is unboxed into the
    // native long argument.
    public boolean manualzero_sendStartManualZeroCalibration(@Nullable Long timestamp) {
        Long timestampFinal;
        if (timestamp == null) {
            timestampFinal = TimePeriod.upTimeMs();
        } else {
            timestampFinal = timestamp;
        }
        return send_start_manual_zero_calibration(mCppObj, timestampFinal);
    }

    // Sends the apply request with TimePeriod.upTimeMs() as its time.
    public boolean trainer_applyValues() {
        return trainer_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    public float trainer_getValue(int valueId) {
        return trainer_get_value(mCppObj, valueId);
    }

    // The setting and feature checks each take their own id and return the native boolean.
    public boolean trainer_isSettingSupported(int bikeSettingId) {
        return trainer_is_setting_supported(mCppObj, bikeSettingId);
    }

    public boolean trainer_isFeatureSupported(int bikeFeatureId) {
        return trainer_is_feature_supported(mCppObj, bikeFeatureId);
    }

    public boolean trainer_isTrainerUnderControl() {
        return trainer_is_trainer_under_control(mCppObj);
    }

    public boolean trainer_setValue(int valueId, float value) {
        return trainer_set_value(mCppObj, valueId, value);
    }

    // The combined weight in kilograms is passed to native code as a float.
    public boolean trainer_sendSetWeight(float riderAndBikeWeightKg) {
        return trainer_send_set_weight(mCppObj, riderAndBikeWeightKg);
    }

    public int getSensorId() {
        return mSensorId;
    }

    // Returns a raw native handle for the processor at that index.
    public long getProcessor(int processorIndex) {
        return get_processor(mCppObj, processorIndex);
    }


    // The generic getters read by value id from the native object, as a double or as an int.
    public double getValueDouble(int valueId) {
        return get_value_double(mCppObj, valueId);
    }

    public int getValueInt(int valueId) {
        return get_value_int(mCppObj, valueId);
    }

    // Polls with the current up time. The overload below lets the caller supply the time.
    public void onPoll() {
        on_poll(mCppObj, TimePeriod.upTimeMs());
    }

    public void onPoll(long upTimeMs) {
        on_poll(mCppObj, upTimeMs);
    }

    public static class CruxSensorGetValueId {
        public static final int RADAR_DEVICE_STATE = 0;
        public static final int RADAR_ERROR_CODE = 1;
        public static final int RADAR_ERROR_LEVEL = 2;
        public final static int NUMBER_TRAVEL_ASSIST_LEVELS_SUPPORTED = 3;
    }

    /////////////////////////////////////////////////////////
    //
    // JNI helpers
    //
    /////////////////////////////////////////////////////////

    private static float checkFixRate(@NonNull CruxDataType cruxDataType, int antDeviceTypeCode, int sensorId,
                                      float rate) {
        // Caps implausible rates and leaves every other data type untouched. A speed rate of 70.0
        // is reported with the product name, or UNKNOWN, and the source string, then returned as
        // 65.534f. A power rate of 70000 becomes 65534. Because the float 65.534f widens to just
        // under the double 65.534, an already-capped speed does not trip the check again.
        switch (cruxDataType) {
            case SPEED:
            case SPEED_BIKE:
            case SPEED_PWR:
            case SPEED_RUN:
            case SPEED_GPS:
            case SPEED_SWIM: {
                if (rate > 65.534) {
                    ProductType productType = ProductType.fromCode(antDeviceTypeCode);
                    // ProductType.fromCode may return null, and then "UNKNOWN" is used in the
                    // report instead of a name.
                    String name = (productType != null) ? productType.name() : "UNKNOWN";
                    Log.trackError("Invalid high speed from Crux",
                            name + ":" + CruxDataSource.toString(sensorId) + "=" + rate);
                    rate = 65.534f;
                }

            }
            break;

            case POWER:
            case POWER_BIKE:
            case POWER_RUN: {
                if (rate > 65534.f) {
                    ProductType productType = ProductType.fromCode(antDeviceTypeCode);
                    String name = (productType != null) ? productType.name() : "UNKNOWN";
                    Log.trackError("Invalid high power from Crux",
                            name + ":" + CruxDataSource.toString(sensorId) + "=" + rate);
                    rate = 65534.f;
                }
            }
            break;
            default:
                break;
        }
        return rate;
    }

    // Each native method below takes the handle as its first argument, except create_cpp_obj,
    // which returns it.
    private native long create_cpp_obj(@NonNull String name, long cruxConfigCppObj, int sensorId, int antSensorType);

    private native void destroy_cpp_obj(long cppObj);

    private native int add_packet_ant(long cppObj, int antSensorType, long timestamp, @NonNull byte[] value,
                                      int valueSize);

    private native void add_packet_btle(long cppObj, long timestamp, int cruxAdtId, @NonNull byte[] value,
                                        int valueSize);

    private native void add_value_accum(long cppObj, long timestamp, long dataSourceCode,
                                        int accumCdt, float count, float accum);

    private native void add_value_instant(long cppObj, long timestamp, int cdtCode, float value);

    private native void add_value_rate_accum(long cppObj, long timestamp, long dataSourceCode,
                                             int rateCdt, float rate, float accum, float rateSum);

    private native long advanced_trainer_get_auto_spindown_result(long cppObj, int index);

    private native boolean advanced_trainer_apply_values(long cppObj, long upTimeMs);

    private native long advanced_trainer_get_diagnostics_data(long cppObj);

    private native float advanced_trainer_get_value(long cppObj, int valueId);

    private native void advanced_trainer_send_get_auto_spindown_results(long cppObj);

    private native void advanced_trainer_send_get_diagnostics_data(long cppObj);

    private native boolean advanced_trainer_set_value(long cppObj, int valueId, float value);

    // The Java signature differs from the public method of the same name only by the extra leading
    // handle.
    private native boolean boltNotif_sendReq(long cppObj, int boltWifiPacketType, long boltWifiNotifType);

    private native boolean boltWifi_sendReq(long cppObj, int boltWifiPacketType, long boltWifiCredentialType);

    private native long radar_clone_target(long cppObj, int slot);

    private native void radar_register_wake_lock(long cppObj, @NonNull String wakeLockId);

    private native void radar_deregister_wake_lock(long cppObj, @NonNull String wakeLockId);

    private native void radar_send_request_shutdown(long cppObj);

    private native boolean register_btle_characteristic_type(long cppObj, long characteristicUuid,
                                                             int cruxAdtUniqueId);

    private native void set_connection_state(long cppObj, long upTimeMs, int sensorConnectionStateCode);

    private native void set_btle_max_packet_size(long cppObj, int maxPacketSize);

    private native boolean spindown_abort_spindown(long cppObj);

    private native boolean spindown_is_spindown_in_progress(long cppObj);

    private native boolean spindown_send_start_spindown(long cppObj, long upTimeMs);

    private native float spindown_get_target_speed_mps(long cppObj);

    private native float headwind_get_value(long cppObj, int valueId);

    private native boolean headwind_set_value(long cppObj, int valueId, float value);

    private native boolean headwind_apply_values(long cppObj, long upTimeMs);

    private native void kickr_bike_send_get_health_check_data(long cppObj);

    private native float kickr_bike_get_value(long cppObj, int valueId);

    private native boolean kickr_bike_set_value(long cppObj, int valueId, float value);

    private native boolean kickr_bike_apply_values(long cppObj, long upTimeMs);

    private native float power_pedals_get_value(long cppObj, int valueId);

    private native boolean power_pedals_set_value(long cppObj, int valueId, float value);

    private native boolean power_pedals_apply_values(long cppObj, long upTimeMs);

    private native void moxy_on_workout_event_changed(long cppObj, long nowMs, int newWorkoutEventCode);

    private native void moxy_set_utc_time_ms(long cppObj, long utcTimeMs);

    private native void on_workout_state_changed(long cppObj, long upTimeMs, int workoutStateCode,
                                                 int workoutSubStateCode,
                                                 int trainingMode);

    private native int light_get_auto_off_duration_ms(long cppObj);

    private native void light_set_auto_off_duration_ms(long cppObj, int ms);

    private native int light_get_light_type(long cppObj);

    private native int light_get_light_mode(long cppObj);

    private native int light_get_next_light_mode(long cppObj);

    private native int light_get_next_light_mode_from_mode(long cppObj, int lightMode);

    private native void light_send_set_light_mode(long cppObj, int lightMode);

    private native void light_set_has_radar_targets(long cppObj, boolean targets);

    private native int get_manual_zero_calibration_torque_offset(long cppObj);

    private native boolean send_start_manual_zero_calibration(long cppObj, long upTimeMs);

    private native boolean trainer_apply_values(long cppObj, long upTimeMs);

    private native float trainer_get_value(long cppObj, int valueId);

    private native boolean trainer_is_setting_supported(long cppObj, int bikeSettingId);

    private native boolean trainer_is_feature_supported(long cppObj, int bikeFeatureId);

    private native boolean trainer_is_trainer_under_control(long cppObj);

    private native boolean trainer_set_value(long cppObj, int valueId, float value);

    private native boolean trainer_send_set_weight(long cppObj, float riderAndBikeWeightKg);

    private native long get_processor(long cppObj, int index);

    private native double get_value_double(long cppObj, int valueId);

    private native int get_value_int(long cppObj, int valueId);

    private native void on_poll(long cppObj, long upTimeMs);

    // This is the reply path for ON_CRUX_DEFN_GET_VALUE. It carries the state code, the up time in
    // ms and the value as a float.
    private native void set_crux_defn_value(long cppObj, int state, long upTimeMs, float value);
}
