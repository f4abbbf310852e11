/*
 * Manages trainer configuration: numbered feature toggles, device info assignment and lookup, the
 * external ANT device id, the brake strength factor, and reboot. Send calls return a boolean or
 * nothing. Listener responses carry a failed flag first. KickrFeature maps wire codes to features.
 */
package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

public interface KickrCfg {

    public static enum KickrFeature {
        CONSUME_ANT_CADENCE(1),
        REGULATE_POWER_FROM_ANT(2),
        ERG_MODE_SPEED_SIMULATION(3),
        SIMULATE_SPEED_FROM_DOWNHILL(4),
        POWER_FROM_STRAIN_GAUGE(5),
        ERG_MODE_POWER_SMOOTHING(6),
        HIGH_SPEED_DATA(7);

        public static final KickrFeature VALUES[] = KickrFeature.values();

        /**
         * Initialized in its declaration, which runs before the static block below. Like VALUES,
         * it must stay above the block or the loop will meet null.
         */
        private static SparseArray<KickrFeature> CODE_LOOKUP = new SparseArray<>();

        static {
            for (KickrFeature kickrFeature : VALUES) {
                // A duplicate code aborts class initialization with AssertionError.
                if (CODE_LOOKUP.indexOfKey(kickrFeature.code) >= 0)
                    throw new AssertionError("Non unique code " + kickrFeature.code);

                CODE_LOOKUP.put(kickrFeature.code, kickrFeature);
            }
        }

        private final int code;

        KickrFeature(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static KickrFeature fromCode(int code) {
            // Codes run from 1 to 7. Any other value, such as 0 or 8, returns null.
            return CODE_LOOKUP.get(code);
        }
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public boolean sendRebootRequest();

    public boolean sendGetKickrFeatureEnabled(KickrFeature feature);

    public boolean sendSetKickrFeatureEnabled(KickrFeature feature, boolean enabled);

    /**
     * Returns a boxed Boolean, unlike getKickrFeatureStatus, which returns an int status for the
     * same feature.
     */
    public Boolean isKickrFeatureEnabled(KickrFeature feature);

    public int getKickrFeatureStatus(KickrFeature feature);

    public void sendGetDeviceInfo();

    public KickrDeviceInfo getDeviceInfo();

    public Integer getExternalAntDeviceId();

    public boolean sendGetExternalAntDeviceId();

    public boolean sendSetExternalAntDeviceId(int externalAntId);

    public Double getBrakeStrengthFactor();

    public boolean sendGetBrakeStrengthFactor();

    public boolean sendSetBrakeStrengthFactor(double brakeStrengthFactor);

    public interface Listener {
        // Device info
        public void onAssignDeviceInfoResponse(boolean success);
        public void onGetDeviceInfoResponse(boolean failed, KickrDeviceInfo deviceInfo);

        public void onSetKickrFeatureRsp(boolean failed, KickrFeature kickrFeature, boolean enabled);
        public void onGetKickrFeatureRsp(boolean failed, KickrFeature kickrFeature, boolean enabled);

        // External ANT Device Id
        public void onSetExternalAntDeviceIdRsp(boolean failed, Integer antDeviceId);
        public void onGetExternalAntDeviceIdRsp(boolean failed, Integer antDeviceId);
    }

    /**
     * Takes the serial number and hardware device id as longs. onAssignDeviceInfoResponse reports
     * only a success flag.
     */
    public boolean sendAssignDeviceInfo(long serialNo, long hwDeviceId);
}
