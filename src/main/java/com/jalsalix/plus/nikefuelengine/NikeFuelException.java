/*
 * Checked exception that always carries a NikeFuelError; the one-argument constructor leaves code
 * at 0 and data null, while the three-argument one also records an integer code and
 * NikeFuelErrorData.
 */
package com.jalsalix.plus.nikefuelengine;

public class NikeFuelException extends Exception {
    private int code;
    private NikeFuelErrorData data;
    private NikeFuelError error;

    /**
     * Only the error is set here, so getCode returns 0 and getData returns null for exceptions
     * built this way.
     */
    public NikeFuelException(NikeFuelError nikeFuelError) {
        this.error = nikeFuelError;
    }

    public NikeFuelException(int code, NikeFuelErrorData data, NikeFuelError nikeFuelError) {
        this.code = code;
        this.data = data;
        this.error = nikeFuelError;
    }

    public NikeFuelError getError() {
        return this.error;
    }

    public int getCode() {
        return this.code;
    }

    public NikeFuelErrorData getData() {
        return this.data;
    }
}
