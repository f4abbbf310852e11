package com.ralrevio.connector.util;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A priority based command queue.
 *
 * Pushes commands to a seperate thread.
 *
 * NOTE #1: Each command should have a rspTimeout in case the device does not respond.
 *
 * NOTE #2: If a command fails, the commands's clientId is blacklisted until all queued commands are blacklisted.
 *
 */
public final class CmdQueue {

    /**
     * Every field here is read and written only while synchronized on this object, by both the
     * worker and the callers.
     */
    private static class MustLock {
        final List<Cmd> queueP0 = new ArrayList<>();

        final List<Cmd> queueP1 = new ArrayList<>();

        final List<Cmd> queueP2 = new ArrayList<>();

        final Set<Object> blacklistedClients = new HashSet<>();

        boolean stopRequested = false;

        /**
         * The command the worker is processing. It stays in its queue list until completed, and
         * onCmdRsp matches responses against it.
         */
        Cmd cmd;
    }

    private final String TAG;

    private final MustLock mustLock = new MustLock();

    private final CmdQueue.MyThread mThread;

    private class MyThread extends Thread {
        MyThread(String tag) {
            super(tag);
        }

        @Override
        public void run() {
            while (!stopRequested()) {
                Cmd cmd = getNextCmd();
                if (cmd == null) {
                    // Idle polling. add() interrupts the thread, so new work doesn't wait the full
                    // second.
                    safeSleep("nothing to do", 1000);
                    continue;
                }

                // Taken before sendReq, so the response timeout includes the send time.
                long startMs = TimePeriod.upTimeMs();

                Log.v(TAG, ">>", cmd);
                CmdSendResult sendResult = cmd.sendReq();
                // Counted after the send, so the first attempt is 1. With maxAttempts 3, the third
                // failure is final; 0 or less behaves like 1.
                int attempt = cmd.incAttempts();
                boolean lastAttempt = attempt >= cmd.maxAttempts;
                switch (sendResult) {
                    case SENT_OK:
                    case SEND_OK_BUT_REPEAT:
                        // Cmd is expecting a confirmation from device to complete

                        Log.v(TAG, ">>", cmd, sendResult, "#" + attempt);

                        // Ends on a response or a timeout. onCmdRsp interrupts the sleep, so a
                        // response is seen without waiting out the second. The stop flag is not
                        // checked here.
                        while (true) {
                            if (cmd.isRspOk() != null) {
                                break; // RSP
                            } else if (TimePeriod.upTimeHasElapsed(startMs, cmd.rspTimeoutMs)) {
                                break; // TIMEOUT
                            } else {
                                safeSleep("WAIT_RSP", 1000);
                            }
                        }

                        String elapsed = TimePeriod.upTimeElapsedMs(startMs) + "ms";

                        Boolean rspOk = cmd.isRspOk();
                        // SEND_OK_BUT_REPEAT is reset and left queued whatever the response was.
                        // It is resent every loop until clearClient, clearTag or stop removes it.
                        if (sendResult == CmdSendResult.SENT_OK) {
                            if (rspOk != null && rspOk) {
                                Log.v(TAG, "<<", cmd, elapsed);
                                // Runs on the worker thread outside mustLock, before removal, so
                                // isQueued still reports the command during the callback.
                                cmd.onCmdRspOk(cmd.rspObject);
                                synchronized (mustLock) {
                                    // The command doesn't record its priority, so it is removed
                                    // from all three lists. Removal is by identity and does
                                    // nothing if it was already cleared.
                                    mustLock.queueP0.remove(cmd);
                                    mustLock.queueP1.remove(cmd);
                                    mustLock.queueP2.remove(cmd);
                                }
                            } else {
                                if (rspOk != null) {
                                    Log.w(TAG, "<<", cmd, "RSP_FAIL", elapsed, lastAttempt ? "NO_MORE_ATTEMPTS" : "TRY_AGAIN");
                                } else {
                                    Log.w(TAG, "<<", cmd, "TIMEOUT", elapsed, lastAttempt ? "NO_MORE_ATTEMPTS" : "TRY_AGAIN");
                                }
                                synchronized (mustLock) {
                                    // Blacklisting lets other clients' commands go before this one
                                    // is retried.
                                    mustLock.blacklistedClients.add(cmd.clientId);
                                    if (lastAttempt) {
                                        // onCmdFail runs on the worker thread while mustLock is
                                        // held.
                                        cmd.onCmdFail();
                                        mustLock.queueP0.remove(cmd);
                                        mustLock.queueP1.remove(cmd);
                                        mustLock.queueP2.remove(cmd);
                                    } else {
                                        cmd.resetRspInfo(); // Reset for next attempt
                                        // Not in flight until picked again, so late replies are dropped
                                        mustLock.cmd = null;
                                    }
                                }
                            }
                        } else {
                            Log.w(TAG, "<<", cmd, sendResult, elapsed, "TRY_AGAIN");
                            cmd.resetRspInfo(); // Reset for next attempt
                        }
                        break;
                    // Retried until maxAttempts. onCmdFail is not called on this path.
                    case SEND_FAIL:
                        Log.w(TAG, ">>", cmd, sendResult, lastAttempt ? "NO_MORE_ATTEMPTS" : "TRY_AGAIN");
                        synchronized (mustLock) {
                            mustLock.blacklistedClients.add(cmd.clientId);
                            if (lastAttempt) {
                                mustLock.queueP0.remove(cmd);
                                mustLock.queueP1.remove(cmd);
                                mustLock.queueP2.remove(cmd);
                            }
                        }
                        break;
                    // Dropped at once whatever the attempt count; onCmdFail is not called.
                    case SEND_FAIL_DONE:
                        // Command failed to send and is not retried
                        Log.w(TAG, ">>", cmd, sendResult);
                        synchronized (mustLock) {
                            mustLock.blacklistedClients.add(cmd.clientId);
                            mustLock.queueP0.remove(cmd);
                            mustLock.queueP1.remove(cmd);
                            mustLock.queueP2.remove(cmd);
                        }
                        break;
                    case SENT_OK_DONE:
                        // Command succeeded in sending, but no response expected
                        Log.v(TAG, ">>", cmd, sendResult, "#" + attempt);
                        synchronized (mustLock) {
                            mustLock.queueP0.remove(cmd);
                            mustLock.queueP1.remove(cmd);
                            mustLock.queueP2.remove(cmd);
                        }
                        break;
                }
            }
        }

        private void safeSleep(String reason, long sleepMs) {
            // interrupted() clears the flag. A wake-up that came before the sleep skips it, and
            // one that comes during the sleep ends it early.
            try {
                if (!interrupted()) {
                    Thread.sleep(sleepMs);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Constructor.
     *
     * @param name A name used to identify this command queue that appears in the logs.
     */
    public CmdQueue(String name) {
        this.TAG = "CmdQueue-" + name;
        mThread = new MyThread(name);
    }

    /**
     * Add a command to be processed on the worker thread.
     *
     * @param priority CmdPriority.HIGH, CmdPriority.NORMAL or CmdPriority.LOW
     * @param cmd      The command to process.
     */
    public void add(@CmdPriority.CmdPriorityEnum int priority, Cmd cmd) {
        // Any value other than HIGH or NORMAL goes to the LOW list.
        synchronized (mustLock) {
            List<Cmd> queue;
            switch (priority) {
                case CmdPriority.HIGH:
                    queue = mustLock.queueP0;
                    break;
                case CmdPriority.NORMAL:
                    queue = mustLock.queueP1;
                    break;
                default:
                case CmdPriority.LOW:
                    queue = mustLock.queueP2;
                    break;
            }

            // A queued command matching a command with a uniqueId is replaced in place
            int cnt = queue.size();
            int idx = -1;
            // Replaces only when the new command has a uniqueId matching a queued command's
            // clientId, cmdId and uniqueId in the same list. The new command takes the old one's
            // place, so it keeps its turn. If the old one is in flight, the worker finishes it and
            // the new one is sent later.
            if (cmd.uniqueId != null) {
                for (int i = 0; i < cnt; i++) {
                    Cmd qCmd = queue.get(i);
                    if (qCmd.matches(cmd)) {
                        idx = i; // Insert at same pos in queue
                        queue.remove(i);
                        break;
                    }
                }
            }
            if (idx >= 0) {
                queue.add(idx, cmd);
                Log.v(TAG, "add", cmd, "len=" + queue.size(), "replace idx=" + idx);
            } else {
                queue.add(cmd);
                Log.v(TAG, "add", cmd, "len=" + queue.size());
            }
        }
        // Wakes the worker from its idle sleep.
        mThread.interrupt();
    }

    /**
     * Remove all commands for the specified client.
     *
     * @param clientId The clientId ({@link Cmd#clientId} is checked with equals().
     * @return The number of commands removed.
     */
    public int clearClient(Object clientId) {
        int removed = 0;
        synchronized (mustLock) {
            Iterator<Cmd> iter0 = mustLock.queueP0.iterator();
            while (iter0.hasNext()) {
                // Queued commands must have a non-null clientId. The in-flight command is also
                // removed from the lists, but the worker keeps waiting on it. The blacklist is not
                // cleared.
                if (iter0.next().clientId.equals(clientId)) {
                    iter0.remove();
                    removed++;
                }
            }
            Iterator<Cmd> iter1 = mustLock.queueP1.iterator();
            while (iter1.hasNext()) {
                if (iter1.next().clientId.equals(clientId)) {
                    iter1.remove();
                    removed++;
                }
            }
            Iterator<Cmd> iter2 = mustLock.queueP2.iterator();
            while (iter2.hasNext()) {
                if (iter2.next().clientId.equals(clientId)) {
                    iter2.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * Remove all commands with the specified non-null tag.
     *
     * @param clientId The clientId ({@link Cmd#clientId} is checked with equals().
     * @param tag      The tag {@link Cmd#tag} is checked with equals() - a null tag is ignored.
     * @return The number of commands removed.
     */
    public int clearTag(Object clientId, Object tag) {
        int removed = 0;
        synchronized (mustLock) {
            Iterator<Cmd> iter0 = mustLock.queueP0.iterator();
            while (iter0.hasNext()) {
                Cmd cmd = iter0.next();
                // Commands without a tag never match, and a null tag argument matches nothing.
                if (cmd.tag != null && cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                    iter0.remove();
                    removed++;
                }
            }
            Iterator<Cmd> iter1 = mustLock.queueP1.iterator();
            while (iter1.hasNext()) {
                Cmd cmd = iter1.next();
                if (cmd.tag != null && cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                    iter1.remove();
                    removed++;
                }
            }
            Iterator<Cmd> iter2 = mustLock.queueP2.iterator();
            while (iter2.hasNext()) {
                Cmd cmd = iter2.next();
                if (cmd.tag != null && cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                    iter2.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * See if there is a non-null {@link Cmd#tag} in the queue which equals(tag).
     *
     * @param clientId The clientId ({@link Cmd#clientId} is checked with equals().
     * @param tag      The tag {@link Cmd#tag} is checked with equals() - a null tag is ignored.
     * @return True if there is an outstanding cmd in the queue.
     */
    public boolean containsTag(Object clientId, Object tag) {
        synchronized (mustLock) {
            for (Cmd cmd : mustLock.queueP0) {
                if (cmd.tag != null && cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                    return true;
                }
            }
            for (Cmd cmd : mustLock.queueP1) {
                if (cmd.tag != null && cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                    return true;
                }
            }
            for (Cmd cmd : mustLock.queueP2) {
                if (cmd.tag != null && cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return The command currently being processed or null if nothing in the queue.
     */
    public Cmd getCmd() {
        synchronized (mustLock) {
            return mustLock.cmd;
        }
    }

    /**
     * See if there is an outstanding command in the queue which matches the specified client and cmd ids.
     *
     * @param clientId The clientId ({@link Cmd#clientId} is checked with equals().
     * @param cmdId    The commandId ({@link Cmd#cmdId} is checked with equals().
     * @return True if there is an outstanding cmd in the queue.
     */
    public boolean isQueued(Object clientId, Object cmdId) {
        synchronized (mustLock) {
            // Also checked separately because stop() clears the lists while the in-flight command
            // is still being processed.
            if (mustLock.cmd != null && mustLock.cmd.matches(clientId, cmdId)) {
                return true;
            }
            for (Cmd qCmd : mustLock.queueP0) {
                if (qCmd.matches(clientId, cmdId)) {
                    return true;
                }
            }
            for (Cmd qCmd : mustLock.queueP1) {
                if (qCmd.matches(clientId, cmdId)) {
                    return true;
                }
            }
            for (Cmd qCmd : mustLock.queueP2) {
                if (qCmd.matches(clientId, cmdId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Notifies {@link CmdQueue} that the command currently being processed has succeeded or failed.
     *
     * @param clientId The clientId of the command being confirmed.
     * @param cmdId    The cmdId of the command being confirmed.
     * @param rspOk    True if the request completed successfully.
     * @param rspObj   Optional object associated with rsp.
     * @return The confirmed cmd (null if unmatched).
     */
    public Cmd onCmdRsp(Object clientId, Object cmdId, boolean rspOk, Object rspObj) {
        Cmd cmd;
        synchronized (mustLock) {
            cmd = mustLock.cmd;
            // Only a response for the in-flight command's clientId and cmdId is accepted.
            // Responses that arrive after the worker has moved on are logged and dropped.
            if (cmd == null || !cmd.clientId.equals(clientId) || !cmd.cmdId.equals(cmdId)) {
                String rsp = clientId + ":" + cmdId;
                String expect = cmd != null ? cmd.clientId + ":" + cmd.cmdId : "null";
                Log.e(TAG, "confirmCmd unexpected", rsp, "expecting", expect, cmd);
                cmd = null;
            } else {
                cmd.setRspInfo(rspOk, rspObj);
            }
        }
        // Cuts short the worker's WAIT_RSP sleep.
        mThread.interrupt();
        return cmd;
    }

    /**
     * Start the command queues thread.
     */
    public void start() {
        Log.d(TAG, "start");
        // A Thread can only be started once, so calling start() again throws
        // IllegalThreadStateException.
        mThread.start();
    }

    /**
     * Stop the command queue thread and clear the command queues.
     */
    public void stop() {
        Log.d(TAG, "stop");
        synchronized (mustLock) {
            // The worker exits at the top of its loop, so a command waiting for a response
            // finishes its wait first.
            mustLock.stopRequested = true;
            mustLock.queueP0.clear();
            mustLock.queueP1.clear();
            mustLock.queueP2.clear();
        }
        mThread.interrupt();
    }

    public static class CmdPriority {

        /**
         * A lower value means a higher priority. add() maps each value to queueP0, P1 or P2.
         */
        public static final int HIGH = 0;

        public static final int NORMAL = 1;

        public static final int LOW = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CmdPriorityEnum {
        }
    }

    /**
     * Picks the first command whose client isn't blacklisted, checking P0, then P1, then P2, in
     * FIFO order within each list. Empty lists set cmd to null.
     */
    private Cmd getNextCmd() {
        synchronized (mustLock) {
            if (mustLock.queueP0.isEmpty() && mustLock.queueP1.isEmpty() && mustLock.queueP2.isEmpty()) {
                mustLock.cmd = null;
                return null;
            }

            for (Cmd p0Cmd : mustLock.queueP0) {
                if (!mustLock.blacklistedClients.contains(p0Cmd.clientId)) {
                    mustLock.cmd = p0Cmd;
                    return mustLock.cmd; // HIGH PRIORITY
                }
            }

            for (Cmd p1Cmd : mustLock.queueP1) {
                if (!mustLock.blacklistedClients.contains(p1Cmd.clientId)) {
                    mustLock.cmd = p1Cmd;
                    return mustLock.cmd; // NORMAL PRIORITY
                }
            }

            for (Cmd p2Cmd : mustLock.queueP2) {
                if (!mustLock.blacklistedClients.contains(p2Cmd.clientId)) {
                    mustLock.cmd = p2Cmd;
                    return mustLock.cmd; // LOW PRIORITY
                }
            }

            // Must all be blacklisted
            mustLock.blacklistedClients.clear();

            mustLock.cmd = getNextCmd();
            return mustLock.cmd;
        }
    }

    private boolean stopRequested() {
        synchronized (mustLock) {
            return mustLock.stopRequested;
        }
    }

    /**
     * SENT_OK waits for a response; SEND_OK_BUT_REPEAT waits and is then resent; SENT_OK_DONE
     * completes at once; SEND_FAIL retries up to maxAttempts; SEND_FAIL_DONE is dropped.
     */
    public enum CmdSendResult {
        SENT_OK,
        SEND_FAIL,
        SEND_OK_BUT_REPEAT,
        SEND_FAIL_DONE,
        SENT_OK_DONE,
    }

    /**
     * Command to process on our queue
     */
    public static abstract class Cmd {

        private final Object clientId;

        private final Object cmdId;

        private final Object uniqueId;

        private final Object tag;

        /**
         * Checked after each 1 s sleep. Without a response interrupt, 2500 ms ends after about
         * 3000 ms.
         */
        private final int rspTimeoutMs;

        private final int maxAttempts;

        private int attempts;

        /**
         * null means no response yet for this attempt. It is reset before each retry.
         */
        private Boolean rspOk; // null -> not done yet

        private Object rspObject;

        protected Cmd(Object clientId, Object cmdId, Object uniqueId, Object tag, int rspTimeoutMs, int maxAttempts) {
            this.clientId = clientId;
            this.cmdId = cmdId;
            this.uniqueId = uniqueId;
            this.tag = tag;
            this.rspTimeoutMs = rspTimeoutMs;
            this.maxAttempts = maxAttempts;
        }

        /**
         * @return CmdSendResult.SENT_OK if Command is expecting a confirmation from device.
         */
        public abstract CmdSendResult sendReq();

        protected void onCmdRspOk(Object rspObject) {
        }

        protected void onCmdFail() {
        }

        /**
         * Final identity equality, so list remove() never drops a different instance that has the
         * same ids. matches() is what compares ids.
         */
        @Override
        public final boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        public synchronized int incAttempts() {
            return ++attempts;
        }

        /**
         * True for the same instance, or for equal clientId, cmdId and uniqueId, where two null
         * uniqueIds count as equal. clientId and cmdId must be non-null.
         */
        public boolean matches(Cmd other) {
            if (other == null) return false;
            if (this.equals(other)) return true;

            if (!this.clientId.equals(other.clientId)) return false;
            if (!this.cmdId.equals(other.cmdId)) return false;
            if (!Objects.equals(uniqueId, other.uniqueId)) return false;

            return true;
        }

        /**
         * Ignores uniqueId, so it matches any variant of the command.
         */
        public boolean matches(Object clientId, Object cmdId) {
            if (!this.clientId.equals(clientId)) return false;
            if (!this.cmdId.equals(cmdId)) return false;
            return true;
        }

        @Override
        public String toString() {
            return clientId + ":" + cmdId;
        }

        private synchronized Boolean isRspOk() {
            return rspOk;
        }

        private synchronized void resetRspInfo() {
            rspOk = null;
            rspObject = null;
        }

        private synchronized void setRspInfo(boolean rspOk, Object rspObject) {
            this.rspOk = rspOk;
            this.rspObject = rspObject;
        }
    }
}
