/*
 * Wraps a native configuration-manager handle, created from a working-component string, under the
 * same owned and borrowed destroy rules as the other wrappers. load() and save() forward to
 * natives that return success flags, and getPrefs() returns a raw handle rather than a wrapper.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltCfgManager implements CruxJniObject {

    public static native long create(String working_component);

    public static native void destroy(long instance);

    public static native long get_prefs(long instance);

    public static native boolean load(long instance);

    public static native boolean save(long instance);

    //
    // CruxJniObject
    //

    private long instance;

    /**
     * destroy() passes the handle to native destroy only when this is true.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxBoltCfgManager createWrapperFromOwnedInstance(long instance) {
        CruxBoltCfgManager retval = new CruxBoltCfgManager();
        retval.instance = instance;
        retval.instance_is_owned = true;
        return retval;
    }

    public static CruxBoltCfgManager createWrapperFromBorrowedInstance(long instance) {
        CruxBoltCfgManager retval = new CruxBoltCfgManager();
        retval.instance = instance;
        retval.instance_is_owned = false;
        return retval;
    }

    private CruxBoltCfgManager() {
        // Disallow construction
    }

    //
    // CruxBoltCfgManager methods - Create
    //

    public static CruxBoltCfgManager createWrapper(String working_component) {
        // working_component goes to native create as it is, and the returned handle is not checked
        // for zero.
        CruxBoltCfgManager retval = new CruxBoltCfgManager();
        retval.instance = create(working_component);
        retval.instance_is_owned = true;
        return retval;
    }

    //
    // CruxBoltCfgManager methods - Destroy
    //

    public void destroy() {
        // Zeroing the field stops finalize() from destroying the handle a second time.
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

    //
    // CruxBoltCfgManager methods
    //

    public long getPrefs() {
        // Raw handle, not a wrapper.
        return get_prefs(instance);
    }

    public boolean load() {
        return load(instance);
    }

    public boolean save() {
        return save(instance);
    }

}
