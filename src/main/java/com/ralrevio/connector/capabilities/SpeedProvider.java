/*
 * Defines a source of timestamped speed samples. Callers can poll it through getSpeedData or
 * receive samples through listener callbacks, and each sample pairs a time in milliseconds with a
 * speed in metres per second.
 */
package com.ralrevio.connector.capabilities;

public interface SpeedProvider {

    public static class Data {

        /**
         * Both fields are final and set only in the constructor, so a Data instance never changes
         * after it is created.
         */
        private final long mTimeMs;
        private final float mSpeedMps;

        public Data(long timeMs, float speedMps) {
            mTimeMs = timeMs;
            mSpeedMps = speedMps;
        }

        public float getSpeedMps() {
            return mSpeedMps;
        }

        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public String toString() {
            return "SpeedProviderData [" + mTimeMs + " speedMps=" + mSpeedMps + "]";
        }
    }

    public interface Listener {

        public void onSpeedData(Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest relevant data (null if not enabled or unknown latest speed data)
     */
    public Data getSpeedData();

}
