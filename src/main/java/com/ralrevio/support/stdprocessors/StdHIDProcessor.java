/*
 * Turns input events from a HID capability into local broadcasts. The capability listener is
 * attached as soon as the processor is constructed. Each event's type and two parameters travel
 * with the sensor id in one intent, and the nested Listener unpacks them and calls onHIDEvent.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.HID;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdHIDProcessor extends StdProcessor {

    /**
     * The processor reads nothing back from this capability; its only use is to receive events.
     */
    private final HID mCap;

    private final HID.Listener mHIDListener = new HID.Listener() {

        @Override
        public void onHIDEvent(int eventType, int paramA, int paramB) {
            Log.v(TAG, "<< HID onHIDEvent", eventType);
            // Each event is forwarded as it arrives, with no filtering or deduplication.
            Listener.notifyHIDEvent(getContext(), getSensorId(), eventType, paramA, paramB);
        }
    };

    public StdHIDProcessor(Parent parent, HID capability) {
        super(parent, "StdHIDProcessor");
        mCap = capability;
        // The listener is attached here rather than in onStart, so events flow from construction
        // onward.
        mCap.addListener(mHIDListener);
    }


    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // This processor feeds no workout values, so every CruxDefn gets null.
        return null;
    }

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdHIDProcessor.";

        private static final String HID_EVENT = PREFIX + "HID_EVENT";

        /**
         * Both filter setup and dispatch are final, which means a subclass can change behaviour
         * only by overriding onHIDEvent.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(HID_EVENT);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case HID_EVENT:
                    final int sensorId = intent.getIntExtra("sensorId", -1);
                    // An intent without a sensor id is dropped rather than reported for sensor -1.
                    if (sensorId == -1)
                        return;

                    // The argument order mirrors notifyHIDEvent: paramA travels as hidEventId and
                    // paramB as hidEventState, and a missing value becomes 0.
                    onHIDEvent(sensorId,
                            intent.getIntExtra("hidEvent", 0),
                            intent.getIntExtra("hidEventId", 0),
                            intent.getIntExtra("hidEventState", 0));
                    break;
            }
        }

        /**
         * The extra names must match the keys read in onReceive; renaming one on only one side
         * would silently deliver 0.
         */
        private static void notifyHIDEvent(Context context, int sensorId, int eventType,
                int paramA,
                int paramB) {
            Intent intent = new Intent(HID_EVENT);

            intent.putExtra("sensorId", sensorId);
            intent.putExtra("hidEvent", eventType);
            intent.putExtra("hidEventId", paramA);
            intent.putExtra("hidEventState", paramB);

            sendLocalBroadcast(context, intent);
        }

        /**
         * The HID event has occurred
         *
         * @param sensorId The id of the sensor
         * @param eventType The HID event
         */

        protected void onHIDEvent(int sensorId, int eventType, int paramA, int paramB) {}
    }

}
