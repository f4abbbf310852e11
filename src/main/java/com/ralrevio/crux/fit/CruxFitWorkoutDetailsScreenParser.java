/*
 * Builds a native parser from a data string in the constructor, then reads workout and session
 * details through instance native methods keyed by mCppObj; onDestroyCppObj frees the parser with
 * destroy_cpp_obj. Workout and session periods come back as CruxWorkoutPeriod wrappers around
 * native handles, and empty strings come back as null. Indexed getters forward their session or
 * device index to the native side without a range check.
 */
package com.ralrevio.crux.fit;

import android.text.TextUtils;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;

public class CruxFitWorkoutDetailsScreenParser extends CruxObject {

    private static final String TAG = "CruxFitWorkoutDetailsScreenParser";

    public CruxFitWorkoutDetailsScreenParser(String data) {
        initCppObj(create_cpp_obj(data));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(mCppObj);
    }

    public void parseAll() {
        parse_all(mCppObj);
    }

    public CruxWorkoutPeriod getWorkout() {
        long workout = get_workout(mCppObj);
        // A zero handle means there is no workout and yields null; any other handle is wrapped
        // with false as the second argument, the same as in getSession.
        return workout != 0 ? new CruxWorkoutPeriod(workout, false) : null;
    }

    public CruxWorkoutPeriod getSession(int sessionIdx) {
        // sessionIdx is not range-checked here; getSessionCount gives the count to loop over, and
        // a zero handle yields null.
        long session = get_session(mCppObj,sessionIdx);
        return session != 0 ? new CruxWorkoutPeriod(session,false) : null;
    }

    public int getSessionCount(){
        return get_session_count(mCppObj);
    }

    public int getWorkoutNum() {
        return get_workout_num(mCppObj);
    }

    public double getValue(CruxDefn defn, double dflt) {
        // The definition reaches native code as the int from encode32, together with dflt.
        return get_value(mCppObj, defn.encode32(), dflt);
    }

    public String getAppToken() {
        final String appToken = get_app_token(mCppObj);
        // TextUtils.isEmpty treats both null and "" as empty, so callers only need a null check.
        return TextUtils.isEmpty(appToken) ? null : appToken;
    }

    public String getWorkoutName(){
        final String workoutName = get_workout_name(mCppObj);
        return TextUtils.isEmpty(workoutName) ? null : workoutName;
    }

    public int getFtp(){
        return get_ftp(mCppObj);
    }

    public int getBatteryCharge(int idx, boolean session){
        return get_battery_charge(mCppObj, idx,session);
    }

    public long getSerialNumber(int idx){
        return get_serial_number(mCppObj,idx);
    }

    public int getSwVersion(int idx){
        return get_sw_version(mCppObj,idx);
    }

    public int getUtcOffsetSec(){
       return get_utc_offset_sec(mCppObj);
    }

    public int getOutOfOrderMesgCount(){
        return get_out_of_order_mesg_count(mCppObj);
    }

    private native long create_cpp_obj(String data);

    private native void destroy_cpp_obj(long cObj);

    private native void parse_all(long cObj);

    private native long get_workout(long cObj);

    private native int get_workout_num(long cObj);

    private native double get_value(long cObj, int defn, double dflt);

    private native String get_app_token(long cObj);

    private native int get_ftp(long cObj);

    private native int get_battery_charge(long cObj, int idx, boolean session);

    private native long get_serial_number(long cObj, int idx);

    private native int get_sw_version(long cObj, int idx);

    private native int get_utc_offset_sec(long cObj);

    private native int get_out_of_order_mesg_count(long cObj);

    private native long get_session(long cObj, int sessionIdx);

    private native int get_session_count(long cObj);

    private native String get_workout_name(long cObj);
}
