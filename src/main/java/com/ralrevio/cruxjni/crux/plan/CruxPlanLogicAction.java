/*
 * Wraps a native action parsed from a definition string by create_from_str. It keeps the same
 * owned or borrowed handle rules and the same once-only destroy as the other wrappers here.
 * Getters report the action type, a numeric or string value, a ramp handle and exit and repeat
 * flags, each read through its own native call. setTriggerValue pushes a typed trigger value into
 * the native object, and reset forwards to the native reset.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * An Action defines what needs to happen when a LogicConditional Trigger is met.
 */
public class CruxPlanLogicAction implements CruxJniObject {
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Makes this wrapper free the handle in destroy, so it must have no other owner.
     */
    public static CruxPlanLogicAction createWrapperFromOwnedInstance(long instance) {
        CruxPlanLogicAction wrapper = new CruxPlanLogicAction();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Leaves freeing to the handle's owner; destroy is a no-op here.
     */
    public static CruxPlanLogicAction createWrapperFromBorrowedInstance(long instance) {
        CruxPlanLogicAction wrapper = new CruxPlanLogicAction();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxPlanLogicAction() {
    }

    /**
     * The handle from create_from_str is owned and stored unchecked; a 0 handle is skipped by
     * destroy.
     */
    public static CruxPlanLogicAction createWrapperFromStr(String definition) {
        CruxPlanLogicAction wrapper = new CruxPlanLogicAction();
        wrapper.instance = create_from_str(definition);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Zeroes the handle after freeing it, so a second destroy or the later finalize does nothing.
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
     * The int is a trigger-type code from the same set that setTriggerValue accepts.
     */
    public @CruxPlanTriggerType.CruxPlanTriggerTypeEnum int getActionType() {
        return get_action_type(instance);
    }

    /**
     * A separate native read from isActionValueNum; this getter doesn't check which kind of value
     * the action holds.
     */
    public float getActionValueAsNum() {
        return get_action_value_as_num(instance);
    }

    /**
     * Returns a raw handle, not a wrapper; to call ramp methods, wrap it with a CruxPlanLogicRamp
     * createWrapperFrom factory.
     */
    public long getRamp() {
        return get_ramp(instance);
    }

    public boolean isActionValueNum() {
        return is_action_value_num(instance);
    }

    public boolean isExit() {
        return is_exit(instance);
    }

    public boolean isRepeat() {
        return is_repeat(instance);
    }

    public boolean wantsTriggerValues() {
        return wants_trigger_values(instance);
    }

    public void reset() {
        reset(instance);
    }

    /**
     * Sends the code and value with this handle and returns the native boolean directly.
     */
    public boolean setTriggerValue(@CruxPlanTriggerType.CruxPlanTriggerTypeEnum int triggerType,
                                   float value) {
        return set_trigger_value(instance, triggerType, value);
    }

    private long instance;

    private boolean instance_is_owned;

    // Impl

    public static native long create_from_str(String definition);

    public static native void destroy(long instance);

    public static native int get_action_type(long instance);

    public static native float get_action_value_as_num(long instance);

    public static native byte[] get_action_value_as_str_as_bytes(long instance);

    /**
     * Decodes the native bytes as UTF-8; null or any exception gives "", which hides failures from
     * the caller.
     */
    public static String get_action_value_as_str(long instance) {
        try {
            byte[] bytes = get_action_value_as_str_as_bytes(instance);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static native long get_ramp(long instance);

    public static native boolean is_action_value_num(long instance);

    public static native boolean is_exit(long instance);

    public static native boolean is_repeat(long instance);

    public static native boolean wants_trigger_values(long instance);

    public static native void reset(long instance);

    public static native boolean set_trigger_value(long instance, int triggerType, float value);

    public String getActionValueAsStr() {
        return get_action_value_as_str(instance);
    }
}
