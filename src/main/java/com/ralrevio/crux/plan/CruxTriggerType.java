/*
 * Names the native trigger keys set through CruxPlanManager.setValue, each carrying the integer
 * code sent to native.
 */
package com.ralrevio.crux.plan;

public enum CruxTriggerType {

    NONE(0x00),

    MESG_DURATION_SEC(0x02),
    MESG_DISTANCE_M(0x04),
    MESG_CALORIES_KCAL(0x08),

    ACTIVE(0x05),

    DELTA_DURATION_SEC(0x06),
    DELTA_DISTANCE_M(0x07),
    DELTA_CALORIES_KCAL(0x09),
    ;

    public static final CruxTriggerType[] VALUES = CruxTriggerType.values();

    private final int code;

    CruxTriggerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static CruxTriggerType fromCode(int code, CruxTriggerType defValue) {
        CruxTriggerType CruxTriggerType = fromCode(code);
        return CruxTriggerType != null ? CruxTriggerType : defValue;
    }

    /**
     * Linear scan over the cached values; the codes are unique but neither contiguous nor ordered,
     * so 0x01 or 0x03 gives null.
     */
    public static CruxTriggerType fromCode(int code) {
        for (CruxTriggerType v : VALUES) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
