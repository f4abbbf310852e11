package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Java wrapper for a native file transfer. It holds a raw native pointer as a long plus an
 * ownership flag. Only owned pointers are freed, by destroy() or finalize().
 */
public class CruxBoltFileTransfer implements CruxJniObject {
    
    /**
     * Returns a copy of borrowed internal object.
     *
     * @return A copy of borrowed internal object.
     */
    @Override
    public long getBorrowedInstance() {
        // Hands out the raw handle but keeps ownership, so the caller must not destroy it. On an
        // owned wrapper this is 0 after destroy().
        return instance;
    }


    /**
     * Creates a java wrapper around a C++ object, indicating ownership.
     *
     * @param instance An internal C++ object.
     *
     * @return A java wrapper around a C++ object, indicating ownership.
     */
    public static CruxBoltFileTransfer createWrapperFromOwnedInstance(long instance) {
        // This wrapper now frees the handle, so no other owner may destroy it as well.
        CruxBoltFileTransfer wrapper = new CruxBoltFileTransfer();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        
        return wrapper;
    }


    /**
     * Creates a java wrapper around a C++ object, indicating no ownership.
     *
     * @param instance An internal C++ object.
     *
     * @return A java wrapper around a C++ object, indicating no ownership.
     */
    public static CruxBoltFileTransfer createWrapperFromBorrowedInstance(long instance) {
        // This wrapper never frees the handle, so its real owner must keep it alive while the
        // wrapper is in use.
        CruxBoltFileTransfer wrapper = new CruxBoltFileTransfer();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        
        return wrapper;
    }


    /**
     * Native pointer. 0 means none or already destroyed.
     */
    private long instance;
    private boolean instance_is_owned;

    /**
     * Private, so every wrapper comes from a factory that sets both fields.
     */
    private CruxBoltFileTransfer() {
    }


    /**
     * Creates a wrapper around new CruxBoltFileTransfer object.<br>
     *
     * @see CruxBoltFileTransfer::CruxBoltFileTransfer(int req_id, const std::string &client_id, int transfer_type, const std::string &local_path, const std::string &remote_path)
     *
     * @return Wrapper around new CruxBoltFileTransfer object.
     */
    public static CruxBoltFileTransfer createWrapper(int reqId, String clientId, int transferType, String localPath, String remotePath) {
        CruxBoltFileTransfer wrapper = new CruxBoltFileTransfer();
        // The new native object belongs to this wrapper and is freed by destroy().
        wrapper.instance = create(reqId, clientId, transferType, localPath, remotePath);
        wrapper.instance_is_owned = true;
        return wrapper;
    }


    /**
     * Creates a wrapper around a cloned CruxBoltFileTransfer object.<br>
     *
     * Clones the object passed in and creates a wrapper around a cloned CruxBoltFileTransfer object.
     *
     * @param instance Object to be cloned.
     *
     * @return Wrapper around a cloned CruxBoltFileTransfer object.
     */
    public static CruxBoltFileTransfer createWrapperClone(long instance) {
        CruxBoltFileTransfer wrapper = new CruxBoltFileTransfer();
        // Copies the native object. The source handle stays with its own owner, and only the copy
        // is freed here.
        wrapper.instance = create_clone(instance);
        wrapper.instance_is_owned = true;
        return wrapper;
    }


    /**
     * Destroys the wrapped CruxBoltFileTransfer object if owned.
     */
    public void destroy() {
        // Resetting instance to 0 after the native destroy turns a second call, including the one
        // from finalize(), into a no-op instead of a second free. Borrowed handles are never
        // touched.
        if (instance != 0) {
            if (instance_is_owned) {
                destroy(instance);
                instance = 0;
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Releases an owned handle at garbage collection if destroy() was never called. When that
        // happens is up to the collector.
        super.finalize();
        destroy();
    }


    /**
     * The static natives take the handle explicitly, so they also work on handles held by other
     * code.
     */
    public static native long create(int reqId, String clientId, int transferType, String localPath, String remotePath);
    public static native long create_clone(long cloned);
    public static native void destroy(long instance);


    /**
     * @see CruxBoltFileTransfer::add_bytes_transferred(uint64_t bytes)
     */
    public void addBytesTransferred(long bytes) {
        // Needs a live handle. After destroy() every instance method passes 0 to native code.
        add_bytes_transferred(instance, bytes);
    }
    public static native void add_bytes_transferred(long instance, long bytes);

    /**
     * @see CruxBoltFileTransfer::clone_filename() const
     */
    public String cloneFilename() {
        return clone_filename(instance);
    }
    /**
     * Decodes the native bytes as UTF-8, for example {0x61, 0x62} becomes "ab". A null array or
     * any exception gives "", so an empty result cannot tell a missing value from a failure.
     */
    public static String clone_filename(long instance) {
        try {
            byte[] bytes = clone_filename_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] clone_filename_as_bytes(long instance);

    /**
     * @see CruxBoltFileTransfer::get_bytes_total() const
     */
    public long getBytesTotal() {
        return get_bytes_total(instance);
    }
    /**
     * The native value is uint64_t, but a Java long is signed. A byte count of 2^63 reads back as
     * -9223372036854775808.
     */
    public static native long get_bytes_total(long instance);

    /**
     * @see CruxBoltFileTransfer::get_bytes_transferred() const
     */
    public long getBytesTransferred() {
        return get_bytes_transferred(instance);
    }
    public static native long get_bytes_transferred(long instance);

    /**
     * @see CruxBoltFileTransfer::get_client_id() const
     */
    public String getClientId() {
        return get_client_id(instance);
    }
    /**
     * Same UTF-8 decoding as clone_filename: null or any exception gives "".
     */
    public static String get_client_id(long instance) {
        try {
            byte[] bytes = get_client_id_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_client_id_as_bytes(long instance);

    /**
     * @see CruxBoltFileTransfer::get_debug_str() const
     */
    public String getDebugStr() {
        return get_debug_str(instance);
    }
    public static String get_debug_str(long instance) {
        try {
            byte[] bytes = get_debug_str_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_debug_str_as_bytes(long instance);

    /**
     * @see CruxBoltFileTransfer::get_folder_transfer_id() const
     */
    public int getFolderTransferId() {
        return get_folder_transfer_id(instance);
    }
    public static native int get_folder_transfer_id(long instance);

    /**
     * @see CruxBoltFileTransfer::get_local_path() const
     */
    public String getLocalPath() {
        return get_local_path(instance);
    }
    public static String get_local_path(long instance) {
        try {
            byte[] bytes = get_local_path_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_local_path_as_bytes(long instance);

    /**
     * @see CruxBoltFileTransfer::get_priority() const
     */
    public int getPriority() {
        return get_priority(instance);
    }
    public static native int get_priority(long instance);

    /**
     * @see CruxBoltFileTransfer::get_remote_path() const
     */
    public String getRemotePath() {
        return get_remote_path(instance);
    }
    public static String get_remote_path(long instance) {
        try {
            byte[] bytes = get_remote_path_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_remote_path_as_bytes(long instance);

    /**
     * @see CruxBoltFileTransfer::get_req_id() const
     */
    public int getReqId() {
        return get_req_id(instance);
    }
    public static native int get_req_id(long instance);

    /**
     * @see CruxBoltFileTransfer::get_start_up_time_sec() const
     */
    public long getStartUpTimeSec() {
        return get_start_up_time_sec(instance);
    }
    public static native long get_start_up_time_sec(long instance);

    /**
     * @see CruxBoltFileTransfer::get_transfer_type() const
     */
    public int getTransferType() {
        return get_transfer_type(instance);
    }
    public static native int get_transfer_type(long instance);

    /**
     * @see CruxBoltFileTransfer::is_client_id(const std::string &client_id) const
     */
    public boolean isClientId(String clientId) {
        // clientId is passed to native as a Java String, not as UTF-8 bytes like the getters
        // return.
        return is_client_id(instance, clientId);
    }
    public static native boolean is_client_id(long instance, String clientId);

    /**
     * @see CruxBoltFileTransfer::is_zipped() const
     */
    public boolean isZipped() {
        return is_zipped(instance);
    }
    public static native boolean is_zipped(long instance);

    /**
     * @see CruxBoltFileTransfer::set_bytes_total(uint64_t bytes)
     */
    public void setBytesTotal(long bytes) {
        // A negative long arrives natively as a large uint64_t. For example, -1 becomes
        // 18446744073709551615.
        set_bytes_total(instance, bytes);
    }
    public static native void set_bytes_total(long instance, long bytes);

    /**
     * @see CruxBoltFileTransfer::set_folder_transfer_id(int folder_transfer_id)
     */
    public void setFolderTransferId(int folderTransferId) {
        set_folder_transfer_id(instance, folderTransferId);
    }
    public static native void set_folder_transfer_id(long instance, int folderTransferId);

    /**
     * @see CruxBoltFileTransfer::set_req_id(int req_id)
     */
    public void setReqId(int reqId) {
        set_req_id(instance, reqId);
    }
    public static native void set_req_id(long instance, int reqId);

    /**
     * @see CruxBoltFileTransfer::set_start_up_time_sec(uint64_t start_up_time_sec)
     */
    public void setStartUpTimeSec(long startUpTimeSec) {
        set_start_up_time_sec(instance, startUpTimeSec);
    }
    public static native void set_start_up_time_sec(long instance, long startUpTimeSec);

    /**
     * @see CruxBoltFileTransfer::set_zipped(bool zipped)
     */
    public void setZipped(boolean zipped) {
        set_zipped(instance, zipped);
    }
    public static native void set_zipped(long instance, boolean zipped);


    @Override
    public String toString() {
        // Formats through the raw handle, which is 0 after an owned wrapper is destroyed.
        return CruxToString.cruxBoltFileTransfer(this.instance);
    }
}
