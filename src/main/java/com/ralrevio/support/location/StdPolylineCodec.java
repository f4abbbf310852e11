/*
 * Encodes and decodes point lists in the encoded polyline text format. Each coordinate is scaled
 * by 1e5 and rounded, stored as the difference from the previous point, zig-zag signed, and
 * written as 5-bit chunks offset into printable characters. encode pulls points through a
 * PointProvider and writes latitude then longitude for each point. The static decode pushes each
 * decoded pair to a PolylineLatLonCallback, and the instance decode collects the pairs into an
 * Array through a PointFactory. Precision is 1e-5 degrees, so a round trip returns each coordinate
 * rounded to five decimals.
 */
package com.ralrevio.support.location;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ralrevio.common.util.Array;

public class StdPolylineCodec<T> {

    public interface PolylineLatLonCallback {
        void onPolylineLatLon(final double latDeg, final double lonDeg);
    }

    public static abstract class PointProvider {

        @IntRange(from = 0)
        public abstract int getSize();

        /**
         * @return the latitude of the point to encode
         */
        public abstract double getLatitude(@IntRange(from = 0) int idx);

        /**
         * @return the longitude of the point to encode
         */
        public abstract double getLongitude(@IntRange(from = 0) int idx);
    }

    public static abstract class PointFactory<T> {
        public abstract T newPoint(double latitudeDeg, double longitudeDeg);
    }

    /**
     * Decode an encoded polyline and call the callback for each decoded point.
     */
    public static void decode(@NonNull final String polylineEncoded, @NonNull PolylineLatLonCallback callback) {
        // lat and lng accumulate the deltas, so each decoded point is the running sum of all
        // earlier deltas.
        int index = 0, len = polylineEncoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            // Subtracting 64 rather than 63 and starting result at 1 makes the per-chunk offsets
            // cancel: each continuation chunk adds an extra 0x1f at its shift, and the last chunk
            // takes them away. So "?" (63) gives b = -1 and result = 0, and "A" (65) gives b = 1
            // and result = 2.
            int b, shift = 0, result = 1;

            do {
                // A string that ends inside a value makes charAt throw
                // StringIndexOutOfBoundsException.
                b = polylineEncoded.charAt(index++) - 64;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The low bit holds the sign: result 2 gives +1, and "@" (64) gives result 1, which
            // becomes ~0 = -1.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 1;

            do {
                b = polylineEncoded.charAt(index++) - 64;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            final double latitude = 1e-5 * lat;
            final double longitude = 1e-5 * lng;

            callback.onPolylineLatLon(latitude, longitude);
        }
    }

    @NonNull
    public Array<T> decode(@NonNull final String polylineEncoded, @NonNull final PointFactory<T> pointFactory) {
        final Array<T> path = new Array<>();

        decode(polylineEncoded, new PolylineLatLonCallback() {
            @Override
            public void onPolylineLatLon(final double latDeg, final double lonDeg) {
                T point = pointFactory.newPoint(latDeg, lonDeg);
                path.add(point);
            }
        });

        return path;
    }

    @NonNull
    public static String encode(@NonNull PointProvider points) {
        StringBuffer buffer = new StringBuffer();
        int length = points.getSize();
        long diffLat, diffLng;
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i < length; i++) {
            // Coordinates are rounded to whole 1e-5 degree units before the delta is taken, so
            // rounding error does not build up along the path.
            long lat = Math.round(points.getLatitude(i) * 1e5);
            long lng = Math.round(points.getLongitude(i) * 1e5);
            diffLat = lat - lastLat;
            diffLng = lng - lastLng;
            encode(diffLat, buffer);
            encode(diffLng, buffer);
            lastLat = lat;
            lastLng = lng;
        }
        return buffer.toString();
    }

    private static void encode(long value, @NonNull StringBuffer buffer) {
        // Zig-zag sign encoding shifts the value left and inverts it when negative, so 0, 1 and -1
        // become 0, 2 and 1, which are written as "?", "A" and "@".
        long shifted = value << 1;
        if (value < 0) {
            shifted = ~shifted;
        }
        // 5-bit chunks go out lowest first, each with 0x20 set to mark that more follow, and 63 is
        // added to land each one in printable ASCII.
        while (shifted >= 0x20) {
            buffer.append(Character.toChars((int) ((0x20 | (shifted & 0x1f)) + 63)));
            shifted >>= 5;
        }
        buffer.append(Character.toChars((int) (shifted + 63)));
    }
}
