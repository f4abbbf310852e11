/*
 * Holds a peripheral's preferred connection parameters, built either directly or by decode. Decode
 * reads four consecutive 16-bit unsigned fields from a Decoder and converts the two interval
 * fields to milliseconds. Decode failures are logged and reported as null rather than thrown.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

public class PeriphPrefConnParamPacket extends Packet {
    
    private static final String TAG = "PeriphPrefConnParamPacket";
    
    private final float minConnIntervalMs;
    private final float maxConnIntervalMs;
    private final int slaveLat;
    private final int timeoutMutliplier;

    public PeriphPrefConnParamPacket(float minConnIntervalMs, float maxConnIntervalMs, int slaveLat, int timeoutMutliplier) {
        super(PacketType.PeriphPrefConnParamPacket);
        this.minConnIntervalMs = minConnIntervalMs;
        this.maxConnIntervalMs = maxConnIntervalMs;
        this.slaveLat = slaveLat;
        this.timeoutMutliplier = timeoutMutliplier;
    }

    public static PeriphPrefConnParamPacket decode(Decoder decoder) {
        try {
            // Each interval unit is 1.25 ms, so a raw value of 24 becomes 30.0 ms. The read order
            // of min, max, latency and multiplier must match the wire layout.
            final float minConnIntervalMs = decoder.uint16() * 1.25f;
            final float maxConnIntervalMs = decoder.uint16() * 1.25f;
            // Latency and the timeout multiplier are kept as raw, unscaled counts.
            final int slaveLat = decoder.uint16();
            final int timeoutMutliplier = decoder.uint16();
            
            return new PeriphPrefConnParamPacket(minConnIntervalMs, maxConnIntervalMs, slaveLat, timeoutMutliplier);
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
            return null;
        }        
    }

    public float getMinConnIntervalMs() {
        return minConnIntervalMs;
    }

    public float getMaxConnIntervalMs() {
        return maxConnIntervalMs;
    }

    public int getSlaveLat() {
        return slaveLat;
    }

    public int getTimeoutMutliplier() {
        return timeoutMutliplier;
    }

    @Override
    public String toString() {
        return "PeriphPrefConnParamPacket [minConnIntervalMs=" + minConnIntervalMs + ", maxConnIntervalMs=" + maxConnIntervalMs + ", slaveLat=" + slaveLat
                + ", timeoutMutliplier=" + timeoutMutliplier + "]";
    }

    
}
