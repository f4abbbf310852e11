/*
 * Immutable packet that pairs a rate reading with the matching accumulated change over deltaMs,
 * both from one source. CruxRateAccumData declares both the instant getters and the delta getters,
 * so one object answers the instant getters with the rate pair and the delta getters with the
 * accumulated pair.
 */
package com.ralrevio.connector.packets.crux;

import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.data_types.CruxDataSource;

public class CruxRateAccumPacket extends Packet implements CruxCapability.CruxRateAccumData {

    private final int mSource;

    private final CruxDataType mRateCdt;
    private final CruxDataType mAccumCdt;

    private final double mRateValue;
    private final double mAccumValue;
    private final long mDeltaMs;

    /**
     * Types come before values: rateCdt pairs with rateValue and accumCdt pairs with accumValue.
     */
    public CruxRateAccumPacket(long timestamp, int source, CruxDataType rateCdt, CruxDataType accumCdt, double rateValue, double accumValue, long deltaMs) {
        super(PacketType.CruxRateAccumPacket, timestamp);

        mSource = source;

        mRateCdt = rateCdt;
        mAccumCdt = accumCdt;

        mRateValue = rateValue;
        mAccumValue = accumValue;
        mDeltaMs = deltaMs;
    }

    @Override
    public CruxDataType getAccumType() {
        return mAccumCdt;
    }

    @Override
    public long getDeltaMs() {
        return mDeltaMs;
    }

    @Override
    public double getDeltaValue() {
        // The delta is the accumulated value exactly as passed in; nothing is subtracted here.
        return mAccumValue;
    }

    @Override
    public CruxDataType getInstantType() {
        return mRateCdt;
    }

    /**
     * The instant view of this packet is the rate, not the accumulated value.
     */
    @Override
    public double getInstantValue() {
        return mRateValue;
    }

    @Override
    public int getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return "[" + mRateCdt + "=" + fmt2(mRateValue) + " " +
                mAccumCdt + "=" + fmt2(mAccumValue) + " " +
                CruxDataSource.toString(mSource) + "]";
    }
}
