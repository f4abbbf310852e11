/*
 * Declares the sharing capability: codes for share sites, authorization status and authorization
 * results, a listener for the responses, and send methods for rider info and authorization data
 * per site. Each code enum stores its code as a byte and maps an int back to a constant, returning
 * null for a code it does not hold.
 */
package com.ralrevio.connector.capabilities.bolt;

import android.util.SparseArray;

import com.ralrevio.connector.capabilities.Capability;

public interface BoltShare extends Capability {

    /**
     * Codes are neither ordered nor contiguous, so a constant's position in the enum says nothing
     * about its code.
     */
    enum BShareSiteType {
        BEST_BIKE_SPLIT(16),
        CYCLING_ANALYTICS(22),
        DROPBOX(15),
        KOMOOT(18),
        UNDER_ARMOUR(3),
        MAP_MY_TRACKS(26),
        POWERTRAXX(23),
        RIDE_WITH_GPS(9),
        SPORT_TRACKS(17),
        STRAVA(0),
        WAHOO_CLOUD(20),
        TODAYS_PLAN(10),
        TRAINING_PEAKS(14),
        _2PEAK(25),
        XERT(27),
        FINAL_SURGE(28),
        SINGLE_TRACKS(29),
        PIONEER_CYCLOSPHERE(30),
        MTB_PROJECT(31),
        TRAINER_ROAD(35),
        SPECIALIZED(36),
        RELIVE(37),
        MY_FITNESS_PAL(4),
        RUN_KEEPER(2),
        @Deprecated TWITTER(32),
        GOOGLE_FIT(33),
        TODAYS_PLAN_WORLD_TOUR(39);

        private final byte code;

        BShareSiteType(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static final BShareSiteType[] VALUES = values();

        /**
         * Scans VALUES in order and returns the first match, so fromCode(99) returns null because
         * no constant uses 99.
         */
        public static BShareSiteType fromCode(int code) {
            for (BShareSiteType type : VALUES) {
                if (type.code == code) return type;
            }
            return null;
        }
    }

    enum BAuthStatus {
        /**
         * fromCode(2) returns AUTH_STALE and fromCode(5) returns null.
         */
        AUTH(0), AUTH_ERR(3), AUTH_STALE(2), NOT_AUTH(1);

        private static final BAuthStatus[] VALUES = values();

        private final byte code;

        BAuthStatus(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static BAuthStatus fromCode(int code) {
            for (BAuthStatus auth : VALUES) {
                if (auth.code == code) return auth;
            }
            return null;
        }
    }

    enum BAuthResult {
        DECODING_ERROR(2), OK(0), OUT_OF_SEQUENCE(1), REJECTED(4);

        private static final BAuthResult[] VALUES;

        private static final SparseArray<BAuthResult> CODE_LOOKUP;

        static {
            VALUES = values();
            CODE_LOOKUP = new SparseArray<>();
            for (BAuthResult authResult : VALUES) {
                if (CODE_LOOKUP.indexOfKey(authResult.code) >= 0) {
                    throw new AssertionError("Non unique code");
                }
                CODE_LOOKUP.put(authResult.code, authResult);
            }
        }

        private final byte code;

        BAuthResult(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Only OK returns true; DECODING_ERROR, OUT_OF_SEQUENCE and REJECTED all return false.
         */
        public boolean ok() {
            return equals(OK);
        }

        /**
         * Reads the SparseArray built above, so fromCode(4) returns REJECTED and an unknown code
         * returns null.
         */
        public static BAuthResult fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }
    }

    interface Listener {
        void onAuthStatus(BShareSiteType siteType, BAuthStatus authStatus);
        void onDeleteShareSite(BShareSiteType siteType);
        void onClearRiderInfo(int riderId);
        void onSetAuthData(BShareSiteType siteType, BAuthResult result);
        void onClearAllRiderInfo();
        /**
         * There are two onSetRiderInfo overloads, one with heart rate, weight and FTP and one with
         * a weight text and an int weight, matching the two sendSetRiderInfo methods.
         */
        void onSetRiderInfo(int riderId, long maxHrBpm, float weightKg, float ftpW);
        void onSetRiderInfo(int riderId, String weightRel, int weightKg);
    }

    boolean sendSetRiderInfo(int riderId, long maxHrBpm, float weightKg, float ftpW);

    boolean sendSetRiderInfo(int riderId, String weightRel, int weightKg);

    boolean sendClearRiderInfo(int riderId);

    boolean sendClearAllRiderInfo();

    boolean sendSetAuthDataWahooCloud(int id, String token, boolean allowCloud);

    boolean sendSetAuthDataBasic(BShareSiteType siteType, String username, String password);

    boolean sendSetAuthDataTokens(BShareSiteType siteType, String accessToken, String refreshToken);

    boolean sendGetAuthStatus(BShareSiteType siteType);

    boolean sendGetAllAuthStatus();

    boolean sendDeleteShareSite(BShareSiteType siteType);

    BAuthStatus getAuthStatus(BShareSiteType siteType);


    void addListener(Listener listener);

    void removeListener(Listener listener);

}
