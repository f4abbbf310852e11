package com.ralrevio.cruxjni.crux.codecs.ant;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ANT Shifting binary packet codec.<br>
 *             <br>
 *             CruxPacket C++ *s get mapped to Long in Java.
 */
public class CruxCodecAntShifting implements CruxJniObject {
    /**
     * Pointer to the Crux C++ object<br>
     *             Pointers to C++ objects are mapped to Long in Java
     */
    private long instance;

    /**
     * Indicates whether is instance is "owned" or "borrowed"<br>
     *             Only owned instances should be destroyed in the JNI bridge
     */
    private boolean instance_is_owned;

    /**
     * Returns the raw pointer regardless of ownership. It is 0 after destroy() on an owned
     * wrapper. Callers must not free it.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * From here on the wrapper is responsible for freeing the pointer. Never wrap the same pointer
     * as owned twice.
     */
    public static CruxCodecAntShifting createWrapperFromOwnedInstance(long instance) {
        CruxCodecAntShifting wrapper = new CruxCodecAntShifting();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * A borrowed pointer is never freed or cleared by this wrapper. The native object must outlive
     * it.
     */
    public static CruxCodecAntShifting createWrapperFromBorrowedInstance(long instance) {
        CruxCodecAntShifting wrapper = new CruxCodecAntShifting();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private constructor
     */
    private CruxCodecAntShifting() {
    }

    /**
     * Allocates memory in the JNI bridge and initializes with default values<br>
     *             Do not forget to call {@link #destroy()}
     */
    public static CruxCodecAntShifting createWrapper() {
        // The caller must eventually call destroy(). Otherwise only finalize() frees the native
        // object, at an unspecified time.
        CruxCodecAntShifting  wrapper = new CruxCodecAntShifting();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Deletes the instance in the JNI bridge if it was created using a create method
     */
    public void destroy() {
        // The zero check makes repeated calls harmless. The ownership check protects borrowed
        // pointers.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            // Resetting to 0 prevents a second free when finalize() later calls destroy().
            instance = 0;
        }
    }

    /**
     * This is only a fallback. It runs on the collector's thread, whenever that happens.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * @return The result code of the C++ decoder for the given <code>packet</code>
     */
    public int decode(long packet, long data) {
        // Pointers and the result code pass through unchanged. After destroy() the instance passed
        // is 0.
        return decode(instance, packet, data);
    }

    /**
     * @return A pointer to the C++ <code>CruxPacketAntShiftingAntplusFunctionSetEvent</code>
     */
    public long getAntplusFunctionSetEvent() {
        // The result is a raw pointer for the static accessors of
        // CruxPacketAntShiftingAntplusFunctionSetEvent.
        return get_antplus_function_set_event(instance);
    }

    /**
     * @return A pointer to the C++ <code>CruxPacketAntShiftingAntplusApiLevel</code>
     */
    public long getAntplusShiftingApiLevel() {
        // The result is a raw pointer for the static accessors of
        // CruxPacketAntShiftingAntplusApiLevel.
        return get_antplus_shifting_api_level(instance);
    }

    /**
     * @return A pointer to the C++ <code>CruxPacketAntShiftingAntplusShiftingSysStatus</code>
     */
    public long getAntplusShiftingSysStatus() {
        // The result is a raw pointer for the static accessors of
        // CruxPacketAntShiftingAntplusShiftingSysStatus.
        return get_antplus_shifting_sys_status(instance);
    }

    /**
     * Packet types
     */
    public static class CruxPacketTypeAntShifting {
        /**
         * Packet type: ANTPLUS_SHIFTING_SYS_STATUS
         */
        public static final int ANTPLUS_SHIFTING_SYS_STATUS = 1;
        /**
         * Packet type: ANTPLUS_FUNCTION_SET_EVENT
         *             
         */
        public static final int ANTPLUS_FUNCTION_SET_EVENT = 2;
        /**
         * Packet type: ANTPLUS_API_LEVEL
         *             
         */
        public static final int ANTPLUS_API_LEVEL = 5;
        /**
         * Packet type: ANTPLUS_UNKNOWN
         *             
         */
        public static final int ANTPLUS_UNKNOWN = 255;

        /**
         * The packet type values are not contiguous (1, 2, 5, 255), so they cannot be used as
         * array indexes.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntShiftingEnum {
        };
    }

    /**
     * CruxCodecAntShiftingFunctionSetEventType values
     */
    public static class CruxCodecAntShiftingFunctionSetEventType {
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_NO_EVENT
         */
        public static final int SET_NO_EVENT = 0;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_1
         */
        public static final int SET_1 = 1;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_2
         */
        public static final int SET_2 = 2;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_3
         */
        public static final int SET_3 = 3;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_4
         */
        public static final int SET_4 = 4;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_5
         */
        public static final int SET_5 = 5;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_6
         */
        public static final int SET_6 = 6;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_7
         */
        public static final int SET_7 = 7;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_8
         */
        public static final int SET_8 = 8;
        /**
         * CruxCodecAntShiftingFunctionSetEventType value: SET_SYSTEM
         */
        public static final int SET_SYSTEM = 15;

        /**
         * Values jump from SET_8 = 8 to SET_SYSTEM = 15. Unlike the radar enums, these classes
         * have no toString helper.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntShiftingFunctionSetEventTypeEnum {
        };
    }

    /**
     * CruxCodecAntShiftingButtonAction values
     */
    public static class CruxCodecAntShiftingButtonAction {
        /**
         * CruxCodecAntShiftingButtonAction value: SINGLE_PRESS
         */
        public static final int SINGLE_PRESS = 0;
        /**
         * CruxCodecAntShiftingButtonAction value: DOUBLE_PRESS
         */
        public static final int DOUBLE_PRESS = 1;
        /**
         * CruxCodecAntShiftingButtonAction value: LONG_PRESS
         */
        public static final int LONG_PRESS = 2;
        /**
         * CruxCodecAntShiftingButtonAction value: SYSTEM
         */
        public static final int SYSTEM = 3;

        /**
         * SOURCE retention only, so the annotation is absent at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntShiftingButtonActionEnum {
        };
    }

    /**
     * CruxCodecAntShiftingApiLevelType values
     */
    public static class CruxCodecAntShiftingApiLevelType {
        /**
         * CruxCodecAntShiftingApiLevelType value: SHIFTER
         */
        public static final int SHIFTER = 0;
        /**
         * CruxCodecAntShiftingApiLevelType value: DISPLAY
         */
        public static final int DISPLAY = 1;

        /**
         * SOURCE retention only, so the annotation is absent at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntShiftingApiLevelTypeEnum {
        };
    }

    /**
     * See {@link #createWrapper()}
     */
    public static native long create();

    /**
     * See {@link #destroy()}
     */
    public static native void destroy(long instance);

    /**
     * See {@link #decode(long, long)}
     */
    public static native int decode(long instance, long packet, long data);

    /**
     * See {@link #getAntplusFunctionSetEvent()}
     */
    public static native long get_antplus_function_set_event(long instance);

    /**
     * See {@link #getAntplusShiftingApiLevel()}
     */
    public static native long get_antplus_shifting_api_level(long instance);

    /**
     * See {@link #getAntplusShiftingSysStatus()}
     */
    public static native long get_antplus_shifting_sys_status(long instance);

}
