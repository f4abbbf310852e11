/*
 * Immutable packet holding a single instantaneous reading, a data type and its value, tagged with
 * an integer source code and stamped through the Packet base as a CruxInstantPacket. The
 * CruxCapability.CruxInstantData getters return the constructor's arguments unchanged.
 */
package com.ralrevio.connector.packets.crux;

import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.data_types.CruxDataSource;

public class CruxInstantPacket extends Packet implements CruxCapability.CruxInstantData {

    private final int mSource;
    private final CruxDataType mCdt;
    private final double mValue;

    public CruxInstantPacket(long timestamp, int source, CruxDataType cdt, double value) {
        super(PacketType.CruxInstantPacket, timestamp);

        mSource = source;
        mCdt = cdt;
        mValue = value;
    }

    @Override
    public CruxDataType getInstantType() {
        return mCdt;
    }

    @Override
    public double getInstantValue() {
        return mValue;
    }

    @Override
    public int getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        // Same layout as the delta packet's text, so both kinds print alike.
        return "[" + mCdt + "=" + fmt2(mValue) + " " + CruxDataSource.toString(mSource) + "]";
    }
}
