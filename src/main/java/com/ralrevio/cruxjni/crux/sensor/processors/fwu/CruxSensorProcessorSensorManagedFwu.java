/*
 * Wraps a native processor for firmware updates that the sensor manages itself, created from a
 * wrapper handle and a firmware type. startUpgrade, queryStatus and cancel each pass a service
 * transaction id to the native side, and startUpgrade adds a force flag. processPacket forwards an
 * incoming packet handle with its process, packet and type ids. The nested constants name the
 * update states from UPDATE_NONE to UPDATE_ALREADY_UP_TO_DATE.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorSensorManagedFwu implements CruxJniObject {

	/**
	 * Set to zero once an owned processor has been destroyed; a borrowed handle is left as given.
	 */
	private long instance;
	private boolean instance_is_owned;
	@Override
	public long getBorrowedInstance() {
		return instance;
	}

	public static CruxSensorProcessorSensorManagedFwu createWrapperFromOwnedInstance (long instance_in) {
		CruxSensorProcessorSensorManagedFwu result = new CruxSensorProcessorSensorManagedFwu();
		result.instance = instance_in;
		result.instance_is_owned = true;
		return result;
	}

	public static CruxSensorProcessorSensorManagedFwu createWrapperFromBorrowedInstance (long instance_in) {
		CruxSensorProcessorSensorManagedFwu result = new CruxSensorProcessorSensorManagedFwu();
		result.instance = instance_in;
		result.instance_is_owned = false;
		return result;
	}

	private CruxSensorProcessorSensorManagedFwu () {
	}

	/**
	 * The wrapper handle is only passed to create; destroy frees the processor, not that handle.
	 */
	static public CruxSensorProcessorSensorManagedFwu createWrapper(long wrapper, int firmware_type) {
		CruxSensorProcessorSensorManagedFwu result = new CruxSensorProcessorSensorManagedFwu();
		result.instance = create(wrapper, firmware_type);
		result.instance_is_owned = true;
		return result;
	}

	/**
	 * Frees only when owned and non-zero, and clears the handle so finalize cannot free it twice.
	 */
	public void destroy() {
		if (instance != 0) {
			if (instance_is_owned) {
				destroy(instance);
				instance = 0;
			}
		}
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		destroy();
	}

	public void cancel (long service_transaction_id) {cancel(instance, service_transaction_id);}
	/**
	 * packet is a raw native handle, and this wrapper takes no ownership of it.
	 */
	public void processPacket (int process_id, int packet_id, long packet, int packet_type) {process_packet(instance, process_id, packet_id, packet, packet_type);}
	public boolean queryStatus (long service_transaction_id) {return query_status(instance, service_transaction_id);}

	public boolean startUpgrade (long service_transaction_id, boolean force) {return start_upgrade(instance, service_transaction_id, force);}

	static public native void cancel (long instance, long service_transaction_id);

	static public native long create (long wrapper, int firmware_type);

	static public native void destroy (long instance);

	static public native void process_packet (long instance, int process_id, int packet_id, long packet, int packet_type);

	static public native boolean query_status (long instance, long service_transaction_id);

	static public native boolean start_upgrade (long instance, long service_transaction_id, boolean force);

	/**
	 * State codes run from 0 to 7; the source-retained annotation is dropped by the compiler.
	 */
	static public class CruxSensorManagedFwuEventType {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorManagedFwuEventTypeEnum {}
		public static final int UPDATE_NONE = 0;
		public static final int UPDATE_CHECKING = 1;
		public static final int UPDATE_AVAILABLE = 2;
		public static final int UPDATE_DOWNLOADING = 3;
		public static final int UPDATE_READY_TO_INSTALL = 4;
		public static final int UPDATE_INSTALLING = 5;
		public static final int UPDATE_UP_TO_DATE = 6;
		public static final int UPDATE_ALREADY_UP_TO_DATE = 7;
	}

}
