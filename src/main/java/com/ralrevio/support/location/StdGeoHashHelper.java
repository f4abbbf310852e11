package com.ralrevio.support.location;

import com.github.davidmoten.geo.Coverage;
import com.github.davidmoten.geo.GeoHash;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;

import java.util.HashSet;
import java.util.Set;

public class StdGeoHashHelper {

    private static final String TAG = "StdGeoHashHelper";

    /**
     * Given latitude and longitude in degrees, return a geohash, or an empty string on failure.
     *
     * @param latDeg the latitude of the central point
     * @param lonDeg the longitude of the central point
     */
    public static String encodeHash(double latDeg, double lonDeg) {
        try {
            return GeoHash.encodeHash(latDeg, lonDeg);
        } catch (Exception e) {
            Log.e(TAG, "encodeHash Exception", e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Given a bounding box (top latitude, left longitude, bottom latitude, right longitude), return a set of geohashes
     * that covers the area completely.
     *
     * @return the hashes that cover the bounding box
     */
    public static Set<String> hashSetToCoverBoundingBox(double southLat, double eastLon, double northLat, double westLon) {
        // Arguments are used by position as top latitude, left longitude, bottom latitude, right
        // longitude, in this order regardless of the parameter names.
        Log.v(TAG, "hashesToCoverArea topLat=" + southLat, "bottomLat=" + northLat, "leftLon=" + eastLon, "rightLon=" + westLon);
        Set<String> hashes = new HashSet<>();

        // A left longitude greater than the right one means the box crosses the 180 meridian. It
        // is split into [-180, right] and [left, 180]; for example, left 170 and right -170 gives
        // [-180, -170] and [170, 180]. The set merges any hash the two halves share.
        if (eastLon > westLon) {
            // special case to cover the 180 meridian
            Log.v(TAG, "hashesToCoverArea covers the 180th meridian, split into 2 bounding boxes");
            Set<String> hashes1 = hashSetToCoverBoundingBox(southLat, -180d, northLat, westLon);
            Set<String> hashes2 = hashSetToCoverBoundingBox(southLat, eastLon, northLat, 180d);
            hashes.addAll(hashes1);
            hashes.addAll(hashes2);

        } else {
            // The helper returns 0 on failure. Forcing a length of at least 1 still yields a
            // coarse coverage rather than none.
            int hashLength = Math.max(1, hashLengthToCoverBoundingBox(southLat, eastLon, northLat, westLon));

            Coverage coverage = coverBoundingBox(southLat, eastLon, northLat, westLon, hashLength);
            // A failed coverage adds nothing, so the result can be empty but is never null.
            if (coverage != null) {
                Set<String> coverageHashes = coverage.getHashes();
                if (coverageHashes != null) {
                    hashes.addAll(coverageHashes);
                }
            }
        }

        return hashes;
    }

    /**
     * Returns the required hash length to cover the bounding box, or 0 on failure.
     */
    private static int hashLengthToCoverBoundingBox(double topLat, double bottomLat, double leftLon, double rightLon) {
        try {
            return GeoHash.hashLengthToCoverBoundingBox(topLat, bottomLat, leftLon, rightLon);
        } catch (Exception e) {
            Log.e(TAG, "hashLengthToCoverBoundingBox Exception", e);
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a Coverage of the bounding box at the given hash length, or null on failure.
     */
    private static Coverage coverBoundingBox(double topLat, double bottomLat, double leftLon, double rightLon, int hashLength) {
        try {
            return GeoHash.coverBoundingBox(topLat, bottomLat, leftLon, rightLon, hashLength);
        } catch (Exception e) {
            Log.e(TAG, "coverBoundingBox Exception", e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns a set of hashes that completely covers the circle with center at latDeg/lonDeg and radiusMetres.
     *
     * @param latDeg   Center Latitude in degrees
     * @param lonDeg   Center Longitude in degrees
     * @param radiusMetres radius on the surface of the earth in metres
     */
    public static Set<String> hashesToCoverArea(double latDeg, double lonDeg, double radiusMetres) {
        Log.v(TAG, "hashesToCoverArea lat=" + latDeg, "lng=" + lonDeg, "radiusM=" + radiusMetres);

        GeoLocation centre = new GeoLocation(latDeg, lonDeg, null);
        // The north-west and south-east points one radius times the square root of two away give
        // the top-left and bottom-right corners of the box.
        GeoLocation nw = centre.destinationFromLocation(315.0, radiusMetres * Math.sqrt(2));  // north west
        GeoLocation se = centre.destinationFromLocation(135.0, radiusMetres * Math.sqrt(2)); // south east

        double topLat = nw.getLatDeg(), bottomLat = se.getLatDeg(),
                leftLon = nw.getLonDeg(), rightLon = se.getLonDeg();

        // special case to cover the north pole
        if (topLat < latDeg && bottomLat < latDeg) {
            Log.d(TAG, "hashesToCoverArea covers the north pole fix lat values");
            // Both corners can end up south of the centre only when the north-west path ran over
            // the pole. The box then runs from the more southern corner up to latitude 90.
            bottomLat = Math.min(topLat, bottomLat);
            topLat = 90D;
        }
        // special case to cover the south pole
        else if (topLat > latDeg && bottomLat > latDeg) {
            Log.d(TAG, "hashesToCoverArea covers the south pole fix lat values");
            // Mirror of the north pole case: the box runs from the more northern corner down to
            // latitude -90.
            topLat = Math.max(topLat, bottomLat);
            bottomLat = -90;
        }

        // Passed by position as top, left, bottom, right to match the order used above.
        return hashSetToCoverBoundingBox(topLat, leftLon, bottomLat, rightLon);
    }
}
