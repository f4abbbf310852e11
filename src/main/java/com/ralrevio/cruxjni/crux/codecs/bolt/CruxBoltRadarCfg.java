/*
 * Wraps a native configuration object behind a long handle: static natives take the handle
 * explicitly, and instance methods supply the stored one. The object holds on/off alert toggles
 * for left LEDs, top LEDs, screen, screen right and sounds, a light auto-off duration in seconds,
 * and an encode length. Four factories build a wrapper: two adopt an existing handle as owned or
 * borrowed, and two get a new owned handle from create or create_from_decoder. Encoding and
 * decoding use encoder and decoder handles that the caller supplies. destroy, also run from
 * finalize, releases the native object only when this wrapper owns it.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltRadarCfg implements CruxJniObject {

    /**
     * Opaque native handle where 0 means no object. destroy sets it to 0 after releasing, so a
     * second call does nothing.
     */
    private long instance;
    /**
     * True when this wrapper must free the handle. Borrowed wrappers leave freeing to the native
     * object's real owner.
     */
    private boolean instance_is_owned;

    /**
     * Hands out the raw handle without passing ownership, so the caller must not destroy it.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Adopts a handle that this wrapper frees on destroy or finalization. Give a handle to only
     * one owning wrapper, or each of them would release it.
     */
    public static CruxBoltRadarCfg createWrapperFromOwnedInstance(long instance) {
        CruxBoltRadarCfg wrapper = new CruxBoltRadarCfg();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle owned elsewhere, which destroy and finalize never release. The owner must
     * keep it alive while this wrapper is in use.
     */
    public static CruxBoltRadarCfg createWrapperFromBorrowedInstance(long instance) {
        CruxBoltRadarCfg wrapper = new CruxBoltRadarCfg();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltRadarCfg() {
    }

    public static CruxBoltRadarCfg createWrapper() {
        CruxBoltRadarCfg wrapper = new CruxBoltRadarCfg();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Builds the object from the decoder handle through create_from_decoder and owns the result.
     * The handle is stored as returned; if it is 0, destroy skips the release.
     */
    public static CruxBoltRadarCfg createWrapperFromDecoder(long decoder) {
        CruxBoltRadarCfg wrapper = new CruxBoltRadarCfg();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Releases only an owned, non-zero handle and then zeroes it, so repeated calls and the later
     * finalize are no-ops. Accessors don't check the handle, so after this they pass 0 to native
     * code.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Class is about to be garbage collected.
     * Release any native resources.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public static native long create();
    public static native long create_from_decoder(long decoder);
    public static native void destroy(long instance);

    public static native boolean encode(long instance, long encoder);
    public static native boolean decode(long instance, long decoder);

    public static native void set_defaults(long instance, String externalDescription);

    public static native boolean is_alerts_enabled(long instance);
    public static native boolean is_alerts_on_left_leds_enabled(long instance);
    public static native boolean is_alerts_on_top_leds_enabled(long instance);
    public static native boolean is_alerts_on_screen_enabled(long instance);
    public static native boolean is_alerts_on_screen_right_enabled(long instance);
    public static native boolean is_alert_sounds_enabled(long instance);

    public static native void set_alerts_enabled(long instance, boolean isEnabled);
    public static native void set_alerts_on_left_leds_enabled(long instance, boolean isEnabled);
    public static native void set_alerts_on_top_leds_enabled(long instance, boolean isEnabled);
    public static native void set_alerts_on_screen_enabled(long instance, boolean isEnabled);
    public static native void set_alerts_on_screen_right_enabled(long instance, boolean isEnabled);
    public static native void set_alert_sounds_enabled(long instance, boolean isEnabled);

    public static native int get_light_auto_off_duration_sec(long instance);
    public static native void set_light_auto_off_duration_sec(long instance, int secs);
    public static native int get_encode_len(long instance);

    /**
     * The instance methods from here on only supply the stored handle to the matching static
     * native and return its result unchanged.
     */
    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    public void setDefaults(String externalDescription) {
        set_defaults(instance, externalDescription);
    }

    public boolean isAlertsEnabled() {
        return is_alerts_enabled(instance);
    }

    public boolean isAlertsOnLeftLedsEnabled() {
        return is_alerts_on_left_leds_enabled(instance);
    }

    public boolean isAlertsOnTopLedsEnabled() {
        return is_alerts_on_top_leds_enabled(instance);
    }

    public boolean isAlertsOnScreenEnabled() {
        return is_alerts_on_screen_enabled(instance);
    }

    public boolean isAlertsOnScreenRightEnabled() {
        return is_alerts_on_screen_right_enabled(instance);
    }

    public boolean isAlertSoundsEnabled() {
        return is_alert_sounds_enabled(instance);
    }

    public void setAlertsEnabled(boolean isEnabled) {
        set_alerts_enabled(instance, isEnabled);
    }

    public void setAlertsOnLeftLedsEnabled(boolean isEnabled) {
        set_alerts_on_left_leds_enabled(instance, isEnabled);
    }

    public void setAlertsOnTopLedsEnabled(boolean isEnabled) {
        set_alerts_on_top_leds_enabled(instance, isEnabled);
    }

    public void setAlertsOnScreenEnabled(boolean isEnabled) {
        set_alerts_on_screen_enabled(instance, isEnabled);
    }

    public void setAlertsOnScreenRightEnabled(boolean isEnabled) {
        set_alerts_on_screen_right_enabled(instance, isEnabled);
    }

    public void setAlertSoundsEnabled(boolean isEnabled) {
        set_alert_sounds_enabled(instance, isEnabled);
    }

    public int getLightAutoOffDurationSec() {
        return get_light_auto_off_duration_sec(instance);
    }

    public void setLightAutoOffDurationSec(int secs) {
        set_light_auto_off_duration_sec(instance, secs);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

}
