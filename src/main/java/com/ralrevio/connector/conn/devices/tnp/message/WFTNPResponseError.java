/*
 * Defines the integer codes 0 to 8 for the kinds of failure a TNP response can report, along with
 * an annotation named for this set of codes.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WFTNPResponseError {

    public static final int UNKNOWN_MESSAGE_TYPE = 0;
    public static final int UNEXPECTED_ERROR = 1;
    public static final int SERVICE_NOT_FOUND = 2;
    public static final int CHARACTERISTIC_NOT_FOUND = 3;
    public static final int CHARACTERISTIC_OPERATION_NOT_SUPPORTED = 4;
    public static final int CHARACTERISTIC_WRITE_FAILED = 5;
    public static final int UNKNOWN_PROTOCOL = 6;
    public static final int UNKNOWN_ERROR = 7;
    public static final int INTERNAL_CLIENT_UNPACKING_EXCEPTION = 8;


    /**
     * SOURCE retention means the compiler discards this annotation, so it is never present in
     * class files or visible through reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WFTNPResponseErrorEnum {

    }

}
