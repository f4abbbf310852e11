/*
 * Java wrapper that holds a native processor object as a long handle. Factory methods either
 * create the native object, which the wrapper then owns, or wrap an existing handle as borrowed or
 * owned. Instance methods forward to static native functions and pass the stored handle first.
 * destroy releases only owned handles and then zeroes the field, so neither an explicit call nor
 * the finalizer can release the same object twice.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import androidx.annotation.IntDef;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("JniMissingFunction")
public class CruxSensorProcessorBoltFile implements CruxJniObject {

    public static class CruxSensorBoltFileEventType {
        public static final int RSP_EVENT_RECEIVED = 0;

        @IntDef(value = {RSP_EVENT_RECEIVED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorBoltFileEventTypeEnum {
        }
    }

    /**
     * Native handle; 0 means none was set or it was already released.
     */
    private long instance;
    /**
     * When false, destroy leaves the native object alone because another owner frees it.
     */
    private boolean instance_is_owned;

    /**
     * tag, emit and the parent handle go straight to native create, and this wrapper owns the
     * result.
     */
    public static CruxSensorProcessorBoltFile createWrapper(int tag, int emit, long parentInstance) {
        CruxSensorProcessorBoltFile x = new CruxSensorProcessorBoltFile();
        x.instance = create(tag, emit, parentInstance);
        x.instance_is_owned = true;
        return x;
    }

    /**
     * The wrapper never frees this handle, so it must not be used after its real owner frees it.
     */
    public static CruxSensorProcessorBoltFile createWrapperFromBorrowedInstance(long instance) {
        CruxSensorProcessorBoltFile x = new CruxSensorProcessorBoltFile();
        x.instance = instance;
        x.instance_is_owned = false;
        return x;
    }

    /**
     * Takes over the handle: it is released on destroy or at finalization.
     */
    public static CruxSensorProcessorBoltFile createWrapperFromOwnedInstance(long instance) {
        CruxSensorProcessorBoltFile x = new CruxSensorProcessorBoltFile();
        x.instance = instance;
        x.instance_is_owned = true;
        return x;
    }

    public void destroy() {
        // The zero check makes a second call a no-op, for example finalize running after an
        // explicit destroy.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Backstop that releases an owned native object when no explicit destroy call was made;
        // when it runs depends on the garbage collector.
        destroy();
    }

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Only the factory methods can build instances, and each of them sets both fields.
     */
    private CruxSensorProcessorBoltFile() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interaction with Objects implemented in C++
    ///////////////////////////////////////////////////////////////////////////

    public native static long create(int tag, int emit, long parentInstance);

    public native static void destroy(long instance);

    public native static void process_packet(long instance, int event_type, int snsr_ref, long sensor_object_type, int event_args);

    public native static boolean send_req(long instance, int req_type, long req_args);

    public void processPacket(int event_type, int snsr_ref, long sensor_object_type, int event_args) {
        // Uses the stored handle, which is 0 after destroy.
        CruxSensorProcessorBoltFile.process_packet(instance, event_type, snsr_ref, sensor_object_type, event_args);
    }

    public boolean sendReq(int req_type, long req_args) {
        return CruxSensorProcessorBoltFile.send_req(instance, req_type, req_args);
    }

    /**
     * Sets the max allowed packet size
     */
    public native static void set_max_packet_size(long instance, int packetSize);

    public void setMaxPacketSize(int packetSize) {
        // Applies to the native object behind this wrapper only.
        CruxSensorProcessorBoltFile.set_max_packet_size(instance, packetSize);
    }
}
