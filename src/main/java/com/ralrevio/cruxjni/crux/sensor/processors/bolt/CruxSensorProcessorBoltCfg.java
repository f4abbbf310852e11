/*
 * Wraps one native configuration processor behind a long handle and records whether Java owns it.
 * A wrapper comes either from createWrapper, which builds a new owned native instance, or from one
 * of two factories that adopt a handle made in C++. The private constructor blocks any other path.
 * Every convenience method forwards the stored handle to a static native call of matching name, so
 * all state lives on the native side. destroy, whether called directly or by finalize, passes only
 * an owned handle to native destroy and then zeroes it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltCfg implements CruxJniObject {
	
	/**
	 * Plain int constants numbered 0 to 13 with no gaps. They are not a Java enum, so any int can
	 * be passed where they are expected, and nothing here checks the range.
	 */
	public static class CruxSensorBoltCfgEventType {
		public static final int RSP_EVENT_RECEIVED = 0;
		public static final int USER_CFG_RCVD = 1;
		public static final int APP_CFG_RCVD = 2;
		public static final int PROFILE_CFG_RCVD = 3;
		public static final int SENSOR_CFG_RCVD = 4;
		public static final int DO_WORK_SOON = 5;
		public static final int START_BTLE_SYNC = 6;
		public static final int SELECT_ROUTE_COMPLETE = 7;
		public static final int SELECT_PLAN_COMPLETE = 8;
		public static final int FEATURES_CHANGED = 9;
		public static final int MAP_PACK_CHANGED = 10;
		public static final int LOAD_MAP_PACK = 11;
		public static final int FETCH_VERSIONS = 12;
		public static final int FWU_STATUS_CHANGED = 13;
		
		/**
		 * Source retention drops this annotation at compile time, so it has no runtime effect and
		 * reflection cannot find it. It declares no members.
		 */
		@Retention(RetentionPolicy.SOURCE) 
		public @interface CruxSensorBoltCfgEventTypeEnum {}
	}
	
	/**
	 * The native handle. It becomes 0 once an owned wrapper is destroyed, and every convenience
	 * method passes it through unchecked.
	 */
	private long instance;
	/**
	 * True when Java is responsible for the native instance, as set by createWrapper and the owned
	 * factory. False for borrowed handles, which destroy and finalize never pass to native
	 * destroy.
	 */
	private boolean instance_is_owned;
	
	/**
	 * The handle is returned without changing ownership, whether it is owned or borrowed. It reads
	 * 0 after an owned wrapper's destroy.
	 */
	@Override
	public long getBorrowedInstance() {
		return instance;
	}
	
	/** For when C++ creates the instance and passes it to JAVA (C++ transfers ownership of instance to JAVA). */
	public static CruxSensorProcessorBoltCfg createWrapperFromOwnedInstance(long instance) {
		// The handle is stored as given, with no 0 check. A 0 handle makes destroy and finalize do
		// nothing.
		CruxSensorProcessorBoltCfg rval = new CruxSensorProcessorBoltCfg();
		rval.instance = instance;
		rval.instance_is_owned = true;
		return rval;
	}
	
	/** For when C++ creates the instance and passes it to JAVA (C++ retains ownership of instance). */
	public static CruxSensorProcessorBoltCfg createWrapperFromBorrowedInstance(long instance) {
		// With the flag false, destroy and finalize skip native destroy, so the C++ side keeps
		// this handle and is the only one to free it.
		CruxSensorProcessorBoltCfg rval = new CruxSensorProcessorBoltCfg();
		rval.instance = instance;
		rval.instance_is_owned = false;
		return rval;
	}

	/**
	 * Private so that wrappers come only from the factories, which always set both fields.
	 */
	private CruxSensorProcessorBoltCfg() { }
	
	/**
	 * Calls native create with all six arguments and marks the result owned. The map pack and
	 * prefs arrive as long handles. The returned handle is not checked, so a 0 result gives a
	 * wrapper whose destroy does nothing.
	 */
	public static CruxSensorProcessorBoltCfg createWrapper(int hw_version, int max_packet_size, String versions_json, int connection_state, long map_pack, long prefs) {
		CruxSensorProcessorBoltCfg wrapper = new CruxSensorProcessorBoltCfg();
		wrapper.instance = create(hw_version, max_packet_size, versions_json, connection_state, map_pack, prefs);
		wrapper.instance_is_owned = true;
		return wrapper;
	}
	
	/** Call this to release the owned native instance. */
	public void destroy() {
		// The ownership test keeps Java from destroying a handle that C++ still owns. For a
		// borrowed wrapper, instance is left unchanged.
		if (instance != 0 && instance_is_owned) {
			// This resolves to the static native overload through its long argument, not to this
			// method, so there is no recursion.
			destroy(instance);
			instance = 0; // NB Prevent calling destroy() multiple times
		}
	}
	
	/**
	 * A fallback that runs destroy when the wrapper is collected. Because destroy zeroes instance,
	 * an earlier explicit call makes this a no-op, and borrowed handles are never touched.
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

	public static native long create(int hw_version, int max_packet_size, String versions_json, int connection_state, long map_pack, long prefs);
	
	public static native void destroy(long instance);
	
	public static native long clone_fwu_status(long instance);
	
	/**
	 * Takes the current time in milliseconds from the caller rather than reading a clock. The int
	 * result is returned unchanged by doWork.
	 */
	public static native int do_work(long instance, long now_ms);
	
	public static native long get_fwu_status(long instance);
	
	public static native long get_map_pack(long instance);
	
	public static native int get_next_req_id(long instance);
	
	public static native long get_pending(long instance);
	
	public static native long get_prefs(long instance);
	
	public static native int get_select_plan_req_id(long instance);
	
	public static native int get_select_route_req_id(long instance);
	
	public static native void handle_btle_sync_complete(long instance, int result_type, String new_token);
	
	public static native boolean is_supported(long instance, int bitwise_feature);
	
	public static native void poll(long instance, long now_ms);
	
	/**
	 * The packet is passed as a long handle together with its type, subtype and source codes. Java
	 * does no decoding.
	 */
	public static native void process_packet(long instance, int packet_type, int packet_subtype, long packet, int packet_source_type);
	
	public static native int send_bolt_prefs(long instance, long prefs);
	
	public static native int send_clear_selected_plan(long instance);

	public static native int send_clear_selected_route(long instance);
	
	public static native boolean send_delete_map_tile_pack(long instance, long req);
	
	public static native boolean send_download_map_tile_pack(long instance, long req);
	
	public static native boolean send_get_all_bolt_cfg(long instance);
	
	public static native boolean send_get_all_map_tile_pack_statuses(long instance);
	
	public static native boolean send_get_all_sensor_cfg(long instance, int sensor_cfg_type);
		
	public static native boolean send_get_map_available_space(long instance);
		
	public static native boolean send_get_map_pack_version(long instance);
	
	public static native boolean send_get_selected_plan(long instance);
	
	public static native boolean send_get_selected_route(long instance);
	
	public static native int send_get_table(long instance, int data_table_type, long req);
	
	public static native boolean send_req(long instance, int req_id, long req);
	
	public static native int send_select_plan(long instance, int plan_id, String plan_filename, long plan_params);
	
	public static native int send_select_route(long instance, int route_id, String route_filename, long route_params, boolean reversed);
	
	/**
	 * The coordinates are passed as double degrees, with no range check in Java.
	 */
	public static native int send_select_route_to_location(long instance, double latitude_degs, double longitude_degs);

	public static native int send_select_special_route(long instance, int special_route_type);

	public static native boolean send_upgrade_action(long instance, int upgrade_action);
		
	public static native boolean send_upgrade_map_tile_pack(long instance, long req);
	
	/**
	 * Like poll and do_work, this takes the caller's now_ms, so timing follows whatever clock the
	 * caller uses.
	 */
	public static native void set_connection_state(long instance, long now_ms, int connection_state);
	
	public static native void set_hw_version(long instance, int hw_version);
	
	public static native void set_map_pack(long instance, long pack);
	
	public static native void set_max_packet_size(long instance, int max_packet_size);
	
	/**
	 * Takes two JSON strings, whereas create takes only one. setVersionsJson forwards both
	 * unchanged.
	 */
	public static native void set_versions_json(long instance, String versions_json, String versions_json_wifi);
	
	public static native boolean start_wifi_upgrade(long instance);
	
	//-------------------------------------------------------------------------------------------------
	// Convenience methods
	//-------------------------------------------------------------------------------------------------
	
	public long cloneFwuStatus() { return clone_fwu_status(instance); }
	
	public int doWork(long now_ms) { return do_work(instance, now_ms); }
	
	public long getFwuStatus() { return get_fwu_status(instance); }
	
	public long getMapPack() { return get_map_pack(instance); }
	
	public int getNextReqId() { return get_next_req_id(instance); }
	
	public long getPending() { return get_pending(instance); }
	
	public long getPrefs() { return get_prefs(instance); }
	
	public int getSelectPlanReqId() { return get_select_plan_req_id(instance); }
	
	public int getSelectRouteReqId() { return get_select_route_req_id(instance); }
	
	public void handleBtleSyncComplete(int result_type, String new_token) { handle_btle_sync_complete(instance, result_type, new_token);	}
	
	public boolean isSupported(int bitwise_feature) { return is_supported(instance, bitwise_feature); }
	
	/**
	 * The instance poll(long) and the static poll(long, long) are overloads. This call picks the
	 * static one by argument count, the same pattern every convenience wrapper here uses.
	 */
	public void poll(long now_ms) { poll(instance, now_ms); }
	
	public void processPacket(int packet_type, int packet_subtype, long packet, int packet_source_type) { process_packet(instance, packet_type, packet_subtype, packet, packet_source_type); }
	
	public int sendBoltPrefs(long prefs) { return send_bolt_prefs(instance, prefs); }
	
	public int sendClearSelectedPlan() { return send_clear_selected_plan(instance);}

	public int sendClearSelectedRoute() { return send_clear_selected_route(instance); }
	
	/**
	 * The argument named id is passed as the native req parameter. sendDownloadMapTilePack and
	 * sendUpgradeMapTilePack do the same.
	 */
	public boolean sendDeleteMapTilePack(long id) { return send_delete_map_tile_pack(instance, id); }
	
	public boolean sendDownloadMapTilePack(long id) { return send_download_map_tile_pack(instance, id); }
	
	public boolean sendGetAllBoltCfg() { return send_get_all_bolt_cfg(instance);  }
	
	public boolean sendGetAllMapTilePackStatuses() { return send_get_all_map_tile_pack_statuses(instance); }
	
	public boolean sendGetAllSensorCfg(int sensor_type) { return send_get_all_sensor_cfg(instance,sensor_type); }
	
	public boolean sendGetMapAvailableSpace() { return send_get_map_available_space(instance);  }
	
	public boolean sendGetMapPackVersion() { return send_get_map_pack_version(instance); }
	
	public boolean sendGetSelectedPlan() { return send_get_selected_plan(instance);  }
	
	public boolean sendGetSelectedRoute() { return send_get_selected_route(instance);  }
	
	public int sendGetTable(int data_table_type, long req) { return send_get_table(instance, data_table_type, req); }
	
	public boolean sendReq(int req_id, long req) { return send_req(instance, req_id, req); }
	
	public int sendSelectPlan(int plan_id, String plan_filename, long plan_params) { return send_select_plan(instance, plan_id, plan_filename, plan_params);}
	
	public int sendSelectRoute(int route_id, String route_filename, long route_params, boolean reversed) { return send_select_route(instance, route_id, route_filename, route_params, reversed); }
	
	public int sendSelectRouteToLocation(double latitude_degs, double longitude_degs) { return send_select_route_to_location(instance, latitude_degs, longitude_degs); }
	
	public int sendSelectSpecialRoute(int special_route_type) { return send_select_special_route(instance, special_route_type); }
	
	public boolean sendUpgradeAction(int upgrade_action) { return send_upgrade_action(instance, upgrade_action); }
	
	public boolean sendUpgradeMapTilePack(long id) { return send_upgrade_map_tile_pack(instance, id); }
	
	public void setConnectionState(long now_ms, int connection_state) { set_connection_state(instance, now_ms, connection_state); }
	
	public void setHwVersion(int version) { set_hw_version(instance, version); }
	
	public void setMapPack(long pack) { set_map_pack(instance, pack); }
	
	public void setMaxPacketSize(int max_packet_size) { set_max_packet_size(instance, max_packet_size); }
	
	public void setVersionsJson(String versions_json, String versions_json_wifi) { set_versions_json(instance, versions_json, versions_json_wifi); }
	
	public boolean startWifiUpgrade() { return start_wifi_upgrade(instance);  }
	
}
