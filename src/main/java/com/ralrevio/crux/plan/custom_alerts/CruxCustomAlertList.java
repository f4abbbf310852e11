package com.ralrevio.crux.plan.custom_alerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.CruxPlanId;

import java.io.File;

/**
 * Java handle to a native custom alert list kept in a plan directory. Most accessors first check
 * that Crux is loaded; if it is not, they return a fixed fallback (0, false, -1, an empty string
 * or null) and skip native code.
 */
public class CruxCustomAlertList extends CruxObject {

    private static final String TAG = "CruxCustomAlert";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Convenience constructor for Wahoo
     *
     * @param fitnessAppId      A valid fitness app id
     * @param planDirectoryPath The directory where the custom alerts json file is stored
     */
    public CruxCustomAlertList(int fitnessAppId, @NonNull String planDirectoryPath) {
        // If Crux is not loaded or the path is not a directory, the constructor returns before
        // initCppObj, so no native list is created for this instance.
        if (!checkLoadCrux()) {
            return;
        }
        // A missing path, or a path naming a regular file, is rejected here before native code
        // sees it.
        if (!new File(planDirectoryPath).isDirectory()) {
            Log.w(TAG, "CruxCustomAlertList planDirectoryPath is not a directory", planDirectoryPath);
            return;
        }
        initCppObj(create_wahoo(fitnessAppId, planDirectoryPath));
    }


    /**
     * Convenience constructor for non-Wahoo
     *
     * @param providerType      A valid provider type
     * @param providerId        A valid provider id for the provider type
     * @param planDirectoryPath The directory where the custom alerts file is stored
     */
    public CruxCustomAlertList(int providerType, @Nullable String providerId, @NonNull String planDirectoryPath) {
        if (!checkLoadCrux()) {
            return;
        }
        if (!new File(planDirectoryPath).isDirectory()) {
            Log.w(TAG, "CruxCustomAlertList planDirectoryPath is not a directory", planDirectoryPath);
            return;
        }
        // Same checks as the Wahoo constructor. The provider id may be null and is passed to the
        // native factory as it is.
        initCppObj(create_for_provider(providerType, providerId, planDirectoryPath));
    }

    public static boolean convertJSONToPlan(@NonNull File jsonFile, @NonNull File customAlertListFile) {
        if (!checkLoadCrux()) {
            return false;
        }
        // Only the source file is checked. The destination path goes to native code whether or not
        // it exists.
        if (!jsonFile.exists()) {
            Log.w(TAG, "convertJSONToPlan jsonFile does not exist", jsonFile);
            return false;
        }
        return convert_json_to_plan(jsonFile.getPath(), customAlertListFile.getPath());
    }

    @NonNull
    public String getPlanPath() {
        if (!checkLoadCrux()) {
            return "";
        }
        return get_plan_path(mCppObj);
    }

    @Nullable
    public CruxPlanId getPlanId() {
        if (!checkLoadCrux()) {
            // Fallback id returned when Crux is not loaded, so this method returns an id object on
            // both paths.
            return new CruxPlanId(255, "", 14L);
        }
        final int providerType = get_provider_type(mCppObj);
        final int fitnessAppId = get_fitness_app_id(mCppObj);
        final String nativeProviderId = get_provider_id(mCppObj);
        // A null provider id from native code becomes an empty string, so CruxPlanId never
        // receives null.
        final String providerId = (nativeProviderId != null) ? nativeProviderId : "";
        return new CruxPlanId(providerType, providerId, fitnessAppId);
    }

    /**
     * @return The number of custom alerts in this list
     */
    public int getCount() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_count(mCppObj);
    }

    /**
     * Load the custom alerts list from the plan.
     *
     * @return Whether the load was successful
     */
    public boolean load() {
        if (!checkLoadCrux()) {
            return false;
        }
        // A failed load can simply mean no list has been saved yet, so it is only logged as a
        // warning and the caller decides what to do.
        boolean success = load_from_plan(mCppObj);
        if (!success) {
            Log.w(TAG, "load Could not load custom alert list plan (may be initialising a new list)");
        }
        return success;
    }

    /**
     * Save the custom alerts list back to the plan
     *
     * @return Whether the save was successful
     */
    public boolean save() {
        if (!checkLoadCrux()) {
            return false;
        }
        boolean success = save_to_plan(mCppObj);
        if (!success) {
            Log.w(TAG, "save Could not save custom alert list plan");
        }
        return success;
    }

    /**
     * Get the workout group from the custom alert list plan
     *
     * @return The workout group
     */
    public int getWorkoutGroup() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_workout_group(mCppObj);
    }

    /**
     * Add a custom alert to the list
     *
     * @param title The custom alert title
     * @return The index of the added custom alert
     */
    public int addCustomAlert(@NonNull String title) {
        if (!checkLoadCrux()) {
            // -1 means no alert was added because Crux is not loaded. Otherwise the index comes
            // from native code.
            return -1;
        }
        // The creation time is stamped here from the current clock, in seconds since the
        // TimeInstant reference. The caller cannot supply it.
        TimeInstant now = TimeInstant.now();
        return add_custom_alert(mCppObj, title, now.asSecondsSinceRef());
    }

    /**
     * Delete a custom alert from the list
     *
     * @param index The custom alert index
     * @return Whether the deletion was successful
     */
    public boolean deleteCustomAlert(int index) {
        if (!checkLoadCrux()) {
            return false;
        }
        return delete_custom_alert(mCppObj, index);
    }

    /**
     * @param atIndex The custom alert index
     * @return The custom alert title
     */
    @NonNull
    public String getTitle(int atIndex) {
        if (!checkLoadCrux()) {
            return "";
        }
        final String title = get_title(mCppObj, atIndex);
        // A null title from native code becomes an empty string to keep the NonNull contract.
        return (title != null) ? title : "";
    }

    /**
     * @param atIndex The custom alert index
     * @return When the custom alert was created
     */
    @Nullable
    public TimeInstant getCreatedAt(int atIndex) {
        if (!checkLoadCrux()) {
            return null;
        }
        final double secondsSinceRef = get_created_at_sec(mCppObj, atIndex);
        // A zero or negative timestamp is treated as unset and reported as null, not as the
        // reference instant.
        if (secondsSinceRef <= 0) {
            return null;
        }
        return TimeInstant.fromSecondsSinceRef(secondsSinceRef);
    }

    /**
     * @param atIndex The custom alert index
     * @return The custom alert action progress type
     */
    public int getProgressType(int atIndex) {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_progress_type(mCppObj, atIndex);
    }

    /**
     * @param atIndex The custom alert index
     * @return true if the custom alert is repeating
     */
    public boolean isRepeating(int atIndex) {
        if (!checkLoadCrux()) {
            return false;
        }
        return is_repeating(mCppObj, atIndex);
    }

    /**
     * @param atIndex The custom alert index
     * @return The custom alert action progress duration value in seconds, or -1 if Crux is
     * not loaded
     */
    public float getDurationSec(int atIndex) {
        if (!checkLoadCrux()) {
            // -1 marks Crux not loaded. Values from native code are returned unchanged, with no
            // range check in Java.
            return -1f;
        }
        return get_duration_sec(mCppObj, atIndex);
    }

    /**
     * @param atIndex The custom alert index
     * @return The custom alert action progress distance value in metres, or -1 if Crux is
     * not loaded
     */
    public float getDistanceM(int atIndex) {
        if (!checkLoadCrux()) {
            return -1f;
        }
        return get_distance_m(mCppObj, atIndex);
    }

    /**
     * @param atIndex The custom alert index
     * @return The custom alert action progress calorie value in kcal, or -1 if Crux is
     * not loaded
     */
    public float getCaloriesKcal(int atIndex) {
        if (!checkLoadCrux()) {
            return -1f;
        }
        return get_calories_kcal(mCppObj, atIndex);
    }

    /**
     * @param atIndex The custom alert index
     * @return Whether the custom alert is currently enabled
     */
    public boolean isEnabled(int atIndex) {
        if (!checkLoadCrux()) {
            return false;
        }
        return is_enabled(mCppObj, atIndex);
    }

    /**
     * @param atIndex The custom alert index
     * @param title   The custom alert title
     */
    public void setTitle(int atIndex, @NonNull String title) {
        if (!checkLoadCrux()) {
            return;
        }
        // The index goes to native code without a range check in Java. The same holds for every
        // setter below.
        set_title(mCppObj, atIndex, title);
    }

    /**
     * @param atIndex     The custom alert index
     * @param progressType The custom alert action progress type
     */
    public void setProgressType(int atIndex, int progressType) {
        if (!checkLoadCrux()) {
            return;
        }
        set_progress_type(mCppObj, atIndex, progressType);
    }

    /**
     * @param atIndex     The custom alert index
     * @param isRepeating true if the custom alert is repeating
     */
    public void setIsRepeating(int atIndex, boolean isRepeating) {
        if (!checkLoadCrux()) {
            return;
        }
        set_is_repeating(mCppObj, atIndex, isRepeating);
    }

    /**
     * @param atIndex     The custom alert index
     * @param durationSec The custom alert action progress duration value in seconds
     */
    public void setDurationSec(int atIndex, float durationSec) {
        if (!checkLoadCrux()) {
            return;
        }
        set_duration_sec(mCppObj, atIndex, durationSec);
    }

    /**
     * @param atIndex The custom alert index
     * @param metres  The custom alert action progress distance value in metres
     */
    public void setDistanceM(int atIndex, float metres) {
        if (!checkLoadCrux()) {
            return;
        }
        set_distance_m(mCppObj, atIndex, metres);
    }

    /**
     * @param atIndex     The custom alert index
     * @param caloriesKcal The custom alert action progress calorie value in kcal
     */
    public void setCaloriesKcal(int atIndex, float caloriesKcal) {
        if (!checkLoadCrux()) {
            return;
        }
        set_calories_kcal(mCppObj, atIndex, caloriesKcal);
    }

    /**
     * @param atIndex   The custom alert index
     * @param isEnabled The custom alert enabled state
     */
    public void setIsEnabled(int atIndex, boolean isEnabled) {
        if (!checkLoadCrux()) {
            return;
        }
        set_is_enabled(mCppObj, atIndex, isEnabled);
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // The native destroy is skipped when Crux is not loaded, because calling a native method
        // whose library is not loaded throws UnsatisfiedLinkError.
        if (!checkLoadCrux()) {
            return;
        }
        destroy_cpp_obj(cppObj);
    }

    private native long create_wahoo(int fitnessAppId, @Nullable String planDirectoryPath);

    private native long create_for_provider(int providerType, @Nullable String providerId, @NonNull String path);

    private native void destroy_cpp_obj(long cppObj);

    private native String get_plan_path(long cppObj);

    private native int get_provider_type(long cppObj);

    private native String get_provider_id(long cppObj);

    private native int get_fitness_app_id(long cppObj);

    private native int get_count(long cppObj);

    private native boolean load_from_plan(long cppObj);

    private native boolean save_to_plan(long cppObj);

    private native int get_workout_group(long cppObj);

    /**
     * createdAtSec is in seconds since the TimeInstant reference, the same unit get_created_at_sec
     * returns.
     */
    private native int add_custom_alert(long cppObj, @NonNull String title, double createdAtSec);

    private native String get_title(long cppObj, int atIndex);

    private native boolean delete_custom_alert(long cppObj, int atIndex);

    private native double get_created_at_sec(long cppObj, int atIndex);

    private native int get_progress_type(long cppObj, int atIndex);

    private native boolean is_repeating(long cppObj, int atIndex);

    private native float get_duration_sec(long cppObj, int atIndex);

    private native float get_distance_m(long cppObj, int atIndex);

    private native float get_calories_kcal(long cppObj, int atIndex);

    private native boolean is_enabled(long cppObj, int atIndex);

    private native void set_title(long cppObj, int atIndex, @NonNull String title);

    private native void set_progress_type(long cppObj, int atIndex, int progressType);

    private native void set_is_repeating(long cppObj, int atIndex, boolean isRepeating);

    private native void set_duration_sec(long cppObj, int atIndex, float sec);

    private native void set_distance_m(long cppObj, int atIndex, float metres);

    private native void set_calories_kcal(long cppObj, int atIndex, float kcal);

    private native void set_is_enabled(long cppObj, int atIndex, boolean isEnabled);

    private static native boolean convert_json_to_plan(@NonNull String jsonFilePath, @NonNull String customAlertListFilePath);
}
