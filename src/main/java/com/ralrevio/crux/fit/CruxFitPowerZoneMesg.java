package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

/**
 * Wraps one native power-zone message; the handle passed to the constructor is freed by
 * onDestroyCppObj.
 */
public class CruxFitPowerZoneMesg extends CruxObject implements ICruxFitPowerZoneMesg {

    @Override
    protected String TAG() {
        return "CruxFitPowerZoneMesg";
    }

    @Override protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    // Specific get native routines can be specified in derived classes per Message.
    private static native int get_high_value(long cppObj); // Caller should use CruxFitValid.uint16(int);

    public CruxFitPowerZoneMesg(long cppObj) {
        initCppObj(cppObj);
    }

    /**
     * The raw value goes through CruxFitValid.uint16, so the boxed result may be null.
     */
    @Override public Integer getHighValue() {
        return CruxFitValid.uint16(get_high_value(mCppObj));
    }

}
