/*
 * Merges device information from one or more DeviceInfo capabilities attached to one sensor. A
 * lookup asks each capability in the order it was added and takes the first non-null value. Every
 * capability reports changes to one shared listener, which re-reads the merged value and caches
 * it. On a real change it broadcasts a local CHANGED intent and tells the parent. Changed types
 * build up in a pending set under the ML lock, and a main-thread handler restarts a 5 s timer on
 * each change. When the timer fires it sends one CHANGE_COMPLETE intent listing all pending types,
 * which the nested Listener decodes back into callbacks.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.DeviceInfo.Type;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux_fit_sdk.FitSdk;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StdDeviceInfoProcessor extends StdProcessor {

    // State
    private final MustLock ML = new MustLock();
    /**
     * State read and written only under synchronized (ML). deviceInfos keeps the last merged value
     * per type, for change detection and toJson. pendingDeviceInfoTypes collects the types changed
     * since the last CHANGE_COMPLETE broadcast.
     */
    private static class MustLock {
        final Map<DeviceInfo.Type, String> deviceInfos = new EnumMap<>(DeviceInfo.Type.class);
        final Set<DeviceInfo.Type> pendingDeviceInfoTypes = new HashSet<>();
    }

    /**
     * Capabilities in the order they were added, so earlier ones take precedence in getDeviceInfo
     * and getManufacturer. Access is not guarded by ML.
     */
    private final Array<DeviceInfo> mCaps = new Array<>();
    /**
     * Main-thread handler used only for the debounce timer, so the
     * removeCallbacksAndMessages(null) call clears just that timer.
     */
    private final Handler mDelayChangedHandler = Handler.main("StdDeviceInfoProcessor");

    private final DeviceInfo.Listener mDeviceInfoListener = new DeviceInfo.Listener() {

        @Override
        public void onDeviceInfo(@NonNull Type type, @NonNull String value) {
            // The reported value is ignored in favour of the merged lookup, so a later cap cannot
            // displace an earlier cap's value. Example: caps A then B both hold a serial; B
            // reports "x" while A holds "y", so "y" is cached and, if unchanged, nothing is sent.
            final String assumedDeviceInfo = getDeviceInfo(type);

            // Null only when no cap has a value and the manufacturer fallback in getDeviceInfo
            // does not apply.
            if (assumedDeviceInfo == null) {
                Log.e(TAG, "onDeviceInfo no value", type);
                return;
            }

            synchronized (ML) {
                // put returns the old value, so an equal result means nothing changed. In that
                // case the method returns without notifying or restarting the timer, while the
                // first value of a type always notifies.
                final String previous = ML.deviceInfos.put(type, assumedDeviceInfo);
                if ((previous != null) && previous.equals(assumedDeviceInfo)) {
                    return;
                }

                Log.v(TAG, "<< DeviceInfo onDeviceInfo", type, assumedDeviceInfo);
                ML.pendingDeviceInfoTypes.add(type);
                // Both notifications run while ML is held, so the parent callback must not block
                // on this lock from another thread.
                Listener.notifyDeviceInfoChanged(getContext(), getSensorId(), type, assumedDeviceInfo);
                getParent().onDeviceInfoChanged(type, assumedDeviceInfo);

                // Clear any pending DelayChangedHandler runnables then after a while (5s) notify
                // local listeners that all the device info has been initialized
                mDelayChangedHandler.removeCallbacksAndMessages(null);
                Log.v(TAG, ">> DelayChangedHandler postDelayed in onDeviceInfo");
                mDelayChangedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "<< DelayChangedHandler run in onDeviceInfo");
                        // Runs on the main thread but locks ML because onDeviceInfo may add types
                        // at the same moment. Clearing after the send starts the next burst from
                        // an empty set.
                        synchronized (ML) {
                            Listener.notifyDeviceInfoChangeComplete(getContext(), getSensorId(), ML.pendingDeviceInfoTypes);
                            ML.pendingDeviceInfoTypes.clear();
                        }
                    }
                }, 5000);
            }
        }
    };

    /**
     * The first capability is registered here; further ones join through addCap.
     */
    public StdDeviceInfoProcessor(@NonNull Parent parent, @NonNull DeviceInfo cap) {
        super(parent, "StdDeviceInfoProcessor");
        addCap(cap);
    }

    //
    // Sub-type Listener
    //

    /**
     * Receives the processor's local broadcast intents.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Action strings carry the prefix so they stay apart from other local broadcasts sharing
         * the same names.
         */
        private final static String PREFIX = "StdDeviceInfoProcessor.";

        private final static String CHANGED = PREFIX + "CHANGED";
        private final static String CHANGE_COMPLETE = PREFIX + "CHANGE_COMPLETE";

        /**
         * Called when a device info value changes.
         * @param sensorId          sensor id
         * @param deviceInfoType    DeviceInfo.Type
         * @param value             new value
         */
        protected void onDeviceInfoChanged(int sensorId, @NonNull Type deviceInfoType, @NonNull String value) {}

        /**
         * Called when the changes to the device info have completed. The processor waits 5s
         * before sending this in case multiple DeviceInfo caps are attached to the
         * StdDeviceInfoProcessor.
         * @param sensorId          sensor id
         * @param deviceInfoTypes   all DeviceInfo.Type values that have changed.
         */
        protected void onDeviceInfoChangeComplete(int sensorId, @NonNull Set<Type> deviceInfoTypes) {}

        //
        // Implementation
        //

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Any action with a missing or invalid extra falls out of the switch to the error log
            // below instead of invoking a callback.
            switch (action) {
                case CHANGED:
                    // -1 is the sentinel for an absent extra, so a real sensor id of -1 would be
                    // rejected.
                    final int sensorId = intent.getIntExtra("sensorId", -1);
                    final Type type = (Type) intent.getSerializableExtra("type");
                    final String value = intent.getStringExtra("value");
                    if ((sensorId != -1) && (type != null) && (value != null)) {
                        onDeviceInfoChanged(sensorId, type, value);
                        return;
                    }
                    break;
                case CHANGE_COMPLETE:
                    final int sensorId2 = intent.getIntExtra("sensorId", -1);
                    final String typesStr = intent.getStringExtra("typesStr");
                    if ((sensorId2 != -1) && (typesStr != null)) {
                        final Set<Type> types = new HashSet<>();
                        // The set is rebuilt by searching the string for each known type's
                        // colon-delimited token. Example: if two types had short strings "sn" and
                        // "mn", the string ":sn::mn:" yields both; order does not matter.
                        for (Type t : Type.VALUES) {
                            if (typesStr.contains(encode(t))) {
                                types.add(t);
                            }
                        }
                        onDeviceInfoChangeComplete(sensorId2, types);
                        return;
                    }
                    break;
            }

            Log.e(PREFIX, "onReceive", action, "FAILED");
        }

        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(CHANGED);
            intentFilter.addAction(CHANGE_COMPLETE);
        }

        private static String encode(@NonNull Type type) {
            return ":" + type.getShortString() + ":";
        }

        /**
         * Encodes the set as one string of tokens rather than a collection extra. It is called
         * while ML is held, so the set cannot change during iteration.
         */
        private static void notifyDeviceInfoChangeComplete(@NonNull Context context, int sensorId, @NonNull Set<Type> types) {
            final Intent intent = new Intent(CHANGE_COMPLETE);
            intent.putExtra("sensorId", sensorId);
            final StringBuilder typesStr = new StringBuilder();
            for (Type type : types) {
                typesStr.append(encode(type));
            }
            intent.putExtra("typesStr", typesStr.toString());
            sendLocalBroadcast(context, intent);
        }

        /**
         * The enum type travels as a Serializable extra and is read back with getSerializableExtra
         * in onReceive.
         */
        private static void notifyDeviceInfoChanged(@NonNull Context context, int sensorId, @NonNull Type type, @NonNull String value) {
            final Intent intent = new Intent(CHANGED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("type", type);
            intent.putExtra("value", value);
            sendLocalBroadcast(context, intent);
        }

    }

    /**
     * onDeviceInfoChanged is called synchronously with each new merged value while ML is held.
     */
    public interface Parent extends StdProcessor.Parent {

        @NonNull
        HardwareConnectorTypes.SensorType getSensorType();

        /**
         * Called when a device info changes.
         * @param type  DeviceInfo.Type
         * @param value new value
         */
        void onDeviceInfoChanged(@NonNull Type type, @NonNull String value);
    }

    /**
     * Returns the first non-null value over mCaps in insertion order, or null when no cap answers
     * or mCaps is empty.
     */
    public String getDeviceInfo(@NonNull Type deviceInfoType) {
        String assumedDeviceInfo = null;

        switch (deviceInfoType) {
            case MANUFACTURER_NAME: {
                for (DeviceInfo cap : mCaps) {
                    assumedDeviceInfo = cap.getDeviceInfo(deviceInfoType);
                    if (assumedDeviceInfo != null) {
                        break;
                    }
                }

                // Override with Wahoo if not found and actually a Wahoo product
                if ((assumedDeviceInfo == null) && getProductType().isWahoo()) {
                    // A fixed FIT SDK manufacturer constant, rendered as text and used only when
                    // no cap supplied a name and the product-type check passes.
                    assumedDeviceInfo = FitSdk.FitManufacturer.toString(32);
                }
                break;
            }
            default: {
                for (DeviceInfo cap : mCaps) {
                    assumedDeviceInfo = cap.getDeviceInfo(deviceInfoType);
                    if (assumedDeviceInfo != null) {
                        break;
                    }
                }
                break;
            }
        }


        return assumedDeviceInfo;
    }

    /**
     * 0xFFFF is treated here as "no value": the first cap with any other value wins, and 0xFFFF is
     * returned when every cap lacks one or mCaps is empty.
     */
    public int getManufacturer() {
        int assumedManufacturer;
        for (DeviceInfo cap : mCaps) {
            assumedManufacturer = cap.getManufacturer();
            if (assumedManufacturer != 0xFFFF) {
                return assumedManufacturer;
            }
        }
        return 0xFFFF;
    }



    public String getSerialNumber() {
        return getDeviceInfo(Type.SERIAL_NUMBER);
    }

    /**
     * The cap joins mCaps before its listener is attached, so the merged lookup already includes
     * it when its first callback arrives.
     */
    public void addCap(@NonNull DeviceInfo cap) {
        mCaps.add(cap);
        Log.v(TAG, "addCap", cap, mCaps.size(), "caps");
        cap.addListener(mDeviceInfoListener);
    }

    @Override
    protected Parent getParent() {
        // The constructor only accepts this Parent type, so the cast holds for the parent passed
        // in.
        return (Parent) super.getParent();
    }

    @Override
    public StdValue getValue(@NonNull CruxDefn def) {
        // This processor sources no CruxDefn values; callers receive null for every definition.
        return null;
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean forFile) throws IOException {
        super.toJson(writer, forFile);

        // The cache is written under ML so it cannot change mid-iteration; the caps list is
        // written afterwards, outside the lock.
        synchronized (ML) {
            writer.beginObject("deviceInfos");
            {
                for (Map.Entry<Type, String> entry : ML.deviceInfos.entrySet()) {
                    writer.put(entry.getKey().toString(), entry.getValue());
                }
            }
            writer.endObject();
        }

        writer.beginArray("caps");
        {
            for (DeviceInfo cap : mCaps) {
                writer.put(cap.toString());
            }
        }
        writer.endArray();

    }

}
