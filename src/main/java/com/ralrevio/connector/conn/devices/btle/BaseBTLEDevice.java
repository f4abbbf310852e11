/*
 * Turns a GATT state machine and a CruxSensor, both supplied by subclasses through getSM and
 * getCruxSensor, into a working BTLE device. Connection state, reads, writes, notification setup,
 * RSSI and queue clearing are forwarded to the state machine. When characteristics are discovered,
 * onCharacteristicsDiscovered creates characteristic helpers for the types handled locally and
 * registers every type except three with the CruxSensor. Later Crux events go to all helpers, and
 * a new-capability event adds a helper that wraps the matching Crux processor. Writes that Crux
 * requests come back through queueWriteFromCrux, which stamps each one with an id from a shared
 * counter, and disconnect may be deferred so an upgrade cancel or a shutdown can be sent first.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.conn.characteristics.BaromHelper;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.DT_Helper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.FD_Helper;
import com.ralrevio.connector.conn.characteristics.MAM_Helper;
import com.ralrevio.connector.conn.characteristics.TempHelper;
import com.ralrevio.connector.conn.characteristics.WCCP_Helper;
import com.ralrevio.connector.conn.characteristics.WahooSensorDiagnosticHelper;
import com.ralrevio.connector.conn.characteristics.XMotion_Helper;
import com.ralrevio.connector.conn.characteristics.bolt.BCfgHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BFileHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BNotifHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BSensorHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BShareHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BSyncHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BWifiHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BWorkoutHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxAdvancedTrainerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxFactorySpindownHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxFirmwareUpgradeHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxGoProHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHeadwindHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHidHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxKickrBikeHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxKickrConfigHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxMageneRadarHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxManualZeroCalibrationHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxPowrlinkHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxSensorManagedFwuHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTickrxActivitiesHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTickrxHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTrainerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTreadmillHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEControlHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEMeasurementHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEProgramNameHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FESensorInputHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEStateHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEStateNameHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FETypeHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEUserDataControlPointHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorMageneRadar;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltCfg;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltFile;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSensor;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSync;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltWorkout;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorFwu;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorSensorManagedFwu;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for BTLE based devices.
 */
public abstract class BaseBTLEDevice extends BaseDevice {

    /**
     * One observer type that satisfies every helper's observer interface, so a single object can
     * be passed to all helper constructors in onCharacteristicsDiscovered and
     * onCruxEventNewCapability.
     */
    public interface HelperObserver extends CharacteristicHelper.Observer, BFileHelper.Observer, Batt_Helper.Observer, DeviceInfo_Helper.Observer,
            BNotifHelper.Observer, CruxFirmwareUpgradeHelper.Observer {
    }

    /**
     * Supplies the command ids for writes issued through queueWriteFromCrux. It starts at 0 and is
     * shared by all such writes, so ids stay distinct per device until the int wraps past
     * Integer.MAX_VALUE to negative values. Because it is atomic, concurrent callers never get the
     * same id.
     */
    private final AtomicInteger mCruxBtleWriteCmdId = new AtomicInteger(0);

    /**
     * Holds no state of its own beyond the write counter; the state machine and the sensor come
     * from the subclass.
     */
    protected BaseBTLEDevice(Context context, ConnectionParams cp, Observer observer) {
        super(context, cp, observer);
    }

    public abstract boolean requestExclusiveMode(String clientName, Integer... classExclusions);

    public abstract boolean releaseExclusiveMode(String clientName);

    /** Clears the queued commands with the given packet type */
    public final int clearCmdsWithPacketType(int packetType) {
        Log.v(TAG(), "clearCmdsWithPacketType", packetType);
        // Returns whatever the state machine reports for the clear; this class only adds logging.
        return getSM().clearCmdsWithPacketType(packetType);
    }

    /**
     * Either of two conditions defers the real state-machine disconnect. The first is an active
     * firmware upgrade, which is cancelled. The second is the product type checked below with a
     * registered WCCP_Helper, which is asked to send a shutdown. If both hold, both actions run
     * and still only one delayed disconnect is posted. Otherwise the state machine disconnects at
     * once.
     */
    @Override
    public final void disconnect() {
        final Log.LogTag TAG = TAG();

        boolean delayDisconnect = false;

        // Checked before the product-type branch, so any upgrade cancel is issued before a
        // shutdown.
        final CruxFirmwareUpgradeHelper fwUpgradeHelper = getFirmwareUpgradeHelperV2();
        if (fwUpgradeHelper != null && fwUpgradeHelper.isUpgradeInProgress()) {
            Log.w(TAG, "disconnect firmware upgrade in progress (v2), cancel and delay disconnect");
            delayDisconnect = true;
            fwUpgradeHelper.cancelUpgrade();
        }

        // Only this product type gets the shutdown step, and only if a WCCP_Helper was registered
        // during discovery. Without that helper nothing is sent, and this branch does not delay
        // the disconnect.
        if (getProductType() == ProductType.TIMEX_M054) {
            final WCCP_Helper wccpHelper = (WCCP_Helper) getCharacteristicHelper(WCCP_Helper.class);
            if (wccpHelper != null) {
                Log.w(TAG, "disconnect device is timex, send shutdown and delay disconnect");
                delayDisconnect = true;
                wccpHelper.sendShutdown();
            }
        }

        Log.v(TAG, "disconnect delayDisconnect=", delayDisconnect);
        if (delayDisconnect) {
            Log.v(TAG, "disconnect delaying disconnect");
            // Posted with a delay of 10000, which gives the cancel or shutdown queued above time
            // to be sent before the link is dropped. Nothing here waits for them to complete.
            Handler.main("BTLEDevice-delayDisconnect").postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.v(TAG(), "disconnect delay complete");
                    // Runs once the delay has passed, whether or not the cancel or shutdown
                    // finished.
                    getSM().disconnect();
                }

            }, 10000);
        } else {
            Log.v(TAG, "disconnect");
            getSM().disconnect();
        }
    }

    /**
     * Can return null, which disconnect checks for. In this class the helper is registered only by
     * onCruxEventNewCapability, when Crux reports FWU with a non-zero processor.
     */
    public final CruxFirmwareUpgradeHelper getFirmwareUpgradeHelperV2() {
        return (CruxFirmwareUpgradeHelper) getCharacteristicHelper(CruxFirmwareUpgradeHelper.class);
    }

    @Override
    public final void interrupt(String reason) {
        Log.v(TAG(), "interrupt", reason);
        getSM().interrupt(reason);
    }

    public final boolean isConnected() {
        return getSM().isConnected();
    }

    /**
     * Pipe ids are the same integers as the BluetoothCharacteristicType values, as
     * onCharacteristicsDiscovered treats them.
     */
    public final BTLEQueueResult queueRead(int awtPipeId) {
        return getSM().queueRead(awtPipeId);
    }

    /** Queues enabling (1) or disabling (2) of notifications on the characteristic */
    public final BTLEQueueResult queueSetNotif(int awtPipeId, boolean subscribe) {
        return getSM().queueSetupNotification(awtPipeId, subscribe ? 1 : 2);
    }

    /**
     * When LOG_FIT_BTLE is enabled, the outgoing bytes are first wrapped in a RawAntBtlePacket and
     * passed to processPacket. The packet path therefore sees the write before, and regardless of
     * whether, the state machine accepts it. additionalWriteType and cmdId are passed straight
     * through.
     */
    public final BTLEQueueResult queueWrite(int awtPipeId, byte[] data, int additionalWriteType, int cmdId) {
        if (Features.LOG_FIT_BTLE.isEnabled()) {
            RawAntBtlePacket rawPacket = new RawAntBtlePacket(getConnectionParams(), data, false, true, awtPipeId);
            processPacket(rawPacket);
        }
        return getSM().queueWrite(awtPipeId, data, additionalWriteType, cmdId);
    }

    public final boolean isPacketTypeQueued(int packetType) {
        return getSM().isPacketTypeQueued(packetType);
    }

    /**
     * Returns whether the state machine queued the RSSI read, not an RSSI value.
     */
    @Override
    public final boolean sendGetRssi() {
        return getSM().queueReadRssi();
    }

    public final void setCharChangeImminent(String reason) {
        Log.v(TAG(), "setCharChangeImminent [" + reason + "]");
        getSM().setCharChangeImminent(reason);
    }

    /**
     * Appends a charTypes array after the base device fields, holding the readable name of each
     * characteristic type the state machine knows. An empty set still writes an empty array.
     */
    @Override
    public final void toJson(JsonWriter writer, boolean verbose) throws IOException {
        super.toJson(writer, verbose);

        writer.beginArray("charTypes");
        for (Integer charType : getSM().getCharTypes()) {
            writer.put(BluetoothCharacteristicType.toString(charType));
        }
        writer.endArray();
    }

    @Override
    public final HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        return getSM().getSensorConnectionState();
    }

    /**
     * The CruxSensor gets the new state before the base class handling runs, so the sensor already
     * reflects it during that handling.
     */
    @Override
    protected final void onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        getCruxSensor().setConnectionState(sensorConnectionState);
        super.onSensorConnectionStateChanged(sensorConnectionState);
    }

    /**
     * Most operations in this class forward to this state machine, including the task posted by a
     * delayed disconnect, so it must be available whenever they can run.
     */
    protected abstract BaseBTLEGattSM getSM();

    /**
     * Redeclared abstract, so every concrete BTLE device must provide the sensor that discovery,
     * capability events and state changes act on.
     */
    @Override
    protected abstract CruxSensor getCruxSensor();

    /**
     * Receives the discovered characteristic types, which also serve as pipe ids. Helpers are
     * created only when the map from copyHelpers has no helper of that class. The device info
     * helper is created even for an empty set. After the per-type switch, every type except the
     * three skipped ones is registered with the CruxSensor, including types that also got a local
     * helper and types that match no case. Example: {HRM, FIRMWARE_DEBUG, BOLT_WIFI} registers HRM
     * and BOLT_WIFI with Crux, adds a BWifiHelper, creates no FD_Helper, and leaves FIRMWARE_DEBUG
     * out of Crux.
     */
    protected void onCharacteristicsDiscovered(Set<Integer> awtPipeIds, HelperObserver helperObserver) {
        final Context ctx = getContext();
        // All helper lookups below use this map, obtained once before any helper is registered in
        // this call.
        final Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> existingHelpers = copyHelpers();
        // The same sensor instance is registered with every passed characteristic and given to the
        // helpers that need it.
        final CruxSensor cruxSensor = getCruxSensor();

        // Battery characteristics
        final boolean foundBattLvl = awtPipeIds.contains(BluetoothCharacteristicType.BATT_LVL);
        final boolean foundBattLvlState = awtPipeIds.contains(BluetoothCharacteristicType.BATT_LVL_STATE);
        final boolean foundBattPwrState = awtPipeIds.contains(BluetoothCharacteristicType.BATT_PWR_STATE);
        // Any one of the three battery types is enough.
        if (foundBattLvl || foundBattLvlState || foundBattPwrState) {
            // Created at most once here. The battery types still go through the switch and are
            // registered with Crux.
            CharacteristicHelper battHelper = existingHelpers.get(Batt_Helper.class);
            if (battHelper == null) {
                Log.v(TAG(), "onCharacteristicsDiscovered special battery helper created");
                battHelper = new Batt_Helper(helperObserver);
                registerHelper(battHelper);
            }
        }

        // Does not depend on any discovered characteristic; it is created whenever none exists.
        CharacteristicHelper deviceInfoHelper = existingHelpers.get(DeviceInfo_Helper.class);
        if (deviceInfoHelper == null) {
            Log.v(TAG(), "onCharacteristicsDiscovered special device info helper created");
            // The connection id is passed to the helper as its address.
            final String addr = getConnectionParams().getId();
            deviceInfoHelper = new DeviceInfo_Helper(getContext(), addr, helperObserver);
            registerHelper(deviceInfoHelper);
        }

        final boolean foundFirmwareCp = awtPipeIds.contains(BluetoothCharacteristicType.WAHOO_FIRMWARE_CP);
        final boolean foundFirmwareDebug = awtPipeIds.contains(BluetoothCharacteristicType.FIRMWARE_DEBUG);
        // Both WAHOO_FIRMWARE_CP and FIRMWARE_DEBUG are required. Only WAHOO_FIRMWARE_CP is passed
        // on to Crux below, while FIRMWARE_DEBUG is skipped there.
        if (foundFirmwareCp && foundFirmwareDebug) {
            // An FD_Helper exists only when both types are present. FIRMWARE_DEBUG alone yields no
            // helper and, because of the switch, no Crux registration either.
            CharacteristicHelper fdCharacteristicHelper = existingHelpers.get(FD_Helper.class);
            if (fdCharacteristicHelper == null) {
                Log.v(TAG(), "onCharacteristicsDiscovered special FD_Helper created");
                fdCharacteristicHelper = new FD_Helper(helperObserver);
                registerHelper(fdCharacteristicHelper);
            }
        }

        // One timestamp is taken for the whole batch, so every characteristic registered with Crux
        // in this call carries the same time.
        final long now_ms = TimePeriod.upTimeMs();

        for (Integer charType : awtPipeIds) {
            final String charTypeStr = BluetoothCharacteristicType.toString(charType);

            // The switch only decides which local helpers to create. Every case ends in break, so
            // control reaches the Crux registration after the switch, except in the skip group.
            switch (charType) {
            // Unknown types create no helper but are still registered with Crux.
            default:
                break;

            // Not registered with Crux
            case BluetoothCharacteristicType.NORDIC_DFU_CONTROL_POINT:
            case BluetoothCharacteristicType.NORDIC_DFU_PACKET:
            case BluetoothCharacteristicType.FIRMWARE_DEBUG:
                Log.v(TAG(), "onCharacteristicsDiscovered not sending char to crux", charTypeStr);
                // continue bypasses the Crux registration at the end of the loop body.
                continue;

            // Crux will use - do nothing here
            case BluetoothCharacteristicType.HRM:
            case BluetoothCharacteristicType.RSCM:
            case BluetoothCharacteristicType.CSCM:
            case BluetoothCharacteristicType.CPM:
            case BluetoothCharacteristicType.CPMCP:
            case BluetoothCharacteristicType.WEIGHT:
            case BluetoothCharacteristicType.FITNESS_MACHINE_FEATURE:
            case BluetoothCharacteristicType.TREADMILL_DATA:
            case BluetoothCharacteristicType.INDOOR_BIKE_DATA:
            case BluetoothCharacteristicType.SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case BluetoothCharacteristicType.SUPPORTED_POWER_RANGE:
            case BluetoothCharacteristicType.FITNESS_MACHINE_CONTROL_POINT:
            case BluetoothCharacteristicType.FITNESS_MACHINE_STATUS:
            case BluetoothCharacteristicType.MAGENE_CC02:
            case BluetoothCharacteristicType.MAGENE_CC03:
            case BluetoothCharacteristicType.MAGENE_CC04:
            case BluetoothCharacteristicType.WAHOO_FIRMWARE_CP:
            case BluetoothCharacteristicType.CPM_WAHOO_CP:
            case BluetoothCharacteristicType.WAHOO_TICKRX_CP:
            case BluetoothCharacteristicType.BOLT_CFG:
            case BluetoothCharacteristicType.BOLT_WORKOUT:
            case BluetoothCharacteristicType.WAHOO_DFU_PACKET:
            case BluetoothCharacteristicType.WAHOO_DFU_CP:
            case BluetoothCharacteristicType.BOLT_FILE:
            case BluetoothCharacteristicType.WAHOO_ADVANCED_TRAINER_CP:
            case BluetoothCharacteristicType.WAHOO_HEADWIND_CP:
            case BluetoothCharacteristicType.WAHOO_BIKE_CP:
            case BluetoothCharacteristicType.WAHOO_BIKE_STATUS:
            case BluetoothCharacteristicType.WAHOO_TREADMILL_DATA:
            case BluetoothCharacteristicType.WAHOO_TREADMILL_CP:
            case BluetoothCharacteristicType.WAHOO_POWER_PEDALS_CP:
            case BluetoothCharacteristicType.WAHOO_TREADMILL_BUTTON:
            case BluetoothCharacteristicType.TACX_FEC_RX:
                // Logged only; these types reach Crux through the registration after the switch.
                Log.v(TAG(), "onCharacteristicsDiscovered leaving for Crux", charTypeStr);
                break;

            // WCCP
            case BluetoothCharacteristicType.WAHOO_CONNECTION_CONTROL_POINT:
                // One WCCP_Helper per device. disconnect looks it up later to send a shutdown for
                // one product type.
                if (existingHelpers.get(WCCP_Helper.class) == null) {
                    registerHelper(new WCCP_Helper(helperObserver));
                }
                break;

            // Pressure and Temperature
            case BluetoothCharacteristicType.DISPLAY_WAHOO_ENVIRONMENTAL:
                // One environmental characteristic yields two helpers, each created independently
                // if missing.
                if (existingHelpers.get(BaromHelper.class) == null) {
                    registerHelper(new BaromHelper(helperObserver));
                }
                if (existingHelpers.get(TempHelper.class) == null) {
                    registerHelper(new TempHelper(helperObserver));
                }
                break;

            // Motion
            case BluetoothCharacteristicType.TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case BluetoothCharacteristicType.WAHOO_TICKRX_MOTION_MEASUREMENT:
                // Either motion characteristic yields all three motion helpers, and each is
                // created only if its class is absent from the map.
                if (existingHelpers.get(MAM_Helper.class) == null) {
                    registerHelper(new MAM_Helper(ctx, helperObserver));
                }
                if (existingHelpers.get(DT_Helper.class) == null) {
                    registerHelper(new DT_Helper(helperObserver));
                }
                if (existingHelpers.get(XMotion_Helper.class) == null) {
                    registerHelper(new XMotion_Helper(helperObserver));
                }
                break;

            // Fitness Equipment
            case BluetoothCharacteristicType.GYMCONN_FE_CONTROL_CONTROL_POINT:
                if (existingHelpers.get(FEControlHelper.class) == null) {
                    registerHelper(new FEControlHelper(helperObserver));
                }
                break;
            case BluetoothCharacteristicType.GYMCONN_FE_MEASUREMENT:
                if (existingHelpers.get(FEMeasurementHelper.class) == null) {
                    // Unlike the other fitness equipment helpers, this one is also given the
                    // CruxSensor.
                    registerHelper(new FEMeasurementHelper(cruxSensor, helperObserver));
                }
                break;
            case BluetoothCharacteristicType.GYMCONN_FE_PROGRAM_NAME:
                if (existingHelpers.get(FEProgramNameHelper.class) == null) {
                    registerHelper(new FEProgramNameHelper(helperObserver));
                }
                break;
            case BluetoothCharacteristicType.GYMCONN_FE_TYPE:
                if (existingHelpers.get(FETypeHelper.class) == null) {
                    registerHelper(new FETypeHelper(helperObserver));
                }
                break;
            case BluetoothCharacteristicType.GYMCONN_FE_STATE:
                if (existingHelpers.get(FEStateHelper.class) == null) {
                    registerHelper(new FEStateHelper(helperObserver));
                }
                break;
            case BluetoothCharacteristicType.GYMCONN_FE_STATE_NAME:
                if (existingHelpers.get(FEStateNameHelper.class) == null) {
                    registerHelper(new FEStateNameHelper(helperObserver));
                }
                break;
            case BluetoothCharacteristicType.GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
                if (existingHelpers.get(FESensorInputHelper.class) == null) {
                    registerHelper(new FESensorInputHelper(helperObserver));
                }
                break;

            // FEC User Data Control Point
            case BluetoothCharacteristicType.GYMCONN_FE_USER_DATA_CONTROL_POINT:
                if (existingHelpers.get(FEUserDataControlPointHelper.class) == null) {
                    registerHelper(new FEUserDataControlPointHelper(helperObserver));
                }
                break;

            // Bolt
            case BluetoothCharacteristicType.BOLT_WIFI:
                if (existingHelpers.get(BWifiHelper.class) == null) {
                    // Takes the CruxSensor as well as the observer.
                    registerHelper(new BWifiHelper(cruxSensor, helperObserver));
                }
                break;
            case BluetoothCharacteristicType.BOLT_SHARE:
                if (existingHelpers.get(BShareHelper.class) == null) {
                    registerHelper(new BShareHelper(helperObserver));
                }
                break;
            case BluetoothCharacteristicType.BOLT_NOTIF:
                if (existingHelpers.get(BNotifHelper.class) == null) {
                    // The arguments are observer first and sensor second, the reverse of the other
                    // helpers that take the sensor.
                    registerHelper(new BNotifHelper(helperObserver, cruxSensor));
                }
                break;

            // Sensor diagnostics
            case BluetoothCharacteristicType.WAHOO_SENSOR_DIAG:
                if (existingHelpers.get(WahooSensorDiagnosticHelper.class) == null) {
                    registerHelper(new WahooSensorDiagnosticHelper(helperObserver));
                }
                break;

            }

            // Register BTLE Charateristic with Crux Sensor
            cruxSensor.registerBtleCharacteristicType(now_ms, charType);
        }
    }

    /**
     * Every registered helper sees each event first, in mHelpers iteration order. A NEW_CAPABILITY
     * event is then turned into a helper, with eventArg as the capability type, so the helper
     * created for it never receives that same event.
     */
    protected final void onCruxEvent(int eventType, int eventArg, Object eventData, HelperObserver helperObserver) {
        for (CharacteristicHelper helper : mHelpers.values()) {
            helper.onCruxEvent(eventType, eventArg, eventData);
        }

        if (eventType == CruxSensorEvent.NEW_CAPABILITY) {
            onCruxEventNewCapability(eventArg, getCruxSensor(), helperObserver);
        }
    }

    /**
     * Maps a capability reported by Crux to a helper built around the CruxSensor. The
     * processor-backed capabilities (FWU, sensor-managed FWU, the radar one and the five BOLT
     * ones) first fetch a native processor handle. A handle of 0 is logged through Log.assert_ and
     * no helper is registered. Capabilities not listed create nothing.
     */
    protected void onCruxEventNewCapability(int cap, CruxSensor cs, HelperObserver helperObserver) {
        switch (cap) {
        case CruxSensorProcessorType.TRAINER:
            registerHelper(new CruxTrainerHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.MANUAL_ZERO:
            registerHelper(new CruxManualZeroCalibrationHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.ADVANCED_TRAINER:
            registerHelper(new CruxAdvancedTrainerHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.TICKRX:
            registerHelper(new CruxTickrxHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.KICKR_CONFIG:
            registerHelper(new CruxKickrConfigHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.HEADWIND:
            registerHelper(new CruxHeadwindHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.POWER_PEDALS:
            registerHelper(new CruxPowrlinkHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.KICKR_BIKE:
            registerHelper(new CruxKickrBikeHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.HID:
            registerHelper(new CruxHidHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.TREADMILL:
            registerHelper(new CruxTreadmillHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.GOPRO:
            registerHelper(new CruxGoProHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.TICKRX_ACTIVITIES:
            registerHelper(new CruxTickrxActivitiesHelper(cs, helperObserver));
            break;
        case CruxSensorProcessorType.FACTORY_SPINDOWN:
            registerHelper(new CruxFactorySpindownHelper(cs, helperObserver));
            break;
        // This is the only processor-backed helper that also receives the Context.
        case CruxSensorProcessorType.FWU: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.FWU);
            // With a zero handle no upgrade helper is added, so getFirmwareUpgradeHelperV2 finds
            // none and disconnect does not delay for an upgrade.
            if (proc != 0) {
                final CruxSensorProcessorFwu fwuProc = CruxSensorProcessorFwu.createWrapperFromBorrowedInstance(proc);
                registerHelper(new CruxFirmwareUpgradeHelper(getContext(), cs, fwuProc, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no FWU");
            }
            break;
        }
        case CruxSensorProcessorType.SENSOR_MANAGED_FWU: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.SENSOR_MANAGED_FWU);
            // Same zero-handle rule as FWU: no wrapper is built and nothing is registered.
            if (proc != 0) {
                final CruxSensorProcessorSensorManagedFwu smfwuProc = CruxSensorProcessorSensorManagedFwu.createWrapperFromBorrowedInstance(proc);
                registerHelper(new CruxSensorManagedFwuHelper(cs, smfwuProc, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no SENSOR_MANAGED_FWU");
            }
            break;
        }
        case CruxSensorProcessorType.MAGENE_RADAR: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.MAGENE_RADAR);
            if (proc != 0) {
                final CruxSensorProcessorMageneRadar mageneProc = CruxSensorProcessorMageneRadar.createWrapperFromBorrowedInstance(proc);
                registerHelper(new CruxMageneRadarHelper(cs, mageneProc, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no MAGENE_RADAR");
            }
            break;
        }
        case CruxSensorProcessorType.BOLT_SENSOR: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.BOLT_SENSOR);
            if (proc != 0) {
                final CruxSensorProcessorBoltSensor boltSensorProcessor = CruxSensorProcessorBoltSensor.createWrapperFromBorrowedInstance(proc);
                registerHelper(new BSensorHelper(cs, boltSensorProcessor, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no BOLT_SENSOR");
            }
            break;
        }
        case CruxSensorProcessorType.BOLT_FILE: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.BOLT_FILE);
            if (proc != 0) {
                final CruxSensorProcessorBoltFile boltFileProcessor = CruxSensorProcessorBoltFile.createWrapperFromBorrowedInstance(proc);
                registerHelper(new BFileHelper(cs, boltFileProcessor, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no BOLT_FILE");
            }
            break;
        }
        case CruxSensorProcessorType.BOLT_WORKOUT: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.BOLT_WORKOUT);
            if (proc != 0) {
                final CruxSensorProcessorBoltWorkout boltWorkoutProcessor = CruxSensorProcessorBoltWorkout.createWrapperFromBorrowedInstance(proc);
                registerHelper(new BWorkoutHelper(cs, boltWorkoutProcessor, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no BOLT_WORKOUT");
            }
            break;
        }
        case CruxSensorProcessorType.BOLT_SYNC: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.BOLT_SYNC);
            if (proc != 0) {
                final CruxSensorProcessorBoltSync boltSyncProcessor = CruxSensorProcessorBoltSync.createWrapperFromBorrowedInstance(proc);
                registerHelper(new BSyncHelper(cs, boltSyncProcessor, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no BOLT_SYNC");
            }
            break;
        }
        case CruxSensorProcessorType.BOLT_CFG: {
            // Get processor from Crux so we can wrap it
            final long proc = cs.getProcessor(CruxSensorProcessorType.BOLT_CFG);
            if (proc != 0) {
                final CruxSensorProcessorBoltCfg boltCfgProcessor = CruxSensorProcessorBoltCfg.createWrapperFromBorrowedInstance(proc);
                registerHelper(new BCfgHelper(cs, boltCfgProcessor, helperObserver));
            } else {
                Log.assert_(TAG(), "onCruxEventNewCapability no BOLT_CFG");
            }
            break;
        }
        default:
            // other capabilities are ignored
            break;
        }
    }

    /**
     * Entry point for bytes Crux wants written. Each call takes the next command id even if
     * queueing then fails, so ids can have gaps. Example: three calls on a fresh device use ids 0,
     * 1 and 2. Only the success flag of the queue result is returned.
     */
    protected final boolean queueWriteFromCrux(int awtBtlePipeId, byte[] data) {
        // The write type depends only on the pipe: WAHOO_DFU_PACKET alone uses DFU_DataPacket.
        final int additionalWriteType = awtBtlePipeId == BluetoothCharacteristicType.WAHOO_DFU_PACKET ? Packet.PacketType.DFU_DataPacket : Packet.PacketType.CruxBtleWrite;
        final int cmdId = mCruxBtleWriteCmdId.getAndIncrement();
        // Goes through queueWrite, so the LOG_FIT_BTLE packet path applies to these writes too.
        final BTLEQueueResult result = queueWrite(awtBtlePipeId, data, additionalWriteType, cmdId);
        return result.success();
    }
}
