/*
 * Immutable carrier for one raw ANT or BLE message, recording the connection it belongs to,
 * whether it was received or sent, and an optional characteristic type, all exposed through
 * RawAntBtle.Data.
 */
package com.ralrevio.connector.packets.ant;

import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.cruxjni.crux.codecs.CruxBtleCharacteristicType;

public class RawAntBtlePacket extends Packet implements RawAntBtle.Data {

    private final ConnectionParams mCp;
    private final byte[]           mPayload;
    private final boolean          mIsRxMesg;
    private final boolean          mIsBtle;
    /**
     * May be null; toString then leaves the characteristic part empty.
     */
    private final Integer          mCharType;

    public RawAntBtlePacket(ConnectionParams cp, byte[] payload, boolean isRxMesg, boolean isBtle, Integer charType) {
        super(PacketType.RawAntBtlePacket);
        mCp = cp;
        mPayload = payload;
        mIsRxMesg = isRxMesg;
        mIsBtle = isBtle;
        mCharType = charType;
    }

    @Override
    public ConnectionParams getCp() {
        return mCp;
    }

    @Override
    public Integer getCharType() {
        return mCharType;
    }

    /**
     * Returns the same array given to the constructor, so changes to it are visible through this
     * packet.
     */
    @Override
    public byte[] getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        // Shows transport, direction and characteristic type, for example "RawAntBtlePacket [ btle
        // rx <type> ]"; the payload bytes are not printed.
        return new StringBuilder()
                .append("RawAntBtlePacket [ ")
                .append(mIsBtle ? "btle" : "ant").append(" ")
                .append(mIsRxMesg ? "rx" : "tx").append(" ")
                .append(mCharType != null ? CruxBtleCharacteristicType.toString(mCharType) : "")
                .append(" ]")
                .toString();
    }

    @Override
    public boolean isRxMesg() {
        return mIsRxMesg;
    }

    @Override
    public boolean isBtle() {
        return mIsBtle;
    }

}
