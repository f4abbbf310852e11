/*
 * Passes a password to a native check, but only once the native library reports it is loaded;
 * otherwise the password is rejected.
 */
package com.ralrevio.crux.utility;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

public class CruxCredentialValidationUtils {

    public static boolean validatePassword(@NonNull String password) {
        if (!CruxObject.checkLoadCrux()) {
            return false;
        }
        return crux_validate_password(password);
    }

    private static native boolean crux_validate_password(String password);
}
