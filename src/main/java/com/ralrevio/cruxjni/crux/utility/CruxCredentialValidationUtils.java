/*
 * Exposes two native password checks, one answering with a boolean and one with an int result code
 * from the nested class.
 */
package com.ralrevio.cruxjni.crux.utility;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCredentialValidationUtils
{ 


    public static class CruxCredentialValidationUtilsResult {
        public static final int VALID = 1;
        public static final int INVALID_LENGTH = 2;
        public static final int INVALID_REPEATING_CHARS = 3;

        /**
         * Source retention lets lint check ints against this list and leaves nothing at run time,
         * so a new result code must be added both as a constant and to this list.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                VALID,
                INVALID_LENGTH,
                INVALID_REPEATING_CHARS,
        })
        public @interface CruxCredentialValidationUtilsResultEnum {}
    }

	public static native boolean validate_password(String password);
	public static native @CruxCredentialValidationUtilsResult.CruxCredentialValidationUtilsResultEnum int validate_password_v2(String password);
}
