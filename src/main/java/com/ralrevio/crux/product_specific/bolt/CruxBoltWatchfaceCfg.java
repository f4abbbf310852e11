/*
 * Holds a native watch-face configuration and exposes it to Java through int getters and setters,
 * a byte-array decode and encode, and a lazily built list of widget wrappers. The constructor
 * creates the native object and registers it with initCppObj, and later calls use the inherited
 * mCppObj. decode and encode run clean, which drops distance and duplicate widgets and adds
 * default widgets for missing types; decode runs it only on success. decode, encode and move drop
 * the cached mWidgets, so getWidgets re-reads the native list on its next call.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

public class CruxBoltWatchfaceCfg extends CruxObject {
    private static final String TAG = CruxBoltWatchfaceCfg.class.getSimpleName();

    /**
     * Null means the cache is not built yet, and getWidgets rebuilds it on the next call. decode,
     * encode and move reset it to null.
     */
    private Array<CruxBoltWatchfaceWidget> mWidgets = null;

    /**
     * isWatch goes only to the native constructor and no Java copy is kept; initCppObj is called
     * right after creation, before any method reads mCppObj.
     */
    public CruxBoltWatchfaceCfg(boolean isWatch) {
        super();
        
        final long cppObj = create_cpp_obj(isWatch);
        initCppObj(cppObj);
    }

    // DECODE / ENCODE

    public boolean decode(byte[] advDataBytes) {
        // advDataBytes must be non-null because its length is read here; the length is passed to
        // the native decode alongside the array.
        final boolean ok = decode(mCppObj, advDataBytes, advDataBytes.length);
        // clean runs only after a successful decode, so a failed decode leaves the native widget
        // list as it was.
        if (ok) {
            clean();
        }
        mWidgets = null;
        return ok;
    }

    public byte[] encode() {
        // Normalizing first removes duplicate and distance widgets before the native encode runs;
        // since clean may also add widgets, the cache is dropped.
        clean();
        mWidgets = null;
        // The native encode returns nothing, and its output is read back through
        // getCruxResponse(0).
        encode(mCppObj);
        
        final CruxObject.CruxResponse cruxResponse = getCruxResponse(0);
        // A missing response and a missing array both give null, each with its own error log.
        if (cruxResponse == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }
        
        final CruxResponseArray advDataArray = cruxResponse.getArray("");
        if (advDataArray == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        
        return advDataArray.asByteArray();
    }

    public int                  getDisplayCount() {
        return get_display_count(mCppObj);
    }

    public int                  getVisibilityDate() {
        return get_date_visibility(mCppObj);
    }

    public int                  getVisibilitySeconds() {
        return get_seconds_visibility(mCppObj);
    }

    public int                  getVisibilityWidgets() {
        return get_widget_visibility(mCppObj);
    }

    public int                  getWatchfaceType() {
        return get_type(mCppObj);
    }

    public CruxBoltWatchfaceWidget getWidget(int widgetType) {
        // Searches the cached list, building it first if needed; the first widget of the requested
        // type is returned, and a missing type gives null plus an error log.
        final CruxBoltWatchfaceWidget widget = findWidget(getWidgets(), widgetType);
        if (widget != null) {
            return widget;
        }

        Log.e(TAG, "getWidget widgetType not found", widgetType);
        return null;
    }

    public Array<CruxBoltWatchfaceWidget>  getWidgets() {
        // The cache is built at most once between resets: each index gets a wrapper around the
        // native pointer from get_widget, in native order.
        if (mWidgets == null) {
            mWidgets = new Array<>();
            final int widgetCount = get_widget_count(mCppObj);
            Log.v(TAG, "getWidgets", widgetCount);

            for (int i = 0; i < widgetCount; ++i) {
                final long cptr = get_widget(mCppObj, i);
                final CruxBoltWatchfaceWidget cruxBoltWatchfaceWidget = new CruxBoltWatchfaceWidget(cptr);
                mWidgets.add(cruxBoltWatchfaceWidget);

                final String widgetTypeName = CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.toString(cruxBoltWatchfaceWidget.getWidgetType());
                Log.v(TAG, "getWidgets", i, widgetTypeName);
            }
        }
        // The cached Array itself is returned, not a copy, so changes a caller makes to it affect
        // later getWidget lookups until the next reset.
        return mWidgets;
    }

    public boolean              isNotifBadgeVisible() {
        return is_notif_badge_visible(mCppObj);
    }

    public void                 setNotifBadgeVisible(boolean visible) {
        set_notif_badge_visible(mCppObj, visible);
    }

    public void                 move(int from, int to) {
        // Reordering changes which widget sits at each index, so the cache built from those
        // indices is dropped after the native move.
        move(mCppObj, from, to);
        mWidgets = null;
    }

    /**
     * The setters report acceptance through their return value (setWidgetsPerPage returns
     * nothing); unlike move, none of them resets mWidgets.
     */
    public boolean              setDisplayCount(int displayCount) {
        return set_display_count(mCppObj, displayCount);
    }

    public boolean              setVisibilityDate(int vis) {
        return set_date_visibility(mCppObj, vis);
    }

    public boolean              setVisibilitySeconds(int vis) {
        return set_seconds_visibility(mCppObj, vis);
    }

    public boolean              setVisibilityWidgets(int vis) {
        return set_widget_visibility(mCppObj, vis);
    }

    public boolean              setWatchfaceType(int type) {
        return set_type(mCppObj, type);
    }

    public void                 setWidgetsPerPage(int widgetsPerPage) {
        set_widgets_per_page(mCppObj, widgetsPerPage);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    // Removes distance and duplicate widgets, then adds a default widget for every missing type
    private void clean() {
        // Holds the types seen in the current pass; it is cleared whenever a pass restarts, and
        // after the final pass it holds each remaining type once.
        final Set<Integer> widgetTypes = new HashSet<>();

        // Removing a widget shifts later indices, so after every removal the scan restarts from
        // index 0 with a fresh count. Example: types [A, 3, A, B] lose the distance widget in pass
        // one ([A, A, B]) and the second A in pass two ([A, B]), and pass three ends with {A, B};
        // n removals cost up to n + 1 passes.
        nextCleanIteration:
        while (true) {
            final int widgetCount = get_widget_count(mCppObj);

            for (int i = 0; i < widgetCount; ++i) {
                final long cptr = get_widget(mCppObj, i);
                final CruxBoltWatchfaceWidget cruxBoltWatchfaceWidget = new CruxBoltWatchfaceWidget(cptr);

                final int widgetType = cruxBoltWatchfaceWidget.getWidgetType();

                // distance widget
                if (widgetType == 3) {
                    Log.w(TAG, "clean distance widget found at", i);
                    removeWidgetAt(i);
                    // The set is cleared because the restarted pass adds back every type it meets,
                    // starting from index 0.
                    widgetTypes.clear();
                    continue nextCleanIteration;
                }

                final String widgetTypeName = CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.toString(widgetType);
                Log.v(TAG, "clean checking widgetType", widgetTypeName, "at", i);

                // The first widget of a type is kept and later ones are removed, so each type
                // keeps its earliest position.
                if (widgetTypes.contains(widgetType)) {
                    Log.w(TAG, "clean duplicate widgetType", widgetTypeName, "at", i);
                    removeWidgetAt(i);
                    widgetTypes.clear();
                    continue nextCleanIteration;
                } else {
                    widgetTypes.add(widgetType);
                }
            }

            // we have iterated through all widgets and have no duplicates
            break;
        }

        // now check for forgotten widgets

        for (int widgetType: CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.VALUES) {
            // Each type in VALUES still missing after the passes gets a default widget through
            // add_widget_default with widgetsPerPageFull false; its returned long is ignored.
            if (!widgetTypes.contains(widgetType)) {
                Log.w(TAG, "clean adding missing widgetType", CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.toString(widgetType));
                add_widget_default(mCppObj, widgetType, false);
            }
        }
    }

    private void removeWidgetAt(int index) {
        remove_widget_at(mCppObj, index);
    }

    private static CruxBoltWatchfaceWidget findWidget(Array<CruxBoltWatchfaceWidget> widgets, int widgetType) {
        for (CruxBoltWatchfaceWidget widget : widgets) {
            if (widget.getWidgetType() == widgetType) {
                return widget;
            }
        }
        return null;
    }

    // NATIVE

    private native long    create_cpp_obj(boolean isWatch);
    private native void    destroy_cpp_obj(long cppObj);
    private native boolean decode(long cruxBoltWatchfaceCfg, byte[] data, int length);
    private native void    encode(long cruxBoltWatchfaceCfg);

    private native int     get_display_count(long cruxBoltWatchfaceCfg);
    private native int     get_widget_count(long cruxBoltWatchfaceCfg);
    private native long    add_widget_default(long cruxBoltWatchfaceCfg, int widgetType, boolean widgetsPerPageFull);
    private native void    remove_widget_at(long cruxBoltWatchfaceCfg, int index);
    private native long    get_widget(long cruxBoltWatchfaceCfg, int index);
    private native void    move(long cruxBoltWatchfaceCfg, int src, int dst);
    private native int     get_widget_visibility(long cruxBoltWatchfaceCfg);
    private native int     get_date_visibility(long cruxBoltWatchfaceCfg);
    private native int     get_seconds_visibility(long cruxBoltWatchfaceCfg);
    private native int     get_type(long cruxBoltWatchfaceCfg);
    
    private native boolean  set_display_count(long cruxBoltWatchfaceCfg, int displayCount);
    private native void     set_widgets_per_page(long cruxBoltWatchfaceCfg, int widgetsPerPage);
    private native boolean  set_widget_visibility(long cruxBoltWatchfaceCfg, int vis);
    private native boolean  set_date_visibility(long cruxBoltWatchfaceCfg, int vis);
    private native boolean  set_seconds_visibility(long cruxBoltWatchfaceCfg, int vis);
    private native boolean  set_type(long cruxBoltWatchfaceCfg, int type);

    private native boolean  is_notif_badge_visible(long cruxBoltWatchfaceCfg);
    private native void     set_notif_badge_visible(long cruxBoltWatchfaceCfg, boolean visible);


    // ENUMS

    public static class CruxBoltWatchfaceType {
        /**
         * These are int constants, not a Java enum; the annotation below has SOURCE retention, so
         * it is not kept in class files.
         */
        public static final int ANALOG_UTILITY  = 0;
        public static final int ANALOG_SIMPLE   = 1;
        public static final int DIGITAL_UTILITY = 2;
        public static final int DIGITAL_SIMPLE  = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWatchfaceTypeEnum { }
    }

    public static class CruxBoltWatchfaceVisibility {
        public static final int NEVER  = 0;
        public static final int BUTTON = 1;
        public static final int ALWAYS = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWatchfaceVisibilityEnum { }
    }

}
