/*
 * Wraps a native processor for wifi traffic in a Java object holding a long handle, with the same
 * owned-or-borrowed lifecycle as the other wrappers here. Only createWrapper and
 * createWrapperFromOwnedInstance produce wrappers whose destroy or finalize frees the native
 * object. Packets go in through processPacket and requests go out through sendReq, each forwarded
 * with the handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltWifi implements CruxJniObject {
	public static class CruxSensorBoltWifiEventType {
		/**
		 * The only event code defined here is 0.
		 */
		public static final int RSP_EVENT_RECEIVED  = 0;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltWifiEventTypeEnum { }
	}
	
	/**
	 * Takes ownership of the handle; the borrowed factory below never frees it.
	 */
	public static CruxSensorProcessorBoltWifi createWrapperFromOwnedInstance(long instance) {
		CruxSensorProcessorBoltWifi s = new CruxSensorProcessorBoltWifi();
		s.instance = instance;
		s.instance_is_owned = true;
		return s;
	}

	public static CruxSensorProcessorBoltWifi createWrapperFromBorrowedInstance(long instance) {
		CruxSensorProcessorBoltWifi s = new CruxSensorProcessorBoltWifi();
		s.instance = instance;
		s.instance_is_owned = false;
		return s;
	}

	// INSTANCE

	private long instance;
	private boolean instance_is_owned;

	@Override
	public  long getBorrowedInstance() {
		return  instance;
	}

	/**
	 * Frees an owned native object on collection unless destroy already zeroed the handle.
	 */
	@Override
	protected  void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	private CruxSensorProcessorBoltWifi() {
	}

	/**
	 * Passes its three arguments to the native create and owns the handle that comes back.
	 */
	public static CruxSensorProcessorBoltWifi createWrapper(int remote_tl_inst, int bolt_mtu, long bolt_wifi_status) {
		CruxSensorProcessorBoltWifi s = new CruxSensorProcessorBoltWifi();
		s.instance = create(remote_tl_inst, bolt_mtu, bolt_wifi_status);
		s.instance_is_owned = true;
		return s;
	}
	
	/**
	 * Frees at most once: the handle is zeroed after the native free, and borrowed wrappers skip
	 * the free.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0;
		}
	}

	/**
	 * data is a long handed to native code unchanged, with len alongside it.
	 */
	public  void processPacket(int  instance_id, int  cmd, long  data, int  len) {
		process_packet(instance, instance_id, cmd, data, len);
	}

	/**
	 * Returns the native boolean unchanged.
	 */
	public  boolean sendReq(int  req_id, long  data) {
		return send_req(instance, req_id, data);
	}

	public  void setMaxPacketSize(int  max_packet_size) {
		set_max_packet_size(instance, max_packet_size);
	}

	// NATIVE
	
	public native static long create(int  remote_tl_inst, int  bolt_mtu, long  bolt_wifi_status);
	public native static void destroy(long instance);

	public native static void process_packet(long instance, int  instance_id, int  cmd, long  data, int  len);
	public native static boolean send_req(long instance, int  data_type, long  data);
	public native static void set_max_packet_size(long instance, int  max_packet_size);
}
