/*
 * Wraps one native display configuration held as a long handle and forwards each page, field and
 * codec operation to a static native method that takes that handle first. The private constructor
 * means wrappers come only from the static factories. createWrapperFromBorrowedInstance leaves the
 * handle unowned, and every other factory marks it owned. destroy frees an owned handle once and
 * zeroes it, and finalize calls destroy, so an owned handle the caller never destroyed is released
 * on collection. Pages, screen rectangles, decoders and encoders cross this class as raw long
 * handles that callers must wrap or free themselves.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltDisplayCfg implements CruxJniObject {
    /**
     * Native handle; 0 means there is no object, either from the start or after destroy released
     * it. Instance methods pass it to native code without checking it.
     */
    private long instance;
    /**
     * Decides whether destroy frees the handle; when false, the native object belongs to someone
     * else and outlives this wrapper.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes over a handle the caller owns; the caller must not free it afterwards, because destroy
     * or finalize will.
     */
    public static CruxBoltDisplayCfg createWrapperFromOwnedInstance(long instance) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * Wraps a handle owned elsewhere; destroy and finalize leave it alone, so its owner must keep
     * it alive for as long as this wrapper is used.
     */
    public static CruxBoltDisplayCfg createWrapperFromBorrowedInstance(long instance) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }
    /**
     * Private, so each wrapper is built by a factory that sets the handle and the ownership flag
     * together.
     */
    private CruxBoltDisplayCfg() {}
    public static CruxBoltDisplayCfg createWrapper() {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * screenRect is a native handle, not Java data; this wrapper takes no ownership of it, only of
     * the configuration create_default returns.
     */
    public static CruxBoltDisplayCfg createWrapperDefault(int feature, int subFeature, long screenRect, int embeddedPageTypeCsv) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create_default(feature, subFeature, screenRect, embeddedPageTypeCsv);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    public static CruxBoltDisplayCfg createWrapperDefaultForWorkoutProfile(int feature, int subFeature) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create_default_for_workout_profile(feature, subFeature);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * other is a handle to another native configuration read by create_default_from_other; this
     * wrapper records no ownership of it, so its owner still frees it.
     */
    public static CruxBoltDisplayCfg createWrapperDefaultFromOther(int feature, int subFeature, long other, long screenRect, int embeddedPageTypeCsv) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create_default_from_other(feature, subFeature, other, screenRect, embeddedPageTypeCsv);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * Whatever create_from_base64 returns, including 0, becomes the owned handle unchecked; a 0
     * handle is simply skipped later by destroy.
     */
    public static CruxBoltDisplayCfg createWrapperFromBase64(String base64) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create_from_base64(base64);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * src is a native decoder handle passed straight through; only the new configuration becomes
     * owned.
     */
    public static CruxBoltDisplayCfg createWrapperFromDecoder(long src) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create_from_decoder(src);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    public static CruxBoltDisplayCfg createWrapperRnnrHome(long screenRect, int embeddedPageTypeCsv) {
        CruxBoltDisplayCfg wrapper = new CruxBoltDisplayCfg();
        wrapper.instance = create_rnnr_home(screenRect, embeddedPageTypeCsv);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * Frees only a non-zero, owned handle and then zeroes it, so destroy twice, or destroy
     * followed by finalize, frees the native object just once. A borrowed handle is neither freed
     * nor zeroed here.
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
    public boolean addDefaultFields (int feature, int subFeature) {
        return add_default_fields(instance, feature, subFeature);
    }
    /**
     * Returns a bare page handle from add_default_page. The wrapper records no ownership for it,
     * so the caller picks the owned or borrowed page factory when wrapping it, and a wrong pick
     * either leaks the page or frees it twice.
     */
    public long addDefaultPage (int feature, int subFeature, int embeddedPageTypeCsv, long screenRect, int pageType) {
        return add_default_page(instance, feature, subFeature, embeddedPageTypeCsv, screenRect, pageType);
    }
    public boolean addPage (long page) {
        return add_page(instance, page);
    }
    public boolean addPageV2 (long page) {
        return add_page_v2(instance, page);
    }
    /**
     * Like addDefaultPage, the clone and get-page calls return bare long handles and leave the
     * ownership choice to whoever wraps them.
     */
    public long clonePage (int pageType) {
        return clone_page(instance, pageType);
    }
    public long clonePageAt (int pageIndex) {
        return clone_page_at(instance, pageIndex);
    }
    public long clonePageWithType (int pageType) {
        return clone_page_with_type(instance, pageType);
    }
    public boolean containsAddedFields (int feature, int subFeature) {
        return contains_added_fields(instance, feature, subFeature);
    }
    public boolean decode (long src) {
        return decode(instance, src);
    }
    public boolean decodeFromBuffer (byte[] buffer, int maxByteCount) {
        return decode_from_buffer(instance, buffer, maxByteCount);
    }
    public void dumpToLog () {
        dump_to_log(instance);
    }
    public String encodeBase64 () {
        return encode_base64(instance);
    }
    /**
     * Decodes the bytes from encode_base64_as_bytes as UTF-8. A null result and any exception both
     * give an empty string, the exception after its stack trace is printed, so an empty return
     * cannot tell failure from empty output.
     */
    public static String encode_base64(long instance) {
        try {
            byte[] bytes = encode_base64_as_bytes(instance);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean encodeV2 (long dst) {
        return encode_v2(instance, dst);
    }
    public long getCrc () {
        return get_crc(instance);
    }
    public int getEncodeLen () {
        return get_encode_len(instance);
    }
    public int getIndexOfPageId (int pageId) {
        return get_index_of_page_id(instance, pageId);
    }
    public int getIndexOfPageType (int pageType) {
        return get_index_of_page_type(instance, pageType);
    }
    public int getNextPageId () {
        return get_next_page_id(instance);
    }
    public long getPage (int pageId) {
        return get_page(instance, pageId);
    }
    public long getPageAt (int index) {
        return get_page_at(instance, index);
    }
    public int getPageCount () {
        return get_page_count(instance);
    }
    /**
     * Returns nothing in Java; pageTypes and pageIndexes are native handles, so any result has to
     * come back through the objects they point to.
     */
    public void getPageIndexesWithTypes (long pageTypes, long pageIndexes) {
        get_page_indexes_with_types(instance, pageTypes, pageIndexes);
    }
    public long getPageWithType (int pageType) {
        return get_page_with_type(instance, pageType);
    }
    public long insertDefaultPageAt (int feature, int subFeature, int embeddedPageTypeCsv, int pageType, long screenRect, int index) {
        return insert_default_page_at(instance, feature, subFeature, embeddedPageTypeCsv, pageType, screenRect, index);
    }
    public boolean insertPage (long page, int index) {
        return insert_page(instance, page, index);
    }
    public boolean insertPageV2 (long page, int index) {
        return insert_page_v2(instance, page, index);
    }
    public boolean isMissingDefaultFields (int feature, int subFeature) {
        return is_missing_default_fields(instance, feature, subFeature);
    }
    public boolean migrationCheck (int feature, long prodSku, int version, String wahooIdUuid) {
        return migration_check(instance, feature, prodSku, version, wahooIdUuid);
    }
    public boolean movePage (int from, int to) {
        return move_page(instance, from, to);
    }
    public boolean pageExists (int pageType) {
        return page_exists(instance, pageType);
    }
    public boolean pageTypeExists (int pageType) {
        return page_type_exists(instance, pageType);
    }
    public boolean removeAddedFields (int feature, int subFeature) {
        return remove_added_fields(instance, feature, subFeature);
    }
    public boolean removePage (long page) {
        return remove_page(instance, page);
    }
    public boolean removePageAt (int pageIndex) {
        return remove_page_at(instance, pageIndex);
    }
    public boolean removePageWithId (int pageId) {
        return remove_page_with_id(instance, pageId);
    }
    public boolean saveToJson (String fileName) {
        return save_to_json(instance, fileName);
    }
    public void setNextPageId (int nextPageId) {
        set_next_page_id(instance, nextPageId);
    }
    public boolean setPageIncluded (int embeddedPageTypeCsv, int isIncluded, int isIncluded2, long screenRect, int pageType, boolean isIncluded3) {
        return set_page_included(instance, embeddedPageTypeCsv, isIncluded, isIncluded2, screenRect, pageType, isIncluded3);
    }
    public boolean updatePage (long page) {
        return update_page(instance, page);
    }

    /**
     * Native entry points bound through JNI; calling any of them before its library is loaded
     * throws UnsatisfiedLinkError. Each one taking an instance expects a handle from a create call
     * or a borrowed handle that is still alive.
     */
    public static native long create ();
    public static native long create_from_decoder (long decoder);
    public static native long create_default (int feature, int subFeature, long screenRect, int embeddedPageTypeCsv);
    public static native long create_default_for_workout_profile (int feature, int subFeature);
    public static native long create_default_from_other (int feature, int subFeature, long other, long screenRect, int embeddedPageTypeCsv);
    public static native long create_from_base64 (String base64);
    /**
     * Frees the object behind a handle. The wrapper reaches it only through destroy(), which
     * guards against a 0 handle and against a repeat free.
     */
    public static native void destroy (long instance);
    public static native long clone (long instance);
    public static native long create_rnnr_home (long screenRect, int embeddedPageTypeCsv);
    public static native boolean add_default_fields (long instance, int feature, int subFeature);
    public static native long add_default_page (long instance, int feature, int subFeature, int embeddedPageTypeCsv, long screenRect, int pageType);
    public static native boolean add_page (long instance, long page);
    public static native boolean add_page_v2 (long instance, long page);
    public static native long clone_page (long instance, int pageType);
    public static native long clone_page_at (long instance, int index);
    public static native long clone_page_with_type (long instance, int pageType);
    public static native boolean contains_added_fields (long instance, int feature, int subFeature);
    public static native boolean decode (long instance, long src);
    public static native boolean decode_from_buffer (long instance, byte[] buffer, int maxByteCount);
    public static native void dump_to_log (long instance);
    /**
     * Returns raw bytes that encode_base64 decodes as UTF-8, where a null here becomes an empty
     * string.
     */
    public static native byte[] encode_base64_as_bytes (long instance);
    public static native boolean encode_v2 (long instance, long dst);
    public static native long get_crc (long instance);
    public static native int get_encode_len (long instance);
    public static native int get_index_of_page_id (long instance, int pageId);
    public static native int get_index_of_page_type (long instance, int pageType);
    public static native int get_next_page_id (long instance);
    public static native long get_page (long instance, int pageId);
    public static native long get_page_at (long instance, int index);
    public static native int get_page_count (long instance);
    public static native void get_page_indexes_with_types (long instance, long pageTypes, long pageIndexes);
    public static native long get_page_with_type (long instance, int pageType);
    public static native long insert_default_page_at (long instance, int feature, int subFeature, int embeddedPageTypeCsv, int pageType, long screenRect, int index);
    public static native boolean insert_page (long instance, long page, int index);
    public static native boolean insert_page_v2 (long instance, long page, int index);
    public static native boolean is_missing_default_fields (long instance, int feature, int subFeature);
    public static native boolean migration_check (long instance, int feature, long prodSku, int version, String wahooIdUuid);
    public static native boolean move_page (long instance, int from, int to);
    public static native boolean page_exists (long instance, int pageId);
    public static native boolean page_type_exists (long instance, int pageType);
    public static native boolean remove_added_fields (long instance, int feature, int subFeature);
    public static native boolean remove_page (long instance, long page);
    public static native boolean remove_page_at (long instance, int pageIndex);
    public static native boolean remove_page_with_id (long instance, int pageId);
    public static native boolean save_to_json (long instance, String fileName);
    public static native void set_next_page_id (long instance, int nextPageId);
    public static native boolean set_page_included (long instance, int embeddedPageTypeCsv, int isIncluded, int isIncluded2, long screenRect, int pageType, boolean isIncluded3);
    public static native boolean update_page (long instance, long page);

}
