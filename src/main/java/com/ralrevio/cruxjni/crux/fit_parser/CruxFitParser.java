/*
 * Wraps a native message parser for a file path behind a long handle, forwarding each public call
 * with that handle to a native function. createWrapper or createWrapperV2 builds the native
 * object, with the latter also passing whether the file has a header. parseAll, parseNext, cancel
 * and the query methods then act on that object. Message and definition notifications reach the
 * optional Callback through onMesgFromCrux and onMesgDefnFromCrux, and destroy, called directly or
 * from finalize, frees the handle once.
 */
package com.ralrevio.cruxjni.crux.fit_parser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxFitParser implements CruxJniObject {

    //-----------------------------------------------------------------------------------------
    // CruxJniObject

    @Override
    public long getBorrowedInstance() { return get_borrowed_instance(instance); }

    //-----------------------------------------------------------------------------------------
    // Wrapper

    private long instance;
    /**
     * Only the two factories set this, and both set it to true, so destroy always frees a nonzero
     * handle here.
     */
    private boolean instance_is_owned;

    private CruxFitParser() {}

    public static CruxFitParser createWrapper(@NonNull String filePath,
                                              @Nullable Callback callback) {

        CruxFitParser java = new CruxFitParser();
        java.instance = java.create(filePath);
        java.instance_is_owned = true;
        java.callback = callback;
        return java;
    }

    public static CruxFitParser createWrapperV2(@NonNull String filePath,
                                                boolean hasHeader,
                                                @Nullable Callback callback) {
        CruxFitParser java = new CruxFitParser();
        // Same as createWrapper, except the native constructor also receives hasHeader; the
        // callback is again assigned only after the native object exists.
        java.instance = java.create_v2(filePath, hasHeader);
        java.instance_is_owned = true;
        java.callback = callback;
        return java;
    }
    
    /**
     * Zeroing instance keeps finalize from freeing a handle that an explicit call has already
     * released.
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

    private native void cancel(long instance);
    /**
     * Forwards to native cancel; isCancelled reads the result back through the same handle.
     */
    public void cancel() {
        cancel(instance);
    }

    //-------------------------------------------------------------------------------------------
    // Native Methods

    public native static boolean check_error(int error, int cause);

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_file_position(long instance);
    /**
     * The position comes back as an int while callback positions are long, so a caller comparing
     * the two must widen this value.
     */
    public int getFilePosition() {
        return get_file_position(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native boolean is_cancelled(long instance);
    public boolean isCancelled() {
        return is_cancelled(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native boolean is_fit_crc_valid(long instance);
    public boolean isFitCrcValid() {
        return is_fit_crc_valid(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int parse_all(long instance);
    /**
     * Both parse entry points return the native int status untouched.
     */
    public int parseAll() {
        return parse_all(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int parse_next(long instance);
    public int parseNext() {
        return parse_next(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long create(@NonNull String filePath);
    private native long create_v2(@NonNull String filePath, boolean hasHeader);
    private native void destroy(long instance);
    private native long get_borrowed_instance(long instance);

    //-----------------------------------------------------------------------------------------
    // Native Callbacks

    public interface Callback {
        /**
         * @param mesg_num FIT mesg num
         * @param position Start position of actual FIT mesg
         * @param length Length of the actual FIT mesg
         */
        default void onMesgFromCrux(int mesg_num, long position, long length) {}

        /**
         * @param position Start position of message definition (last read position).
         */
        default void onMesgDefnFromCrux(long position) {}
    }

    private Callback callback;

    /**
     * Copies the field to a local before the null check, so the callback it invokes is exactly the
     * one it tested; without a callback the event is dropped.
     */
    public final void onMesgFromCrux(int mesg_num, long position, long length) {
        Callback callback = this.callback;
        if (callback != null) callback.onMesgFromCrux(mesg_num, position, length);
    }

    /**
     * Same null-tolerant relay, carrying only the definition position.
     */
    public final void onMesgDefnFromCrux(long position) {
        Callback callback = this.callback;
        if (callback != null) callback.onMesgDefnFromCrux(position);
    }
}
