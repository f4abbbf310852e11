/*
 * Wraps a native conditional built from a definition string. It reports its own state through
 * isMet, isEnabled, disable and reset. It also returns trigger, action and ramp handles as raw
 * longs, and it has pass-through getters for the trigger type and value and the action type and
 * value. setTriggerValue sends a typed value and returns an int. CruxPlanLogicAction's version
 * returns a boolean instead. Handle ownership and destroy follow the same owned or borrowed rule
 * as the other wrappers.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanLogicConditional implements CruxJniObject {
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Makes this wrapper free the handle in destroy, so no one else may free it.
     */
    public static CruxPlanLogicConditional createWrapperFromOwnedInstance(long instance) {
        CruxPlanLogicConditional wrapper = new CruxPlanLogicConditional();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The handle's owner keeps it alive and frees it; this wrapper never does.
     */
    public static CruxPlanLogicConditional createWrapperFromBorrowedInstance(long instance) {
        CruxPlanLogicConditional wrapper = new CruxPlanLogicConditional();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxPlanLogicConditional() {
    }

    /**
     * The owned handle from create_from_str is stored unchecked; 0 is skipped by destroy.
     */
    public static CruxPlanLogicConditional createWrapperFromStr(String definition) {
        CruxPlanLogicConditional wrapper = new CruxPlanLogicConditional();
        wrapper.instance = create_from_str(definition);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees once and zeroes the handle, so finalize after an explicit destroy does nothing.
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

    public boolean isMet() {
        return is_met(instance);
    }

    /**
     * Raw handle only; use a CruxPlanLogicRamp createWrapperFrom factory to call ramp methods on
     * it.
     */
    public long getRamp() {
        return get_ramp(instance);
    }

    /**
     * Raw handle only; CruxPlanLogicTrigger.createWrapperFromBorrowedInstance or
     * createWrapperFromOwnedInstance turns it into a wrapper.
     */
    public long getTrigger() {
        return get_trigger(instance);
    }

    /**
     * Raw handle only; wrap it with a CruxPlanLogicAction createWrapperFrom factory to read its
     * action fields.
     */
    public long getAction() {
        return get_action(instance);
    }

    public @CruxPlanTriggerType.CruxPlanTriggerTypeEnum int getTriggerType() {
        return get_trigger_type(instance);
    }

    public float getTriggerValue() {
        return get_trigger_value(instance);
    }

    public @CruxPlanTriggerType.CruxPlanTriggerTypeEnum int getActionType() {
        return get_action_type(instance);
    }

    /**
     * Read by its own native call; isActionValueNum is not checked here.
     */
    public float getActionValueNum() {
        return get_action_value_num(instance);
    }

    public boolean isActionValueNum() {
        return is_action_value_num(instance);
    }

    public boolean wantsTriggerValues() {
        return wants_trigger_values(instance);
    }

    public boolean isEnabled() {
        return is_enabled(instance);
    }

    /**
     * Changes native state that isEnabled reads back; nothing in Java tracks it.
     */
    public void disable() {
        disable(instance);
    }

    public void reset() {
        reset(instance);
    }

    /**
     * Returns the native int unchanged, not a boolean as in CruxPlanLogicAction.
     */
    public int setTriggerValue(@CruxPlanTriggerType.CruxPlanTriggerTypeEnum int triggerType,
                               float value) {
        return set_trigger_value(instance, triggerType, value);
    }

    private long instance;

    private boolean instance_is_owned;

    // Impl

    public static native long create_from_str(String definition);

    public static native void destroy(long instance);

    public static native boolean is_met(long instance);

    public static native long get_ramp(long instance);

    public static native long get_trigger(long instance);

    public static native long get_action(long instance);

    public static native int get_trigger_type(long instance);

    public static native float get_trigger_value(long instance);

    public static native int get_action_type(long instance);

    public static native float get_action_value_num(long instance);

    public static native byte[] get_action_value_str_as_bytes(long instance);

    /**
     * Decodes the native bytes as UTF-8; a null array or any exception gives "".
     */
    public static String get_action_value_str(long instance) {
        try {
            byte[] bytes = get_action_value_str_as_bytes(instance);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static native boolean is_action_value_num(long instance);

    public static native boolean wants_trigger_values(long instance);

    public static native boolean is_enabled(long instance);

    public static native void disable(long instance);

    public static native void reset(long instance);

    public static native int set_trigger_value(long instance, int triggerType, float value);

    public String getActionValueStr() {
        return get_action_value_str(instance);
    }
}
