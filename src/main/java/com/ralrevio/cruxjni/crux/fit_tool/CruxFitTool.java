/*
 * Wraps a native file-validation tool behind a long handle and exposes a table of int result codes
 * with a debug-name lookup. Wrappers come from createWrapper, which creates a fresh native object,
 * or from existing handles marked as owned or borrowed. Only owned handles are freed by destroy.
 * validateFile forwards the handle, path and validation selector to the static native
 * validate_file and returns its int result, which CruxFitToolResult.toString can turn into
 * readable text.
 */
package com.ralrevio.cruxjni.crux.fit_tool;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitTool implements CruxJniObject {

    /**
     * Int codes rather than an enum, matching the int that validate_file returns; the annotation
     * below restricts them at lint time only.
     */
    public static class CruxFitToolResult {
        public static final int SUCCESS = 0;
        public static final int ERROR_INVALID_PARAMETERS = 1;
        public static final int ERROR_INVALID_EXTENSION = 2;
        public static final int ERROR_FILE_IO = 3;
        public static final int ERROR_NO_FILE_ID = 4;
        public static final int ERROR_PARSING_ERROR = 5;
        public static final int ERROR_INVALID_FIT_FILE_TYPE = 6;
        public static final int ERROR_IMPORT_FAILURE = 7;

        /**
         * Falls back to the text NULL when result_debug_name returns null; the helper itself turns
         * a missing or undecodable name into an empty string.
         */
        public static String toString(int result) {
            String s = result_debug_name(result);
            return (s == null) ? "NULL" : s;
        }

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SUCCESS, ERROR_INVALID_PARAMETERS, ERROR_INVALID_EXTENSION, ERROR_FILE_IO,
                ERROR_NO_FILE_ID, ERROR_PARSING_ERROR, ERROR_INVALID_FIT_FILE_TYPE,
                ERROR_IMPORT_FAILURE })
        public @interface CruxFitToolResultEnum {
        }
    }

    //-----------------------------------------------------------------------------------------
    // CruxJniObject

    @Override
    public long getBorrowedInstance() { return instance; }

    //-----------------------------------------------------------------------------------------
    // Wrapper

    private long instance;
    /**
     * False only for wrappers made by createWrapperFromBorrowedInstance; destroy checks it so that
     * this wrapper never frees a borrowed handle.
     */
    private boolean instance_is_owned;

    /**
     * Takes over the handle: destroy or finalize will free it, so the caller must not free it
     * elsewhere.
     */
    public static CruxFitTool createWrapperFromOwnedInstance(long owned_instance) {
        CruxFitTool java = new CruxFitTool();
        java.instance = owned_instance;
        java.instance_is_owned = true;
        return java;
    }

    /**
     * The handle stays owned elsewhere and has to outlive this wrapper, because destroy leaves it
     * untouched.
     */
    public static CruxFitTool createWrapperFromBorrowedInstance(long borrowed_instance) {
        CruxFitTool java = new CruxFitTool();
        java.instance = borrowed_instance;
        java.instance_is_owned = false;
        return java;
    }

    private CruxFitTool() {}

    /**
     * Unlike the parser wrappers, creation needs no file path and uses the static create, which
     * receives no wrapper object.
     */
    public static CruxFitTool createWrapper() {
        CruxFitTool java = new CruxFitTool();
        java.instance = create();
        java.instance_is_owned = true;
        return java;
    }

    /**
     * Only owned, nonzero handles are freed, and zeroing afterwards stops finalize from freeing
     * the handle twice; a borrowed wrapper keeps its handle after destroy.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    public static native long create();
    public static native void destroy(long instance);

    //-----------------------------------------------------------------------------------------
    // Native Methods

    @Nullable
    public static native byte[] result_debug_name_as_bytes(int result);
    @Nullable
    public static String result_debug_name(int result) {
        // Null bytes or any exception give an empty string, so a failed lookup yields empty text
        // rather than null.
        try {
            byte[] b = result_debug_name_as_bytes(result);
            return (b == null) ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    /**
     * @param file_path fit file to validate
     * @param validations the types of fit message validations to perform
     */
    public static native int validate_file(long instance, @NonNull String file_path, int validations);

    /**
     * @param file_path fit file to validate
     * @param validations the types of fit message validations to perform
     */
    public int validateFile(@NonNull String file_path, int validations) {
        // validate_file is static and takes the handle explicitly; this method supplies the stored
        // handle, which is 0 after destroy on an owned wrapper.
        return validate_file(instance, file_path, validations);
    }
}
