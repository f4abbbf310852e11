/*
 * Holds one shared command queue named "ANT" behind static methods. start() must run first: until
 * then, and again after stop(), each call only logs an error and returns false, null or nothing. A
 * repeated start() is ignored. stop() stops the queue and clears it, so a later start() builds a
 * fresh, empty queue.
 */
package com.ralrevio.connector.conn.devices.ant;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.CmdQueue;

/**
 * Static holder of the shared ANT command queue.
 */
public class ANTCmdQueue {

	private static final String TAG = "ANTCmdQueue";

	/**
	 * Null means the queue is not running; start() sets it and stop() clears it.
	 */
	private static CmdQueue INSTANCE;
	
	public static boolean isQueued(Object cmd, Object key) {
		if (INSTANCE == null) {
			Log.e(TAG, "containsTag queue not started");
			return false;
		} else {
			return INSTANCE.isQueued(cmd, key);
		}
	}
	
	public static void add(int priority, CmdQueue.Cmd cmd) {
		if (INSTANCE == null) {
			Log.e(TAG, "add queue not started");
		} else {
			INSTANCE.add(priority, cmd);
		}
	}
	
	/**
	 * Returns whatever the running queue returns for this response, or null when the queue was
	 * never started.
	 */
	public static CmdQueue.Cmd onCmdRsp(Object cmd, Object key, boolean success, Object rsp) {
		if (INSTANCE == null) {
			Log.e(TAG, "onCmdRsp not started", cmd);
			return null;
		} else {
			return INSTANCE.onCmdRsp(cmd, key, success, rsp);
		}
	}
	
	public static void start() {
		if (INSTANCE == null) {
			Log.d(TAG, "start");
	    	INSTANCE = new CmdQueue(NAME);
	    	INSTANCE.start();
		} else {
			Log.v(TAG, "start already started");
		}
	}
	
	public static void stop() {
		if (INSTANCE != null) {
			Log.d(TAG, "stop");
			INSTANCE.stop();
			INSTANCE = null;
		} else {
			Log.v(TAG, "stop already stopped");
		}
	}

    private static final String NAME = "ANT"; 

}
