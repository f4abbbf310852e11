/*
 * Wraps a native FIT segment lap message and exposes its name, start time, timer total and uuid,
 * each read by a static native call on mCppObj.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitSegmentLapMesg extends CruxObject implements ICruxFitSegmentLapMesg {

    @Override
    protected String TAG() {
        return "CruxFitSegmentLapMesg";
    }

    @Override protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    // Specific get native routines can be specified in derived classes per Message.
    private static native String get_name(long cppObj);
    private static native long get_start_time(long cppObj); // Caller should use CruxFitValid.validTimestampToTimeMs(long);
    private static native long get_total_timer(long cppObj); // Caller should use CruxFitValid.uint32(long, 1000.f);
    private static native String get_uuid(long cppObj);

    public CruxFitSegmentLapMesg(long cppObj) {
        initCppObj(cppObj);
    }

    /**
     * The name and uuid strings come straight from native code, with no validation step.
     */
    @Override public String getName() {
        return get_name(mCppObj);
    }

    /**
     * The start time goes through validTimestampToTimeMs and comes back as a boxed Long, not the
     * raw native count.
     */
    @Override public Long getStartTimeMs() {
        return CruxFitValid.validTimestampToTimeMs(get_start_time(mCppObj));
    }

    /**
     * The timer total uses the same uint32 validation with scale 1000 as the session timer times.
     */
    @Override public Float getTotalTimerTime() {
        return CruxFitValid.uint32(get_total_timer(mCppObj), 1000.f);
    }

    @Override public String getUuid() {
        return get_uuid(mCppObj);
    }

}
