/*
 * Names the two ANT transmit types, acknowledged and broadcast, as int constants with a label
 * lookup for logs.
 */
package com.ralrevio.connector.conn.stacks.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntTxType {

    public static final int ACKNOWLEDGE_MESSAGE = 0x00;
    
    public static final int BROADCAST_MESSAGE = 0x01;

    /**
     * Any other value gives plain "UNKNOWN", without the number appended.
     */
    public static String toString(@CruxAntTxTypeEnum int txType) {
        switch (txType) {
        case ACKNOWLEDGE_MESSAGE:
            return "ACKNOWLEDGE MESSAGE";
        case BROADCAST_MESSAGE:
            return "BROADCAST MESSAGE";
        default:
            return "UNKNOWN";
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntTxTypeEnum {}
}
