/*
 * Groups the integer codes used by the notification codec into nested holder classes, one for each
 * kind of value: opcodes, packet types, notification types, remote media playback states, ANCS
 * connect status, find-my results and event types. Each holder pairs its int constants with an
 * @IntDef annotation that has source retention, so lint can flag an int outside the listed set
 * while nothing is checked at run time. Numbering is separate in each holder, so one number means
 * different things in different groups. Only the playback state holder has code, a toString that
 * maps codes to names.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleBoltNotif {

    /**
     * Opcodes run from 0 to 7 with no gaps, and UNKNOWN is an ordinary listed value at 4, not a
     * catch-all placed at the end.
     */
    public static class CruxCodecBtleBoltNotifOpcode {
        public static final int SEND_NOTIF            = 0;
        public static final int SEND_NOTIF_LAST       = 1;
        public static final int CONNECT_ANCS          = 2;
        public static final int ANCS_CONNECT_STATUS   = 3;
        public static final int UNKNOWN               = 4;
        public static final int NOTIF_EVENT           = 5;
        public static final int NOTIF_EVENT_LAST      = 6;
        public static final int FIND_MY_ELEMNT        = 7;

        /**
         * A constant added above but left out of this list is rejected by lint wherever the
         * annotation is used, even though Java itself accepts any int.
         */
        @IntDef({
                        SEND_NOTIF,
                        SEND_NOTIF_LAST,
                        CONNECT_ANCS,
                        ANCS_CONNECT_STATUS,
                        UNKNOWN,
                        NOTIF_EVENT,
                        NOTIF_EVENT_LAST,
                        FIND_MY_ELEMNT,
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifOpcodeEnum {
        }

    }

    /**
     * Packet types are numbered 0 to 21 in order; NotifClient.encodeReq annotates its packetType
     * parameter with this holder's IntDef.
     */
    public static class CruxCodecBtleBoltNotifPacketType {
        public static final int CALL_INCOMING_REQ               = 0;
        public static final int CALL_ANSWERED_REQ               = 1;
        public static final int CALL_ENDED_REQ                  = 2;
        /**
         * Missed call is 3 here and SMS is 4, while the notification type holder has SMS at 3 and
         * CALL_MISSED at 4, so a packet type number cannot be reused as a notification type
         * number.
         */
        public static final int CALL_MISSED_REQ                 = 3;
        public static final int SMS_RECEIVED_REQ                = 4;
        public static final int EMAIL_RECEIVED_REQ              = 5;
        public static final int WHATSAPP_RECEIVED_REQ           = 6;
        public static final int SEND_NOTIF_RSP                  = 7;
        public static final int CONNECT_ANCS_REQ                = 8;
        public static final int CONNECT_ANCS_RSP                = 9;
        public static final int ANCS_CONNECT_STATUS_EVENT       = 10;
        public static final int FIND_MY_ELEMNT_REQ              = 11;
        public static final int FIND_MY_ELEMNT_RSP              = 12;
        public static final int FIND_MY_PHONE_EVENT             = 13;
        public static final int ANGI_CANCEL_EMERGENCY_CALL_EVENT= 14;
        public static final int REMOTE_MEDIA_INFO_REQ           = 15;
        public static final int REMOTE_MEDIA_TOGGLE_PLAY_PAUSE_EVENT = 16;
        public static final int REMOTE_MEDIA_SKIP_FORWARD_EVENT = 17;
        public static final int REMOTE_MEDIA_VOLUME_UP_EVENT    = 18;
        public static final int REMOTE_MEDIA_VOLUME_DOWN_EVENT  = 19;
        public static final int REMOTE_MEDIA_SKIP_BACKWARD_EVENT= 20;
        public static final int LIVE_TRACK_ISSUE_REQ            = 21;


        /**
         * The list names all 22 packet constants, 0 through 21; each new constant needs an entry
         * here too.
         */
        @IntDef({
                        CALL_INCOMING_REQ,
                        CALL_ANSWERED_REQ,
                        CALL_ENDED_REQ,
                        CALL_MISSED_REQ,
                        SMS_RECEIVED_REQ,
                        EMAIL_RECEIVED_REQ,
                        WHATSAPP_RECEIVED_REQ,
                        SEND_NOTIF_RSP,
                        CONNECT_ANCS_REQ,
                        CONNECT_ANCS_RSP,
                        ANCS_CONNECT_STATUS_EVENT,
                        FIND_MY_ELEMNT_REQ,
                        FIND_MY_ELEMNT_RSP,
                        FIND_MY_PHONE_EVENT,
                        ANGI_CANCEL_EMERGENCY_CALL_EVENT,
                        REMOTE_MEDIA_INFO_REQ,
                        REMOTE_MEDIA_TOGGLE_PLAY_PAUSE_EVENT,
                        REMOTE_MEDIA_SKIP_FORWARD_EVENT,
                        REMOTE_MEDIA_VOLUME_UP_EVENT,
                        REMOTE_MEDIA_VOLUME_DOWN_EVENT,
                        REMOTE_MEDIA_SKIP_BACKWARD_EVENT,
                        LIVE_TRACK_ISSUE_REQ,
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifPacketTypeEnum {
        }

    }

    /**
     * Notification types run from 0 to 14 without gaps, in an order that differs from the packet
     * types.
     */
    public static class CruxCodecBtleBoltNotifNotificationType {

        public static final int CALL_INCOMING       = 0;
        public static final int CALL_ANSWERED       = 1;
        public static final int CALL_ENDED          = 2;
        public static final int SMS                 = 3;
        public static final int CALL_MISSED         = 4;
        public static final int SMS_V2              = 5;
        public static final int WHATS_APP           = 6;
        /**
         * The ANGI codes take 7 to 11, and LIVE_TRACK_ISSUE, EMAIL and REMOTE_MEDIA_INFO follow at
         * 12 to 14.
         */
        public static final int ANGI_EMERGENCY_CALL_IMMINENT = 7;
        public static final int ANGI_EMERGENCY_CALL_SENT     = 8;
        public static final int ANGI_EMERGENCY_CALL_CANCELED = 9;
        public static final int ANGI_ACTIVE_MODE_STATUS      = 10;
        public static final int ANGI_APP_KEEP_ALIVE          = 11;
        public static final int LIVE_TRACK_ISSUE             = 12;
        public static final int EMAIL                        = 13;
        public static final int REMOTE_MEDIA_INFO            = 14;

        /**
         * Covers all 15 notification type constants.
         */
        @IntDef({
                        CALL_INCOMING,
                        CALL_ANSWERED,
                        CALL_ENDED,
                        SMS,
                        CALL_MISSED,
                        SMS_V2,
                        WHATS_APP,
                        ANGI_EMERGENCY_CALL_IMMINENT,
                        ANGI_EMERGENCY_CALL_SENT,
                        ANGI_EMERGENCY_CALL_CANCELED,
                        ANGI_ACTIVE_MODE_STATUS,
                        ANGI_APP_KEEP_ALIVE,
                        LIVE_TRACK_ISSUE,
                        EMAIL,
                        REMOTE_MEDIA_INFO,
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifNotificationTypeEnum {
        }

    }


    /**
     * The codes are not contiguous: 0 to 5 are named, the next is 10, and 6 to 9 have no name
     * here.
     */
    public static class CruxCodecBtleBoltNotifRemoteMediaPlaybackState {
        public static final int NONE                =  0;
        public static final int STOPPED             = 1;
        public static final int PAUSED              = 2;
        public static final int PLAYING             = 3;
        public static final int FAST_FORWARDING     = 4;
        public static final int REWIND              = 5;
        public static final int SKIPPING_TO_NEXT    = 10;

        /**
         * Returns the constant's name through the switch. Any value that is not listed falls
         * through to the line after the switch and comes back as UNKNOWN_ followed by the number:
         * 7, from the gap, gives UNKNOWN_7, and -1 gives UNKNOWN_-1. The parameter annotation only
         * affects lint, so such values can still reach this method at run time.
         */
        public static String toString(@CruxCodecBtleBoltNotifRemoteMediaPlaybackStateEnum int playback_state_enum) {
            switch (playback_state_enum) {
                case NONE:              return "NONE";
                case STOPPED:           return "STOPPED";
                case PAUSED:            return "PAUSED";
                case PLAYING:           return "PLAYING";
                case FAST_FORWARDING:   return "FAST_FORWARDING";
                case REWIND:            return "REWIND";
                case SKIPPING_TO_NEXT:  return "SKIPPING_TO_NEXT";
            }
            return "UNKNOWN_" + playback_state_enum;
        }

        /**
         * Lists all seven playback states, including the jump to 10.
         */
        @IntDef({
                NONE,
                STOPPED,
                PAUSED,
                PLAYING,
                FAST_FORWARDING,
                REWIND,
                SKIPPING_TO_NEXT,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifRemoteMediaPlaybackStateEnum {
        }
    }

    
    /**
     * Only two statuses, OK as 0 and FAIL as 1; the ANCS packet classes' status accessors use
     * plain ints without this IntDef, so lint does not check them against it.
     */
    public static class CruxCodecBtleBoltNotifAncsConnectStatus {
        public static final int OK      = 0;
        public static final int FAIL    = 1;

        @IntDef({
                        OK,
                        FAIL,
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifAncsConnectStatusEnum {
        }

    }

    /**
     * Only two result codes are named, SUCCESS as 0 and FAILED_UNKNOWN as 1; the find-my response
     * getter returns a plain int that is not tied to this IntDef.
     */
    public static class CruxCodecBtleBoltNotifFindMyElemntResult {
        public static final int SUCCESS         = 0;
        public static final int FAILED_UNKNOWN  = 1;


        @IntDef({
                        SUCCESS,
                        FAILED_UNKNOWN,
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifFindMyElemntResultEnum {
        }

    }



    /**
     * Event types start at 1, so 0 has no name in this group, unlike every other holder here,
     * which starts at 0.
     */
    public static class CruxCodecBtleBoltNotifEventType {
        public static final int ANGI_CANCEL_EMERGENCY_CALL  = 1;
        public static final int FIND_MY_PHONE               = 2;
        public static final int REMOTE_MEDIA_TOGGLE_PLAY_PAUSE = 3;
        public static final int REMOTE_MEDIA_SKIP_FORWARD   = 4;
        public static final int REMOTE_MEDIA_VOLUME_UP      = 5;
        public static final int REMOTE_MEDIA_VOLUME_DOWN    = 6;
        public static final int REMOTE_MEDIA_SKIP_BACKWARD  = 7;

        /**
         * Covers all seven event codes, 1 through 7.
         */
        @IntDef({
                        ANGI_CANCEL_EMERGENCY_CALL,
                        FIND_MY_PHONE,
                        REMOTE_MEDIA_TOGGLE_PLAY_PAUSE,
                        REMOTE_MEDIA_SKIP_FORWARD,
                        REMOTE_MEDIA_VOLUME_UP,
                        REMOTE_MEDIA_VOLUME_DOWN,
                        REMOTE_MEDIA_SKIP_BACKWARD,
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltNotifEventTypeEnum {
        }

    }


}
