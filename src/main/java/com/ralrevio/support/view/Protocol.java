package com.ralrevio.support.view;

import com.ralrevio.support.R;

/**
 * Maps a numeric protocol code to one of two protocols and the drawable shown for it. fromInt
 * scans the values and returns BLE for any code it does not recognize, so it never returns null.
 */
public enum Protocol {
    ANT_PLUS(0, R.drawable.ic_protocol_ant),
    BLE(1, R.drawable.ic_protocol_btle_blue);

    private int mValue;
    private int mIconResource;

    Protocol(int value, int iconResource) {
        mValue = value;
        mIconResource = iconResource;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public static Protocol fromInt(int value) {
        Protocol ans = BLE;
        for (Protocol protocol : Protocol.values()) {
            if (protocol.mValue == value) {
                ans = protocol;
                break;
            }
        }
        return ans;
    }
}
