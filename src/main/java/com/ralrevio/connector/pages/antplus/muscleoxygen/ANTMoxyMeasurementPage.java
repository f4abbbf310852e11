/*
 * Decodes one muscle-oxygen measurement page from a raw payload into immutable fields. These are a
 * sequence byte, sets of notification and capability flags, and three hemoglobin readings, each
 * paired with a ReadingState. The constructor reads bytes in a fixed order through a Decoder,
 * pulls three bit fields from the last four bytes with Bits.read, and classifies each raw value
 * before scaling it. Concentrations are scaled whatever the state, so callers should check the
 * matching state getter first. The getters return the sets as built, without copying.
 */
package com.ralrevio.connector.pages.antplus.muscleoxygen;

import android.support.annotation.NonNull;

import com.dsi.ant.message.f;
import com.ralrevio.common.codecs.Bits;
import com.ralrevio.common.codecs.Decoder;

import java.util.HashSet;
import java.util.Set;

public class ANTMoxyMeasurementPage extends ANTMoxyPage {
    
    /**
     * In the notification byte, a code is a bit index, not a mask, so a byte with bit 1 set yields
     * UTC_TIME_REQUIRED.
     */
    public static enum Notification {
        
        UTC_TIME_SET(0),
        UTC_TIME_REQUIRED(1),
        UNKNOWN(0xFFFF);
        
        @NonNull
        private static final Notification[] ALL_VALUES = Notification.values();
        
        private final int code;
        
        private Notification(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        /**
         * Any index other than 0 or 1 gives UNKNOWN.
         */
        public static Notification fromCode(int code) {
            for (Notification type : ALL_VALUES) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
    
    /**
     * Unlike Notification, these codes are bit patterns. Bit 0 is the ANTFS flag, and bits 1 to 3
     * together hold one interval value, which fromCode compares as a whole.
     */
    public static enum Capability {
        
        ANTFS(0b001),
        MEASUREMENT_INTERVAL_4HZ(0b010),
        MEASUREMENT_INTERVAL_2HZ(0b100),
        MEASUREMENT_INTERVAL_1HZ(0b110),
        MEASUREMENT_INTERVAL_HALF_HZ(0b1000),
        UNKNOWN(0xFFFF);
        
        @NonNull
        private static final Capability[] ALL_VALUES = Capability.values();
        
        private final int code;
        
        private Capability(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        public static Capability fromCode(int code) {
            for (Capability type : ALL_VALUES) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
    
    /**
     * Outcome for one raw reading: the two reserved codes and rejected values become
     * AMBIENT_LIGHT_TOO_HIGH or INVALID instead of VALID.
     */
    public static enum ReadingState {
        VALID,
        AMBIENT_LIGHT_TOO_HIGH,
        INVALID;
    }
    
    /**
     * Raw bounds for total hemoglobin before scaling; 4000 scales to 40.00.
     */
    private final static int MIN_TOTAL_RAW = 0;
    private final static int MAX_TOTAL_RAW = 4000;
    private final static int TOTAL_AMBIENT_CODE = 0xFFE; // 4094 = ambient light too high
    private final static int TOTAL_INVALID_CODE = 0xFFF; // 4095 = invalid
    
    /**
     * Bounds for the 10-bit fields (deoxy and saturation); 1000 scales to 100.0.
     */
    private final static int MIN_SAT_RAW = 0;
    private final static int MAX_SAT_RAW = 1000;
    private final static int SAT_AMBIENT_CODE = 0x3FE; // 1022 = ambient light too high
    private final static int SAT_INVALID_CODE = 0x3FF; // 1023 = invalid
    
    /**
     * Raw-to-value factors: a total of 1234 becomes 12.34, and a 10-bit raw of 655 becomes 65.5.
     */
    private final static double TOTAL_HEMO_SCALE = 0.01;
    private final static double SAT_HEMO_SCALE = 0.1;
    
    /**
     * Selects bits 1 to 3 of the capability byte, the interval field. Bit 0 is tested separately
     * through ANTFS_FLAG.
     */
    private static final int CAPABILITY_MASK = 0x0E;
    
    private static final int ANTFS_FLAG = 0x01;
    
    private final static int PAYLOAD_BYTES = 4;
    private final static int TOTAL_HEMO_BITS = 12;
    private final static int SAT_HEMO_BITS = 10;
    
    private final int sequence;
    @NonNull
    private final Set<Notification> notifications;
    @NonNull
    private final Set<Capability> capabilities;
    @NonNull
    private final ReadingState totalHemoState;
    private final double totalHemoConc;
    @NonNull
    private final ReadingState deoxyHemoState;
    private final double deoxyHemoConc;
    @NonNull
    private final ReadingState currentSatHemoState;
    private final double currentSatHemo;
    
    public ANTMoxyMeasurementPage(@NonNull byte[] payload) {
        
        // Bytes are consumed in this order: page code, sequence, notification mask, capability
        // mask, then four data bytes. The payload therefore needs at least eight bytes.
        Decoder decoder = new Decoder(payload);
        
        decoder.uint8(); // skip pageCode
        
        sequence = decoder.uint8();
        notifications = ANTMoxyMeasurementPage.parseNotifications(decoder.uint8());
        capabilities = ANTMoxyMeasurementPage.parseCapabilities(decoder.uint8());
        
        // The three readings sit back to back in these 32 bits: 12 bits of total, then 10 of
        // deoxy, then 10 of saturation, as the offsets below show.
        byte[] data = decoder.bytes(4);
        
        int rawTotalHemo = (int) Bits.read(data, 0, TOTAL_HEMO_BITS);
        int rawDeoxyHemo = (int) Bits.read(data, TOTAL_HEMO_BITS, SAT_HEMO_BITS);
        int rawSatHemo = (int) Bits.read(data, TOTAL_HEMO_BITS + SAT_HEMO_BITS, SAT_HEMO_BITS);
        
        // Each state comes from the raw value before scaling. A raw total of 0xFFE still scales to
        // 40.94, so the concentration alone cannot signal ambient light.
        totalHemoState = ANTMoxyMeasurementPage.parseTotalHemoState(rawTotalHemo);
        totalHemoConc = TOTAL_HEMO_SCALE * rawTotalHemo;
        // The deoxy field is 10 bits wide like saturation, so it uses parseSatHemoState and the
        // same 0.1 factor.
        deoxyHemoState = ANTMoxyMeasurementPage.parseSatHemoState(rawDeoxyHemo);
        deoxyHemoConc = SAT_HEMO_SCALE * rawDeoxyHemo;
        currentSatHemoState = ANTMoxyMeasurementPage.parseSatHemoState(rawSatHemo);
        currentSatHemo = SAT_HEMO_SCALE * rawSatHemo;
    }
    
    /**
     * Tests each bit position of the mask and maps the index through Notification.fromCode.
     * Indices without a constant all become UNKNOWN, which the set holds only once. Example: mask
     * 0x06 gives {UTC_TIME_REQUIRED, UNKNOWN}.
     */
    @NonNull
    private static Set<Notification> parseNotifications(int notificationMask) {
        Set<Notification> set = new HashSet<Notification>();
        
        for (int b = 0; b <= 8; b++) {
            int mask = (1 << b);
            if ((mask & notificationMask) > 0) {
                Notification notification = Notification.fromCode(b);
                set.add(notification);
            }
        }
        
        return set;
    }
    
    /**
     * Splits the byte into the bit-0 flag and the masked interval field. Example: 0x05 gives
     * {ANTFS, MEASUREMENT_INTERVAL_2HZ}, while 0x0A masks to 0b1010, which matches no code, so
     * UNKNOWN is added. An interval field of zero adds nothing.
     */
    @NonNull
    private static Set<Capability> parseCapabilities(int capabilityMask) {
        Set<Capability> set = new HashSet<Capability>();
        
        if ((capabilityMask & ANTFS_FLAG) > 0) {
            set.add(Capability.fromCode(ANTFS_FLAG));
        }
        
        if ((capabilityMask & CAPABILITY_MASK) > 0) {
            set.add(Capability.fromCode(capabilityMask & CAPABILITY_MASK));
        }
        
        return set;
    }
    
    /**
     * The reserved codes are checked first. Any other value goes to f.b with MIN_TOTAL_RAW and
     * MAX_TOTAL_RAW, and a false result also means INVALID.
     */
    @NonNull
    private static ReadingState parseTotalHemoState(int rawTotalHemo) {
        if (rawTotalHemo == TOTAL_AMBIENT_CODE) {
            return ReadingState.AMBIENT_LIGHT_TOO_HIGH;
        }
        if (rawTotalHemo == TOTAL_INVALID_CODE) {
            return ReadingState.INVALID;
        }
        if (!f.b(rawTotalHemo, MIN_TOTAL_RAW, MAX_TOTAL_RAW)) {
            return ReadingState.INVALID;
        }
        return ReadingState.VALID;
    }
    
    /**
     * Same order as parseTotalHemoState, but with the 10-bit reserved codes 0x3FE and 0x3FF and
     * the 0 to 1000 bounds.
     */
    @NonNull
    private static ReadingState parseSatHemoState(int rawSatHemo) {
        if (rawSatHemo == SAT_AMBIENT_CODE) {
            return ReadingState.AMBIENT_LIGHT_TOO_HIGH;
        }
        if (rawSatHemo == SAT_INVALID_CODE) {
            return ReadingState.INVALID;
        }
        if (!f.b(rawSatHemo, MIN_SAT_RAW, MAX_SAT_RAW)) {
            return ReadingState.INVALID;
        }
        return ReadingState.VALID;
    }
    
    @NonNull
    public Set<Notification> getNotifications() {
        return notifications;
    }
    
    @NonNull
    public Set<Capability> getCapabilities() {
        return capabilities;
    }
    
    @NonNull
    public ReadingState getTotalHemoState() {
        return totalHemoState;
    }
    
    @NonNull
    public ReadingState getDeoxyHemoState() {
        return deoxyHemoState;
    }
    
    @NonNull
    public ReadingState getCurrentSatHemoState() {
        return currentSatHemoState;
    }
    
    public double getTotalHemoConc() {
        return totalHemoConc;
    }
    
    public double getDeoxyHemoConc() {
        return deoxyHemoConc;
    }
    
    public double getCurrentSatHemo() {
        return currentSatHemo;
    }
    
    /**
     * Prints only the total and saturation values; states, flags and deoxy are left out.
     */
    @Override
    public String toString() {
        return "ANTMoxyMeasurementPage{ totHemoConc=" + totalHemoConc + " currentSatHemo=" + currentSatHemo + "}";
    }

    @Override
    @NonNull
    public ANTMoxyPageType getPageType() {
        return ANTMoxyPageType.MEASUREMENT;
    }
}
