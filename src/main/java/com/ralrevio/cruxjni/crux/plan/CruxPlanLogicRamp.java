/*
 * Wraps a native ramp created from a definition string, mapping trigger values to action values.
 * setTriggerValue feeds in a trigger value and returns a float, and peekActionValue asks about a
 * given trigger value. getActionValue reads the current action value, and reset forwards to the
 * native reset. Handle ownership and destroy follow the same owned or borrowed rule as the other
 * wrappers.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * A Ramp describes the amount to change an Action over an arbitrary Trigger value range.
 */
public class CruxPlanLogicRamp implements CruxJniObject {
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * This wrapper becomes the one that frees the handle, so it must not also be freed elsewhere.
     */
    public static CruxPlanLogicRamp createWrapperFromOwnedInstance(long instance) {
        CruxPlanLogicRamp wrapper = new CruxPlanLogicRamp();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Used for ramp handles returned by action or conditional getters, so this wrapper never frees
     * them.
     */
    public static CruxPlanLogicRamp createWrapperFromBorrowedInstance(long instance) {
        CruxPlanLogicRamp wrapper = new CruxPlanLogicRamp();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxPlanLogicRamp() {
    }

    /**
     * Stores the owned handle from create unchecked; 0 makes destroy a no-op.
     */
    public static CruxPlanLogicRamp createWrapper(String definition) {
        CruxPlanLogicRamp wrapper = new CruxPlanLogicRamp();
        wrapper.instance = create(definition);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees once and zeroes the handle, so repeated calls and finalize are harmless.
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
     * Passes the value with this handle and returns the native float directly.
     */
    public float setTriggerValue(float triggerValue) {
        return set_trigger_value(instance, triggerValue);
    }

    public float peekActionValue(float triggerValue) {
        return peek_action_value(instance, triggerValue);
    }

    /**
     * Returns the current action value of the ramp.
     */
    public float getActionValue() {
        return get_action_value(instance);
    }

    public void reset() {
        reset(instance);
    }

    private long instance;

    private boolean instance_is_owned;

    // Impl

    public static native long create(String definition);

    public static native void destroy(long instance);

    public static native float set_trigger_value(long instance, float triggerValue);

    public static native float peek_action_value(long instance, float triggerValue);

    public static native float get_action_value(long instance);

    public static native void reset(long instance);
}
