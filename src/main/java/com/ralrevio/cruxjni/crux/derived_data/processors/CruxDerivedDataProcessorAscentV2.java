/*
 * Wraps a native ascent processor built from a config handle, using the same owned-or-borrowed
 * scheme as the aero wrapper: createWrapper creates and owns the processor, and destroy and
 * finalize free only owned, non-zero handles. Altitude samples, rate and wheel-revolution
 * accumulators, accelerometer packets or axis readings, and workout step events are fed in with a
 * millisecond ticker. calculate takes speed and grade and returns a long from the native side.
 * Each instance method forwards to its static native call with the stored handle.
 */
package com.ralrevio.cruxjni.crux.derived_data.processors;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Detect ascent from accelerometer and other input.
 */
@SuppressWarnings("all")
public class CruxDerivedDataProcessorAscentV2 implements CruxJniObject
{
    /**
     * Returns the handle while ownership stays with this wrapper.
     */
    @Override
    public long getBorrowedInstance()
    {
        return this.instance;
    }

    /**
     * Adopts the handle as owned, so this wrapper's destroy or finalization frees it; it must not
     * also be freed elsewhere.
     */
    public static CruxDerivedDataProcessorAscentV2 createWrapperFromOwnedInstance(long instance)
    {
        CruxDerivedDataProcessorAscentV2 wrapper = new CruxDerivedDataProcessorAscentV2();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Borrowed handles are never freed here, so their owner must outlive this wrapper.
     */
    public static CruxDerivedDataProcessorAscentV2 createWrapperFromBorrowedInstance(long instance)
    {
        CruxDerivedDataProcessorAscentV2 wrapper = new CruxDerivedDataProcessorAscentV2();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private long instance;
    private boolean instance_is_owned;

    private CruxDerivedDataProcessorAscentV2()
    {
    }

    /**
     * The argument is the config handle for native create, not a processor; the wrapper owns the
     * processor handle that create returns.
     */
    public static CruxDerivedDataProcessorAscentV2 createWrapper(long instance /* CruxDerivedDataProcessorAscentConfig * */)
    {
        CruxDerivedDataProcessorAscentV2 wrapper = new CruxDerivedDataProcessorAscentV2();
        wrapper.instance = create(instance);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy()
    {
        // Zeroing after the free makes a repeated destroy, including the one from finalize, a
        // no-op.
        if (this.instance != 0 && this.instance_is_owned)
        {
            destroy(this.instance);
            this.instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        destroy();
    }

    // The constructors
    public static native long create(long instance /* CruxDerivedDataProcessorAscentConfig * */); /* CruxDerivedDataProcessorAscent * */

    // The destructors
    public static native void destroy(long instance /* CruxDerivedDataProcessorAscent * */);

    // The methods

    public static native void reset(long instance /* CruxDerivedDataProcessorAscent * */);

    /**
     * Takes speed and grade with the ticker and returns the native long unchanged.
     */
    public static native long calculate(long instance /* CruxDerivedDataProcessorAscent * */, long ticker_ms, float speed_mps, float grade_deg);

    /**
     * Feeds one altitude sample tagged with an int source; the boolean comes straight from native.
     */
    public static native boolean add_instant(long instance /* CruxDerivedDataProcessorAscent * */, int source, long ticker_ms, float alt_utc_mm);

    /**
     * Feeds accumulated values, namely an app rate, a revolution count with wheel circumference
     * and an altitude, together with the source and ticker.
     */
    public static native boolean add_rate_accum(long instance /* CruxDerivedDataProcessorAscent * */, int source, int app_rate_bpm, long ticker_ms, long revs, float wheel_circ_m, float alt_utc_mm);

    /**
     * The long is a packet handle, passed through untouched.
     */
    public static native void add_packet_accelerometer(long instance /* CruxDerivedDataProcessorAscent * */, long slice_packet_cxo);

    /**
     * Passes a workout step event with both the current ticker and the step's own ticker as given.
     */
    public static native void handle_workout_event(long instance /* CruxDerivedDataProcessorAscent * */, long ticker_ms, int slice_workout_step_cxo, int workout_step_type, long step_ticker_ms);

    public static native void add_accelerometer_data(long instance /* CruxDerivedDataProcessorAscent * */, long ticker_ms, float x_axis, float y_axis, float z_axis);

    public static native void poll(long instance /* CruxDerivedDataProcessorAscent * */, long ticker_ms);

    /**
     * Resets native state through the handle; the wrapper and its ownership stay as they were.
     */
    public void reset()
    {
        CruxDerivedDataProcessorAscentV2.reset(instance);
    }

    public long calculate(long ticker_ms, float speed_mps, float grade_deg)
    {
        return CruxDerivedDataProcessorAscentV2.calculate(instance, ticker_ms, speed_mps, grade_deg);
    }

    /**
     * Returns whatever the native add_instant reports.
     */
    public boolean addInstant(int source, long ticker_ms, float alt_utc_mm)
    {
        return CruxDerivedDataProcessorAscentV2.add_instant(instance, source, ticker_ms, alt_utc_mm);
    }

    public boolean addRateAccum(int source, int app_rate_bpm, long ticker_ms, long revs, float wheel_circ_m, float alt_utc_mm)
    {
        return CruxDerivedDataProcessorAscentV2.add_rate_accum(instance, source, app_rate_bpm, ticker_ms, revs, wheel_circ_m, alt_utc_mm);
    }

    public void addPacketAccelerometer(long slice_packet_cxo)
    {
        CruxDerivedDataProcessorAscentV2.add_packet_accelerometer(instance, slice_packet_cxo);
    }

    public void handleWorkoutEvent(long ticker_ms, int slice_workout_step_cxo, int workout_step_type, long step_ticker_ms)
    {
        CruxDerivedDataProcessorAscentV2.handle_workout_event(instance, ticker_ms, slice_workout_step_cxo, workout_step_type, step_ticker_ms);
    }

    public void addAccelerometerData(long ticker_ms, float x_axis, float y_axis, float z_axis)
    {
        CruxDerivedDataProcessorAscentV2.add_accelerometer_data(instance, ticker_ms, x_axis, y_axis, z_axis);
    }

    public void poll(long ticker_ms)
    {
        CruxDerivedDataProcessorAscentV2.poll(instance, ticker_ms);
    }
}
