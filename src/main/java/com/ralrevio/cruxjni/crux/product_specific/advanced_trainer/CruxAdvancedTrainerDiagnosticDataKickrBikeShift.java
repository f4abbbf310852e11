/*
 * Wraps a native bike-shift diagnostic object by its long handle, with the same crank, error,
 * button, startup and power-level getters as the bike wrapper but no tilt getter. Each getter
 * forwards the handle, plus any index, to a static native. The ownership chosen by the factory
 * decides whether destroy() and finalize() free the handle.
 */
package com.ralrevio.cruxjni.crux.product_specific.advanced_trainer;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxAdvancedTrainerDiagnosticDataKickrBikeShift implements CruxJniObject {
    
    /**
     * Hands out the handle for other native calls; after an owned wrapper is destroyed, this
     * returns 0.
     */
    @Override
    public long getBorrowedInstance() { return instance; }
    
    /**
     * This is a wrapper to a native Android object.
     * <p>
     * The wrapper owns the native instance.
     * It will assume destroy duties when the wrapper is destroyed.
     */
     
    public static CruxAdvancedTrainerDiagnosticDataKickrBikeShift createWrapperFromOwnedInstance(long ownedInstance) {
        CruxAdvancedTrainerDiagnosticDataKickrBikeShift wrapper = new CruxAdvancedTrainerDiagnosticDataKickrBikeShift();
        wrapper.instance = ownedInstance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * This is a wrapper to a native Android object.
     * <p>
     * The wrapped instance is owned by another party.
     * It will NOT assume destroy duties when the wrapper is destroyed.
     */
    public static CruxAdvancedTrainerDiagnosticDataKickrBikeShift createWrapperFromBorrowedInstance(long borrowedInstance) {
        CruxAdvancedTrainerDiagnosticDataKickrBikeShift wrapper = new CruxAdvancedTrainerDiagnosticDataKickrBikeShift();
        wrapper.instance = borrowedInstance;
        // A borrowed handle is never freed here, and destroy() leaves it set, so the getters keep
        // reaching the native object for as long as its owner keeps it alive.
        wrapper.instance_is_owned = false;
        return wrapper;
    }
    
    private long instance;

    private boolean instance_is_owned;
    
    /**
     * Private, so every wrapper comes from a factory that sets both the handle and the ownership
     * flag together.
     */
    private CruxAdvancedTrainerDiagnosticDataKickrBikeShift() {}
    
    public static CruxAdvancedTrainerDiagnosticDataKickrBikeShift  createWrapper(long CruxAdvancedTrainerDiagnosticDataKickrBikeShiftToWrap) {
        CruxAdvancedTrainerDiagnosticDataKickrBikeShift wrapper = new CruxAdvancedTrainerDiagnosticDataKickrBikeShift();
        // The argument goes to native create; the result, not the argument, becomes the owned
        // handle.
        wrapper.instance = create(CruxAdvancedTrainerDiagnosticDataKickrBikeShiftToWrap);
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    
    public void destroy() {
         if (instance != 0) {
             // Borrowed handles fall through here untouched, so destroy() on such a wrapper is
             // always a no-op.
             if (instance_is_owned) {
                 destroy(instance);
                 instance = 0;
             }
         }
     }
     
     @Override
     protected void finalize() throws Throwable {
         // super.finalize() runs first, then destroy(). Because destroy() zeros an owned handle,
         // an earlier explicit destroy() makes this step do nothing.
         super.finalize();
         destroy();
     }
     
	 
	public long clone_() { return clone(instance); }
	public long getCrankRevolutions() { return get_crank_revolutions(instance); }
	/**
	 * The index is forwarded unchanged; the error code, startup count and time since boot at the
	 * same index are fetched by separate native calls.
	 */
	public int getErrorCode(int index) { return get_error_code(instance, index); }
	public int getErrorStartupCount(int index) { return get_error_startup_count(instance, index); }
	public long getErrorTimeSinceBoot(int index) { return get_error_time_since_boot(instance, index); }
	public int getLeftButtonPresses(int index) { return get_left_button_presses(instance, index); }
	public int getRightButtonPresses(int index) { return get_right_button_presses(instance, index); }
	public int getStartupCount() { return get_startup_count(instance); }
	public long getTimeAtPowerLevel(int index) { return get_time_at_power_level(instance, index); }
	

    public static native long create(long CruxAdvancedTrainerDiagnosticDataKickrBikeShiftToClone);

    public static native void destroy(long instance);

    public static native long clone(long instance);
	public static native long get_crank_revolutions(long instance);
	public static native int get_error_code(long instance, int index);
	public static native int get_error_startup_count(long instance, int index);
	public static native long get_error_time_since_boot(long instance, int index);
	public static native int get_left_button_presses(long instance, int index);
	public static native int get_right_button_presses(long instance, int index);
	public static native int get_startup_count(long instance);
	public static native long get_time_at_power_level(long instance, int index);
	
}
