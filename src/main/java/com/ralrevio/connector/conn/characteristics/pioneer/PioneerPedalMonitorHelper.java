/*
 * Manages one pedal power sensor over an acknowledged-data link. It encodes requests with the PPM
 * codecs and writes them through the Observer, and turns received packets into stored state and
 * listener callbacks. processPacket is the single entry for incoming packets and dispatches by
 * packet type to handlers that update the fields of the MustLock object while holding its monitor.
 * The notify methods then post Runnables to mCallbackHandler that call the registered Listeners.
 * Pedal monitor data arrives split over three payload packets that are held until all three share
 * a blob id, then merged into one MyData snapshot. Magnet calibration is a small state machine
 * driven both by the send methods and by the responses, and the connect and disconnect hooks send
 * the first queries and reset the state.
 */
package com.ralrevio.connector.conn.characteristics.pioneer;

import com.garmin.fit.Manufacturer;
import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ppm.PPM_AtmosphericPressureCodec;
import com.ralrevio.connector.packets.ppm.PPM_AutoZeroModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_CrankLengthCodec;
import com.ralrevio.connector.packets.ppm.PPM_FirmwareVersionCodec;
import com.ralrevio.connector.packets.ppm.PPM_ForcePreviewCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetCalibModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetStatusCodec;
import com.ralrevio.connector.packets.ppm.PPM_ManualZeroCodec;
import com.ralrevio.connector.packets.ppm.PPM_PedalMonitorCodec;
import com.ralrevio.connector.packets.ppm.PPM_SensorModeCodec;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements the PioneerPedalMonitor capability on top of CharacteristicHelper. Callers read
 * current values through the getters and learn about changes through registered Listeners.
 */
public class PioneerPedalMonitorHelper extends CharacteristicHelper implements PioneerPedalMonitor {

    /**
     * Supplies the write path for every send method. Its boolean return is taken as whether the
     * request was written, and the calibration and manual-zero methods use it to pick their next
     * state.
     */
    public interface Observer extends CharacteristicHelper.Observer {

        public boolean sendAcknowledgedData(Object op, byte[] buffer);
    }

    public static final int SHIMANO_9200_FORCE_VECTOR_MODEL_NUM_810 = 810;

    public static final int SHIMANO_9200_FORCE_VECTOR_MODEL_NUM_907 = 907;

    /**
     * Identifies which sensor this helper serves. It is passed with every listener callback and
     * stored in each MyData, where it decides isLeft.
     */
    private final int mAntSensorType;

    /**
     * Manufacturer id fixed at construction. Requests and calibration-state changes that apply
     * only to Manufacturer.PIONEER check it first.
     */
    private final int mManufacturer;

    /**
     * Copy-on-write set, so the posted Runnables iterate a snapshot, and listeners can be added or
     * removed while a callback runs without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

    /**
     * Holds every mutable field of the helper. Every read and write of these fields in this class
     * happens inside synchronized (ML).
     */
    private static class MustLock {

        /**
         * Latest snapshot returned by getData. It is null until the first merged payload set or
         * coasting packet.
         */
        Data data;

        /**
         * UNKNOWN is the magnet status before any response and after a disconnect.
         */
        int magnetStatus = PioneerPedalMonitor.MagnetStatus.UNKNOWN;

        /**
         * Current step of the magnet calibration state machine. Only setMagnetCalibrationMode
         * assigns it.
         */
        int magnetCalibMode = PioneerPedalMonitor.MagnetCalibMode.READY;

        /**
         * Turn count taken from payload packet 0 while calibrating. Five or more moves the mode to
         * CALIBRATED.
         */
        int magnetCalibTurns;

        /**
         * Up-time at which a manual zero request was written. 0 means no manual zero is pending,
         * and onDeviceNotConnected checks it to decide whether to report a failure.
         */
        long manualZeroStartUpTimeMs = 0;

        /**
         * Last manual zero response. Each new response is compared with it so that only changes
         * are notified, and it is cleared to null when a new manual zero starts.
         */
        ManualZeroCalibrationResult manualZeroResult;

        /**
         * Last auto-zero get response. While it is null, both Boolean auto-zero getters return
         * null.
         */
        PPM_AutoZeroModeCodec.GetRsp autoZeroMode_GetRsp;

        /**
         * UNKNOWN is the sensor mode before any response and after a disconnect.
         */
        int sensorMode = PioneerPedalMonitor.SensorMode.UNKNOWN;

        /**
         * Blob id of the last merged payload set, or -1 until a set is merged. Payload packets
         * that carry this id are dropped as repeats.
         */
        int lastNotifiedBlobId = -1;
        /**
         * Time of the last pedal monitor data notification, or -1 before any. It spaces coasting
         * notifications about a second apart.
         */
        long lastNotifiedPedalMonTimeMs = -1;

        /**
         * Scratch arrays for the 6 normal and 11 tangential values, refilled on each merge. Each
         * MyData gets clones, so a later merge does not alter a snapshot already handed out.
         */
        short[] normalBytes;
        short[] tangentialBytes;

        /**
         * Payload packets waiting for their siblings with the same blob id. Each slot keeps only
         * the newest packet of its kind, and a merge empties all three.
         */
        PPM_PedalMonitorCodec.PPM_PayloadPacket0 payload0;
        PPM_PedalMonitorCodec.PPM_PayloadPacket1 payload1;
        PPM_PedalMonitorCodec.PPM_PayloadPacket2 payload2;
    }

    private final MustLock ML = new MustLock();

    /**
     * Standard atmospheric pressure in pascals, sent with every manual zero request.
     */
    private static final double DEFAULT_STD_PRESSURE_NpM2 = 101_325.0;

    /**
     * The Observer passed here is the one getObserver casts back, and every write goes through it.
     */
    public PioneerPedalMonitorHelper(int antSensorType, int manufacturer, Observer observer) {
        super(observer, "PioneerPedalMonitorHelper");
        mAntSensorType = antSensorType;
        mManufacturer = manufacturer;
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getAntSensorType() {
        return mAntSensorType;
    }

    @Override
    public Data getData() {
        synchronized (ML) {
            return ML.data;
        }
    }

    @Override
    public int getMagnetCalibMode() {
        synchronized (ML) {
            return ML.magnetCalibMode;
        }
    }

    @Override
    public int getMagnetCalibTurns() {
        synchronized (ML) {
            return ML.magnetCalibTurns;
        }
    }

    @Override
    public int getMagnetStatus() {
        synchronized (ML) {
            return ML.magnetStatus;
        }
    }

    /**
     * Notifies on every call, even when the status is unchanged, and does so after releasing the
     * lock.
     */
    private void setMagnetStatus(int newMagnetStatus) {
        synchronized (ML) {
            ML.magnetStatus = newMagnetStatus;
        }
        notifyMagnetStatus(newMagnetStatus);
    }

    @Override
    public ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        synchronized (ML) {
            return ML.manualZeroResult;
        }
    }

    @Override
    public int getManufacturer() {
        return mManufacturer;
    }

    @Override
    public int getSensorMode() {
        synchronized (ML) {
            return ML.sensorMode;
        }
    }

    /**
     * Like setMagnetStatus, this notifies even when the mode is unchanged, and does so outside the
     * lock.
     */
    private void setSensorMode(int newSensorMode) {
        synchronized (ML) {
            ML.sensorMode = newSensorMode;
        }
        notifySensorMode(newSensorMode);
    }

    @Override
    public Boolean isAutoZeroModeSupported() {
        synchronized (ML) {
            return (ML.autoZeroMode_GetRsp != null) ? ML.autoZeroMode_GetRsp.isAutoZeroModeSupported() : null;
        }
    }

    @Override
    public Boolean isInAutoZeroMode() {
        synchronized (ML) {
            return (ML.autoZeroMode_GetRsp != null) ? ML.autoZeroMode_GetRsp.isInAutoZeroMode() : null;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case Packet.PacketType.PPM_PayloadPacket0:
                processPayloadPacket0((PPM_PedalMonitorCodec.PPM_PayloadPacket0) packet);
                break;
            case Packet.PacketType.PPM_PayloadPacket1:
                processPayloadPacket1((PPM_PedalMonitorCodec.PPM_PayloadPacket1) packet);
                break;
            case Packet.PacketType.PPM_PayloadPacket2:
                processPayloadPacket2((PPM_PedalMonitorCodec.PPM_PayloadPacket2) packet);
                break;
            case Packet.PacketType.PPM_AutoZeroModeCodec_GetRsp:
                processAutoZeroModeGetRsp(packet);
                break;
            case Packet.PacketType.PPM_MagnetCalibModeCodec_GetRsp:
                processMagnetCalibModeGetRsp((PPM_MagnetCalibModeCodec.GetRsp) packet);
                break;
            case Packet.PacketType.PPM_MagnetCalibModeCodec_EnterRsp:
                processMagnetCalibModeEnterRsp((PPM_MagnetCalibModeCodec.EnterRsp) packet);
                break;
            case Packet.PacketType.PPM_MagnetCalibModeCodec_ExitRsp:
                processMagnetCalibModeExitRsp(packet);
                break;
            case Packet.PacketType.PPM_CrankLengthCodec_GetRsp:
                processCrankLengthGetRsp(packet);
                break;
            case Packet.PacketType.PPM_ManualZeroCodec_Rsp:
                processManualZeroRsp(packet);
                break;
            case Packet.PacketType.PPM_SensorModeCodec_GetRsp:
                processSensorModeGetRsp(packet);
                break;
            case Packet.PacketType.PPM_ForcePreviewCodec_Rsp:
            case Packet.PacketType.PPM_AutoZeroModeCodec_SetRsp:
            case Packet.PacketType.PPM_SensorModeCodec_SetRsp:
                Log.v(TAG, "processPacket", packet);
                break;
            case Packet.PacketType.PPM_CoastingPacket:
                processCoastingPacket();
                break;
            case Packet.PacketType.PPM_MagnetStatusCodec_GetRsp:
                processMagnetStatusGetRsp((PPM_MagnetStatusCodec.GetRsp) packet);
                break;
            default:
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendEnterConnectionMode(int connMode, int searchArgument) {
        byte[] buffer = null;

        // Only PEDAL_MONITOR, ANTPLUS_SINGLE and ANTPLUS_DUAL are encoded, and searchArgument is
        // used only for ANTPLUS_DUAL. Any other value asserts and sends nothing.
        switch (connMode) {
            case PioneerPedalMonitor.ConnectionMode.PEDAL_MONITOR:
                buffer = PPM_SensorModeCodec.encodeEnterPedalMonitorModeReq();
                break;
            case PioneerPedalMonitor.ConnectionMode.ANTPLUS_SINGLE:
                buffer = PPM_SensorModeCodec.encodeEnterSingleModeReq();
                break;
            case PioneerPedalMonitor.ConnectionMode.ANTPLUS_DUAL:
                buffer = PPM_SensorModeCodec.encodeEnterDualModeReq(searchArgument);
                break;
            default:
                break;
        }

        if (buffer == null) {
            Log.assert_(connMode);
            return false;
        }

        Log.v(TAG, "sendEnterConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(connMode), ToString.hex(buffer));

        return sendAcknowledgedData("sendEnterConnectionMode", buffer);
    }

    /**
     * A failed write leaves the calibration mode unchanged here, while a failed exit request
     * resets it to READY.
     */
    @Override
    public boolean sendEnterMagnetCalibMode() {
        // The magnet calibration, magnet status, auto-zero and pressure requests are sent only for
        // Manufacturer.PIONEER. Otherwise they return false without writing.
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_MagnetCalibModeCodec.encodeEnterReq();

        Log.v(TAG, "sendEnterMagnetCalibMode", ToString.hex(buffer));

        boolean written = sendAcknowledgedData("sendEnterMagnetCalibMode", buffer);

        // ENTERING is set as soon as the request is written. The OK response then advances it to
        // CALIBRATING only from ENTERING.
        if (written) {
            setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.ENTERING);
        }

        return written;
    }

    /**
     * Also called on every connect and after unexpected or failed enter responses, so the same
     * transitions apply in those paths.
     */
    @Override
    public boolean sendExitMagnetCalibMode(boolean save) {
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_MagnetCalibModeCodec.encodeExitReq(save);

        Log.v(TAG, "sendExitMagnetCalibMode save=" + save, ToString.hex(buffer));

        boolean written = sendAcknowledgedData("sendExitMagnetCalibMode", buffer);

        // A written exit moves to SAVING when saving and to EXITING otherwise. The exit response
        // in SAVING or EXITING then returns the mode to READY. A failed write drops straight to
        // READY.
        if (written) {
            if (save) {
                setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.SAVING);
            } else {
                setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.EXITING);
            }
        } else {
            setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.READY);
        }

        return written;
    }

    /**
     * Sent for any manufacturer, unlike the magnet and auto-zero requests. processPacket only logs
     * its response.
     */
    @Override
    public boolean sendForcePreview(double breakingForceNewtons) {
        byte[] buffer = PPM_ForcePreviewCodec.encodeReq(breakingForceNewtons);

        Log.v(TAG, "sendForcePreview", breakingForceNewtons, ToString.hex(buffer));

        return sendAcknowledgedData("sendForcePreview", buffer);
    }

    /**
     * The reply goes to processAutoZeroModeGetRsp, which stores it and notifies the supported and
     * enabled flags.
     */
    @Override
    public boolean sendGetAutoZeroMode() {
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_AutoZeroModeCodec.encodeGetReq();

        Log.v(TAG, "sendGetAutoZeroMode", ToString.hex(buffer));

        return sendAcknowledgedData("sendGetAutoZeroMode", buffer);
    }

    /**
     * The reply is forwarded to listeners by processCrankLengthGetRsp and is not stored in the
     * helper.
     */
    @Override
    public boolean sendGetCrankLength() {
        byte[] buffer = PPM_CrankLengthCodec.encodeGetReq();

        Log.v(TAG, "sendGetCrankLength", ToString.hex(buffer));

        return sendAcknowledgedData("sendGetCrankLength", buffer);
    }

    /**
     * Sent for any manufacturer with no precondition on the current state.
     */
    @Override
    public boolean sendGetFirmwareVersion() {
        byte[] buffer = PPM_FirmwareVersionCodec.encodeReq();

        Log.v(TAG, "sendGetFirmwareVersion", ToString.hex(buffer));

        return sendAcknowledgedData("sendGetFirmwareVersion", buffer);
    }

    /**
     * A reply that reports calibration as active moves the mode to CALIBRATING.
     */
    @Override
    public boolean sendGetMagnetCalibMode() {
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_MagnetCalibModeCodec.encodeGetReq();

        Log.v(TAG, "sendGetMagnetCalibMode", ToString.hex(buffer));

        return sendAcknowledgedData("sendGetMagnetCalibMode", buffer);
    }

    /**
     * The status in the reply replaces the stored magnet status and is notified.
     */
    @Override
    public boolean sendGetMagnetStatus() {
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_MagnetStatusCodec.encodeGetReq();

        Log.v(TAG, "sendGetMagnetStatus", ToString.hex(buffer));

        return sendAcknowledgedData("sendGetMagnetStatus", buffer);
    }

    /**
     * Not limited to PIONEER, unlike the other get requests, and sent on every connect. The reply
     * sets the stored sensor mode.
     */
    @Override
    public boolean sendGetSensorMode() {
        byte[] buffer = PPM_SensorModeCodec.encodeGetReq();

        Log.v(TAG, "sendGetSensorMode");

        return sendAcknowledgedData("sendGetSensorMode", buffer);
    }

    /**
     * Only encodes and writes the pressure. Nothing in this helper records the value.
     */
    @Override
    public boolean sendSetAtmosphericPressure(double pressureNpM2) {
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_AtmosphericPressureCodec.encodeReq(pressureNpM2);

        Log.v(TAG, "sendSetAtmosphericPressure", ToString.hex(buffer));

        return sendAcknowledgedData("sendSetAtmosphericPressure", buffer);
    }

    /**
     * The set response is only logged. The stored auto-zero state changes only when a later get
     * response arrives.
     */
    @Override
    public boolean sendSetAutoZeroMode(boolean enable) {
        if (this.getManufacturer() != Manufacturer.PIONEER) {
            return false;
        }

        byte[] buffer = PPM_AutoZeroModeCodec.encodeSetReq(enable);

        Log.v(TAG, "sendSetAutoZeroMode", ToString.hex(buffer));

        return sendAcknowledgedData("sendSetAutoZeroMode", buffer);
    }

    /**
     * The previous result is cleared first, so the next response compares as a change and is
     * always notified. The start time is recorded only after a successful write. If the write
     * fails it stays 0, and a later disconnect reports no failure.
     */
    @Override
    public boolean sendStartManualZeroCalibration() {
        synchronized (ML) {
            ML.manualZeroResult = null;
            ML.manualZeroStartUpTimeMs = 0;
        }

        byte[] buffer = PPM_ManualZeroCodec.encodeReq(DEFAULT_STD_PRESSURE_NpM2);

        Log.v(TAG, "sendStartManualZeroCalibration", ToString.hex(buffer));

        boolean written = sendAcknowledgedData("sendStartManualZeroCalibration", buffer);

        synchronized (ML) {
            ML.manualZeroStartUpTimeMs = written ? TimePeriod.upTimeMs() : 0;
        }

        return written;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * Narrows the base observer to this helper's Observer so that sendAcknowledgedData can be
     * called on it.
     */
    @Override
    protected Observer getObserver() {
        return (Observer) super.getObserver();
    }

    /**
     * Merges the three payload packets into one MyData once all are present and share a blob id.
     * Example: payload0 and payload1 with blob 7 and an older payload2 with blob 6 make it return
     * early. When a payload2 with blob 7 arrives, the merge runs, 7 becomes lastNotifiedBlobId,
     * and the slots are emptied.
     */
    private void checkNotifyPedalMonitorData() {
        Data data;

        synchronized (ML) {
            if (ML.payload0 == null) {
                return;
            }

            if (ML.payload1 == null) {
                return;
            }

            if (ML.payload2 == null) {
                return;
            }

            int blobId0 = ML.payload0.getBlobId();
            int blobId1 = ML.payload1.getBlobId();
            int blobId2 = ML.payload2.getBlobId();

            if (blobId0 != blobId1 || blobId1 != blobId2) {
                return;
            }

            // The 6 normal values are split 3 and 3 over packets 0 and 1, and the 11 tangential
            // values 4 and 7 over packets 1 and 2.
            if (ML.normalBytes == null) {
                ML.normalBytes = new short[6];
            }

            ML.normalBytes[0] = (short) ML.payload0.getNormByte0();
            ML.normalBytes[1] = (short) ML.payload0.getNormByte1();
            ML.normalBytes[2] = (short) ML.payload0.getNormByte2();

            ML.normalBytes[3] = (short) ML.payload1.getNormByte3();
            ML.normalBytes[4] = (short) ML.payload1.getNormByte4();
            ML.normalBytes[5] = (short) ML.payload1.getNormByte5();

            if (ML.tangentialBytes == null) {
                ML.tangentialBytes = new short[11];
            }

            ML.tangentialBytes[0] = (short) ML.payload1.getTanByte0();
            ML.tangentialBytes[1] = (short) ML.payload1.getTanByte1();
            ML.tangentialBytes[2] = (short) ML.payload1.getTanByte2();
            ML.tangentialBytes[3] = (short) ML.payload1.getTanByte3();

            ML.tangentialBytes[4] = (short) ML.payload2.getTanByte4();
            ML.tangentialBytes[5] = (short) ML.payload2.getTanByte5();
            ML.tangentialBytes[6] = (short) ML.payload2.getTanByte6();
            ML.tangentialBytes[7] = (short) ML.payload2.getTanByte7();

            ML.tangentialBytes[8] = (short) ML.payload2.getTanByte8();
            ML.tangentialBytes[9] = (short) ML.payload2.getTanByte9();
            ML.tangentialBytes[10] = (short) ML.payload2.getTanByte10();

            // The snapshot is stamped at merge time, not at the arrival of packet 0. This time
            // also feeds the coasting spacing check.
            long timeMs = TimeInstant.nowMs();

            short[] normalBytes = (short[]) ML.normalBytes.clone();
            short[] tangentialBytes = (short[]) ML.tangentialBytes.clone();

            // Torque, cadence and efficiency come from packet 0 only. Cadence stays in rpm here
            // and is narrowed to short.
            ML.data = new MyData(timeMs, mAntSensorType, ML.payload0.getTorqueNm(), (short)
                    ML.payload0.getCadenceRpm(), (short) ML.payload0.getEfficiencyPercent(), normalBytes, tangentialBytes);

            data = ML.data;

            ML.lastNotifiedBlobId = blobId0;
            ML.lastNotifiedPedalMonTimeMs = timeMs;

            // With all three slots emptied, another merge needs a complete new set.
            ML.payload0 = null;
            ML.payload1 = null;
            ML.payload2 = null;
        }

        // Called after the lock is released, using the snapshot captured in a local.
        notifyPioneerPedalMonitorData(data);
    }

    /**
     * Every notify method works the same way: it logs, skips posting when no listener is
     * registered, and otherwise posts one Runnable that calls each listener present when it runs.
     */
    private void notifyAutoZeroMode(final boolean supported, final boolean enabled) {
        Log.v(TAG, "notifyAutoZeroMode", supported, enabled);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onAutoZeroMode(supported, enabled);
                }
            }
        });
    }

    /**
     * Sent after the connect queries and after the disconnect resets, so listeners see the state
     * changes before the connection change.
     */
    private void notifyConnectionStateChanged(final boolean connected) {
        Log.v(TAG, "notifyConnectionStateChanged connected=" + connected);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onConnectionStateChanged(connected);
                }
            }
        });
    }

    /**
     * The crank length is forwarded only and not kept in the helper's state.
     */
    private void notifyCrankLength(final double crankLengthMm) {
        Log.v(TAG, "notifyCrankLength", crankLengthMm);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onCrankLength(mAntSensorType, crankLengthMm);
                }
            }
        });
    }

    /**
     * Reached only through setMagnetCalibrationMode, so it fires only on an actual mode change for
     * a PIONEER sensor.
     */
    private void notifyMagnetCalibrationMode(final int magnetCalibMode) {
        Log.v(TAG, "notifyMagnetCalibrationMode", PioneerPedalMonitor.MagnetCalibMode.toString(magnetCalibMode));

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onMagnetCalibrationMode(mAntSensorType, magnetCalibMode);
                }
            }
        });
    }

    private void notifyMagnetStatus(final int magnetStatus) {
        Log.v(TAG, "notifyMagnetStatus", PioneerPedalMonitor.MagnetStatus.toString(magnetStatus));

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onMagnetStatus(mAntSensorType, magnetStatus);
                }
            }
        });
    }

    /**
     * Used both for real responses and for the fixed failure result sent on a disconnect during a
     * manual zero.
     */
    private void notifyManualZeroCalibrationResult(final ManualZeroCalibrationResult manualZeroCalibrationResult) {
        Log.v(TAG, "notifyManualZeroCalibrationResult", manualZeroCalibrationResult, manualZeroCalibrationResult);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onManualZeroCalibrationResult(mAntSensorType, manualZeroCalibrationResult);
                }
            }
        });
    }

    /**
     * Protected, unlike the other notify methods, so a subclass can call or override it.
     */
    protected void notifyPioneerPedalMonitorData(final Data data) {
        Log.v(TAG, "notifyPioneerPedalMonitorData", data);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onPioneerPedalMonitorData(mAntSensorType, data);
                }
            }
        });
    }

    /**
     * Called for every new payload packet 0 and every coasting packet, independently of the
     * three-packet merge.
     */
    private void notifyPowerValues(final long timeMs, final long upTimeMs,
                                   final double powerWatts, final double torqueNm,
                                   final double cadenceRps, final int efficiencyPercent) {
        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onPowerValues(mAntSensorType, timeMs, upTimeMs, powerWatts, torqueNm,
                            cadenceRps, efficiencyPercent);
                }
            }
        });
    }

    private void notifySensorMode(final int sensorMode) {
        Log.v(TAG, "notifySensorMode", PioneerPedalMonitor.SensorMode.toString(sensorMode));

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onSensorMode(mAntSensorType, sensorMode);
                }
            }
        });
    }

    @Override
    protected void onDeviceConnected() {
        Log.v(TAG, "onDeviceConnected");
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.PioneerPedalMonitor);

        sendGetSensorMode(); // should result in notifySensorMode
        // An exit without save is sent on every connect, so a pedal left in calibration is taken
        // out of it. The mode passes through EXITING and reaches READY when the response arrives,
        // or drops straight to READY if the write fails.
        sendExitMagnetCalibMode(false); // should result in setMagnetCalibrationMode
        sendGetMagnetStatus(); // should result in setMagnetStatus

        notifyConnectionStateChanged(true);
    }

    @Override
    protected void onDeviceNotConnected() {
        Log.v(TAG, "onDeviceNotConnected");
        super.onDeviceNotConnected();

        setSensorMode(PioneerPedalMonitor.SensorMode.UNKNOWN);
        setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.READY);
        setMagnetStatus(PioneerPedalMonitor.MagnetStatus.UNKNOWN);

        synchronized (ML) {
            // A disconnect during a manual zero reports the fixed failure result to listeners. It
            // is not stored in manualZeroResult, and the start time is cleared.
            if (ML.manualZeroStartUpTimeMs > 0) {
                Log.e(TAG, "onDeviceNotConnected while manual zero in progress");
                ML.manualZeroStartUpTimeMs = 0;

                ManualZeroCalibrationResult fail = MANUAL_ZERO_FAIL;

                notifyManualZeroCalibrationResult(fail);
            }
        }

        notifyConnectionStateChanged(false);
    }

    /**
     * Single write path, so the op label reaches the Observer together with the buffer.
     */
    protected boolean sendAcknowledgedData(String op, byte[] buffer) {
        return getObserver().sendAcknowledgedData(op, buffer);
    }

    /**
     * Stores the whole response so the Boolean getters can read it later, then notifies the two
     * flags outside the lock.
     */
    private void processAutoZeroModeGetRsp(Packet packet) {
        Log.v(TAG, "processPacket", packet);

        PPM_AutoZeroModeCodec.GetRsp rsp = (PPM_AutoZeroModeCodec.GetRsp) packet;

        synchronized (ML) {
            ML.autoZeroMode_GetRsp = rsp;
        }

        boolean supported = rsp.isAutoZeroModeSupported();
        boolean enabled = rsp.isInAutoZeroMode();

        notifyAutoZeroMode(supported, enabled);
    }

    private void processCrankLengthGetRsp(Packet packet) {
        Log.v(TAG, "processPacket", packet);
        double crankLengthMm = ((PPM_CrankLengthCodec.GetRsp) packet).getCrankLengthMm();
        notifyCrankLength(crankLengthMm);
    }

    /**
     * Every coasting packet reports zero power, torque, cadence and efficiency. It also replaces
     * ML.data with an all-zero snapshot whose 6 normal and 11 tangential values are zero. The
     * pending payload slots and lastNotifiedBlobId are left as they are.
     */
    private void processCoastingPacket() {
        final long timeMs = TimeInstant.nowMs();
        final long upTimeMs = TimePeriod.upTimeMs();
        final double powerWatts = 0.0;
        final double torqueNm = 0.0;
        final double cadenceRps = 0.0;
        final int efficiencyPercent = 0;

        notifyPowerValues(timeMs, upTimeMs, powerWatts, torqueNm, cadenceRps, efficiencyPercent);

        short[] normalBytes = new short[6];
        short[] tangentialBytes = new short[11];

        final boolean notify_PedalMonitorData;

        final Data data;

        // The threshold rounds the last notification time down to a whole second and adds one
        // second. Example: a last time of 12,345 ms gives 12,000 + 1,000, so a packet at 13,001 ms
        // notifies and one at 12,900 ms does not. With the initial -1, integer division gives 0
        // and the threshold is 1,000 ms.
        synchronized (ML) {
            // Pedal monitor data is sent at most about once per second while coasting
            notify_PedalMonitorData =
                    timeMs > ((ML.lastNotifiedPedalMonTimeMs / 1000) * 1000) + 1000;

            // ML.data is replaced even when listeners are not notified, so getData reflects the
            // latest coasting packet.
            ML.data = new MyData(timeMs, mAntSensorType, torqueNm, (short) cadenceRps,
                    (short) efficiencyPercent, normalBytes, tangentialBytes);

            if (notify_PedalMonitorData) {
                // Only a notification advances the time, so skipped packets do not push the next
                // notification further back.
                ML.lastNotifiedPedalMonTimeMs = timeMs;
            }

            data = ML.data;
        }

        if (notify_PedalMonitorData) {
            notifyPioneerPedalMonitorData(data);
        }
    }

    /**
     * An OK response is expected only in ENTERING, which advances the mode to CALIBRATING. In
     * CALIBRATING it is a repeat and is ignored. An OK in any other state, or a failed response,
     * sends an exit without save, which moves the mode to EXITING, or to READY if that write
     * fails.
     */
    private void processMagnetCalibModeEnterRsp(PPM_MagnetCalibModeCodec.EnterRsp enterRsp) {
        if (enterRsp.isOk()) {
            synchronized (ML) {
                switch (ML.magnetCalibMode) {
                    case PioneerPedalMonitor.MagnetCalibMode.READY:
                    case PioneerPedalMonitor.MagnetCalibMode.CALIBRATED:
                    case PioneerPedalMonitor.MagnetCalibMode.SAVING:
                    case PioneerPedalMonitor.MagnetCalibMode.EXITING:
                    case PioneerPedalMonitor.MagnetCalibMode.UNKNOWN:
                        Log.w(TAG, "processPacket OK unexpected", enterRsp,
                                "in", PioneerPedalMonitor.MagnetCalibMode.toString(ML.magnetCalibMode));
                        sendExitMagnetCalibMode(false);
                        break;
                    case PioneerPedalMonitor.MagnetCalibMode.ENTERING:
                        Log.v(TAG, "processPacket OK", enterRsp, "in",
                                PioneerPedalMonitor.MagnetCalibMode.toString(ML.magnetCalibMode));
                        setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.CALIBRATING);
                        break;
                    case PioneerPedalMonitor.MagnetCalibMode.CALIBRATING:
                        Log.v(TAG, "processPacket OK", enterRsp, "in",
                                PioneerPedalMonitor.MagnetCalibMode.toString(ML.magnetCalibMode),
                                "ignore");
                        break;
                }
            }
        } else {
            // The mode is read through getMagnetCalibMode here because this branch does not hold
            // the lock.
            Log.e(TAG, "processPacket FAILED", enterRsp, "in",
                    PioneerPedalMonitor.MagnetCalibMode.toString(getMagnetCalibMode()));
            sendExitMagnetCalibMode(false);
        }
    }

    /**
     * Completes an exit. Returning to READY through setMagnetCalibrationMode also clears the turn
     * count.
     */
    private void processMagnetCalibModeExitRsp(Packet packet) {
        synchronized (ML) {
            // Only SAVING and EXITING expect an exit response. Anywhere else it is logged and the
            // mode is left unchanged.
            switch (ML.magnetCalibMode) {
                case PioneerPedalMonitor.MagnetCalibMode.READY:
                    Log.v(TAG, "processPacket", packet, "in",
                            PioneerPedalMonitor.MagnetCalibMode.toString(ML.magnetCalibMode), "ignore");
                    break;
                case PioneerPedalMonitor.MagnetCalibMode.ENTERING:
                case PioneerPedalMonitor.MagnetCalibMode.CALIBRATING:
                case PioneerPedalMonitor.MagnetCalibMode.CALIBRATED:
                case PioneerPedalMonitor.MagnetCalibMode.UNKNOWN:
                    Log.w(TAG, "processPacket OK unexpected", packet, "in",
                            PioneerPedalMonitor.MagnetCalibMode.toString(ML.magnetCalibMode));
                    break;
                case PioneerPedalMonitor.MagnetCalibMode.SAVING:
                case PioneerPedalMonitor.MagnetCalibMode.EXITING:
                    Log.v(TAG, "processPacket", packet, "in",
                            PioneerPedalMonitor.MagnetCalibMode.toString(ML.magnetCalibMode));
                    setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.READY);
                    break;
            }
        }
    }

    private void processMagnetCalibModeGetRsp(PPM_MagnetCalibModeCodec.GetRsp getRsp) {
        Log.v(TAG, "processPacket", getRsp);

        if (getRsp.isOk()) {
            // This can only move the mode into CALIBRATING. A response saying calibration is not
            // active leaves the current mode as it is.
            if (getRsp.isInMagCalMode()) {
                setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.CALIBRATING);
            }
        }
    }

    /**
     * The status is stored as received, and setMagnetStatus notifies it even if it equals the old
     * value.
     */
    private void processMagnetStatusGetRsp(PPM_MagnetStatusCodec.GetRsp getRsp) {
        Log.v(TAG, "processPacket", getRsp);
        int magnetStatus = getRsp.getStatus();
        setMagnetStatus(magnetStatus);
    }

    /**
     * Clearing the start time here means a disconnect after this response reports no failure.
     * Example: once sendStartManualZeroCalibration has set the result to null, any response
     * compares unequal and is notified. A second identical response without a new start is stored
     * but not notified.
     */
    private void processManualZeroRsp(Packet packet) {
        Log.v(TAG, "processPacket", packet);

        PPM_ManualZeroCodec.Rsp manualZeroCalibrationResult = (PPM_ManualZeroCodec.Rsp) packet;
        boolean changed;

        synchronized (ML) {
            changed = !Objects.equals(ML.manualZeroResult, manualZeroCalibrationResult);
            ML.manualZeroResult = manualZeroCalibrationResult;
            ML.manualZeroStartUpTimeMs = 0;
        }

        if (changed) {
            notifyManualZeroCalibrationResult(manualZeroCalibrationResult);
        }
    }

    /**
     * Timestamps are taken before the lock so that the power values carry the arrival time. In
     * CALIBRATING or CALIBRATED the packet only updates the turn count and never reaches power or
     * pedal data handling.
     */
    private void processPayloadPacket0(PPM_PedalMonitorCodec.PPM_PayloadPacket0 payload0) {
        long timeMs = TimeInstant.nowMs();
        long uTimeMs = TimePeriod.upTimeMs();

        synchronized (ML) {
            // During magnet calibration the packet carries the turn count instead of pedal data
            if (ML.magnetCalibMode == PioneerPedalMonitor.MagnetCalibMode.CALIBRATING || ML.magnetCalibMode == PioneerPedalMonitor.MagnetCalibMode.CALIBRATED) {
                ML.magnetCalibTurns = payload0.getTorque2();
                // Five turns or more moves the mode to CALIBRATED. The lock is already held, and
                // synchronized is reentrant, so setMagnetCalibrationMode can take it again.
                if (ML.magnetCalibTurns >= 5) {
                    setMagnetCalibrationMode(PioneerPedalMonitor.MagnetCalibMode.CALIBRATED);
                }
                return;
            }

            int blobId = payload0.getBlobId();

            // A packet 0 that repeats the last merged blob id is dropped entirely, including its
            // power values.
            if (blobId == ML.lastNotifiedBlobId) {
                return;
            }

            ML.payload0 = payload0;
        }

        // These reads use the received packet, not shared state, so they need no lock.
        final double powerWatts = payload0.getPowerWatts();
        final double torqueNm = payload0.getTorqueNm();
        final double cadenceRps = AngularSpeed.rpm_to_rps(payload0.getCadenceRpm());
        final int efficiencyPercent = payload0.getEfficiencyPercent();

        notifyPowerValues(timeMs, uTimeMs, powerWatts, torqueNm, cadenceRps, efficiencyPercent);

        checkNotifyPedalMonitorData();
    }

    /**
     * Packets 1 and 2 carry no power fields, so they only fill their slot and try a merge.
     */
    private void processPayloadPacket1(PPM_PedalMonitorCodec.PPM_PayloadPacket1 payload1) {
        synchronized (ML) {
            int blobId = payload1.getBlobId();

            if (blobId == ML.lastNotifiedBlobId) {
                return;
            }

            ML.payload1 = payload1;
        }

        checkNotifyPedalMonitorData();
    }

    private void processPayloadPacket2(PPM_PedalMonitorCodec.PPM_PayloadPacket2 payload2) {
        synchronized (ML) {
            int blobId = payload2.getBlobId();

            if (blobId == ML.lastNotifiedBlobId) {
                return;
            }

            ML.payload2 = payload2;
        }

        checkNotifyPedalMonitorData();
    }

    /**
     * Stores the mode value the response reports and notifies it.
     */
    private void processSensorModeGetRsp(Packet packet) {
        Log.v(TAG, "processPacket", packet);

        PPM_SensorModeCodec.GetRsp rsp = (PPM_SensorModeCodec.GetRsp) packet;
        int newSensorMode = rsp.getSensorMode();

        setSensorMode(newSensorMode);
    }

    /**
     * All calibration mode changes go through this method. It does nothing for non-PIONEER
     * manufacturers or when the mode is unchanged, so repeated CALIBRATED calls from packet 0
     * neither reset the count nor notify. The notification follows the synchronized block, though
     * some callers still hold ML at that point.
     */
    private void setMagnetCalibrationMode(int newMagnetCalibrationMode) {
        if (getManufacturer() != Manufacturer.PIONEER) {
            return;
        }

        synchronized (ML) {
            if (ML.magnetCalibMode == newMagnetCalibrationMode) {
                Log.v(TAG, "setMagnetCalibrationMode no change", PioneerPedalMonitor.MagnetCalibMode.toString(newMagnetCalibrationMode));
                return;
            }

            Log.v(TAG, "setMagnetCalibrationMode", PioneerPedalMonitor.MagnetCalibMode.toString(newMagnetCalibrationMode));

            // The turn count is reset on every transition except into CALIBRATED, so the count
            // that triggered CALIBRATED stays readable.
            if (newMagnetCalibrationMode == PioneerPedalMonitor.MagnetCalibMode.READY
                    || newMagnetCalibrationMode == PioneerPedalMonitor.MagnetCalibMode.ENTERING
                    || newMagnetCalibrationMode == PioneerPedalMonitor.MagnetCalibMode.CALIBRATING
                    || newMagnetCalibrationMode == PioneerPedalMonitor.MagnetCalibMode.SAVING
                    || newMagnetCalibrationMode == PioneerPedalMonitor.MagnetCalibMode.EXITING
                    || newMagnetCalibrationMode == PioneerPedalMonitor.MagnetCalibMode.UNKNOWN) {
                ML.magnetCalibTurns = 0;
            }

            ML.magnetCalibMode = newMagnetCalibrationMode;
        }

        notifyMagnetCalibrationMode(newMagnetCalibrationMode);
    }

    /**
     * Snapshot of one merged payload set or one coasting packet. The raw arrays are kept as given
     * and are decoded into force components lazily, once per array.
     */
    private static class MyData implements Data {

        private final long mTimeMs;

        private final int mAntSensorType;

        private final double mTorqueNm;

        private final short mCadenceRpm;

        private final short mEfficiency;

        private final short[] mNormalBytes;

        private final short[] mTangentialBytes;

        /**
         * Cache for decodeNormalComponents. It is read only through getForceNormalComponent, which
         * fills it on first use.
         */
        private float[] mNormalComponents_DoNotUseDirectly = null;

        private float[] mTangentialComponents_DoNotUseDirectly = null;

        private MyData(long timeMs, int antSensorType, double torqueNm, short cadenceRpm,
                       short efficiency, short[] normalBytes, short[] tangentialBytes) {
            mTimeMs = timeMs;
            mAntSensorType = antSensorType;
            mTorqueNm = torqueNm;
            mCadenceRpm = cadenceRpm;
            mEfficiency = efficiency;
            mNormalBytes = normalBytes;
            mTangentialBytes = tangentialBytes;
        }

        @Override
        public int getAntSensorType() {
            return mAntSensorType;
        }

        @Override
        public short getCadenceRpm() {
            return mCadenceRpm;
        }

        @Override
        public short getEfficiencyPercent() {
            return mEfficiency;
        }

        /**
         * Angle and magnitude both combine the normal and tangential component at the same index,
         * so the index must be valid for both decoded arrays.
         */
        @Override
        public double getForceAngleRad(int index) {
            return PioneerPedalMonitorUtils.getForceAngleRad(getForceNormalComponent(index),
                    getForceTangentialComponent(index));
        }

        @Override
        public double getForceMagnitude(int index) {
            return PioneerPedalMonitorUtils.getForceMagnitude(getForceNormalComponent(index),
                    getForceTangentialComponent(index));
        }

        @Override
        public float getForceNormalComponent(int index) {
            // Decoded on the first call and reused afterwards. The index is not range-checked
            // here, so an out-of-range value throws ArrayIndexOutOfBoundsException.
            if (mNormalComponents_DoNotUseDirectly == null) {
                mNormalComponents_DoNotUseDirectly = PioneerPedalMonitorUtils
                        .decodeNormalComponents(mNormalBytes);
            }
            return mNormalComponents_DoNotUseDirectly[index];
        }

        @Override
        public float getForceTangentialComponent(int index) {
            if (mTangentialComponents_DoNotUseDirectly == null) {
                mTangentialComponents_DoNotUseDirectly = PioneerPedalMonitorUtils
                        .decodeTangentialComponents(mTangentialBytes);
            }
            return mTangentialComponents_DoNotUseDirectly[index];
        }

        @Override
        public short[] getNormalBytes() {
            return mNormalBytes;
        }

        @Override
        public short[] getTangentialBytes() {
            return mTangentialBytes;
        }

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public double getTorqueNm() {
            return mTorqueNm;
        }

        @Override
        public boolean isLeft() {
            // Only PIONEER_PM_L counts as left.
            return mAntSensorType == CruxAntSensorType.PIONEER_PM_L;
        }

        @Override
        public String toString() {
            return "PioneerPedalMonitor.Data [" + mTimeMs + "]";
        }
    }

    /**
     * Fixed failure result sent when the link drops during a manual zero. It reports isSuccess as
     * false and both values as 0.
     */
    private final static ManualZeroCalibrationResult MANUAL_ZERO_FAIL = new ManualZeroCalibrationResult() {

        @Override
        public void toJson(JsonWriter writer, boolean internal) {

        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public int getRadialValue() {
            return 0;
        }

        @Override
        public int getTangentialValue() {
            return 0;
        }

        @Override
        public String toString() {
            return "ManualZeroCalibrationResult [mocked]";
        }

    };

    /**
     * Static, and reads no helper state.
     */
    public static ProductType getPromotedForceVectorProductType(ProductType currentProductType,
                                                                int manufacturerId) {

        // Only a generic force vector product type is promoted. Manufacturer SHIMANO gives
        // SHIMANO_9200, PIONEER gives PIONEER_PM, and for any other manufacturer the type is
        // returned unchanged.
        if (currentProductType != ProductType.GENERIC_FORCE_VECTOR) {
            return currentProductType;
        }

        if (manufacturerId == Manufacturer.SHIMANO) {
            return ProductType.SHIMANO_9200;
        } else if (manufacturerId == Manufacturer.PIONEER) {
            return ProductType.PIONEER_PM;
        } else {
            return currentProductType;
        }
    }
}
