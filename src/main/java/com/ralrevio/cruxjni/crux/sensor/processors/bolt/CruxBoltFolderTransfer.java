package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Java wrapper for a native folder transfer, with the same ownership rules as
 * CruxBoltFileTransfer. Only owned pointers are freed.
 */
public class CruxBoltFolderTransfer implements CruxJniObject {
    
    /**
     * Returns a copy of borrowed internal object.
     *
     * @return A copy of borrowed internal object.
     */
    @Override
    public long getBorrowedInstance() {
        // Hands out the raw handle without giving up ownership. On an owned wrapper this is 0
        // after destroy().
        return instance;
    }


    /**
     * Creates a java wrapper around a C++ object, indicating ownership.
     *
     * @param instance An internal C++ object.
     *
     * @return A java wrapper around a C++ object, indicating ownership.
     */
    public static CruxBoltFolderTransfer createWrapperFromOwnedInstance(long instance) {
        // This wrapper takes over freeing the handle, so no other owner may destroy it.
        CruxBoltFolderTransfer wrapper = new CruxBoltFolderTransfer();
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
    public static CruxBoltFolderTransfer createWrapperFromBorrowedInstance(long instance) {
        // This wrapper never frees the handle, so its owner must keep it alive while the wrapper
        // is in use.
        CruxBoltFolderTransfer wrapper = new CruxBoltFolderTransfer();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        
        return wrapper;
    }


    /**
     * Native pointer. 0 means none or already destroyed.
     */
    private long instance;
    private boolean instance_is_owned;

    private CruxBoltFolderTransfer() {
    }


    /**
     * Creates a wrapper around new CruxBoltFolderTransfer object.<br>
     *
     * @see CruxBoltFolderTransfer::CruxBoltFolderTransfer(int transfer_type, const std::string &client_id, int folder_transfer_id, uint64_t query, int priority, const std::string &dst_path)
     *
     * @return Wrapper around new CruxBoltFolderTransfer object.
     */
    public static CruxBoltFolderTransfer createWrapper(int transferType, String clientId, int folderTransferId, long query, int priority, String dstPath) {
        CruxBoltFolderTransfer wrapper = new CruxBoltFolderTransfer();
        // query is uint64_t natively. Passing -1 arrives as 18446744073709551615, and getQuery()
        // shows values of 2^63 and above as negative.
        wrapper.instance = create(transferType, clientId, folderTransferId, query, priority, dstPath);
        wrapper.instance_is_owned = true;
        return wrapper;
    }


    /**
     * Creates a wrapper around a cloned CruxBoltFolderTransfer object.<br>
     *
     * Clones the object passed in and creates a wrapper around a cloned CruxBoltFolderTransfer object.
     *
     * @param instance Object to be cloned.
     *
     * @return Wrapper around a cloned CruxBoltFolderTransfer object.
     */
    public static CruxBoltFolderTransfer createWrapperClone(long instance) {
        CruxBoltFolderTransfer wrapper = new CruxBoltFolderTransfer();
        // Copies the native object. The source stays with its owner, and this wrapper frees only
        // the copy.
        wrapper.instance = create_clone(instance);
        wrapper.instance_is_owned = true;
        return wrapper;
    }


    /**
     * Destroys the wrapped CruxBoltFolderTransfer object if owned.
     */
    public void destroy() {
        // Resetting to 0 makes repeated calls and the later finalize() no-ops. Borrowed handles
        // are left alone.
        if (instance != 0) {
            if (instance_is_owned) {
                destroy(instance);
                instance = 0;
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Frees an owned handle at garbage collection if destroy() was not called first.
        super.finalize();
        destroy();
    }


    public static native long create(int transferType, String clientId, int folderTransferId, long query, int priority, String dstPath);
    public static native long create_clone(long cloned);
    public static native void destroy(long instance);


    /**
     * @see CruxBoltFolderTransfer::get_client_id() const
     */
    public String getClientId() {
        return get_client_id(instance);
    }
    /**
     * Decodes the native bytes as UTF-8. A null array or any exception gives "", so empty can also
     * mean failure.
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
     * @see CruxBoltFolderTransfer::get_complete_file_transfers() const
     */
    public int getCompleteFileTransfers() {
        return get_complete_file_transfers(instance);
    }
    public static native int get_complete_file_transfers(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_debug_str() const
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
     * @see CruxBoltFolderTransfer::get_dst_path() const
     */
    public String getDstPath() {
        return get_dst_path(instance);
    }
    /**
     * Same UTF-8 decoding: null or any exception gives "".
     */
    public static String get_dst_path(long instance) {
        try {
            byte[] bytes = get_dst_path_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_dst_path_as_bytes(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_failed_file_transfers() const
     */
    public int getFailedFileTransfers() {
        return get_failed_file_transfers(instance);
    }
    public static native int get_failed_file_transfers(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_folder_transfer_id() const
     */
    public int getFolderTransferId() {
        return get_folder_transfer_id(instance);
    }
    public static native int get_folder_transfer_id(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_priority() const
     */
    public int getPriority() {
        return get_priority(instance);
    }
    public static native int get_priority(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_progress_perc() const
     */
    public int getProgressPerc() {
        return get_progress_perc(instance);
    }
    public static native int get_progress_perc(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_query() const
     */
    public long getQuery() {
        return get_query(instance);
    }
    public static native long get_query(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_total_file_transfers() const
     */
    public int getTotalFileTransfers() {
        return get_total_file_transfers(instance);
    }
    public static native int get_total_file_transfers(long instance);

    /**
     * @see CruxBoltFolderTransfer::get_transfer_type() const
     */
    public int getTransferType() {
        return get_transfer_type(instance);
    }
    public static native int get_transfer_type(long instance);

    /**
     * @see CruxBoltFolderTransfer::increment_complete_file_transfers(int delta)
     */
    public int incrementCompleteFileTransfers(int delta) {
        // Returns the native result unchanged. delta is passed through as given.
        return increment_complete_file_transfers(instance, delta);
    }
    public static native int increment_complete_file_transfers(long instance, int delta);

    /**
     * @see CruxBoltFolderTransfer::increment_total_file_transfers()
     */
    public void incrementTotalFileTransfers() {
        increment_total_file_transfers(instance);
    }
    public static native void increment_total_file_transfers(long instance);

    /**
     * @see CruxBoltFolderTransfer::is_client_id(const std::string &client_id) const
     */
    public boolean isClientId(String clientId) {
        // clientId goes to native as a Java String, not as bytes.
        return is_client_id(instance, clientId);
    }
    public static native boolean is_client_id(long instance, String clientId);


    @Override
    public String toString() {
        // Formats through the raw handle, which is 0 after an owned wrapper is destroyed.
        return CruxToString.cruxBoltFolderTransfer(this.instance);
    }
}
