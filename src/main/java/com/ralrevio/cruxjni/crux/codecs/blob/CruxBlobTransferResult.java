/*
 * Defines the result codes of a blob transfer as plain int constants, plus a source-retention
 * IntDef that lets Android lint restrict annotated ints to these three values.
 */
package com.ralrevio.cruxjni.crux.codecs.blob;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBlobTransferResult {

    /**
     * The codes skip 1. Nothing here maps a code to a name, so callers compare against these
     * constants directly.
     */
    public static final int SUCCESS          = 0;
    public static final int OUT_OF_SEQUENCE  = 2;
    public static final int DECODING_ERROR   = 3;

    //================================================================
    // BEGIN CRUX GENERATED ENUM
    //================================================================

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SUCCESS,
            OUT_OF_SEQUENCE,
            DECODING_ERROR
            })
    public @interface CruxBlobTransferResultEnum {}


    //================================================================
    // END CRUX GENERATED ENUM
    //================================================================
}
