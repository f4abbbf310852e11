/*
 * Bridges plan events from native code to a Java Callback. createWrapper builds the native object
 * through instance native methods, so native code receives this Java object, and then stores the
 * listener. The three public final onNew… methods forward to that listener, and each skips the
 * call when no listener is set. Text values arrive as UTF-8 bytes and are decoded before
 * forwarding. The event codes and their debug names are defined here too.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;

public class CruxPlanCallback implements CruxJniObject {
    // ////////////////////////////////////////////////////////////////////////////
    // Native methods
    // ////////////////////////////////////////////////////////////////////////////
    private native long create();
    /**
     * An instance method, unlike the static destroy in the other wrappers, so native code also
     * receives this object when freeing.
     */
    private native void destroy(long instance);
    /**
     * The borrowed handle comes from native code rather than from the stored field, so it can
     * differ from instance.
     */
    private native long get_borrowed_instance(long instance);
    public native static byte[] plan_event_type_get_debug_name_as_bytes(int em_plan_event_type);

    /**
     * Null bytes or a decoding exception give "", with the exception printed.
     */
    public static String plan_event_type_get_debug_name(int em_plan_event_type) {
        try {
            byte[] bytes = plan_event_type_get_debug_name_as_bytes(em_plan_event_type);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Instance methods
    // ////////////////////////////////////////////////////////////////////////////
    private long instance;
    /**
     * Only createWrapper assigns this field, and it always sets true, so every wrapper of this
     * class owns its native object.
     */
    private boolean instance_is_owned;

    /** Do not use! */
    public long getBorrowedInstance() { return get_borrowed_instance(instance); }

    /**
     * Private so that the native object and the listener are always set up through createWrapper.
     */
    private CruxPlanCallback() {}

    public static CruxPlanCallback createWrapper(Callback callback) {
        CruxPlanCallback obj   = new CruxPlanCallback();
        // create runs before the listener is stored; the forwarding methods check for a null
        // listener, so any event that arrives before the next lines run is dropped.
        obj.instance          = obj.create();
        obj.instance_is_owned = true;
        obj.callback          = callback;
        return obj;
    }

    public void destroy() {
        // The handle is zeroed after freeing, so a second call, including the one from finalize,
        // does nothing.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /** {@inheritDoc} */
    protected void finalize() throws Throwable {
        // Runs the same idempotent destroy, so an explicit destroy earlier makes this call a
        // no-op.
        super.finalize();
        destroy();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // CruxPlanEventType enum
    // ////////////////////////////////////////////////////////////////////////////

    public static class CruxPlanEventType {
        /**
         * Codes 0 to 14 with no gaps, grouped by workout, stream, interval, sub-interval and other
         * events.
         */
        public final static int WORKOUT_STARTED          = 0;
        public final static int WORKOUT_COMPLETE         = 1;
        public final static int STREAM_STARTED           = 2;
        public final static int STREAM_COMPLETE          = 3;

        public final static int INTERVAL_STARTED         = 4;
        public final static int INTERVAL_COMPLETE        = 5;
        public final static int INTERVAL_RESTARTED       = 6;

        public final static int SUB_INTERVAL_STARTED     = 7;
        public final static int SUB_INTERVAL_COMPLETE    = 8;
        public final static int SUB_INTERVAL_RESTARTED   = 9;

        public final static int AUTO_LAP                 = 10;
        public final static int INTERVAL_IMMINENT        = 11;

        public final static int SELECTED_PLAN_CHANGED    = 12;
        public final static int PLAN_INFO                = 13;
        public final static int EARLY_POLL_REQUEST       = 14;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanEventTypeEnum {}

        /**
         * Uses the native debug name. That lookup returns "" on failure, so the "NULL" branch
         * applies only if it returns null.
         */
        public static String toString(int eventType) {
            java.lang.String result = plan_event_type_get_debug_name(eventType);
            return result != null ? result : "NULL";
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Callbacks from native code
    // ////////////////////////////////////////////////////////////////////////////
    public interface Callback {
        /**
         * Every method has an empty default body, so an implementation overrides only the events
         * it needs.
         */
        default void onNewEventFromCrux(long          event_elapsed_sec,
                                        int           em_plan_event_type,
                                        int           tag,
                                        long          id) {}
        default void onNewActionValueStrFromCrux(int em_plan_action, java.lang.String action_value_str) {}
        default void onNewActionValueNumFromCrux(int em_plan_action, float     action_value_num) {}
    }

    /**
     * Set once in createWrapper; it may be null, and the forwarding methods then do nothing.
     */
    private Callback callback;

    public final void onNewEventFromCrux(long    event_elapsed_sec, int      em_plan_event_type, int      tag, long    id) {
        if (callback != null) {
            callback.onNewEventFromCrux(event_elapsed_sec, em_plan_event_type, tag, id);
        }
    }

    /**
     * Unlike the static decoders, which return "", null bytes here become a null String passed to
     * the listener. Decoding happens even when no listener is set.
     */
    public final void onNewActionValueStrFromCrux(int em_plan_action, byte[] action_value_str_bytes) {
        java.lang.String action_value_str = action_value_str_bytes != null ? new java.lang.String(action_value_str_bytes, StandardCharsets.UTF_8) : null;
        if (callback != null) {
            callback.onNewActionValueStrFromCrux(em_plan_action, action_value_str);
        }
    }

    /**
     * The value is passed through unchanged; nothing checks for NaN or range.
     */
    public final void onNewActionValueNumFromCrux(int em_plan_action, float action_value_num) {
        if (callback != null) {
            callback.onNewActionValueNumFromCrux(em_plan_action, action_value_num);
        }
    }
}
