package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The state of the connected fitness equipment, and the start, pause and stop events its changes
 * give.
 */
public interface FEState extends Capability {

    /** The state reduced to what a workout needs to follow. */
    enum FEStateCodeSimple {
        UNKNOWN,
        ACTIVE,
        PAUSED,
        STOPPED;

        /** @return true while a workout runs on the equipment, paused or not */
        public boolean isLive() {
            return this == ACTIVE || this == PAUSED;
        }
    }

    /** The state as the equipment codes it. */
    enum FEStateCode {
        UNKNOWN(0x00, FEStateCodeSimple.UNKNOWN),
        IDLE(0x01, FEStateCodeSimple.STOPPED),
        IN_USE(0x02, FEStateCodeSimple.ACTIVE),
        PAUSED(0x03, FEStateCodeSimple.PAUSED),
        FINISHED(0x04, FEStateCodeSimple.STOPPED);

        private final int code;
        private final FEStateCodeSimple simple;

        FEStateCode(int code, FEStateCodeSimple simple) {
            this.code = code;
            this.simple = simple;
        }

        public int getCode() {
            return code;
        }

        public FEStateCodeSimple getFEStateCodeSimple() {
            return simple;
        }

        /** @return the state with this code, UNKNOWN if none has it */
        public static FEStateCode fromCode(int code) {
            for (FEStateCode c : values()) {
                if (c.code == code) return c;
            }
            return UNKNOWN;
        }
    }

    /** What a change into a new simple state means for a workout. */
    enum FEStateEvent {
        START,
        PAUSE,
        STOP
    }

    interface Data extends Capability.Data {
        FEStateCode getFEStateCode();

        /** @return the event of this change, or null if the simple state did not change */
        FEStateEvent getFEStateEvent();
    }

    interface Listener {
        void onFEStateData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Data getFEStateData();

    boolean sendReadFEState();
}
