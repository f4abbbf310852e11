/*
 * Wraps a native climb configuration object held as a long handle. Its flags and sensitivity are
 * exposed through Java getters and setters that forward to static native methods. A wrapper comes
 * from one of the static factories, which decide whether it owns the handle. Owned handles are
 * released by destroy or, failing that, by finalize, while borrowed ones are never released here.
 * encode and decode pass the handle to native code together with a caller-supplied encoder or
 * decoder handle.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.CallSuper;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltClimbCfg implements CruxJniObject {

    /**
     * Native handle passed as the first argument to every native call; it becomes 0 after an owned
     * wrapper is destroyed.
     */
    private long instance;
    /**
     * Decides whether destroy frees the handle; each factory sets it once and nothing changes it
     * afterwards.
     */
    private boolean instance_is_owned;

    @CallSuper
    @Override
    public long getBorrowedInstance() { return instance; }

    /**
     * Takes over a handle created elsewhere: the wrapper will free it, so the caller must not free
     * it again.
     */
    public static CruxBoltClimbCfg createWrapperFromOwnedInstance(long instance)
    {
        CruxBoltClimbCfg obj = new CruxBoltClimbCfg();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    /**
     * The caller keeps ownership and destroy does nothing, so the native object must stay valid
     * for as long as this wrapper is used.
     */
    public static CruxBoltClimbCfg createWrapperFromBorrowedInstance(long instance)
    {
        CruxBoltClimbCfg obj = new CruxBoltClimbCfg();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    /**
     * Private so that every wrapper comes from a factory that sets both fields.
     */
    private CruxBoltClimbCfg() {}

    public static CruxBoltClimbCfg createWrapper()
    {
        CruxBoltClimbCfg obj = new CruxBoltClimbCfg();
        obj.instance = create();
        obj.instance_is_owned = true;
        return obj;
    }

    public static CruxBoltClimbCfg createWrapperFromDecoder(long decoder)
    {
        CruxBoltClimbCfg obj = new CruxBoltClimbCfg();
        obj.instance = create_from_decoder(decoder);
        obj.instance_is_owned = true;
        return obj;
    }

    /**
     * Frees only an owned, non-zero handle and then zeroes it, so a second call, or the later
     * finalize, does nothing.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Each accessor passes the current handle straight to its native counterpart without checking
     * it, so after destroy they pass 0.
     */
    public boolean decode(long decoder) { return decode(instance, decoder); }
    public void encode(long encoder) { encode(instance, encoder); }
    public int getEncodeLen() { return get_encode_len(instance); }
    public int getSensitivity() { return get_sensitivity(instance); }
    public boolean isAutoPageChange() { return is_auto_page_change(instance); }
    public boolean isEnabled() { return is_enabled(instance); }
    public boolean isEnabledDuringPlan() { return is_enabled_during_plan(instance); }
    public boolean isEnabledOffRoute() { return is_enabled_off_route(instance); }
    public boolean isMuted() { return is_muted(instance); }
    public boolean isNotifOnOtherPages() { return is_notif_on_other_pages(instance); }
    public void setAutoPageChange(boolean autoPageChange) { set_auto_page_change(instance, autoPageChange); }
    public void setEnabled(boolean enabled) { set_enabled(instance, enabled); }
    public void setEnabledDuringPlan(boolean enabled) { set_enabled_during_plan(instance, enabled); }
    public void setEnabledOffRoute(boolean enabled) { set_enabled_off_route(instance, enabled); }
    public void setMuted(boolean muted) { set_muted(instance, muted); }
    public void setNotifOnOtherPages(boolean notif) { set_notif_on_other_pages(instance, notif); }
    public void setSensitivity(int sensitivity) { set_sensitivity(instance, sensitivity); }

    public static native long create();
    public static native long create_from_decoder(long decoder);
    public static native void destroy(long instance);
    public static native boolean decode(long instance, long decoder);
    public static native void encode(long instance, long encoder);
    public static native boolean is_enabled(long instance);
    public static native boolean is_muted(long instance);
    public static native boolean is_enabled_off_route(long instance);
    public static native boolean is_enabled_during_plan(long instance);
    public static native boolean is_notif_on_other_pages(long instance);
    public static native boolean is_auto_page_change(long instance);
    public static native int get_sensitivity(long instance);
    public static native int get_encode_len(long instance);
    public static native void set_enabled(long instance, boolean value);
    public static native void set_muted(long instance, boolean value);
    public static native void set_enabled_off_route(long instance, boolean value);
    public static native void set_enabled_during_plan(long instance, boolean value);
    public static native void set_notif_on_other_pages(long instance, boolean value);
    public static native void set_auto_page_change(long instance, boolean value);
    public static native void set_sensitivity(long instance, int value);
}
