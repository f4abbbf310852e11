/*
 * Wraps a native player that produces simulated input for a navigator, using the same scheme of a
 * long handle with an owned or borrowed flag as the navigator wrapper. It is built either from a
 * route handle or from a fit file path. It then plays step by step with a timestamp, a speed and
 * an accuracy, or plays the whole run into a fit file or into another route handle. Owned players
 * are freed by destroy() or by finalization.
 */
package com.ralrevio.cruxjni.crux_route;

import com.ralrevio.cruxjni.CruxJniObject;

/** An object used to simulate input for a navigator */
public class CruxRoutePlayer implements CruxJniObject {

    // ////////////////////////////////////////////////////////////////
    // CruxJniObject method(s)
    
    @Override
    public long getBorrowedInstance() {
        // Returns the raw handle without giving up ownership; it reads 0 after an owned player has
        // been destroyed.
        return instance;
    }

    // ////////////////////////////////////////////////////////////////
    // Static factory method(s)

    public static CruxRoutePlayer createWrapperFromOwnedInstance(long instance) {
        // The player will free this handle on destroy() or finalization.
        CruxRoutePlayer player = new CruxRoutePlayer();
        player.instance = instance;
        player.instance_is_owned = true;
        return player;
    }

    /**
     * The player never frees this handle, so its creator must keep it valid and free it
     * afterwards.
     */
    public static CruxRoutePlayer createWrapperFromBorrowedInstance(long instance) {
        CruxRoutePlayer player = new CruxRoutePlayer();
        player.instance = instance;
        player.instance_is_owned = false;
        return player;
    }

    // ////////////////////////////////////////////////////////////////
    // Constructor(s)

    private long instance;
    /**
     * Set only by the factories; destroy() checks it before freeing.
     */
    private boolean instance_is_owned; // If it is owner the instance should be destroyed

    private CruxRoutePlayer() {
        // Use factory method(s)
    }

    /**
     * Creates a new native player from a route handle and owns it.
     */
    public static CruxRoutePlayer createWrapper(long route, boolean ignore_start_proximity) {
        CruxRoutePlayer player = new CruxRoutePlayer();
        player.instance = create(route, ignore_start_proximity);
        player.instance_is_owned = true;
        return player;
    }

    /**
     * Passes the path string straight to the native side, and the resulting handle is owned.
     */
    public static CruxRoutePlayer createWrapperFromFit(String fit_path) {
        CruxRoutePlayer player = new CruxRoutePlayer();
        player.instance = create_from_fit(fit_path);
        player.instance_is_owned = true;
        return player;
    }

    /**
     * Zeroing the handle after freeing it stops finalize() from freeing it again; a borrowed
     * player is left untouched.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * A fallback release for owned players that were never destroyed explicitly; it runs only if
     * and when the JVM finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }
    
    // ////////////////////////////////////////////////////////////////
    // Instance Method(s)
    
    public boolean isComplete() {
        return is_complete(instance);
    }
    
    /**
     * Returns a long from the native side without wrapping it, so this class does nothing to
     * manage its lifetime.
     */
    public long play(long timestamp_ms, float mps, float horiz_accuracy_m) {
        return play(instance, timestamp_ms, mps, horiz_accuracy_m);
    }
    
    /**
     * Runs the whole playback in one call from the given start time and speed, writing the result
     * to out_fit_path.
     */
    public void playAllToFit(long timestamp_ms, float mps, String out_fit_path) {
        play_all_to_fit(instance, timestamp_ms, mps, out_fit_path);
    }
    
    /**
     * Same as playAllToFit, except the output goes to an existing route handle that the caller
     * supplies and keeps ownership of.
     */
    public void playAllToRoute(long timestamp_ms, float mps, long out_route) {
        play_all_to_route(instance, timestamp_ms, mps, out_route);
    }

    public float getBearingDeg() {
        return get_bearing_deg(instance);
    }

    // ////////////////////////////////////////////////////////////////
    // Native Method(s)
    
    public static native long create(long route, boolean ignore_start_proximity);
    
    public static native long create_from_fit(String fit_path);
    
    /**
     * Public and static, so a direct call ignores the ownership flag and leaves the wrapper's
     * handle non-zero.
     */
    public static native void destroy(long instance);
    
    public static native boolean is_complete(long instance);

    public static native long play(long instance, long timestamp_ms, 
            float mps, float horiz_accuracy_m);
    
    public static native void play_all_to_fit(long instance, long timestamp_ms, 
            float m_per_sec, String out_fit_path);
    
    public static native void play_all_to_route(long instance, long timestamp_ms, 
            float m_per_sec, long out_route);

    public static native float get_bearing_deg(long instance);
}
