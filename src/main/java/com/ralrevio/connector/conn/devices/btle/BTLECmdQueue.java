/*
 * Holds one process-wide CmdQueue named "BTLE" behind static methods: start creates and starts it,
 * stop stops it and drops the reference, and add, clearClient, clearTag, containsTag and onCmdRsp
 * pass their arguments straight to it. Before start, or after stop, each of these five logs an
 * error and returns a neutral value instead: nothing, 0, false or null.
 */
package com.ralrevio.connector.conn.devices.btle;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.CmdQueue;

public class BTLECmdQueue {
    private static final String TAG = "BTLECmdQueue";

    private static CmdQueue INSTANCE;

    public static void add(int limit, CmdQueue.Cmd cmd) {
        // The field is read once into a local, so the null check and the forwarded call use the
        // same reference even if stop clears the field in between.
        CmdQueue queue = INSTANCE;
        if (queue == null) {
            Log.e(TAG, "add queue not started");
            return;
        }

        queue.add(limit, cmd);
    }

    public static int clearClient(Object o) {
        CmdQueue queue = INSTANCE;
        if (queue == null) {
            Log.e(TAG, "clearClient queue not started");
            return 0;
        } else {
            return queue.clearClient(o);
        }
    }

    public static int clearTag(Object o, Object tag) {
        CmdQueue queue = INSTANCE;
        if (queue == null) {
            Log.e(TAG, "clearTag queue not started");
            return 0;
        } else {
            return queue.clearTag(o, tag);
        }
    }

    public static boolean containsTag(Object o, Object tag) {
        CmdQueue queue = INSTANCE;
        if (queue == null) {
            Log.e(TAG, "containsTag queue not started");
            return false;
        } else {
            return queue.containsTag(o, tag);
        }
    }

    public static CmdQueue.Cmd onCmdRsp(Object client, Object tag, boolean ok, Object data) {
        CmdQueue queue = INSTANCE;
        if (queue == null) {
            Log.e(TAG, "onCmdRsp not started", client);
            return null;
        } else {
            return queue.onCmdRsp(client, tag, ok, data);
        }
    }

    /**
     * Calling start again while running only logs, so the existing queue is kept rather than
     * replaced.
     */
    public static void start() {
        if (INSTANCE == null) {
            Log.d(TAG, "start");
            INSTANCE = new CmdQueue("BTLE");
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
}
