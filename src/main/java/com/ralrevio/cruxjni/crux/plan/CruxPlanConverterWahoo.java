/*
 * Wraps a native converter object behind a long handle. createWrapper asks the native create() for
 * a new handle and owns it, while the two createWrapperFrom factories adopt an existing handle as
 * owned or borrowed. setDescription and convert both forward this same handle to static natives,
 * so they act on one native object. destroy frees an owned handle once and finalize calls it as a
 * fallback. The nested classes hold int code groups, each with a source-only annotation for
 * marking int values.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanConverterWahoo implements CruxJniObject {
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Adopts a handle the caller already holds and makes this wrapper responsible for freeing it.
     * The caller must not free it again or give it to a second owned wrapper, or destroy would run
     * twice on one handle.
     */
    public static CruxPlanConverterWahoo createWrapperFromOwnedInstance(long instance) {
        CruxPlanConverterWahoo wrapper = new CruxPlanConverterWahoo();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle that belongs elsewhere; destroy and finalize leave it alone, so its owner
     * must keep it alive while this wrapper is in use.
     */
    public static CruxPlanConverterWahoo createWrapperFromBorrowedInstance(long instance) {
        CruxPlanConverterWahoo wrapper = new CruxPlanConverterWahoo();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private, so wrappers come only from the factories, and each factory sets both fields.
     */
    private CruxPlanConverterWahoo() {
    }

    public static CruxPlanConverterWahoo createWrapper() {
        CruxPlanConverterWahoo wrapper = new CruxPlanConverterWahoo();
        // The result of create() is stored unchecked; if it is 0, destroy skips it because of its
        // non-zero test.
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only an owned, non-zero handle, then zeroes the field so a later destroy or finalize
     * does nothing. After this, the instance methods pass 0 to their native calls.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }

    /**
     * Runs when the collector reclaims the wrapper, so an owned handle is freed even if destroy
     * was never called; an earlier explicit destroy makes this a no-op.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        destroy();
    }

    /**
     * Passes both strings with this wrapper's handle and returns the native int as is.
     */
    public int convert(String src, String target) {
        return convert(instance, src, target);
    }

    public void setDescription(String description) {
        set_description(instance, description);
    }

    /**
     * Native handle; 0 means none was set or it has been freed.
     */
    private long instance;

    /**
     * True when this wrapper must free the handle; false for borrowed handles.
     */
    private boolean instance_is_owned;

    // Impl

    public static native long create();

    public static native void destroy(long instance);

    public static native void set_description(long instance, String description);

    public native static int convert(long instance, String src, String target);

    /**
     * Plain int codes 0 to 3 and 255; convert's return value is not marked with this group's
     * annotation.
     */
    public static class CruxPlanConverterWahooResult {
        public static final int SUCCESS = 0;
        public static final int INVALID_ARGS = 1;
        public static final int FILE_ERROR = 2;
        public static final int ALLOC_FAILED = 3;
        public static final int UNKNOWN = 255;

        /**
         * SOURCE retention makes the compiler drop the annotation, so it only documents which ints
         * belong to the group.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanConverterWahooResultEnum {
        }
    }

    /**
     * Raw bytes for trigger_type_get_debug_str to decode.
     */
    public native static byte[] trigger_type_get_debug_str_as_bytes(@CruxPlanConverterWahooTriggerType.CruxPlanConverterWahooTriggerTypeEnum int triggerType);

    /**
     * Decodes the native bytes as UTF-8. A null array and any exception both give "", so callers
     * can't tell a failure from an empty name. The catch is also needed because this String
     * constructor declares UnsupportedEncodingException.
     */
    public static String trigger_type_get_debug_str(@CruxPlanConverterWahooTriggerType.CruxPlanConverterWahooTriggerTypeEnum int triggerType) {
        try {
            byte[] bytes = trigger_type_get_debug_str_as_bytes(triggerType);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Trigger codes 0 to 5 and 255; the annotation marks the parameters of
     * trigger_type_get_debug_str and toString.
     */
    public static class CruxPlanConverterWahooTriggerType {
        public static final int REPEAT = 0;
        public static final int DURATION = 1;
        public static final int DISTANCE = 2;
        public static final int WORK = 3;
        public static final int TSS = 4;
        public static final int OPEN = 5;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanConverterWahooTriggerTypeEnum {
        }

        /**
         * Delegates to trigger_type_get_debug_str, so DURATION (1) yields the native text for 1,
         * or "" on failure.
         */
        public static String toString(@CruxPlanConverterWahooTriggerTypeEnum int triggerType) {
            String rv = CruxPlanConverterWahoo.trigger_type_get_debug_str(triggerType); 
            return (rv == null) ? "NULL" : rv;
        }
    }

    public static class CruxPlanConverterWahooControlType {
        public static final int GRADE = 0;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanConverterWahooControlTypeEnum {
        }
    }

    public static class CruxPlanConverterWahooEventType {
        public static final int AUDIO = 0;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanConverterWahooEventTypeEnum {
        }
    }

    public static class CruxPlanConverterWahooEventValue {
        public static final int AUDIO = 0;
        public static final int EFFORT_CHANGE_COMING = 1;
        public static final int EFFORT_INCREASE = 2;
        public static final int EFFORT_DECREASE = 3;
        public static final int ATTACK = 4;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanConverterWahooEventValueEnum {
        }
    }

    public static class CruxPlanConverterWahooIntensityType {
        public static final int ACTIVE = 0;
        public static final int WARM_UP = 1;
        public static final int TEMPO = 2;
        public static final int LT = 3;
        public static final int MAP = 4;
        public static final int AC = 5;
        public static final int NM = 6;
        public static final int FTP = 7;
        public static final int COOL_DOWN = 8;
        public static final int RECOVER = 9;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanConverterWahooIntensityTypeEnum {
        }
    }
}
