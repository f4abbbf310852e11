/*
 * Wraps one native display page behind a long handle, using the same owned-or-borrowed scheme as
 * the configuration wrapper. Factories set the handle and an ownership flag, destroy frees an
 * owned handle once, and finalize calls destroy. Each instance method passes the handle to a
 * static native method. Field definitions, climb sub-pages, watchface configurations and encode
 * destinations are exchanged as raw long handles. A nested class names the int codes for the
 * pedaling monitor graph type.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltDisplayPage implements CruxJniObject {
    /**
     * Native page handle; 0 after destroy or when none was given. Instance methods pass it on
     * without checking it.
     */
    private long instance;
    /**
     * When true, destroy frees the handle; a borrowed page stays alive after this wrapper is gone.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The caller hands over ownership and must not free the handle again.
     */
    public static CruxBoltDisplayPage createWrapperFromOwnedInstance(long instance) {
        CruxBoltDisplayPage wrapper = new CruxBoltDisplayPage();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * The caller keeps ownership and must keep the page alive while this wrapper is used.
     */
    public static CruxBoltDisplayPage createWrapperFromBorrowedInstance(long instance) {
        CruxBoltDisplayPage wrapper = new CruxBoltDisplayPage();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }
    private CruxBoltDisplayPage() {}
    /**
     * All arguments go straight to create_default, and screenRect is a native handle that this
     * wrapper does not own; only the returned page becomes owned.
     */
    public static CruxBoltDisplayPage createWrapperDefault(int feature, int subFeature, int embeddedPageTypeCsv, int pageType, long screenRect, int fullIndex) {
        CruxBoltDisplayPage wrapper = new CruxBoltDisplayPage();
        wrapper.instance = create_default(feature, subFeature, embeddedPageTypeCsv, pageType, screenRect, fullIndex);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    /**
     * Frees only an owned, non-zero handle and zeroes it, so later calls to destroy or finalize
     * free nothing more.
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
    public boolean addDefn (long defn) {
        return add_defn(instance, defn);
    }
    public boolean addDefnType (int defnType) {
        return add_defn_type(instance, defnType);
    }
    /**
     * Returns the handle from the native clone as a bare long, not as a wrapper. The trailing
     * underscore keeps this no-argument method from clashing with Object.clone(), which a method
     * returning long could not override.
     */
    public long clone_ () {
        return clone(instance);
    }
    /**
     * Like clone_, the other clone calls return bare handles. Wrapping one with
     * createWrapperFromOwnedInstance lets destroy free it, while a borrowed wrapper leaves freeing
     * to the caller.
     */
    public long cloneClimbSubPage () {
        return clone_climb_sub_page(instance);
    }
    public long cloneDefnAt (int index) {
        return clone_defn_at(instance, index);
    }
    public long cloneWatchfaceCfg () {
        return clone_watchface_cfg(instance);
    }
    public boolean containsAddedFields (int feature, int subFeature) {
        return contains_added_fields(instance, feature, subFeature);
    }
    public boolean containsDefnCategory2 (int category2) {
        return contains_defn_category2(instance, category2);
    }
    public boolean containsDefnType (int defnType) {
        return contains_defn_type(instance, defnType);
    }
    public boolean decode (long src) {
        return decode(instance, src);
    }
    public void dumpToLog () {
        dump_to_log(instance);
    }
    /**
     * encode, encodeJson and encodeV2 each write into a destination given as a native handle and
     * report only success as a boolean.
     */
    public boolean encode (long dst) {
        return encode(instance, dst);
    }
    public boolean encodeJson (long dst) {
        return encode_json(instance, dst);
    }
    public boolean encodeV2 (long dst) {
        return encode_v2(instance, dst);
    }
    public String getCustomTitle () {
        return get_custom_title(instance);
    }
    /**
     * Decodes the title bytes as UTF-8. A null result and any exception both give an empty string,
     * the exception after its stack trace is printed, so an empty title and a failed read look the
     * same.
     */
    public static String get_custom_title(long instance) {
        try {
            byte[] bytes = get_custom_title_as_bytes(instance);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getDefnCount () {
        return get_defn_count(instance);
    }
    public int getDefnTypeAt (int defnType) {
        return get_defn_type_at(instance, defnType);
    }
    public int getDefnTypeAtIndex (int index) {
        return get_defn_type_at_index(instance, index);
    }
    public int getEncodeLen () {
        return get_encode_len(instance);
    }
    public int getIndexOfDefnType (int defnType) {
        return get_index_of_defn_type(instance, defnType);
    }
    public boolean getMapShowClimbs () {
        return get_map_show_climbs(instance);
    }
    public boolean getMapShowElevationProfile () {
        return get_map_show_elevation_profile(instance);
    }
    public boolean getMapShowUpcomingStreetName () {
        return get_map_show_upcoming_street_name(instance);
    }
    public int getPageId () {
        return get_page_id(instance);
    }
    public int getPageType () {
        return get_page_type(instance);
    }
    public int getPedalingMonitorGraphType () {
        return get_pedaling_monitor_graph_type(instance);
    }
    public int getZoomLevel () {
        return get_zoom_level(instance);
    }
    public boolean insertDefnType (int defnIndexInCfg, int defnTypeInPage) {
        return insert_defn_type(instance, defnIndexInCfg, defnTypeInPage);
    }
    public boolean isEnabled () {
        return is_enabled(instance);
    }
    public boolean isLapPage () {
        return is_lap_page(instance);
    }
    public boolean isMissingDefaultFields (int feature, int subFeature) {
        return is_missing_default_fields(instance, feature, subFeature);
    }
    public boolean isPlanPage () {
        return is_plan_page(instance);
    }
    public boolean removeAddedFields (int feature, int subFeature) {
        return remove_added_fields(instance, feature, subFeature);
    }
    public void removeAllDefn () {
        remove_all_defn(instance);
    }
    public boolean removeDefnAt (int index) {
        return remove_defn_at(instance, index);
    }
    public boolean removeDefnType (int defnType) {
        return remove_defn_type(instance, defnType);
    }
    public boolean replaceDefnTypeAt (int index, int defnType) {
        return replace_defn_type_at(instance, index, defnType);
    }
    /**
     * subPage, like cfg in setWatchfaceCfg, is a native handle that the Java side does not record,
     * so any ownership transfer happens in native code.
     */
    public void setClimbSubPage (long subPage) {
        set_climb_sub_page(instance, subPage);
    }
    public void setCustomTitle (String customTitle) {
        set_custom_title(instance, customTitle);
    }
    public boolean setEnabled (boolean isEnabled) {
        return set_enabled(instance, isEnabled);
    }
    public boolean setMapShowClimbs (boolean show) {
        return set_map_show_climbs(instance, show);
    }
    public void setMapShowElevationProfile (boolean show) {
        set_map_show_elevation_profile(instance, show);
    }
    public boolean setMapShowUpcomingStreetName (boolean show) {
        return set_map_show_upcoming_street_name(instance, show);
    }
    public void setPedalingMonitorGraphType (int type) {
        set_pedaling_monitor_graph_type(instance, type);
    }
    public void setWatchfaceCfg (long cfg) {
        set_watchface_cfg(instance, cfg);
    }
    public void setZoomLevel (int zoomLevel) {
        set_zoom_level(instance, zoomLevel);
    }

    /**
     * Native entry points bound through JNI; calling any of them before its library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native long create_default (int feature, int subFeature, int embeddedPageTypeCsv, int pageType, long screenRect, int fullIndex);
    public static native void destroy (long instance);
    public static native boolean add_default_fields (long instance, int feature, int subFeature);
    public static native boolean add_defn (long instance, long defn);
    public static native boolean add_defn_type (long instance, int defnType);
    public static native long clone (long instance);
    public static native long clone_climb_sub_page (long instance);
    public static native long clone_defn_at (long instance, int index);
    public static native long clone_watchface_cfg (long instance);
    public static native boolean contains_added_fields (long instance, int feature, int subFeature);
    public static native boolean contains_defn_category2 (long instance, int category2);
    public static native boolean contains_defn_type (long instance, int defnType);
    public static native boolean decode (long instance, long src);
    public static native void dump_to_log (long instance);
    public static native boolean encode (long instance, long dst);
    public static native boolean encode_json (long instance, long dst);
    public static native boolean encode_v2 (long instance, long dst);
    /**
     * Raw title bytes; get_custom_title turns them into a UTF-8 String and maps null to an empty
     * string.
     */
    public static native byte[] get_custom_title_as_bytes (long instance);
    public static native int get_defn_count (long instance);
    public static native int get_defn_type_at (long instance, int index);
    public static native int get_defn_type_at_index (long instance, int index);
    public static native int get_encode_len (long instance);
    public static native int get_index_of_defn_type (long instance, int defnType);
    public static native boolean get_map_show_climbs (long instance);
    public static native boolean get_map_show_elevation_profile (long instance);
    public static native boolean get_map_show_upcoming_street_name (long instance);
    public static native int get_page_id (long instance);
    public static native int get_page_type (long instance);
    public static native int get_pedaling_monitor_graph_type (long instance);
    public static native int get_zoom_level (long instance);
    public static native boolean insert_defn_type (long instance, int defnIndexInCfg, int defnTypeInPage);
    public static native boolean is_enabled (long instance);
    public static native boolean is_lap_page (long instance);
    public static native boolean is_missing_default_fields (long instance, int feature, int subFeature);
    public static native boolean is_plan_page (long instance);
    public static native boolean remove_added_fields (long instance, int feature, int subFeature);
    public static native void remove_all_defn (long instance);
    public static native boolean remove_defn_at (long instance, int index);
    public static native boolean remove_defn_type (long instance, int defnType);
    public static native boolean replace_defn_type_at (long instance, int index, int defnType);
    public static native void set_climb_sub_page (long instance, long subPage);
    public static native void set_custom_title (long instance, String customTitle);
    public static native boolean set_enabled (long instance, boolean isEnabled);
    public static native boolean set_map_show_climbs (long instance, boolean show);
    public static native void set_map_show_elevation_profile (long instance, boolean show);
    public static native boolean set_map_show_upcoming_street_name (long instance, boolean show);
    public static native void set_pedaling_monitor_graph_type (long instance, int type);
    public static native void set_watchface_cfg (long instance, long cfg);
    public static native void set_zoom_level (long instance, int zoomLevel);
    // *********************** Nested Declarations ***********************
    public static class CruxBoltDisplayPedalingMonitorGraphType {
        /**
         * Codes 0 through 6, with NONE at 0, unlike the page types, where NONE is 255.
         * setPedalingMonitorGraphType takes a plain int and does not check it against this list.
         */
        public static final int NONE                            =0;
        public static final int FORCE_VECTORS_POWER_LR          =1;
        public static final int FORCE_VECTORS_BALANCE_LR        =2;
        public static final int FORCE_VECTORS_EFFICIENCY_LR     =3;
        public static final int TORQUE_CHART_POWER_LR           =4;
        public static final int TORQUE_CHART_BALANCE_LR         =5;
        public static final int TORQUE_CHART_EFFICIENCY_LR      =6;

        /**
         * Source-retained marker: the compiler discards it, so it documents which ints are meant
         * and enforces nothing at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltDisplayPedalingMonitorGraphTypeEnum {}
    }

}
