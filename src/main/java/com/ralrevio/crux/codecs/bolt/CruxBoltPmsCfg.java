/*
 * Wraps a native PMS config that holds an ordered list of profile ids, a list of workout types, a
 * config type and two transition flags. Profiles can be added, moved and removed by index, and the
 * flags can be read and set. Decode and encode follow the same response-reading pattern as the
 * other bolt wrappers. getBorrowedInstance satisfies CruxJniObject by exposing the underlying C
 * object. The marker TRANSITION_PROFILE_ID can sit in the profile list among real ids;
 * getProfileIds can filter it out, and toString renders it as "T".
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxPmsCfgType;
import com.ralrevio.cruxjni.CruxJniObject;

import java.util.List;

/**
 * C->Java wrapper for CruxBoltPmsCfg object.
 */
public class CruxBoltPmsCfg extends CruxObject implements CruxJniObject {
    private static final String TAG = "CruxBoltPmsCfg";

    /**
     * 0xfffe is 65534. getProfileIds drops it unless includeTransition is true.
     */
    public static final int TRANSITION_PROFILE_ID = 0xfffe;

    public CruxBoltPmsCfg(int cruxPmsCfgType) {
        initCppObj(create_cpp_obj(cruxPmsCfgType));
    }

    public int addProfileId(int cruxPmsProfileType, int profileId) {
        return add_profile_id(mCppObj, cruxPmsProfileType, profileId);
    }

    public boolean decode(byte[] bytes) {
        return decode(mCppObj, bytes, bytes.length);
    }

    public byte[] encode() {
        encode(mCppObj);
        CruxResponse response = getCruxResponse(0);
        if (response == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }
        CruxResponseArray array = response.getArray("");
        if (array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return array.asByteArray();
    }

    @Override
    public long getBorrowedInstance() {
        // Returns the handle that native get_c_obj takes from the wrapper, not mCppObj itself.
        return get_c_obj(mCppObj);
    }

    public int getPmsCfgType() {
        return get_pms_cfg_type(mCppObj);
    }

    public int getProfileId(int index) {
        return get_profile_id(mCppObj, index);
    }

    public List<Integer> getProfileIds(boolean includeTransition) {
        List<Integer> profileIds = new Array<>();
        int i = 0;
        // The count is fetched from native code on every pass, and ids are collected in list
        // order.
        while (i < getProfileIdsCount()) {
            int profileId = getProfileId(i);
            // Example: with stored ids [3, 65534, 7], includeTransition false gives [3, 7] and
            // true gives [3, 65534, 7].
            if (profileId != TRANSITION_PROFILE_ID || includeTransition) {
                profileIds.add(profileId);
            }
            i++;
        }
        return profileIds;
    }

    public int getProfileIdsCount() {
        return get_profile_ids_count(mCppObj);
    }

    public int getWorkoutType(int index) {
        return get_workout_type(mCppObj, index);
    }

    public int getWorkoutTypesCount() {
        return get_workout_types_count(mCppObj);
    }

    public boolean isAutoTransitionsEnabled() {
        return is_auto_transitions_enabled(mCppObj);
    }

    public void setAutoTransitionsEnabled(boolean autoTransitionsEnabled) {
        set_auto_transitions_enabled(mCppObj, autoTransitionsEnabled);
    }

    public boolean isTransitionSessionsEnabled() {
        return is_transition_sessions_enabled(mCppObj);
    }

    public void setTransitionSessionsEnabled(boolean transitionSessionsEnabled) {
        set_transition_sessions_enabled(mCppObj, transitionSessionsEnabled);
    }

    /**
     * Returns the native success flag for the move.
     */
    public boolean moveProfile(int fromIndex, int toIndex) {
        return move_profile(mCppObj, fromIndex, toIndex);
    }

    /**
     * Returns the native int result unchanged.
     */
    public int removeProfileAt(int index) {
        return remove_profile_at(mCppObj, index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CruxBoltPmsCfg [");
        sb.append("trans=").append(isTransitionSessionsEnabled());
        sb.append(" auto=").append(isAutoTransitionsEnabled());
        sb.append(" type=").append(CruxPmsCfgType.toString(getPmsCfgType()));
        // Transition entries are included and then shown as T, because the decimal text "65534" in
        // the rendered list is replaced.
        sb.append(" profiles=").append(ToString.collection(getProfileIds(true)).replaceAll(String.valueOf(TRANSITION_PROFILE_ID), "T"));
        return sb.toString();
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cObj) {
        destroy_cpp_obj(cObj);
    }

    private native long create_cpp_obj(int type); // CruxBoltPmsCfg
    private native void destroy_cpp_obj(long cObj);
    private native int add_profile_id(long cObj, int cruxPmsProfileType, int pmsProfileType);

    private native boolean decode(long cObj, byte[] bytes, int length); // bool
    private native void encode(long cObj);

    private native long get_c_obj(long cObj);
    private native int get_pms_cfg_type(long cObj); // CruxPmsCfgType
    private native int get_profile_id(long cObj, int index);
    private native int get_profile_ids_count(long cObj); // int
    private native int get_workout_type(long cObj, int index);
    private native int get_workout_types_count(long cObj); // int
    private native boolean is_auto_transitions_enabled(long cObj); // bool
    private native void set_auto_transitions_enabled(long cObj, boolean autoTransitionsEnabled);
    private native boolean is_transition_sessions_enabled(long cObj); // bool
    private native void set_transition_sessions_enabled(long cObj, boolean transitionSessionsEnabled);
    private native boolean move_profile(long cObj, int from_index, int to_index);
    private native int remove_profile_at(long cObj, int index);
}
