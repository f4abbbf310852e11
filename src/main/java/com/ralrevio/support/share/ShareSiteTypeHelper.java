/*
 * Translates between the connector's share-site enum and the app's ShareSiteType, both value by
 * value and as bit masks. bsst2sst is the single mapping. The two mask methods walk every
 * BoltShare.BShareSiteType value, look up its counterpart through bsst2sst, and copy one bit
 * between the two numbering schemes. So only site types that have a connector counterpart are ever
 * read or written.
 */
package com.ralrevio.support.share;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare;

public class ShareSiteTypeHelper {

    /**
     * Maps each connector value to the app constant of the same name. A value without a case
     * reaches Log.assert_ and then gets the fixed fallback below. A connector value added without
     * a case here is therefore aliased to that fallback constant in both mask methods.
     */
    public static ShareSiteType bsst2sst(BoltShare.BShareSiteType boltShareSiteType) {
        switch (boltShareSiteType) {
            case CYCLING_ANALYTICS:
                return ShareSiteType.CYCLING_ANALYTICS;
            case DROPBOX:
                return ShareSiteType.DROPBOX;
            case BEST_BIKE_SPLIT:
                return ShareSiteType.BEST_BIKE_SPLIT;
            case POWERTRAXX:
                return ShareSiteType.POWERTRAXX;
            case KOMOOT:
                return ShareSiteType.KOMOOT;
            case STRAVA:
                return ShareSiteType.STRAVA;
            case UNDER_ARMOUR:
                return ShareSiteType.UNDER_ARMOUR;
            case WAHOO_CLOUD:
                return ShareSiteType.WAHOO_CLOUD;
            case RIDE_WITH_GPS:
                return ShareSiteType.RIDE_WITH_GPS;
            case TODAYS_PLAN:
                return ShareSiteType.TODAYS_PLAN;
            case TODAYS_PLAN_WORLD_TOUR:
                return ShareSiteType.TODAYS_PLAN_WORLD_TOUR;
            case TRAINING_PEAKS:
                return ShareSiteType.TRAINING_PEAKS;
            case _2PEAK:
                return ShareSiteType._2PEAK;
            case SPORT_TRACKS:
                return ShareSiteType.SPORT_TRACKS;
            case MAP_MY_TRACKS:
                return ShareSiteType.MAP_MY_TRACKS;
            case XERT:
                return ShareSiteType.XERT;
            case FINAL_SURGE:
                return ShareSiteType.FINAL_SURGE;
            case SINGLE_TRACKS:
                return ShareSiteType.SINGLE_TRACKS;
            case MTB_PROJECT:
                return ShareSiteType.MTB_PROJECT;
            case PIONEER_CYCLOSPHERE:
                return ShareSiteType.PIONEER_CYCLOSPHERE;
            case TRAINER_ROAD:
                return ShareSiteType.TRAINER_ROAD;
            case SPECIALIZED:
                return ShareSiteType.SPECIALIZED;
            case RELIVE:
                return ShareSiteType.RELIVE;
            case MY_FITNESS_PAL:
                return ShareSiteType.MY_FITNESS_PAL;
            case RUN_KEEPER:
                return ShareSiteType.RUN_KEEPER;
            case TWITTER:
                return ShareSiteType.TWITTER;
            case GOOGLE_FIT:
                return ShareSiteType.GOOGLE_FIT;

        }

        Log.assert_(boltShareSiteType);
        return ShareSiteType.STRAVA;
    }

    /**
     * Builds a fresh connector-numbered mask from an app-numbered one: for each connector type,
     * the bit at its app code is read and written at its connector code. Example: if a connector
     * type has code 3 and its app counterpart has code 10, bit 10 of the input decides bit 3 of
     * the output. The input must be long enough to hold the highest app code reached.
     */
    public static byte[] sst2bsst_mask(byte[] shareSiteMask) {
        // One byte per connector value gives eight bits per value, so every connector code fits as
        // long as codes stay below 8 × VALUES.length.
        byte[] boltShareSiteMask = new byte[BoltShare.BShareSiteType.VALUES.length];

        for (BoltShare.BShareSiteType boltShareSiteType : BoltShare.BShareSiteType.VALUES) {
            ShareSiteType shareSiteType = bsst2sst(boltShareSiteType);
            int shareSiteTypeCode = shareSiteType.getCode();
            boolean enabled = Decode.bit(shareSiteMask, shareSiteTypeCode);
            int boltShareSiteTypeCode = boltShareSiteType.getCode();
            Encode.bit(boltShareSiteMask, boltShareSiteTypeCode, enabled);
        }

        return boltShareSiteMask;
    }

    /**
     * Reverse direction, writing into shareSiteMask in place. Bits for app types with no connector
     * counterpart keep their old values, so the caller's other settings survive, and the mask must
     * already be long enough for every mapped app code.
     */
    public static void updateSstWithBsstMask(byte[] shareSiteMask, byte[] boltShareSiteMask) {
        for (BoltShare.BShareSiteType boltShareSiteType : BoltShare.BShareSiteType.VALUES) {
            int boltShareSiteTypeCode = boltShareSiteType.getCode();
            boolean enabled = Decode.bit(boltShareSiteMask, boltShareSiteTypeCode);

            ShareSiteType shareSiteType = bsst2sst(boltShareSiteType);
            int shareSiteTypeCode = shareSiteType.getCode();
            Encode.bit(shareSiteMask, shareSiteTypeCode, enabled);
        }
    }
}
