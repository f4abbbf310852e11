/*
 * Runs a request and response exchange with a device over one control point, using a state object
 * kept under a shared lock to decide what each request, incoming packet, poll tick or disconnect
 * does. Public calls such as sendUserData or sendUploadItem write encoded commands and move the
 * machine to a busy state. processPacket turns device packets into events that the busy state
 * checks and resolves, while poller ticks time out a busy state. Only one operation can be pending
 * at a time, and every outcome reaches listeners as a callback posted to the callback handler. An
 * item upload goes out as a begin request, then 18-byte chunks acknowledged by sequence number,
 * then a finish request.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEUserDataControlPoint;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPE_ItemUploadPacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPE_UploadIssuesPacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPR_ItemUploadPacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPR_Packet;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPR_RequestSupportedWorkoutPacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPR_UploadIssuesPacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCPR_UserDataInputPacket;
import com.ralrevio.connector.util.gymconn.GymConnUserData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class FEUserDataControlPointHelper extends ControlPointHelper implements FEUserDataControlPoint {

    /**
     * Zero. It serves both as the return code for an accepted or handled event and as the starting
     * value of counters, offsets and the packet id.
     */
    private static final int DONTCARE = 0;

    /**
     * Inputs a state can receive. The *_req and *_cancel values come from the public methods,
     * *_rsp and send_item_event come from processPacket, poll comes from the poller tick, and
     * on_app_disconnect comes from onDeviceNotConnected.
     */
    private enum Event {
        poll,

        send_user_data_cancel,
        send_user_data_rsp,

        get_supported_workouts_req,
        get_supported_workouts_rsp,

        get_issues_req,
        get_issues_cancel,
        get_issues_rsp,

        send_item_req,
        send_item_cancel,
        send_item_event,
        send_item_rsp,

        send_user_data_req,

        on_app_disconnect,
    }

    /**
     * Base of the state machine. handleEvent returns 0 when the event is handled, 1 when the event
     * should not arrive in this state, 2 when another operation is pending and 4 when the ready
     * state's command write failed. Public callers receive that value unchanged.
     */
    private abstract class State {

        /**
         * Always called with the lock held. Depending on the event, args carries the packet, the
         * poll count or the request parameters.
         */
        abstract int handleEvent(Event event, Object... args);

        /**
         * Only the ready state overrides this to return true. setState uses it to choose between
         * stopping and restarting the poller.
         */
        boolean isReady() {
            return false;
        }

        protected int ignore(Event event) {
            Log.v(TAG, "handleEvent", event, "ignored");
            return DONTCARE;
        }

        protected int busy(Event event) {
            Log.w(TAG, "handleEvent", event, "busy");
            return 2;
        }

        protected int unexpected(Event event) {
            Log.e(TAG, "handleEvent", event, "unexpected");
            return 1;
        }

        /**
         * Used by setState as the log prefix and in its transition log line.
         */
        @Override
        public abstract String toString();
    }

    /**
     * Idle state and the only one that accepts new requests. Each request writes its first command
     * and moves to the matching busy state only if that write succeeds. Otherwise the state is
     * unchanged and 4 is returned.
     */
    private class State_Ready extends State {

        @Override
        public String toString() {
            return "Ready";
        }

        public int handleEvent(Event event, Object... args) {
            switch (event) {
                case send_user_data_cancel:
                case get_issues_cancel:
                case send_item_cancel:
                    return ignore(event);
                // No operation is pending, so responses, device events and poll ticks are logged
                // as unexpected. setState stops the poller when this state is entered.
                case send_user_data_rsp:
                case get_supported_workouts_rsp:
                case get_issues_rsp:
                case send_item_rsp:
                case send_item_event:
                case poll:
                    return unexpected(event);
                case get_supported_workouts_req:
                    // The state changes only after a successful write, so a failed send leaves the
                    // machine ready for another attempt.
                    if (sendGetSupportedWorkoutsReq()) {
                        Log.d(TAG, "handleEvent", event, "sendGetSupportedWorkoutsReq OK");
                        setState(new State_GettingSupportedWorkouts());
                        return DONTCARE;
                    } else {
                        Log.e(TAG, "handleEvent", event, "sendGetSupportedWorkoutsReq FAILED");
                        return 4;
                    }
                case send_user_data_req:{
                    // The arguments arrive by position in the order sendUserData passes them. A
                    // different order or count would fail the cast or the index here.
                    Weight totalWeight = (Weight) args[0];
                    Integer ageYears = (Integer) args[1];
                    GymConnUserData.FEGender feGender = (GymConnUserData.FEGender) args[2];
                    String nickname = (String) args[3];
                    if (sendUserDataReq(totalWeight, ageYears, feGender, nickname)) {
                        setState(new State_SendingUserData());
                        return DONTCARE;
                    } else {
                        return 4;
                    }

                }
                case get_issues_req:
                    if (sendGetAllIssuesReq()) {
                        Log.d(TAG, "handleEvent", event, "sendGetAllIssuesReq OK");
                        setState(new State_GettingIssues());
                        return DONTCARE;
                    } else {
                        Log.e(TAG, "handleEvent", event, "sendGetAllIssuesReq FAILED");
                        return 4;
                    }
                case send_item_req:{
                    // The item is kept in the new state so later acknowledgements can be checked
                    // against its type and data length.
                    FEUploadItem feUploadItem = (FEUploadItem) args[0];
                    if (sendBeginUploadReq(feUploadItem)) {
                        Log.d(TAG, "sendUploadItem sendItemUploadPacket OK");
                        setState(new State_UploadingItem(feUploadItem));
                        return DONTCARE;
                    } else {
                        Log.e(TAG, "sendUploadItem sendItemUploadPacket FAILED");
                        return 4;
                    }
                }
                case on_app_disconnect:
                    return ignore(event);
                default:
                    // All 14 events have a case above, so this branch is reached only if an event
                    // is added to the enum without a case here.
                    Log.assert_(event);
                    return unexpected(event);
            }
        }

        @Override
        boolean isReady() {
            return true;
        }
    }

    /**
     * Waits for the single reply to a supported-workouts request. This exchange has no cancel of
     * its own, so all three cancel events are ignored.
     */
    private class State_GettingSupportedWorkouts extends State {

        @Override
        public String toString() {
            return "GettingSupportedWorkouts";
        }

        @Override
        public int handleEvent(Event event, Object... args) {
            switch(event) {
                case send_user_data_cancel:
                case get_issues_cancel:
                case send_item_cancel:
                    return ignore(event);
                case send_user_data_rsp:
                case get_issues_rsp:
                case send_item_rsp:
                case send_item_event:
                    return unexpected(event);
                case get_supported_workouts_req:
                case send_user_data_req:
                case get_issues_req:
                case send_item_req:
                    return busy(event);
                case get_supported_workouts_rsp:{
                    GCUDCPR_RequestSupportedWorkoutPacket packet = (GCUDCPR_RequestSupportedWorkoutPacket) args[0];
                    // A successful response code gives listeners result 0 with the vendor and
                    // workout list from the packet. Any other code gives result 1 with both values
                    // null.
                    if (GCUDCPR_Packet.GCUDCP_RspCode.success(packet.getRspCode())) {
                        notifyGetSupportedWorkouts(0, packet.getVendor(), packet.getSupportedWorkouts());
                    } else {
                        notifyGetSupportedWorkouts(1, null, null);
                    }
                    setState(new State_Ready());
                    return DONTCARE;
                }
                case on_app_disconnect:
                    // Result 7 reports a disconnect while the request was pending, and the machine
                    // returns to ready.
                    notifyGetSupportedWorkouts(7, null, null);
                    setState(new State_Ready());
                    break;
                case poll:
                    // The count is measured from the poller restart that setState performs on
                    // entering this state. The first tick with a count above 12 reports result 6.
                    if ((Long) args[0] > 12L) {
                        Log.e(TAG, "handleEvent", event, "TIMEOUT");
                        notifyGetSupportedWorkouts(6, null, null);
                        setState(new State_Ready());
                    }
                    return DONTCARE;
                default:
                    Log.assert_(event);
                    return unexpected(event);
            }
            Log.assert_(event);
            return unexpected(event);
        }
    }

    /**
     * Collects issue records streamed by the device until a completion or failure packet arrives.
     * A new instance is created per request, so each request starts with an empty list.
     */
    private class State_GettingIssues extends State {
        /**
         * One issue is appended per issue packet. The same collection is passed to every result
         * notification, including cancel, timeout and disconnect, so listeners receive whatever
         * was gathered so far.
         */
        final Array<FEUploadItemIssue> issues = new Array<>();

        @Override
        public String toString() {
            return "GettingIssues";
        }

        @Override
        public int handleEvent(Event event, Object... args) {
            switch (event) {
                case send_user_data_cancel:
                    return ignore(event);
                case send_user_data_rsp:
                case get_supported_workouts_rsp:
                    return unexpected(event);
                case send_user_data_req:
                case get_supported_workouts_req:
                case get_issues_req:
                case send_item_req:
                    return busy(event);
                case get_issues_cancel:{
                    // The device is told to stop. Result 3 is reported and the machine returns to
                    // ready whether or not that write succeeds.
                    boolean ok = sendCancelGetAllIssuesReq();
                    Log.de(TAG, ok, "handleEvent", event, "sendCancelGetAllIssuesReq", ToString.ok(ok));

                    notifyGetIssuesResult(3, issues);
                    setState(new State_Ready());
                    return DONTCARE;
                }
                case get_issues_rsp:{
                    GCUDCPE_UploadIssuesPacket uploadIssuesPacket = (GCUDCPE_UploadIssuesPacket) args[0];
                    // Type 0 completes with result 0 and type 1 ends with result 1. Type 2 adds
                    // one issue and stays in this state. Any other type is dropped without leaving
                    // the state.
                    switch (uploadIssuesPacket.getUploadIssuesPacketType()) {
                        case 0:{
                            Log.d(TAG, "handleEvent", event, uploadIssuesPacket.getUploadIssuesPacketType());
                            notifyGetIssuesResult(0, issues);
                            setState(new State_Ready());
                            return DONTCARE;
                        }
                        case 1:
                            Log.e(TAG, "handleEvent", event, uploadIssuesPacket.getUploadIssuesPacketType());
                            notifyGetIssuesResult(1, issues);
                            setState(new State_Ready());
                            return DONTCARE;
                        case 2:{
                            FEUploadItemIssue uploadItemIssue = uploadIssuesPacket.getUploadItemIssue();
                            if (uploadItemIssue != null) {
                                issues.add(uploadItemIssue);
                                // Reports the running count, for example 1 after the first issue
                                // and 2 after the second.
                                notifyGetIssuesProgress(issues.size());
                            } else {
                                Log.assert_("UploadIssuesPacketType type ISSUE had null issue");
                            }
                            return DONTCARE;
                        }
                        default:
                            return DONTCARE;
                    }
                }
                case poll:
                    // A count above 16 reports result 6. Nothing in this state resets the poll
                    // count, so the limit covers the whole listing from the request.
                    if ((Long)args[0] > 16L) {
                        Log.e(TAG, "handleEvent", event, "TIMEOUT");
                        notifyGetIssuesResult(6, issues);
                        setState(new State_Ready());
                    }
                    return DONTCARE;
                case on_app_disconnect:
                    notifyGetIssuesResult(7, issues);
                    setState(new State_Ready());
                default:
                    Log.assert_(event);
                    return unexpected(event);
            }
        }
    }

    /**
     * Runs one item upload. Once the begin request is acknowledged, data goes out one chunk at a
     * time. Each chunk is sent only after the previous chunk's sequence number is confirmed, and
     * an acknowledged finish request ends the upload.
     */
    private class State_UploadingItem extends State {
        /**
         * Sequence number expected in the next chunk acknowledgement and used to encode the next
         * chunk. Starts at 0 and grows by one per confirmed chunk.
         */
        private int chunkSequenceNumber = DONTCARE;
        /**
         * Size of the chunk awaiting acknowledgement. It is added to bytesSent only once that
         * chunk is confirmed, and is then cleared.
         */
        private int bytesSentInLastChunk = DONTCARE;
        /**
         * Count of confirmed bytes. It is also the offset of the next chunk and the numerator of
         * the progress percentage.
         */
        private int bytesSent = DONTCARE;
        private final FEUploadItem uploadItem;

        public State_UploadingItem(FEUploadItem uploadItem) {
            this.uploadItem = uploadItem;
        }

        @Override
        public String toString() {
            return "UploadingItem";
        }

        @Override
        public int handleEvent(Event event, Object... args) {
            switch (event) {
                case send_user_data_cancel:
                case get_issues_cancel:
                    return ignore(event);
                case get_supported_workouts_rsp:
                case send_user_data_rsp:
                case get_issues_rsp:
                    return unexpected(event);
                case get_supported_workouts_req:
                case send_user_data_req:
                case get_issues_req:
                case send_item_req:
                    return busy(event);
                // Events initiated by the device. Code 11 ends with result 1, code 12 ends with
                // result 0, and code 0x0D forwards the device's progress figure. Any other code is
                // logged without changing state.
                case send_item_event:{
                    GCUDCPE_ItemUploadPacket itemUploadPacket = (GCUDCPE_ItemUploadPacket) args[0];
                    int eventCode = itemUploadPacket.getEventCode();
                    switch (eventCode) {
                        case 11:
                            notifySendUploadItemResult(1, uploadItem);
                            setState(new State_Ready());
                            break;
                        case 12:
                            notifySendUploadItemResult(0, uploadItem);
                            setState(new State_Ready());
                            break;
                        case 0x0D:{
                            int uploadProgress = itemUploadPacket.getUploadProgress();
                            notifySendUploadItemProgress(uploadProgress);
                            break;
                        }
                        default:
                            Log.e(TAG, "handleEvent", event, "unexpected eventCode", eventCode);
                            return DONTCARE;
                    }
                    return DONTCARE;
                }
                case send_item_cancel:{
                    // As with the issues cancel, result 3 is reported and the state resets even if
                    // the cancel write fails.
                    boolean ok = sendCancelUploadItemReq();
                    Log.de(TAG, ok, "handleEvent", event, "sendCancelUploadItemReq", ToString.ok(ok));

                    notifySendUploadItemResult(3, uploadItem);
                    setState(new State_Ready());
                    return DONTCARE;
                }
                case poll:
                    long pollCountSec = (Long) args[0];

                    // The count is reset after each begin or chunk acknowledgement, so the limit
                    // of 16 applies to the gap between acknowledgements, not to the whole upload.
                    // Counts divisible by 3, such as 3, 6 and 9, also send a processing-status
                    // request. The return value of that request is not checked.
                    if (pollCountSec > 16L) {
                        Log.e(TAG, "handleEvent", event, "TIMEOUT");
                        notifySendUploadItemResult(6, uploadItem);
                        setState(new State_Ready());
                    } else if (pollCountSec % 3L == 0L) {
                        sendGetUploadProcessingStatus();
                    }
                    return DONTCARE;
                case send_item_rsp:{
                    GCUDCPR_ItemUploadPacket itemUploadPacket = (GCUDCPR_ItemUploadPacket) args[0];
                    // The op code identifies which request is being acknowledged. The response
                    // code is read first because the begin, chunk and finish branches all check
                    // it.
                    int rspCode = itemUploadPacket.getRspCode();

                    switch (itemUploadPacket.getOpCode()) {
                        // These op codes are logged and dropped without affecting the upload.
                        case 0:
                        case 1:
                        case 11:
                        case 35:
                        case 51:
                        case 52:
                            Log.v(TAG, "handleEvent", event, "ignoring", itemUploadPacket.getOpCode());
                            return DONTCARE;
                        // The processing progress reported by the device is forwarded unchanged.
                        // notifySendUploadItemProgress drops values outside 0 to 100.
                        case 36:{
                            int processingProgress = itemUploadPacket.getProcessingProgress();
                            notifySendUploadItemProgress(processingProgress);
                            return DONTCARE;
                        }
                        // Chunk acknowledgement. A failure code, a nonzero error or a sequence
                        // mismatch ends the upload with result 1, so a reply to any chunk other
                        // than the one awaited cannot advance the offset.
                        case 32:{
                            int sequenceNumber;
                            if (!GCUDCPR_Packet.GCUDCP_RspCode.success(rspCode)) {
                                Log.e(TAG, "handleEvent", event, "rspCode", rspCode);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            int errorCode = itemUploadPacket.getError();
                            if (errorCode != 0) {
                                Log.e(TAG, "handleEvent", event, "errorCode", errorCode);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            sequenceNumber = itemUploadPacket.getSeqNumber();
                            if (sequenceNumber != chunkSequenceNumber) {
                                Log.e(TAG, "handleEvent", errorCode, "sequence number mismatch actual=" + sequenceNumber, "expected=" + chunkSequenceNumber);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            // The confirmed chunk is counted only at this point. For example, with
                            // 40 bytes of data, acknowledging chunk 0 moves bytesSent from 0 to 18
                            // and the expected sequence number to 1.
                            chunkSequenceNumber++;
                            bytesSent += bytesSentInLastChunk;
                            bytesSentInLastChunk = DONTCARE;
                            if (sendNextUploadChunk()) {
                                Log.d(TAG, "handleEvent", event, "OK");
                                // The count is reset after each successful send, so the timeout is
                                // measured from the latest chunk.
                                mPoller.resetPollCount();

                                // Computed in double and then truncated: 18 of 40 bytes gives 45
                                // and 36 of 40 gives 90. After the last chunk it reaches 100, once
                                // the finish request has been written.
                                int uploadProgress = (int) (100.0 * bytesSent / uploadItem.getUploadData().length);
                                notifySendUploadItemProgress(uploadProgress);
                            } else {
                                Log.e(TAG, "handleEvent", event, "sendNextUploadChunk FAILED");
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                            }
                            return DONTCARE;
                        }
                        // Begin acknowledgement. After the response code, error and item type
                        // checks, the first chunk goes out with sequence number 0 from offset 0.
                        case 31:{
                            if (!GCUDCPR_Packet.GCUDCP_RspCode.success(rspCode)) {
                                Log.e(TAG, "handleEvent", event, "rspCode", rspCode);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            int errorCode = itemUploadPacket.getError();
                            if (errorCode != 0) {
                                Log.e(TAG, "handleEvent", event, "errorCode", errorCode);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }

                            Integer uploadedItemType = itemUploadPacket.getItemType();
                            int expectedItemType = uploadItem.getItemType();
                            // A missing item type counts as a mismatch. The comparison unboxes the
                            // Integer, so the null test must come first.
                            if (uploadedItemType == null || uploadedItemType != expectedItemType) {
                                Log.e(TAG, "handleEvent", errorCode, "itemType mismatch actual=" + uploadedItemType, "expected=" +expectedItemType);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            if (sendNextUploadChunk()) {
                                Log.d(TAG, "handleEvent", event, "OK");
                                mPoller.resetPollCount();
                            } else {
                                Log.e(TAG, "handleEvent", event, "sendNextUploadChunk FAILED");
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                            }
                            return DONTCARE;
                        }
                        // Finish acknowledgement. It runs the same three checks as the begin case,
                        // then ends the upload with result 0.
                        case 33:{
                            if (!GCUDCPR_Packet.GCUDCP_RspCode.success(rspCode)) {
                                Log.e(TAG, "handleEvent", event, "rspCode", rspCode);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            int errorCode = itemUploadPacket.getError();
                            if (errorCode != 0) {
                                Log.e(TAG, "handleEvent", event, "errorCode", errorCode);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }

                            Integer uploadedItemTypeComplete = itemUploadPacket.getItemType();
                            int expectedItemTypeComplete = uploadItem.getItemType();
                            if (uploadedItemTypeComplete == null || uploadedItemTypeComplete != expectedItemTypeComplete) {
                                Log.e(TAG, "handleEvent", errorCode, "itemType mismatch actual=" + uploadedItemTypeComplete, "expected=" + expectedItemTypeComplete);
                                notifySendUploadItemResult(1, uploadItem);
                                setState(new State_Ready());
                                return DONTCARE;
                            }
                            // Success is posted before the move to ready, but listeners run later
                            // on the callback handler.
                            notifySendUploadItemResult(0, uploadItem);
                            Log.d(TAG, "handleEvent", event, "SUCCESS");
                            setState(new State_Ready());
                            return DONTCARE;
                        }
                        default:
                            return DONTCARE;
                    }
                }
                case on_app_disconnect:
                    notifySendUploadItemResult(7, uploadItem);
                    setState(new State_Ready());
                    return DONTCARE;
                default:
                    Log.assert_(event);
                    return unexpected(event);
            }
        }

        /**
         * Sends the chunk starting at offset bytesSent or, when no data remains, the finish
         * request. Returns false if the offset is past the end or the write fails. Example with 40
         * bytes: offsets 0, 18 and 36 give chunks of 18, 18 and 4 bytes, after which
         * bytesRemaining is 0 and the finish request follows.
         */
        private boolean sendNextUploadChunk() {
            int bytesRemaining = uploadItem.getUploadData().length - bytesSent;
            // Negative only if bytesSent went past the data length. The calling state treats the
            // false result as a failed upload.
            if (bytesRemaining < 0) {
                Log.e(TAG, "sendNextUploadChunk invalid bytesRemaining", bytesRemaining);
                return false;
            } else if (bytesRemaining == 0) {
                if (sendFinishMessage(uploadItem)) {
                    Log.d(TAG, "sendNextUploadChunk sendFinishMessage OK");
                    return true;
                } else {
                    Log.e(TAG, "sendNextUploadChunk sendFinishMessage FAILED");
                    return false;
                }
            } else {
                // At most 18 data bytes per chunk
                bytesSentInLastChunk = Math.min(bytesRemaining, 18);
                byte[] uploadData = uploadItem.getUploadData();
                int from = bytesSent;
                int to = from + bytesSentInLastChunk;
                // copyOfRange excludes the end index, so exactly bytesSentInLastChunk bytes are
                // taken.
                byte[] subArray = Arrays.copyOfRange(uploadData, from, to);
                byte[] sendChunkReq = GCUDCPR_ItemUploadPacket.encodeSendChunkReq(chunkSequenceNumber, subArray);
                // The chunk is written as packet type GCUDCPR_ItemUploadPacket with a fresh packet
                // id.
                return executeWriteCommand(sendChunkReq, Packet.PacketType.GCUDCPR_ItemUploadPacket, nextPacketId()).success();
            }
        }
    }
    /**
     * Waits for the device's verdict on the user data, which sendUserDataReq may have written as
     * several packets.
     */
    private class State_SendingUserData extends State {

        @Override
        public String toString() {
            return "SendingUserData";
        }

        @Override
        public int handleEvent(Event event, Object... args) {
            switch (event) {
                case get_supported_workouts_rsp:
                case get_issues_rsp:
                case send_item_rsp:
                case send_item_event:
                    return unexpected(event);
                case send_user_data_req:
                case get_supported_workouts_req:
                case get_issues_req:
                case send_item_req:
                    return busy(event);
                case get_issues_cancel:
                case send_item_cancel:
                    return ignore(event);
                // Unlike the other cancels, nothing is written to the device and no result is
                // reported. The state just returns to ready.
                case send_user_data_cancel:
                    Log.w(TAG, "handleEvent", event, "go to ready");
                    setState(new State_Ready());
                    return DONTCARE;
                case send_user_data_rsp:{
                    GCUDCPR_UserDataInputPacket userDataInputPacket = (GCUDCPR_UserDataInputPacket) args[0];
                    // Finish codes 0 and 2 report result 1, code 1 reports 0 and code 3 reports 5.
                    // Any other code reports nothing but still returns to ready.
                    switch (userDataInputPacket.getFinishCode()) {
                        case 0:
                        case 2:
                            notifySendUserDataResult(1);
                            break;
                        case 1:
                            notifySendUserDataResult(0);
                            break;
                        case 3:
                            notifySendUserDataResult(5);
                            break;
                        default:
                            break;
                    }
                    setState(new State_Ready());
                    return DONTCARE;
                }
                case poll:
                    // The shortest limit in this class: a count above 3 reports result 6.
                    if ((Long)args[0] > 3L) {
                        Log.e(TAG, "handleEvent", event, "TIMEOUT");

                        notifySendUserDataResult(6);
                        setState(new State_Ready());
                    }
                    return DONTCARE;
                case on_app_disconnect:
                    notifySendUserDataResult(7);
                    setState(new State_Ready());
                default:
                    Log.assert_(event);
                    return unexpected(event);
            }
        }
    }
    /**
     * Holds the current state and the packet counter. Every event dispatch locks on this object,
     * so the state changes only between whole events.
     */
    private final FEUserDataControlPointHelper.MustLock lock = new FEUserDataControlPointHelper.MustLock();
    /**
     * A copy-on-write set, so listeners can be added or removed while a posted callback is
     * iterating.
     */
    private final CopyOnWriteArraySet<FEUserDataControlPoint.Listener> mListeners = new CopyOnWriteArraySet();

    /**
     * Field initializers, including the lock and the poller, run before this body, so setState can
     * use them here. setState also stops the poller and sets the log prefix for the initial ready
     * state.
     */
    public FEUserDataControlPointHelper(ControlPointHelper.Observer helperObserver) {
        super(helperObserver, 57380, "FEUserDataControlPointHelper");
        setState(new FEUserDataControlPointHelper.State_Ready());
    }

    public void addListener(FEUserDataControlPoint.Listener listener) {
        this.mListeners.add(listener);
    }

    /**
     * Each public entry point feeds one event to the current state under the lock. The cancel
     * methods discard the state's return value, so callers cannot tell whether anything was
     * pending.
     */
    public void cancelGetIssues() {
        Log.d(TAG, "cancelGetAllIssues");
        synchronized(this.lock) {
            this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.get_issues_cancel, new Object[0]);
        }
    }

    public void cancelSendUploadItem() {
        Log.d(TAG, "cancelUploadItem");
        synchronized(this.lock) {
            this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_item_cancel, new Object[0]);
        }
    }

    public void cancelSendUserData() {
        Log.d(TAG, "cancelUserDataUpload");
        synchronized(this.lock) {
            this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_user_data_cancel, new Object[0]);
        }
    }

    /**
     * Routes each incoming packet type to the event the current state expects. The
     * user-info-in-effect packet goes straight to listeners without the lock or the state, and
     * other packet types are dropped.
     */
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case Packet.PacketType.GCUDCPR_ItemUploadPacket:
                synchronized(this.lock) {
                    this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_item_rsp, new Object[]{packet});
                }
                break;
            case Packet.PacketType.GCUDCPR_UserDataInputPacket:
                synchronized(this.lock) {
                    this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_user_data_rsp, new Object[]{packet});
                }
                break;
            case Packet.PacketType.GCUDCPR_RequestSupportedWorkoutPacket:
                synchronized(this.lock) {
                    this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.get_supported_workouts_rsp, new Object[]{packet});
                }
                break;
            case Packet.PacketType.GCUDCPE_UserInfoInEffectPacket:
                this.notifyUserDataInEffect();
                break;
            case Packet.PacketType.GCUDCPE_ItemUploadPacket:
                synchronized(this.lock) {
                    this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_item_event, new Object[]{packet});
                }
                break;
            case Packet.PacketType.GCUDCPE_UploadIssuesPacket:
                synchronized(this.lock) {
                    this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.get_issues_rsp, new Object[]{packet});
                }
                break;
            default:
                break;
        }

    }

    public void removeListener(FEUserDataControlPoint.Listener listener) {
        this.mListeners.remove(listener);
    }

    /**
     * Returns the state's code: 0 when the request was written, 2 when another operation is
     * pending and 4 when the write failed.
     */
    public int sendGetIssues() {
        Log.d(TAG, "sendGetIssues");
        synchronized(this.lock) {
            return (this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.get_issues_req, new Object[0]));
        }
    }

    public int sendGetSupportedWorkouts() {
        Log.d(TAG, "sendGetSupportedWorkouts");
        synchronized(this.lock) {
            return (this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.get_supported_workouts_req, new Object[0]));
        }
    }

    /**
     * The four values travel as varargs in this order, and State_Ready casts them back by
     * position.
     */
    public int sendUserData(Weight totalWeight, Integer ageYears, GymConnUserData.FEGender feGender, String nickname) {
        Log.d(TAG, "sendUserData", totalWeight, ageYears, feGender, (nickname));
        synchronized(this.lock) {
            return this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_user_data_req, totalWeight, ageYears, feGender, nickname);
        }
    }

    public int sendUploadItem(FEUserDataControlPoint.FEUploadItem uploadItem) {
        Log.d(TAG, "sendUploadItem", uploadItem);
        synchronized(this.lock) {
            return this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.send_item_req, uploadItem);
        }
    }

    protected void clearListeners() {
        this.mListeners.clear();
    }

    /**
     * Registers this capability after the base class has handled the connection.
     */
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        this.registerCapability(Capability.CapabilityType.FEUserDataControlPoint);
    }

    /**
     * A pending operation is reported with result 7 and the machine returns to ready, so a later
     * connection starts idle.
     */
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();
        synchronized(this.lock) {
            this.lock.state.handleEvent(FEUserDataControlPointHelper.Event.on_app_disconnect, new Object[0]);
        }

    }

    /**
     * Every notify method has the same shape. It skips posting when there are no listeners;
     * otherwise it posts one runnable to mCallbackHandler that calls each listener with the
     * captured final values. Listener code therefore runs later and outside the lock.
     */
    private void notifyGetIssuesProgress(final int issueCount) {
        Log.d(this.TAG, "notifyGetIssuesProgress", issueCount);
        if (!this.mListeners.isEmpty()) {
            this.mCallbackHandler.post(new Runnable() {
                public void run() {
                    Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                        listener.onGetIssuesProgress(issueCount);
                    }

                }
            });
        }
    }

    /**
     * issues is the collection held by the finishing state. The state is replaced right after this
     * call, so no further issues are added to it.
     */
    private void notifyGetIssuesResult(final int result, final Collection<FEUploadItemIssue> issues) {
        Log.d(this.TAG, "notifyGetIssuesResult", result, issues.size());
        if (!this.mListeners.isEmpty()) {
            this.mCallbackHandler.post(new Runnable() {
                public void run() {
                    Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                        listener.onGetIssuesResult(result, issues);
                    }

                }
            });
        }
    }

    /**
     * vendor and supportedFormats are null for every result other than 0.
     */
    private void notifyGetSupportedWorkouts(final int result, final Integer vendor, final List<Integer> supportedFormats) {
        Log.d(this.TAG, "notifyGetSupportedWorkouts", result, vendor);
        if (!this.mListeners.isEmpty()) {
            this.mCallbackHandler.post(new Runnable() {
                public void run() {
                    Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                        listener.onGetSupportedWorkoutsResult(result, vendor, supportedFormats);
                    }

                }
            });
        }
    }

    private void notifySendUploadItemResult(final int result, final FEUserDataControlPoint.FEUploadItem uploadItem) {
        Log.d(this.TAG, "notifySendUploadItemResult", result, uploadItem);
        if (!this.mListeners.isEmpty()) {
            this.mCallbackHandler.post(new Runnable() {
                public void run() {
                    Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                        listener.onSendUploadItemResult(result, uploadItem);
                    }

                }
            });
        }
    }

    /**
     * Values outside 0 to 100 are logged and dropped, which also filters out odd progress figures
     * reported by the device.
     */
    private void notifySendUploadItemProgress(final int progressPercent) {
        if (progressPercent >= 0 && progressPercent <= 100) {
            Log.v(this.TAG, "notifySendUploadItemProgress", progressPercent);
            if (!this.mListeners.isEmpty()) {
                this.mCallbackHandler.post(new Runnable() {
                    public void run() {
                        Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                        while (iterator.hasNext()) {
                            FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                            listener.onSendUploadItemProgress(progressPercent);
                        }

                    }
                });
            }
        } else {
            Log.e(this.TAG, "notifySendUploadItemProgress invalid progressPercent", progressPercent);
        }
    }

    private void notifySendUserDataResult(final int result) {
        Log.d(this.TAG, "notifySendUserDataResult", result);
        if (!this.mListeners.isEmpty()) {
            this.mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                        listener.onSendUserDataResult(result);
                    }

                }
            });
        }
    }

    /**
     * Triggered by a device packet, independently of any pending operation.
     */
    private void notifyUserDataInEffect() {
        Log.d(this.TAG, "notifyUserDataInEffect");
        if (!this.mListeners.isEmpty()) {
            this.mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = FEUserDataControlPointHelper.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        FEUserDataControlPoint.Listener listener = (FEUserDataControlPoint.Listener) iterator.next();
                        listener.onUserDataInEffect();
                    }

                }
            });
        }
    }

    /**
     * Each send helper encodes one command and reports whether executeWriteCommand succeeded. Most
     * of them tag the write with a fresh packet id from nextPacketId.
     */
    private boolean sendBeginUploadReq(FEUploadItem uploadItem) {
        Log.d(this.TAG, "sendBeginUploadReq", uploadItem);
        return executeWriteCommand(GCUDCPR_ItemUploadPacket.encodeBeginUploadReq(uploadItem), Packet.PacketType.GCUDCPR_ItemUploadPacket, nextPacketId()).success();
    }

    private boolean sendCancelGetAllIssuesReq() {
        Log.d(this.TAG, "sendCancelGetAllIssuesReq");
        return executeWriteCommand(GCUDCPR_UploadIssuesPacket.encodeCancelReq(), Packet.PacketType.GCUDCPR_UploadIssuesPacket, nextPacketId()).success();
    }

    private boolean sendCancelUploadItemReq() {
        Log.d(this.TAG, "sendCancelUploadItemReq");
        return executeWriteCommand(GCUDCPR_ItemUploadPacket.encodeCancelReq(), Packet.PacketType.GCUDCPR_ItemUploadPacket, nextPacketId()).success();
    }

    private boolean sendFinishMessage(FEUploadItem uploadItem) {
        Log.d(this.TAG, "sendFinishMessage");
        return executeWriteCommand(GCUDCPR_ItemUploadPacket.encodeFinishUploadReq(uploadItem), Packet.PacketType.GCUDCPR_ItemUploadPacket, nextPacketId()).success();
    }

    private boolean sendGetAllIssuesReq() {
        Log.d(this.TAG, "sendGetAllIssuesReq");
        return executeWriteCommand(GCUDCPR_UploadIssuesPacket.encodeGetAllIssuesReq(), Packet.PacketType.GCUDCPR_UploadIssuesPacket, nextPacketId()).success();
    }

    private boolean sendGetSupportedWorkoutsReq() {
        Log.d(this.TAG, "sendGetSupportedWorkoutsReq");
        // Uses the executeWriteCommand form without a packet id, as sendUserDataReq does.
        return executeWriteCommand(GCUDCPR_RequestSupportedWorkoutPacket.encodeReq(), Packet.PacketType.GCUDCPR_RequestSupportedWorkoutPacket).success();
    }

    /**
     * Called from the upload poll path, which ignores its return value.
     */
    private boolean sendGetUploadProcessingStatus() {
        Log.d(this.TAG, "sendGetUploadProcessingStatus");
        return executeWriteCommand(GCUDCPR_ItemUploadPacket.encodeGetUploadProcessingStatusReq(), Packet.PacketType.GCUDCPR_ItemUploadPacket, nextPacketId()).success();
    }

    /**
     * Writes the encoded packets in order and stops at the first failed write, returning false.
     * Returns true only when every write succeeds, and false when encoding produced no packets.
     */
    private boolean sendUserDataReq(Weight totalWeight, Integer ageYears, GymConnUserData.FEGender feGender, String name) {
        Array<byte[]> packets = GCUDCPR_UserDataInputPacket.encodeRequest(totalWeight, ageYears, feGender, name);
        if (packets.isEmpty()) {
            Log.e(this.TAG, "sendUserDataReq no packets");
            return false;
        } else {
            Iterator iterator = packets.iterator();

            byte[] data;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                data = (byte[])iterator.next();
            } while(executeWriteCommand(data, Packet.PacketType.GCUDCPR_UserDataInputPacket).success());

            return false;
        }
    }

    /**
     * Callers already hold the lock, and Java monitors are re-entrant. Entering ready stops the
     * poller; entering any busy state restarts it, so each timeout is measured from the state
     * change.
     */
    private void setState(FEUserDataControlPointHelper.State state) {
        synchronized(this.lock) {
            Log.d(this.TAG, "setState", this.lock.state, "to", state);
            this.lock.state = state;
            this.TAG.setPrefix2(state.toString());
            if (state.isReady()) {
                this.mPoller.stop();
            } else {
                this.mPoller.restart();
            }

        }
    }

    // Packet ids wrap back to 0 once past 1000
    private int nextPacketId() {
        // Returns 0 through 1000 in turn. After 1000 is returned the counter holds 1001, and the
        // next call resets it to 0.
        synchronized(this.lock) {
            if (this.lock.packetId > 1000) {
                this.lock.packetId = DONTCARE;
            }

            return this.lock.packetId++;
        }
    }

    // Mutable state, only accessed while synchronized on this object
    private class MustLock {
        /**
         * Starts as a ready state and is later replaced only through setState.
         */
        FEUserDataControlPointHelper.State state;
        int packetId;

        private MustLock() {
            this.state = new FEUserDataControlPointHelper.State_Ready();
            this.packetId = DONTCARE;
        }
    }

    /**
     * Ticks with a period of 1000 in the poller's units and passes the current poll count to the
     * state under the lock. Counts divisible by 5 are also logged.
     */
    private final Poller mPoller = new Poller(1000, "FEUserDataControlPointHelper") {
        protected void onPoll() {
            synchronized (lock) {
                long pollCountSec = mPoller.getPollCountSec();
                if (pollCountSec % 5L == 0L) {
                    Log.v(TAG, "onPoll");
                }

                lock.state.handleEvent(FEUserDataControlPointHelper.Event.poll, new Object[]{pollCountSec});
            }
        }
    };
}
