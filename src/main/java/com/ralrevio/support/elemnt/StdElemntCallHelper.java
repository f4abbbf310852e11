/*
 * Turns phone-state broadcasts into call events by keeping the last call state and a running call
 * id, then calling overridable hooks on each transition. handleIntent reads the state and number
 * extras and feeds onCallStateChanged. That method compares the new state with mCallState, invokes
 * onCallIncoming, onCallAnswered, onCallMissed or onCallEnded, and then records the new state. The
 * hooks are empty here, so subclasses supply the behaviour; the events of one call share the same
 * id.
 */
package com.ralrevio.support.elemnt;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.app.ContactsHelper;

public class StdElemntCallHelper {
    private static final String TAG = "StdElemntCallHelper";

    /**
     * Id passed to every hook for one call; it advances only when a call returns to IDLE from
     * RINGING or OFFHOOK, so the next ringing call gets a new id.
     */
    private int mCallId = 0;

    /**
     * Last state seen; it starts at IDLE so that the first RINGING counts as an incoming call.
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;

    public void handleIntent(Context context, Intent intent) {
        final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        Log.v(TAG, "handleIntent state=" + state, "number=" + incomingNumber, "received in", mCallState);

        if (state == null) {
            Log.e(TAG, "handleIntent no state");
        } else if (incomingNumber == null) {
            Log.v(TAG, "handleIntent no incomingNumber ignore");
        } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            onCallStateChanged(context, TelephonyManager.CALL_STATE_RINGING, incomingNumber);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            onCallStateChanged(context, TelephonyManager.CALL_STATE_IDLE, null);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            onCallStateChanged(context, TelephonyManager.CALL_STATE_OFFHOOK, null);
        } else {
            Log.e(TAG, "handleIntent unrecognized state=" + state);
        }
    }

    /**
     * @param context -
     * @param state  -
     * @param phoneNumber -
     * 
     *            <p>
     *            Corresponding call-states:<br>
     *            CALLSTATE_IDLE : 0 CALLSTATE_OFFHOOK : 2 CALLSTATE_RINGING : 1<br>
     *            <p>
     *            RINGING followed by IDLE shows:<br>
     *            - Call rejected by receiver/callee <br>
     *            - Call cancelled by caller <br>
     *            - Time out (missed call) <br>
     *            In all the above cases, there never is an OFFHOOK.
     */
    private void onCallStateChanged(Context context, int state, String phoneNumber) {

        // Example trace: RINGING, then OFFHOOK, then IDLE gives onCallIncoming(0),
        // onCallAnswered(0) and onCallEnded(0), and leaves mCallId at 1; RINGING then IDLE gives
        // onCallMissed(0) instead.
        switch (mCallState) {
        case TelephonyManager.CALL_STATE_IDLE:
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.v(TAG, "onCallStateChanged IDLE > IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:

                final String contactName;
                final String displayNumber;

                // An empty number shows the UNKNOWN string and skips the contact lookup, leaving
                // contactName null.
                if (TextUtils.isEmpty(phoneNumber)) {
                    displayNumber = context.getString(R.string.UNKNOWN);
                    contactName = null;
                } else {
                    displayNumber = phoneNumber;
                    contactName = ContactsHelper.getContactName(context, phoneNumber);
                }

                Log.v(TAG, "onCallStateChanged IDLE > RINGING incoming call", displayNumber, contactName);
                onCallIncoming(mCallId, displayNumber, contactName);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Going off-hook from idle fires no hook, yet the later OFFHOOK to IDLE transition
                // still calls onCallEnded and advances the id.
                Log.v(TAG, "onCallStateChanged IDLE > OFFHOOK outgoing call");
                break;
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: // End
                Log.v(TAG, "onCallStateChanged OFFHOOK > IDLE call ended");
                onCallEnded(mCallId);
                mCallId++;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.v(TAG, "onCallStateChanged OFFHOOK > OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Only logged; the state still becomes RINGING below, so a later IDLE reports a
                // missed call.
                Log.e(TAG, "onCallStateChanged OFFHOOK > RINGING unexpected");
                break;
            }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: // missed
                Log.v(TAG, "onCallStateChanged RINGING > IDLE "
                        + "call rejected by receiver, cancelled by caller, or timed out (missed)");
                onCallMissed(mCallId);
                mCallId++;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // Answer
                Log.v(TAG, "onCallStateChanged RINGING > OFFHOOK call answered");
                onCallAnswered(mCallId);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.v(TAG, "onCallStateChanged RINGING > RINGING");
                break;
            }
            break;
        }

        // Stored after every transition, including those with no hook and the unexpected ones.
        mCallState = state;
    }

    /**
     * Hook for subclasses; for an empty number, displayNumber holds the UNKNOWN string and
     * contactName is null.
     */
    protected void onCallIncoming(int callId, String displayNumber, String contactName) {
    }

    protected void onCallEnded(int callId) {
    }

    protected void onCallMissed(int callId) {
    }

    protected void onCallAnswered(int callId) {
    }
}
