/*
 * Maps integer event codes from native plan callbacks to named plan events; CruxPlanManager
 * decodes the first value of an event pair with fromCode.
 */
package com.ralrevio.crux.plan;

public enum CruxPlanEventType {
    WORKOUT_STARTED(0x00),
    WORKOUT_COMPLETE(0x01),

    STREAM_STARTED(0x02),
    STREAM_COMPLETE(0x03),

    INTERVAL_STARTED(0x04),
    INTERVAL_COMPLETE(0x05),
    INTERVAL_RESTARTED(0x06),

    SUB_INTERVAL_STARTED(0x07),
    SUB_INTERVAL_COMPLETE(0x08),
    SUB_INTERVAL_RESTARTED(0x09),

    AUTO_LAP(0x0A),
    INTERVAL_IMMINENT(0x0B),

    SELECTED_PLAN_CHANGED(0x0C),

    PLAN_INFO(0x0D),
    EARLY_POLL_REQUEST(0x0E),
    ;

    /**
     * Cached once because values() returns a fresh array on every call, which fromCode would
     * otherwise allocate per lookup.
     */
    public static final CruxPlanEventType[] VALUES = values();

    private final int code;

    CruxPlanEventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static CruxPlanEventType fromCode(int code, CruxPlanEventType defValue) {
        CruxPlanEventType cruxPlanEventType = fromCode(code);
        return cruxPlanEventType != null ? cruxPlanEventType : defValue;
    }

    /**
     * Linear scan; codes run 0x00 to 0x0E without gaps, so any other code, such as 0x0F or -1,
     * gives null.
     */
    public static CruxPlanEventType fromCode(int code) {
        for (CruxPlanEventType v : VALUES) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
