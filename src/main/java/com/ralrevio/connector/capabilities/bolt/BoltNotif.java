/*
 * Declares the notification capability: send methods that pass message, email, call, live-track
 * and media events to the device, each returning a boolean, plus a listener for the responses and
 * requests coming back.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.connector.capabilities.Capability;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BoltNotif extends Capability {

    interface Listener {

        void onNotifReqRsp(int nReqId, int result);

        void onNotifFindMyElemntReqRsp(int result);

        void onNotifFindMyPhoneReq();

        void onNotifRemoteMediaCommand(int remoteMediaCommand);

    }


    void addListener(Listener listener);

    void removeListener(Listener listener);


    /**
     * The three int result codes run 0 to 2; the annotation has SOURCE retention, so it is absent
     * at run time and only marks int values meant to hold these codes.
     */
    class BNotifReqResult {
        public static final int SUCCESS = 0;
        public static final int OUT_OF_SEQUENCE = 1;
        public static final int DECODE_FAILED = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BNotifReqResultEnum {}
    }


    boolean sendMsgReceived(int nReqId, String from, String text, boolean hasMms);

    boolean sendEmailReceived(int nReqId, String from, String subject, String text);

    boolean sendCallIncoming(int reqId, String from);

    boolean sendCallMissed(int reqId);

    boolean sendCallAnswered(int reqId);

    boolean sendCallEnded(int reqId);

    boolean sendLiveTrackIssue(int issueCode);

    boolean sendRemoteMediaInfo(long durationMs);

    boolean sendFindMyElemnt();

}
