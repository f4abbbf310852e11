/* Replacement for the Parse SDK (com.parse), whose server is not to be had: only what the code calls. */
package com.parse;

/** A failed Parse operation. */
public class ParseException extends Exception {

    public ParseException(Throwable cause) {
        super(cause);
    }
}
