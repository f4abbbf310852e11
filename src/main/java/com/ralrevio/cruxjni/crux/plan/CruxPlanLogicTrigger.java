package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * A Trigger describes a condition which must be met before an associated Action is performed.
 */
public class CruxPlanLogicTrigger implements CruxJniObject {
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxPlanLogicTrigger createWrapperFromOwnedInstance(long instance) {
        CruxPlanLogicTrigger wrapper = new CruxPlanLogicTrigger();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxPlanLogicTrigger createWrapperFromBorrowedInstance(long instance) {
        CruxPlanLogicTrigger wrapper = new CruxPlanLogicTrigger();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxPlanLogicTrigger() {
    }

    /**
     * The parsed handle is stored without a check. A 0 handle stays 0 and is passed to every
     * native call.
     */
    public static CruxPlanLogicTrigger createWrapper(String definition) {
        CruxPlanLogicTrigger wrapper = new CruxPlanLogicTrigger();
        wrapper.instance = create(definition);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only a non-zero, owned handle and then zeroes it, so explicit destroy plus finalize is
     * a single free.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();

        destroy();
    }

    /**
     * fileHandle is a raw native handle, passed through unchanged. The boolean result is the only
     * failure signal.
     */
    public boolean writeToFile(long fileHandle) {
        return write_to_file(instance, fileHandle);
    }

    /**
     * The type annotation is source-only, so any int is passed to native code. The result reports
     * whether the value was taken.
     */
    public boolean setValue(@CruxPlanTriggerType.CruxPlanTriggerTypeEnum int triggerType, float triggerValue) {
        return set_value(instance, triggerType, triggerValue);
    }

    /**
     * Peek if condition will be met.
     * <p>
     * Return true if the Trigger condition will be met
     */
    public boolean peekIsMet(float triggerValue) {
        return peek_is_met(instance, triggerValue);
    }

    /**
     * Test if condition has been met.
     * <p>
     * Return true if the Trigger condition has been met
     */
    public boolean isMet() {
        return is_met(instance);
    }

    /**
     * Get Trigger type.
     * <p>
     * The Trigger type
     */
    public @CruxPlanTriggerType.CruxPlanTriggerTypeEnum int getTriggerType() {
        return get_trigger_type(instance);
    }

    /**
     * Get current trigger value.
     */
    public float getTriggerValue() {
        return get_trigger_value(instance);
    }

    public void reset() {
        reset(instance);
    }

    private long instance;

    private boolean instance_is_owned;

    // Impl

    public static native long create(String definition);

    public static native void destroy(long instance);

    public static native boolean write_to_file(long instance, long fileHandle);

    public static native boolean set_value(long instance, int triggerType, float triggerValue);

    public static native boolean peek_is_met(long instance, float triggerValue);

    public static native boolean is_met(long instance);

    public static native int get_trigger_type(long instance);

    public static native float get_trigger_value(long instance);

    public static native void reset(long instance);
}
