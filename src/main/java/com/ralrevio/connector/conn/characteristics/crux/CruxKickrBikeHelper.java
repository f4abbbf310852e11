/*
 * Bridges a KICKR BIKE sensor to the KickrBike capability interface. Getters read values held by
 * the CruxSensor through kickrBike_getValue, and setters stage values with kickrBike_setValue and
 * then call kickrBike_applyValues. Sensor events arrive in onCruxEvent and are routed to
 * onCruxSensorKickrBikeEvent, which rereads or copies data and hands it to the notify methods.
 * Those methods call every registered listener from a Runnable posted to mCallbackHandler. The two
 * diagnostic snapshots are the only mutable state shared between the event path and the getters,
 * and they are guarded by one lock and cleared when the device stops being connected.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrBike;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeShifterVariant;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagData;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagDataShift;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorKickrBike;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxKickrBikeHelper extends CruxHelper implements KickrBike {

    /**
     * Holds the two cached diagnostic snapshots; the instance also serves as their monitor, so
     * each read or write of these fields happens inside synchronized (lock).
     */
    private static final class MustLock {

        CruxKickrBikeMduDiagData mduDiagData = null;

        CruxKickrBikeMduDiagDataShift mduDiagDataShift = null;

    }

    /**
     * Written by the DIAG_DATA_BIKE events and by onDeviceNotConnected, and read by the two
     * getMduDiagnostic getters.
     */
    private final MustLock lock = new MustLock();

    /**
     * A copy-on-write set ignores duplicate listeners. A listener added or removed while a posted
     * Runnable is looping does not disturb that loop, because the loop walks a snapshot.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

    public CruxKickrBikeHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
        super(sensor, observer, "CruxKickrBikeHelper");
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The KickrBike capability is registered only after the base class has run its own
        // connection handling.
        registerCapability(Capability.CapabilityType.KickrBike);
    }

    // KickrBike STUFF

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getBrakeLocation() {
        // Returns the value last held by the sensor, cast to int; this call does not send a
        // request to the device.
        return (int) getCruxSensor().kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.BRAKE_LOCATION);
    }

    @Override
    public CruxBikeGearCfg getGearCfgRear() {
        CruxSensor sensor = getCruxSensor();

        // A zero first sprocket is treated as "no rear configuration known", so callers get null
        // rather than an empty config.
        if (sensor.kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_1) == 0) {
            return null;
        }

        // The rear has 13 sprocket slots. The loop below trims zero counts from the end only, so a
        // zero between fitted cogs is kept. Example: sprockets 1 to 11 non-zero and 12 and 13
        // zero: index 12 gives 12, index 11 gives 11, index 10 is non-zero and stops the loop,
        // giving an 11-cog config.
        int expectedCogCount = 13;

        // Trailing cogs with a zero tooth count are not fitted
        for (int gearIndex = expectedCogCount - 1; gearIndex >= 0; gearIndex--) {
            if ((int) sensor.kickrBike_getValue(getRearGearDataType(gearIndex)) == 0) {
                expectedCogCount--;
            } else {
                break;
            }
        }

        // The first argument is false here and true in getGearCfgFront, and that flag is the only
        // difference between the configs the two methods build.
        CruxBikeGearCfg cruxBikeGearCfg = new CruxBikeGearCfg(false, expectedCogCount);
        for (int i = 0; i < expectedCogCount; i++) {
            cruxBikeGearCfg.setCogToothCount(i, (int) sensor.kickrBike_getValue(getRearGearDataType(i)));
        }

        return cruxBikeGearCfg;
    }

    @Override
    public CruxBikeGearCfg getGearCfgFront() {
        CruxSensor sensor = getCruxSensor();

        // Same rule as the rear: a zero first chainring means null.
        if ((int) sensor.kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CHAINRING_1) == 0) {
            return null;
        }

        // The front has three chainring slots. Trimming works as for the rear, so chainrings 48,
        // 34 and 0 give a 2-ring config.
        int expectedCogCount = 3;

        // Trailing chainrings with a zero tooth count are not fitted
        for (int gearIndex = expectedCogCount - 1; gearIndex >= 0; gearIndex--) {
            if (sensor.kickrBike_getValue(getFrontGearDataType(gearIndex)) == 0) {
                expectedCogCount--;
            } else {
                break;
            }
        }

        CruxBikeGearCfg cruxBikeGearCfg = new CruxBikeGearCfg(true, expectedCogCount);
        for (int i = 0; i < expectedCogCount; i++) {
            cruxBikeGearCfg.setCogToothCount(i, (int) sensor.kickrBike_getValue(getFrontGearDataType(i)));
        }

        return cruxBikeGearCfg;
    }

    @Override
    public void onCruxEvent(int event, int subevent, Object cookie) {
        super.onCruxEvent(event, subevent, cookie);
        // Only KICKR_BIKE carries KickrBike sub-events. Every event still goes to the base class
        // first.
        switch (event) {
            // Any other event value falls through the switch and only the base class sees it.
            case CruxSensorEvent.KICKR_BIKE:
                onCruxSensorKickrBikeEvent(subevent, cookie);
                break;
        }
    }

    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();

        // Clears the snapshots under the same lock the event path uses. After disconnection both
        // getters return null until a new diagnostic event arrives.
        synchronized (lock) {
            lock.mduDiagData = null;
            lock.mduDiagDataShift = null;
        }
    }

    @Override
    public HealthData getHealthData() {
        final CruxSensor sensor = getCruxSensor();

        // HEALTH_CHECK_PORT_1 to HEALTH_CHECK_PORT_3 hold the shifter variants for ports 1 to 3.
        final int port1variant = (int) sensor.kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.HEALTH_CHECK_PORT_1);
        final int port2variant = (int) sensor.kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.HEALTH_CHECK_PORT_2);
        final int port3variant = (int) sensor.kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.HEALTH_CHECK_PORT_3);

        // If any of the three ports reports UNKNOWN, no HealthData is built. notifyGetHealthData
        // then drops the null, so listeners hear nothing for that health check.
        if (port1variant == CruxKickrBikeShifterVariant.UNKNOWN
                || port2variant == CruxKickrBikeShifterVariant.UNKNOWN
                || port3variant == CruxKickrBikeShifterVariant.UNKNOWN) {
            return null;
        }

        // The three variants are captured when this object is created, so it does not change if
        // the sensor values change later.
        return new HealthData() {

            @Override
            public int getShifterVariant(int shifterIndex) {
                // Shifter indexes are one-based (1 to 3); any other index answers UNKNOWN instead
                // of failing.
                switch (shifterIndex) {
                    case 1:
                        return port1variant;
                    case 2:
                        return port2variant;
                    case 3:
                        return port3variant;
                    default:
                        return CruxKickrBikeShifterVariant.UNKNOWN;
                }
            }

            @Override
            public String toString() {
                return "HealthData [" + port1variant + ", " + port2variant + ", " + port3variant + "]";
            }
        };
    }

    @Override
    public CruxKickrBikeMduDiagData getMduDiagnosticData() {
        synchronized (lock) {
            // Returns the same wrapper object that was passed to listeners, not a fresh copy per
            // call.
            return lock.mduDiagData;
        }
    }

    @Override
    public CruxKickrBikeMduDiagDataShift getMduDiagnosticDataShift() {
        synchronized (lock) {
            return lock.mduDiagDataShift;
        }
    }

    @Override
    public int getShiftingCfgType() {
        return (int) getCruxSensor().kickrBike_getValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.SHIFTING_CFG_TYPE);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void sendGetBrakeLocation() {
    }

    @Override
    public void sendGetGearCfgFront() {
    }

    @Override
    public void sendGetGearCfgRear() {
    }

    @Override
    public void sendGetHealthData() {
        // Only sends the request; the answer arrives later as a HEALTH_CHECK_DATA event and
        // reaches listeners through onGetHealthData.
        getCruxSensor().kickrBike_sendGetHealthCheckData();
    }

    @Override
    public void sendGetShiftingCfgType() {
    }

    @Override
    public void sendSetBrakeLocation(int value) {
        CruxSensor sensor = getCruxSensor();
        // Each send-set method here stages values with kickrBike_setValue and ends with a single
        // kickrBike_applyValues call.
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.BRAKE_LOCATION, value);
        sensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetGearCfgRear(CruxBikeGearCfg cruxBikeGearCfg, int brakeLocation) {
        CruxSensor sensor = getCruxSensor();

        // The brake location is written with every rear gear update, so the caller must pass the
        // current value or the brake location is overwritten.
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.BRAKE_LOCATION, brakeLocation);

        int cogCount = cruxBikeGearCfg.getCogCount();

        for (int gearIndex = 0; gearIndex < cogCount; gearIndex++) {
            int count = cruxBikeGearCfg.getCogToothCount(gearIndex);
            sensor.kickrBike_setValue(getRearGearDataType(gearIndex), count);
        }
        // Slots from cogCount up to 12 are zeroed so that getGearCfgRear trims them on read-back.
        // Example: an 11-cog config zeroes sprockets 12 and 13.
        for (int gearIndex = cogCount; gearIndex < 13; gearIndex++) {
            sensor.kickrBike_setValue(getRearGearDataType(gearIndex), 0);
        }

        sensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetGearCfgFront(CruxBikeGearCfg cruxBikeGearCfg, int brakeLocation) {
        CruxSensor sensor = getCruxSensor();

        // Mirrors sendSetGearCfgRear for the three chainring slots, including the brake location
        // write.
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.BRAKE_LOCATION, brakeLocation);

        int cogCount = cruxBikeGearCfg.getCogCount();

        for (int gearIndex = 0; gearIndex < cogCount; gearIndex++) {
            int count = cruxBikeGearCfg.getCogToothCount(gearIndex);
            sensor.kickrBike_setValue(getFrontGearDataType(gearIndex), count);
        }
        // Zeroing the unused chainrings keeps a fewer-ring config from leaving old counts in the
        // later slots.
        for (int gearIndex = cogCount; gearIndex < 3; gearIndex++) {
            sensor.kickrBike_setValue(getFrontGearDataType(gearIndex), 0);
        }

        sensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetShiftingCfgType(int shiftingType, int brakeLocation) {
        CruxSensor sensor = getCruxSensor();
        // The brake location is staged before the shifting type, and both are applied together.
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.BRAKE_LOCATION, brakeLocation);
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.SHIFTING_CFG_TYPE, shiftingType);
        sensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetFrontProfileData(CruxBikeGearCfg cruxBikeGearCfg, int shiftingType, int brakeType) {
        CruxSensor sensor = getCruxSensor();

        // Combines the brake, shifting and front gear writes so that one kickrBike_applyValues
        // call covers all of them.
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.BRAKE_LOCATION, brakeType);
        sensor.kickrBike_setValue(CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.SHIFTING_CFG_TYPE, shiftingType);

        int cogCount = cruxBikeGearCfg.getCogCount();

        for (int gearIndex = 0; gearIndex < cogCount; gearIndex++) {
            int count = cruxBikeGearCfg.getCogToothCount(gearIndex);
            sensor.kickrBike_setValue(getFrontGearDataType(gearIndex), count);
        }
        for (int gearIndex = cogCount; gearIndex < 3; gearIndex++) {
            sensor.kickrBike_setValue(getFrontGearDataType(gearIndex), 0);
        }

        sensor.kickrBike_applyValues();
    }

    private void onCruxSensorKickrBikeEvent(int subevent, Object cookie) {
        // Subevents not listed here are ignored.
        switch (subevent) {
            case CruxSensorProcessorKickrBike.CruxSensorKickrBikeEventType.HEALTH_CHECK_DATA:
                // getHealthData is called now, so the listener sees the port variants as the
                // sensor holds them when the event is handled.
                notifyGetHealthData(0, getHealthData());
                break;
            case CruxSensorProcessorKickrBike.CruxSensorKickrBikeEventType.CFG_VALUE_CHANGED:
                // A config change rereads all four values. Front or rear may be null if their
                // first slot is zero.
                notifyBikeConfigDataResponse(
                        1,
                        getBrakeLocation(), getShiftingCfgType(),
                        getGearCfgFront(), getGearCfgRear());
                break;
            case CruxSensorProcessorKickrBike.CruxSensorKickrBikeEventType.DIAG_DATA_BIKE:
                synchronized (lock) {
                    // This break leaves the switch, so a null cookie neither replaces the cached
                    // snapshot nor notifies listeners.
                    if (cookie == null) {
                        Log.e(TAG, "onCruxSensorKickrBikeEvent MDU Diag Data with no pointer to object");
                        break;
                    }
                    // The cookie is unboxed to a long handle and passed to clone. The result is
                    // wrapped with createWrapperFromOwnedInstance, so the cached snapshot is a
                    // clone of the event's data.
                    lock.mduDiagData = CruxKickrBikeMduDiagData.createWrapperFromOwnedInstance(CruxKickrBikeMduDiagData.clone(((long)cookie)));
                    // Notifying inside the lock only posts a Runnable, so listeners run later and
                    // outside this synchronized block.
                    notifyGetMduDiagnosticData(lock.mduDiagData);
                }
                break;
            case CruxSensorProcessorKickrBike.CruxSensorKickrBikeEventType.DIAG_DATA_BIKE_SHIFT:
                synchronized (lock) {
                    if (cookie == null) {
                        Log.e(TAG, "onCruxSensorKickrBikeEvent MDU Diag Data Shift with no pointer to object");
                        break;
                    }
                    // Same clone-and-wrap step as DIAG_DATA_BIKE, applied to the shift diagnostic
                    // data.
                    lock.mduDiagDataShift = CruxKickrBikeMduDiagDataShift.createWrapperFromOwnedInstance(CruxKickrBikeMduDiagDataShift.clone(((long)cookie)));
                    notifyGetMduDiagnosticDataShift(lock.mduDiagDataShift);
                }
                break;
        }
    }

    /**
     * Logs first, then returns early when there are no listeners or no data. The listener calls
     * happen in the posted Runnable, not in this call.
     */
    private void notifyGetHealthData(final int eventType, final HealthData healthData) {
        Log.v(TAG, "notifyGetHealthData", eventType, healthData);
        if (mListeners.isEmpty()) return;
        if (healthData == null) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onGetHealthData(eventType, healthData);
                }
            }
        });
    }

    /**
     * Called with eventType 1 from the config-change event. All values are final so that the
     * posted Runnable captures them as they are at this moment.
     */
    private void notifyBikeConfigDataResponse(final int eventType, final int brakeLocation, final int shiftingType,
                                              final CruxBikeGearCfg gearCfgFront, final CruxBikeGearCfg gearCfgRear) {
        Log.v(TAG, "notifyBikeConfigDataResponse", brakeLocation, shiftingType, gearCfgFront, gearCfgRear);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBikeConfigResponse(eventType, brakeLocation, shiftingType, gearCfgFront, gearCfgRear);
                }
            }
        });
    }

    /**
     * The snapshot passed here is the same object stored in the lock, so listeners and
     * getMduDiagnosticData share it.
     */
    private void notifyGetMduDiagnosticData(final CruxKickrBikeMduDiagData mduDiagData) {
        Log.v(TAG, "onGetMduDiagnosticData", mduDiagData);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onGetMduDiagnosticData(mduDiagData);
                }
            }
        });
    }

    /**
     * Works the same way as notifyGetMduDiagnosticData, for the shift snapshot.
     */
    private void notifyGetMduDiagnosticDataShift(final CruxKickrBikeMduDiagDataShift mduDiagDataShift) {
        Log.v(TAG, "onGetMduDiagnosticDataShift", mduDiagDataShift);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onGetMduDiagnosticDataShift(mduDiagDataShift);
                }
            }
        });
    }

    /**
     * Maps a zero-based index 0 to 2 to CHAINRING_1 to CHAINRING_3. Any other index maps to
     * CHAINRING_1.
     */
    private int getFrontGearDataType(int gearIndex) {
        switch (gearIndex) {
            case 0:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CHAINRING_1;
            case 1:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CHAINRING_2;
            case 2:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CHAINRING_3;
            default:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CHAINRING_1;
        }
    }

    /**
     * Maps a zero-based index 0 to 12 to CASSETTE_SPROCKET_1 to CASSETTE_SPROCKET_13. Any other
     * index maps to CASSETTE_SPROCKET_1.
     */
    private static int getRearGearDataType(int gearIndex) {
        switch (gearIndex) {
            case 0:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_1;
            case 1:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_2;
            case 2:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_3;
            case 3:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_4;
            case 4:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_5;
            case 5:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_6;
            case 6:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_7;
            case 7:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_8;
            case 8:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_9;
            case 9:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_10;
            case 10:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_11;
            case 11:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_12;
            case 12:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_13;
            default:
                return CruxSensorProcessorKickrBike.CruxSensorKickrBikeDataType.CASSETTE_SPROCKET_1;
        }
    }

}
