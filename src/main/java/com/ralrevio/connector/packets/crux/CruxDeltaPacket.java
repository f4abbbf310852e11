/*
 * Immutable packet holding one accumulated change: the data type, how much the value moved, the
 * span in milliseconds it covers and an integer source code. It uses the Packet base with the
 * CruxDeltaPacket type and the caller's timestamp, and returns its fields through the
 * CruxCapability.CruxDeltaData getters.
 */
package com.ralrevio.connector.packets.crux;

import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.data_types.CruxDataSource;

public class CruxDeltaPacket extends Packet implements CruxCapability.CruxDeltaData {

    private final int mSource;
    private final CruxDataType mDataType;
    private final long mDeltaMs;
    private final double mDeltaValue;

    /**
     * The argument list puts deltaValue before deltaMs, the reverse of the getter order.
     */
    public CruxDeltaPacket(long timestamp, int source, CruxDataType dataType, double deltaValue, long deltaMs) {
        // The instant and rate-accum packets pass CruxInstantPacket and CruxRateAccumPacket here
        // instead.
        super(PacketType.CruxDeltaPacket, timestamp);

        mSource = source;
        mDataType = dataType;
        mDeltaMs = deltaMs;
        mDeltaValue = deltaValue;
    }

    @Override
    public CruxDataType getAccumType() {
        return mDataType;
    }

    @Override
    public long getDeltaMs() {
        return mDeltaMs;
    }

    @Override
    public double getDeltaValue() {
        return mDeltaValue;
    }

    @Override
    public int getSource() {
        return mSource;
    }
    
    @Override
    public String toString() {
        // deltaMs is not printed, and the source integer appears as the text
        // CruxDataSource.toString gives for it.
        return "[" + mDataType + "=" + fmt2(mDeltaValue) + " " + CruxDataSource.toString(mSource) + "]";
    }
}
