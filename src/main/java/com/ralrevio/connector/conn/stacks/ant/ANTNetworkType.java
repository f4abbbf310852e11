/*
 * Defines the two ANT networks with fixed numeric ids and converts them to and from the
 * connector's general network types, returning null for types outside ANT.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.HardwareConnectorTypes;

public enum ANTNetworkType {
    ANT_PLUS(0), SHIMANO(1);

    /**
     * Holds the result of values() once, so fromId does not create a new array on each call.
     */
    @NonNull
    public static final ANTNetworkType[] VALUES = values();

    private final int id;

    ANTNetworkType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The return after the switch only satisfies the compiler, which does not treat a switch over
     * an enum as covering every case.
     */
    @NonNull
    public HardwareConnectorTypes.NetworkType toNetworkType() {
        switch (this) {
        case ANT_PLUS:
            return HardwareConnectorTypes.NetworkType.ANT;
        case SHIMANO:
            return HardwareConnectorTypes.NetworkType.ANT_SHIMANO;
        }

        Logger2.unexpected(name());
        return HardwareConnectorTypes.NetworkType.ANT;
    }

    public boolean isAntPlus() {
        return (this == ANT_PLUS);
    }

    /**
     * Linear scan over both constants; an id with no match, such as 2, returns null.
     */
    @Nullable
    public static ANTNetworkType fromId(int id) {
        for (ANTNetworkType antNetworkType : ANTNetworkType.VALUES)
            if (antNetworkType.id == id)
                return antNetworkType;
        return null;
    }

    /**
     * Returns null for the non-ANT types, which lets refreshDiscoveryState skip them.
     */
    @Nullable
    public static ANTNetworkType fromNetworkType(@NonNull HardwareConnectorTypes.NetworkType networkType) {
        switch (networkType) {
        case BTLE:
        case GPS:
        case SIM:
        case INTERNAL:
            return null;
        case ANT:
            return ANTNetworkType.ANT_PLUS;
        case ANT_SHIMANO:
            return ANTNetworkType.SHIMANO;
        default:
            Logger2.unexpected(networkType);
            return null;
        }
    }
}
