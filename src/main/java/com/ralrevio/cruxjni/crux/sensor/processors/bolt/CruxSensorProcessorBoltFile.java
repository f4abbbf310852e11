/*
 * Wraps one native file-transfer processor behind a long handle, using the same ownership scheme
 * as the configuration wrapper. createWrapper makes an owned instance, two factories adopt a C++
 * handle as owned or borrowed, and destroy or finalize pass only owned handles to native destroy.
 * Convenience methods forward the stored handle to static native calls for transfers, polling,
 * packets and connection state.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltFile implements CruxJniObject {
	
	/**
	 * Int event codes with no enum typing, so any int is accepted where they are expected.
	 */
	public static class CruxSensorBoltFileEventType {
		public static final int RSP_EVENT_RECEIVED = 0;
		public static final int FILE_INFOS_PROGRESS = 1;
		public static final int FILE_INFOS_COMPLETE = 2;
		public static final int FILE_TRANSFER_PROGRESS = 3;
		/**
		 * Numbering jumps from 3 to 5. No constant here has the value 4, so an event code of 4
		 * matches none of them.
		 */
		public static final int FILE_TRANSFER_COMPLETE = 5;
		public static final int FOLDER_TRANSFER_PROGRESS = 6;
		public static final int FOLDER_TRANSFER_COMPLETE = 7;
		public static final int CALL_DO_WORK_BG = 8;
		public static final int DO_WORK_SOON = 9;
		
		@Retention(RetentionPolicy.SOURCE) 
		public @interface CruxSensorBoltFileEventTypeEnum {}
	}
	
	/**
	 * Handle that destroy resets to 0 on owned wrappers; every convenience method forwards it
	 * unchecked.
	 */
	private long instance;
	/**
	 * Decides whether destroy may pass instance to native destroy.
	 */
	private boolean instance_is_owned;
	
	@Override
	public long getBorrowedInstance() {
		return instance;
	}
	
	/** For when C++ creates the instance and passes it to JAVA (C++ transfers ownership of instance to JAVA). */
	public static CruxSensorProcessorBoltFile createWrapperFromOwnedInstance(long instance) {
		// Stores the handle as given. A 0 handle makes destroy and finalize do nothing.
		CruxSensorProcessorBoltFile rval = new CruxSensorProcessorBoltFile();
		rval.instance = instance;
		rval.instance_is_owned = true;
		return rval;
	}
	
	/** For when C++ creates the instance and passes it to JAVA (C++ retains ownership of instance). */
	public static CruxSensorProcessorBoltFile createWrapperFromBorrowedInstance(long instance) {
		CruxSensorProcessorBoltFile rval = new CruxSensorProcessorBoltFile();
		rval.instance = instance;
		rval.instance_is_owned = false;
		return rval;
	}

	private CruxSensorProcessorBoltFile() { }
	
	/**
	 * connection_state is a long here and in native create, but an int in setConnectionState. The
	 * value passes through without conversion.
	 */
	public static CruxSensorProcessorBoltFile createWrapper(int hw_version, int max_packet_size, long connection_state) {
		CruxSensorProcessorBoltFile wrapper = new CruxSensorProcessorBoltFile();
		wrapper.instance = create(hw_version, max_packet_size, connection_state);
		wrapper.instance_is_owned = true;
		return wrapper;
	}
	
	/** Call this to release the owned native instance. */
	public void destroy() {
		// Skips borrowed handles so Java never destroys an instance that C++ still owns. The
		// native overload is chosen by its long argument.
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0; // NB Prevent calling destroy() multiple times
		}
	}
	
	/**
	 * A fallback at collection time. After an explicit destroy, the zeroed handle makes this a
	 * no-op.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}
	
	//-------------------------------------------------------------------------------------------------
	// native methods
	//-------------------------------------------------------------------------------------------------
	
	public static native long create(int hw_version, int max_packet_size, long connection);
	
	public static native void destroy(long instance);
	
	public static native void cancel_folder_transfer(long instance, int transfer_id);
	
	/**
	 * do_work and do_work_bg each take caller-supplied milliseconds and return a boolean, unlike
	 * the int returned by the configuration processor's do_work.
	 */
	public static native boolean do_work(long instance, long now_ms);
	
	public static native boolean do_work_bg(long instance, long now_ms);
	
	public static native void poll(long instance, long now_ms);
	
	public static native void process_packet(long instance, int packet_type, int packet_subtype, long packet, int packet_source_type);

	/**
	 * Returns an int from native code. The transfer is described by direction, remote path, flags,
	 * local path and a listener token, all passed unchanged.
	 */
	public static native int register_file_transfer(long instance, int transfer_direction, String remote_path, int file_flags, String local_path, String listener_token);
 	
	/**
	 * Same as file registration, except that the local side is a long folder-params handle instead
	 * of a path.
	 */
	public static native int register_folder_transfer(long instance, int transfer_direction, String remote_path, int file_flags, long folder_params, String listener_token);
	
	public static native void register_special_folder_token(long instance, String root_token, String local_path);
	
	public static native int send_get_file_infos(long instance, long req);

	public static native void set_connection_state(long instance, long now_ms, int connection_state);
	
	public static native void set_max_packet_size(long instance, int max_packet_size);

	//-------------------------------------------------------------------------------------------------
	// Convenience methods
	//-------------------------------------------------------------------------------------------------

	public void cancelFolderTransfer(int transfer_id) { cancel_folder_transfer(instance, transfer_id); }
	
	public boolean doWork(long now_ms) { return do_work(instance, now_ms); }
	
	public boolean doWorkBg(long now_ms) { return do_work_bg(instance, now_ms); }
	
	public void poll(long now_ms) { poll(instance, now_ms); }
	
	public void processPacket(int packet_type, int packet_subtype, long packet, int packet_source_type) { process_packet(instance, packet_type, packet_subtype, packet, packet_source_type); }

	public int registerFileTransfer(int transfer_direction, String remote_path, int file_flags, String local_path, String listener_token) { return register_file_transfer(instance, transfer_direction, remote_path, file_flags, local_path, listener_token); }

	public int registerFolderTransfer(int transfer_direction, String remote_path, int file_flags, long folder_params, String listener_token) { return register_folder_transfer(instance, transfer_direction, remote_path, file_flags, folder_params, listener_token); }
	
	public void registerSpecialFolderToken(String root_token, String local_path) { register_special_folder_token(instance, root_token, local_path); }
	
	public int sendGetFileInfos(long req) { return send_get_file_infos(instance, req); }

	public void setConnectionState(long now_ms, int connection_state) { set_connection_state(instance, now_ms, connection_state); }
	
	public void setMaxPacketSize(int max_packet_size) { set_max_packet_size(instance, max_packet_size); }

}
