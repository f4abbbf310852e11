/*
 * Describes one ANT channel's radio settings and keeps a process-wide set of the channels
 * currently in use. Instances are fixed except for a device state. The discovery factories build
 * them with device number and type left at zero, a background search and no search timeout.
 * fromANTConnectionParams builds them instead, picking frequency and message period from the
 * sensor type. Callers add and remove configs with register and deregister. Each of those calls,
 * and each real change of device state, logs a table of the whole set, and the set can also be
 * written as JSON through the static JSON writer.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class AntChannelCfg implements JsonWriter.IJsonWriter {
    private static final String TAG = "AntChannelCfg";

    /**
     * Channel Timeout in seconds.
     */
    public static final byte ANT_RECEIVER_TIMEOUT_SEC = 30;

    public static final int ANT_RECEIVER_PROFILE_ID = 0;

    /**
     * Shared set of configs whose channels are in use, changed only through register and
     * deregister here. Because it is copy-on-write, a loop over it, as in logChannels, sees a
     * snapshot and never fails when another caller adds or removes entries meanwhile.
     */
    public static final CopyOnWriteArraySet<AntChannelCfg> sRequestedChannels = new CopyOnWriteArraySet<>();

    /**
     * Frequency used by Pioneer discovery and Pioneer sensor configs, read at the moment a config
     * is built, with a default of 47. Changing it leaves existing configs as they are, because
     * mFrequency is final.
     */
    private static int sPioneerAntFrequency = 47;

    private final int mAntNetworkType;

    private final int mFrequency;

    private final int mDeviceNumber;

    private final int mDeviceType;

    private final int mTransmissionType;

    private final int mMessagePeriod;

    private final int mProximity;

    private final boolean mIsBackground;

    private final boolean mUseSearchTimeout;

    /**
     * The only mutable field; getAndSet in setDeviceState lets a change be detected and stored in
     * one atomic step.
     */
    private final AtomicInteger mDeviceState = new AtomicInteger(AntDeviceState.UNKNOWN);

    private AntChannelCfg(int antNetworkType, int deviceNumber, int deviceType, int transmissionType, int frequency,
            int messagePeriod, int proximity, boolean isBackground, boolean useSearchTimeout) {

        mAntNetworkType = antNetworkType;
        mFrequency = frequency;
        mDeviceNumber = deviceNumber;
        mDeviceType = deviceType;
        mTransmissionType = transmissionType;
        mMessagePeriod = messagePeriod;
        mProximity = proximity;
        mIsBackground = isBackground;
        mUseSearchTimeout = useSearchTimeout;
    }

    /**
     * Compares network type, device number, device type, frequency, message period and
     * transmission type only. Proximity, the background and search-timeout flags and the device
     * state are ignored, so two configs that differ only in those compare equal.
     */
    public boolean equals(AntChannelCfg other) {
        return other != null && //
                (getAntNetworkType() == other.getAntNetworkType()) && //
                (getDeviceNumber() == other.getDeviceNumber()) && //
                (getDeviceType() == other.getDeviceType()) && //
                (getFrequency() == other.getFrequency()) && //
                (getMessagePeriod() == other.getMessagePeriod()) && //
                (getTransmissionType() == other.getTransmissionType());
    }

    public int getAntNetworkType() {
        return mAntNetworkType;
    }

    /**
     * Derived on each call from network type and device type rather than stored, so it always
     * agrees with those two final fields.
     */
    public int getAntSensorType() {
        return CruxAntSensorTypeUtils.fromDeviceType(mAntNetworkType, mDeviceType);
    }

    public int getDeviceNumber() {
        return mDeviceNumber;
    }

    public int getDeviceState() {
        return mDeviceState.get();
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getMessagePeriod() {
        return mMessagePeriod;
    }

    public int getProximity() {
        return mProximity;
    }

    public int getTransmissionType() {
        return mTransmissionType;
    }

    public boolean isBackground() {
        return mIsBackground;
    }

    public boolean isUseSearchTimeout() {
        return mUseSearchTimeout;
    }

    /**
     * Logs the channel table only when the new state differs from the old one, so setting the same
     * state again stays quiet.
     */
    public void setDeviceState(int state) {
        int old = mDeviceState.getAndSet(state);
        if (old != state)
            logChannels("setDeviceState");
    }

    @Override
    public void toJson(JsonWriter writer, boolean diagnostic) throws IOException {
        writer.put("st", CruxAntSensorTypeUtils.toShortString(getAntSensorType()));
        writer.put("state", AntDeviceState.toString(mDeviceState.get()));
        writer.put("nw", CruxAntNetworkType.toString(getAntNetworkType()));
        writer.put("deviceNum", getDeviceNumber());
        writer.put("deviceType", getDeviceType());
        writer.put("freq", getFrequency());
        writer.put("period", getMessagePeriod());
        writer.put("prox", getProximity());
        writer.put("transType", getTransmissionType());
        writer.put("bg", isBackground());
        writer.put("useSearchTimeout", isUseSearchTimeout());
    }

    /**
     * Writes every config in sRequestedChannels as an array named reqChannels, and each element
     * goes through the instance toJson above.
     */
    public static final JsonWriter.IJsonWriter JSON = new JsonWriter.IJsonWriter() {
        @Override
        public void toJson(JsonWriter writer, boolean diagnostic) throws IOException {
            writer.putArrayOfObjects("reqChannels", sRequestedChannels, diagnostic);
        }
    };

    @Override
    public String toString() {
        return "AntChannelCfg [ " + //
                "nw=" + CruxAntNetworkType.toString(mAntNetworkType) + //
                " devType=" + mDeviceType + //
                " devNum=" + mDeviceNumber + //
                " f=" + mFrequency + //
                " per=" + mMessagePeriod + //
                " prox=" + mProximity + //
                " bg=" + mIsBackground + //
                " timeout=" + mUseSearchTimeout + //
                "]";
    }

    /**
     * Network types that match no case, as well as ANT_PLUS, fall to the ANT+ discovery config, so
     * this never returns null.
     */
    public static AntChannelCfg createDiscovery(int antNetworkType, int proximity) {
        switch (antNetworkType) {
            case CruxAntNetworkType.ANT_PLUS:
            default:
                return createDiscoveryAntPlus(proximity);
            case CruxAntNetworkType.SHIMANO:
                return createDiscoveryShim(proximity);
            case CruxAntNetworkType.PIONEER:
                return createDiscoveryAntPioneer(proximity);
        }
    }

    /**
     * Wildcard Pioneer discovery with a background search and no search timeout. It uses period
     * 5416, the same value getPeriod gives PIONEER_PM_L, and the value sPioneerAntFrequency holds
     * at call time.
     */
    public static AntChannelCfg createDiscoveryAntPioneer(int proximity) {
        int antNetworkType = CruxAntNetworkType.PIONEER;
        int deviceNumber = 0; // wildcard
        int deviceType = 0; // wildcard
        int transmissionType = 0;
        int frequency = sPioneerAntFrequency;
        int messagePeriod = 5416;
        boolean isBackground = true;
        boolean useSearchTimeout = false;
        return new AntChannelCfg(antNetworkType, deviceNumber, deviceType, transmissionType, frequency, messagePeriod,
                proximity, isBackground, useSearchTimeout);
    }

    /**
     * Wildcard ANT+ discovery; period 8192 is the same value getPeriod gives fitness equipment and
     * unlisted types.
     */
    public static AntChannelCfg createDiscoveryAntPlus(int proximity) {
        int antNetworkType = CruxAntNetworkType.ANT_PLUS;
        int deviceNumber = 0; // wildcard
        int deviceType = 0; // wildcard
        int transmissionType = 0;
        int frequency = 57; // 2457MHz
        int messagePeriod = 8192;
        boolean isBackground = true;
        boolean useSearchTimeout = false;
        return new AntChannelCfg(antNetworkType, deviceNumber, deviceType, transmissionType, frequency, messagePeriod,
                proximity, isBackground, useSearchTimeout);
    }

    /**
     * Shimano discovery differs from ANT+ discovery only in network type and in period 8198, the
     * value getPeriod gives SHIMANO_DI2.
     */
    public static AntChannelCfg createDiscoveryShim(int proximity) {
        int antNetworkType = CruxAntNetworkType.SHIMANO;
        int deviceNumber = 0; // wildcard
        int deviceType = 0; // wildcard
        int transmissionType = 0;
        int frequency = 57; // 2457MHz
        int messagePeriod = 8198;
        boolean isBackground = true;
        boolean useSearchTimeout = false;
        return new AntChannelCfg(antNetworkType, deviceNumber, deviceType, transmissionType, frequency, messagePeriod,
                proximity, isBackground, useSearchTimeout);
    }

    /**
     * Removing a config that is not in the set leaves the set unchanged, but the table is still
     * logged.
     */
    public static void deregister(AntChannelCfg cfg) {
        sRequestedChannels.remove(cfg);
        logChannels("deregister");
    }

    /**
     * Builds a foreground config for one known device, with proximity 0 and search timeout on.
     * Network type, device number, device type and transmission type are copied from params.
     * Period and frequency are looked up from the sensor type, so for example PLUS_HEART_RATE
     * gives period 16140 at frequency 57.
     */
    public static AntChannelCfg fromANTConnectionParams(ANTConnectionParams params) {
        int antNetworkType = params.getAntNetworkType();
        int deviceType = params.getDeviceType();
        int deviceNumber = params.getDeviceNumber();
        int transmissionType = params.getTransmissionType();
        int antSensorType = params.getAntSensorType();
        int messagePeriod = getPeriod(antSensorType);
        int frequency = getFrequency(antSensorType);

        int proximity = 0;
        boolean isBackground = false;
        boolean useSearchTimeout = true;

        return new AntChannelCfg(antNetworkType, deviceNumber, deviceType, transmissionType, frequency, messagePeriod,
                proximity, isBackground, useSearchTimeout);
    }

    // Display a table describing requestedChannels
    public static void logChannels(String msg) {
        // The column order here must match the order of the addRow arguments below.
        LogTable table = new LogTable("ST", "State", "NW", "DeviceNum", "DeviceType", "Freq", "Period", "Prox",
                "TransType", "BG", "UseSearchTimeout");
        for (AntChannelCfg cfg : sRequestedChannels) {
            table.addRow(CruxAntSensorTypeUtils.toShortString(cfg.getAntSensorType()),
                    AntDeviceState.toString(cfg.mDeviceState.get()), CruxAntNetworkType.toString(cfg.getAntNetworkType()),
                    cfg.getDeviceNumber(), cfg.getDeviceType(), cfg.getFrequency(), cfg.getMessagePeriod(),
                    cfg.getProximity(), cfg.getTransmissionType(), cfg.isBackground(), cfg.isUseSearchTimeout());
        }
        table.log(TAG, msg);
    }

    /**
     * Adding the same instance twice keeps one entry. A set of more than eight entries is logged
     * as an error, but the new entry is kept either way.
     */
    public static void register(AntChannelCfg cfg) {
        sRequestedChannels.add(cfg);
        int requestedChannelsLen = sRequestedChannels.size();
        if (requestedChannelsLen > 8)
            Log.e(TAG, "register requestedChannelsLen=" + requestedChannelsLen);
        logChannels("register");
    }

    /**
     * Only configs built after this call see the new value; Pioneer configs already built or
     * registered keep their old frequency.
     */
    public static void setPioneerAntFrequency(int frequency) {
        Log.v(TAG, "setPioneerAntFrequency", frequency);
        sPioneerAntFrequency = frequency;
    }

    /**
     * Every listed ANT+ type and SHIMANO_DI2 use 57, and only the two Pioneer power meter types
     * read sPioneerAntFrequency. An unlisted type is passed to Log.assert_ and, if that returns,
     * also gets 57.
     */
    private static int getFrequency(int antSensorType) {
        switch (antSensorType) {
            case CruxAntSensorType.PLUS_BIKE_CADENCE:
            case CruxAntSensorType.PLUS_BIKE_POWER:
            case CruxAntSensorType.PLUS_BIKE_SPEED:
            case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            case CruxAntSensorType.PLUS_HEART_RATE:
            case CruxAntSensorType.PLUS_STRIDE:
            case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            case CruxAntSensorType.PLUS_SHIFTING:
            case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            case CruxAntSensorType.SHIMANO_DI2:
            case CruxAntSensorType.PLUS_BIKE_RADAR:
            case CruxAntSensorType.PLUS_LEV:
            case CruxAntSensorType.PLUS_CORE_TEMP:
            case CruxAntSensorType.PLUS_STRYD:
            case CruxAntSensorType.PLUS_BIKE_LIGHT:
                return 57;
            case CruxAntSensorType.PIONEER_PM_L:
            case CruxAntSensorType.PIONEER_PM_R:
                // Pioneer sensor types use the configurable Pioneer frequency
                return sPioneerAntFrequency;
            default:
                Log.assert_(antSensorType);
                return 57;
        }
    }

    /**
     * Maps each sensor type to its channel message period, and types sharing a case share a
     * period, so PLUS_BIKE_POWER and PLUS_STRYD both give 8182. An unlisted type is passed to
     * Log.assert_ and, if that returns, gets 8192.
     */
    private static int getPeriod(int antSensorType) {
        switch (antSensorType) {
            case CruxAntSensorType.PLUS_BIKE_CADENCE:
                return 8102;
            case CruxAntSensorType.PLUS_BIKE_POWER:
            case CruxAntSensorType.PLUS_STRYD:
                return 8182;
            case CruxAntSensorType.PLUS_BIKE_SPEED:
                return 8118;
            case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
                return 8086;
            case CruxAntSensorType.PLUS_HEART_RATE:
                return 16140;
            case CruxAntSensorType.PLUS_STRIDE:
                return 8134;
            case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            case CruxAntSensorType.PLUS_SHIFTING:
            case CruxAntSensorType.PLUS_LEV:
                return 8192;
            case CruxAntSensorType.PLUS_TYRE_PRESSURE:
                return 32768;
            case CruxAntSensorType.SHIMANO_DI2:
                return 8198;
            case CruxAntSensorType.PIONEER_PM_L:
                return 5416;
            case CruxAntSensorType.PIONEER_PM_R:
                return 5461;
            case CruxAntSensorType.PLUS_BIKE_RADAR:
            case CruxAntSensorType.PLUS_BIKE_LIGHT:
                return 4084;
            case CruxAntSensorType.PLUS_CORE_TEMP:
                return 16384;
            default:
                Log.assert_(antSensorType);
                return 8192;
        }
    }

}
