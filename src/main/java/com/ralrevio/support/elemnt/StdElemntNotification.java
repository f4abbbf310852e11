/*
 * Holds one immutable notification: a type code, a call id, the creation uptime and a list of
 * strings whose meaning depends on the type. The static factories fix that string layout, and
 * getStr reads the strings by position. equals, hashCode and toString all cover type, uptime, id
 * and strings.
 */
package com.ralrevio.support.elemnt;

import com.ralrevio.common.datatypes.TimePeriod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Objects;

/**
 * Represents a message, call, email notification
 * 
 * @see #createMessage(String, String)
 * @see #createCallIncoming(int, String, String)
 * @see #createCallMissed(int)
 * @see #createCallAnswered(int)
 * @see #createCallEnded(int)
 * @see #createEmail(String, String, String)
 * 
 */

public class StdElemntNotification {

    /**
     * Type of the StdElemntNotification.
     * 
     */
    public static class StdElemntNotificationType {

        public static final int MESSAGE = 0;

        public static final int CALL_INCOMING = 1;

        public static final int CALL_MISSED = 2;

        public static final int CALL_ANSWERED = 3;

        public static final int CALL_ENDED = 4;

        public static final int EMAIL = 5;

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdElemntNotificationTypeEnum {}

        /**
         * @param type -
         * @return readable string
         */
        public static String toString(@StdElemntNotificationTypeEnum int type) {
            // Unknown codes give UNKNOWN_ followed by the number, so logging a bad type never
            // throws.
            switch (type) {
            case MESSAGE:
                return "MESSAGE";
            case CALL_INCOMING:
                return "CALL_INCOMING";
            case CALL_MISSED:
                return "CALL_MISSED";
            case CALL_ANSWERED:
                return "CALL_ANSWERED";
            case CALL_ENDED:
                return "CALL_ENDED";
            case EMAIL:
                return "EMAIL";
            default:
                return "UNKNOWN_" + type;
            }
        }
    }

    /**
     * The Notification Type
     */
    private final int type;

    /**
     * Currently used by calls; messages and emails use 0.
     * 
     * Note, for missed/answered/ended calls, the id should match the original call id.
     */
    private final int id;

    /**
     * Captured when the object is built; because equals uses it, two notifications with identical
     * content made at different uptimes are not equal.
     */
    private final long upTimeMs = TimePeriod.upTimeMs();

    private final String[] strings;

    /**
     * strings is positional: a message holds sender and body; an email holds sender, subject and
     * body; an incoming call holds displayNumber and contactName; the other call types hold none.
     */
    public StdElemntNotification(int type, int id, String... strings) {
        this.type = type;
        this.id = id;
        this.strings = strings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        StdElemntNotification that = (StdElemntNotification) o;
        return type == that.type && upTimeMs == that.upTimeMs && id == that.id &&
                Arrays.equals(strings, that.strings);
    }

    public int getId() {
        return id;
    }

    public String getStr(int index) {
        // Positions past the end return null, so getStr(0) on a CALL_ENDED notification gives null
        // rather than an error.
        return (strings.length > index) ? strings[index] : null;
    }

    public int getType() {
        return type;
    }

    public long getUpTimeMs() {
        return upTimeMs;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(type, upTimeMs, id);
        // Folds the array's content hash into Objects.hash, keeping hashCode consistent with the
        // Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(strings);
        return result;
    }

    @Override
    public String toString() {
        return "StdElemntNotification [ " +
                "type=" + StdElemntNotificationType.toString(type) +
                " upTimeMs=" + upTimeMs +
                " id=" + id +
                " strings=" + Arrays.toString(strings) +
                "]";
    }

    /**
     * Carries no strings, so getStr returns null for every index.
     */
    public static StdElemntNotification createCallAnswered(int id) {
        return new StdElemntNotification(StdElemntNotificationType.CALL_ANSWERED, id);
    }

    public static StdElemntNotification createCallEnded(int id) {
        return new StdElemntNotification(StdElemntNotificationType.CALL_ENDED, id);
    }

    public static StdElemntNotification createCallIncoming(int id, String displayNumber, String contactName) {
        return new StdElemntNotification(StdElemntNotificationType.CALL_INCOMING, id, displayNumber, contactName);
    }

    public static StdElemntNotification createCallMissed(int id) {
        return new StdElemntNotification(StdElemntNotificationType.CALL_MISSED, id);
    }

    public static StdElemntNotification createEmail(String sender, String subject, String body) {
        return new StdElemntNotification(StdElemntNotificationType.EMAIL, 0, sender, subject, body);
    }

    public static StdElemntNotification createMessage(String sender, String body) {
        return new StdElemntNotification(StdElemntNotificationType.MESSAGE, 0, sender, body);
    }

}
