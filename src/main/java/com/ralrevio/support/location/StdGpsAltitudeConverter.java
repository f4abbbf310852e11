/*
 * Turns a GPS altitude into a mean-sea-level altitude by subtracting a geoid offset looked up in a
 * grid of big-endian 16-bit centimetre values. start() first copies the raw grid resource into a
 * private app directory if the file is missing, then opens it for random access.
 * getAltitudeM_MeanSeaLevel() calls getGeoidOffset(), which maps a latitude and longitude to a
 * byte offset in that file and caches every value it reads. stop() closes the file. The rafHolder
 * lock guards both the open file and the cache, and a lookup that is not cached throws
 * IllegalStateException unless start() has succeeded first.
 */
package com.ralrevio.support.location;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class StdGpsAltitudeConverter {
    private static final String TAG = "StdGpsAltitudeConverter";

    /**
     * Quarter-degree grid spacing, so each row holds 360 × 4 = 1440 columns.
     */
    private static final int EGM2008_SAMPLES_PER_DEG = 4;

    private static final int EGM2008_VALUE_SIZE_BYTES = 2;

    /**
     * Sentinel meaning "not cached or not read". A stored value equal to it is also treated as
     * missing and ends up as an offset of 0.
     */
    private static final int EGM2008_INVALID_OFFSET_CM = 32767;

    /**
     * 1038240 values is 721 rows (90 to -90 inclusive at quarter degrees) × 1440 columns; at two
     * bytes each that is 2,076,480 bytes, the size the copy checks for.
     */
    public static final int WW15MGH_ARRAY_SIZE = 1038240 * EGM2008_VALUE_SIZE_BYTES;

    /**
     * Cache of geoid offsets in cm, keyed by their byte offset in the lookup file.
     */
    private final SparseIntArray mGeoidOffsetsCm = new SparseIntArray();

    /**
     * The reference to this holder is final, so it always stays the same lock object while the
     * file handle inside it is swapped.
     */
    private static class RafHolder {
        RandomAccessFile raf;
    }

    /**
     * As we need to access RandomAccess these methods should be synchronized.
     */
    private final RafHolder rafHolder = new RafHolder();

    /**
     * Query if we can convert altitudes.
     */
    public boolean isStarted() {
        synchronized (rafHolder) {
            return rafHolder.raf != null;
        }
    }

    /**
     * Start allowing conversions to occur via getAltitudeM_MeanSeaLevel().
     */
    public boolean start(Context context) {
        boolean success = false;

        File rafFile = getGpsRafFile(context);
        // Existence is the only check made here; a file left by an earlier copy is used as it is.
        if (!rafFile.exists()) {
            Log.v(TAG, "start not initialized, initializing");
            copyGpsModelFromAssetsToFs(context);

            if (!rafFile.exists()) {
                Log.e(TAG, "start file not found after init");
                return false;
            }
        }

        try {
            synchronized (rafHolder) {
                // A second start() keeps the open handle and still reports success.
                if (rafHolder.raf == null) {
                    Log.v(TAG, "start started OK");
                    rafHolder.raf = new RandomAccessFile(rafFile, "r");
                } else {
                    Log.w(TAG, "start already started");
                }
                success = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "start FileNotFoundException", e);
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Stop converting.
     */
    public void stop() {
        synchronized (rafHolder) {
            if (rafHolder.raf != null) {
                try {
                    rafHolder.raf.close();
                    // If close() throws, this line is skipped and isStarted() keeps returning
                    // true.
                    rafHolder.raf = null;
                    Log.v(TAG, "stop stopped OK");
                } catch (IOException e) {
                    Log.e(TAG, "stop IOException", e.getMessage());
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, "stop already stopped");
            }
        }
    }

    /**
     * Get the mean sea level altitude in metres.
     */
    public double getAltitudeM_MeanSeaLevel(double latDeg, double lonDeg, double altitudeM) {
        // For example, a GPS altitude of 100 m with a geoid offset of 47.5 m gives 52.5 m.
        double geoidOffset = getGeoidOffset(latDeg, lonDeg);
        return altitudeM - geoidOffset;
    }

    @Override
    public String toString() {
        return "StdGpsAltitudeConverter []";
    }

    /**
     * Copies the raw gps altitude lookup resource on to the file system, so that it can be read with a
     * RandomAccessFile.
     */
    public static void copyGpsModelFromAssetsToFs(Context context) {
        long TIME_MS = TimePeriod.upTimeMs();
        Log.v(TAG, "copyGpsModelFromAssetsToFs");

        File ofile = getGpsRafFile(context);
        if (ofile.exists()) {
            Log.v(TAG, "copyGpsModelFromAssetsToFs already initialized");
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            int numBytesRead = 0;

            Resources resources = context.getResources();
            in = resources.openRawResource(R.raw.gps_alt_lookup_ww15mgh); // nb we open the input stream
            out = new BufferedOutputStream(new FileOutputStream(ofile)); // nb we are opening the output stream
            int b;
            // Copies one byte at a time; the buffered stream keeps this from becoming one write
            // call per byte.
            while ((b = in.read()) != -1) {
                out.write(b);
                numBytesRead += 1;
            }
            // A size mismatch is only logged, and the file is kept and used by start().
            if (numBytesRead != WW15MGH_ARRAY_SIZE) {
                Log.e(TAG, "copyGpsModelFromAssetsToFs invalid byteCount=" + numBytesRead);
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyGpsModelFromAssetsToFs unexpected FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "copyGpsModelFromAssetsToFs IOException (read/write)", e.getMessage());
            // Deleting the partial file lets the next start() try the copy again.
            ofile.delete();
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close(); // nb we close the input stream
                } catch (IOException e) {
                    Log.e(TAG, "copyGpsModelFromAssetsToFs IOException (close input)", e.getMessage());
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close(); // nb we close the output stream
                } catch (IOException e) {
                    Log.e(TAG, "copyGpsModelFromAssetsToFs IOException (close output)", e.getMessage());
                    ofile.delete();
                    e.printStackTrace();
                }
            }
        }

        Log.v(TAG, "copyGpsModelFromAssetsToFs took", TimePeriod.upTimeElapsedMs(TIME_MS), "ms");
    }

    private static File getGpsRafFile(Context context) {
        File gpsDir = context.getDir("gps", Context.MODE_PRIVATE);
        return new File(gpsDir, "gps_alt_lookup_ww15mgh");
    }

    /**
     * Get the geoid offset in metres.
     */
    private double getGeoidOffset(double latDeg, double lonDeg) {

        // Fix lat & lon vals
        if (latDeg > 90) {
            Log.es(TAG, "getGeoidOffset invalid latDeg", latDeg, "setting to 90");
            latDeg = 90;
        } else if (latDeg < -90) {
            Log.es(TAG, "getGeoidOffset invalid latDeg", latDeg, "setting to -90");
            latDeg = -90;
        }
        // These loops bring the longitude into [0, 360); for example, -0.1 becomes 359.9.
        while (lonDeg >= 360) {
            lonDeg -= 360;
        }
        while (lonDeg < 0) {
            lonDeg += 360;
        }

        // Calculate array index
        final int numEntriesPerRow = 360 * EGM2008_SAMPLES_PER_DEG;
        // Rows count down from the north pole, so latitude 90 is row 0 and -90 is row 720. For
        // example, at latitude 51.5, (90 - 51.5) × 4 = 154.
        final int row = (int) Math.floor((90 - latDeg) * EGM2008_SAMPLES_PER_DEG);
        final int col = (int) Math.floor(((lonDeg >= 0) ? lonDeg : lonDeg + 360) * EGM2008_SAMPLES_PER_DEG);
        // Continuing the example at longitude 359.9: col = floor(1439.6) = 1439, so index = (154 ×
        // 1440 + 1439) × 2 = 446398 bytes.
        final int index = (row * numEntriesPerRow + col) * EGM2008_VALUE_SIZE_BYTES;

        short geoidOffsetCm;
        synchronized (rafHolder) {
            // The cache shares the file lock so it is never read and written concurrently.
            geoidOffsetCm = (short) mGeoidOffsetsCm.get(index, EGM2008_INVALID_OFFSET_CM);
        }
        if (geoidOffsetCm == EGM2008_INVALID_OFFSET_CM) {
            long TIME = TimePeriod.upTimeMs();

            try {
                synchronized (rafHolder) {
                    RandomAccessFile raf = rafHolder.raf;
                    if (raf == null) {
                        throw new IllegalStateException("You forgot to call start()");
                    }

                    raf.seek(index);

                    byte[] intBytes = new byte[2];
                    raf.readFully(intBytes);

                    // Maps a signed Java byte to 0–255; for example, -1 becomes 255.
                    int byte0 = (intBytes[0] >= 0) ? intBytes[0] : 256 + intBytes[0];
                    int byte1 = (intBytes[1] >= 0) ? intBytes[1] : 256 + intBytes[1];

                    // big-endian signed 16 bit value in cm
                    geoidOffsetCm = (short) ((byte0 << 8) + byte1);

                    mGeoidOffsetsCm.put(index, (int) geoidOffsetCm);

                    Log.v(TAG, "getGeoidOffset caching", index, (int) (geoidOffsetCm / 100d) + "m took", TimePeriod.upTimeElapsedMs(TIME) + "ms");
                }
            } catch (IOException e) {
                Log.e(TAG, "getGeoidOffset IOException", e.getMessage());
            }
        }

        // A failed read leaves the sentinel in place, so the conversion falls back to no offset.
        if (geoidOffsetCm == EGM2008_INVALID_OFFSET_CM) {
            geoidOffsetCm = 0;
        }

        // Converts centimetres to metres; for example, -200 cm becomes -2.0 m.
        return geoidOffsetCm / 100.0;
    }
}
