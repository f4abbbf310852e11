package com.ralrevio.cruxjni.crux.workout;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Java wrapper around a native FIT importer handle. It follows the same ownership rule as
 * CruxWorkoutFitEditor: only owned wrappers free the native instance.
 */
public class CruxWorkoutFitImporter implements CruxJniObject {

    /**
     * Frees the native instance once and resets the handle to 0, so repeated calls and the call
     * from finalize do nothing more. Borrowed wrappers never free it.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Values that get_result and getResult return. SOURCE retention means nothing checks them at
     * runtime.
     */
    public static class CruxWorkoutFitImporterResultType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutFitImporterResultTypeEnum {}

        /**
         * The int comes back unchanged from native code, so these values must match the native
         * result numbering.
         */
        public static final int SUCCESS             = 0;

        public static final int FAILED_SRC_DST_SAME = 1;

        public static final int FAILED              = 2;
    }

    /**
     * The source path is fixed at creation. The destination path is read back later through the
     * dst path calls.
     */
    public static native long create(String src_fit_path_android, long primary_plan_id, long primary_plan_workout_cloud_id);

    /**
     * Clone and get variants exist for both the destination and source paths. On the Java side
     * both are decoded the same way into a new String.
     */
    public static native byte[] clone_dst_fit_path_as_bytes(long inst);

    public static native byte[] get_dst_fit_path_as_bytes(long inst);

    public static native byte[] clone_src_fit_path_as_bytes(long inst);

    public static native byte[] get_src_fit_path_as_bytes(long inst);

    public static native void set_post_processing(long inst);

    public static native void start(long inst);

    public static native boolean do_work(long inst);

    public static native void _import(long inst);

    public static native void import_v2(long inst, long crux_app_domain_inst);

    public static native void set_working_folder_path(long inst, String working_folder_path);

    public static native boolean register_edit_job_auto_lap(long inst, int auto_lap_type_enum, float distance_m, int speed_mps_dur_s);

    public static native void register_edit_job_workout_type(long inst, int workout_type);

    public static native boolean register_edit_job_workout_name(long inst, String workout_name);

    public static native boolean register_edit_job_trim_workout(long inst, long new_workout_start_time_ms, long new_workout_end_time_ms);

    public static native boolean register_edit_job_remove_locations(long inst);

    public static native boolean register_edit_job_convert_pause_to_active(long inst);

    public static native boolean register_edit_job_product_name(long inst, String product_name);

    public static native boolean register_edit_job_app_token(long inst, String app_token);

    public static native void set_fit_write_mode(long inst, int fit_write_mode);

    public static native boolean has_edits(long inst);

    public static native boolean register_edit_job_pool_length_m(long inst, float pool_length_m);

    public static native boolean register_edit_job_scale_speed_distance(long inst, float scale_factor);

    public static native boolean register_edit_job_period_editor(long inst, long period_editor);

    public static native long clone_calibration_run(long inst);

    public static native boolean register_edit_job_track_calib(long inst, long crux_tracker_cal);

    public static native long clone_primary_plan_id(long inst);

    public static native long get_primary_plan_workout_cloud_id(long inst);

    public static native int get_primary_plan_progress_percent(long inst);

    public static native boolean is_src_fit_valid(long inst);

    public static native int get_workout_type_workout(long inst);

    public static native int get_result(long inst);

    public static native long get_edit_job_workout_num(long inst);

    public static native long get_period(long inst, int period, int type);

    public static native float get_cfg_value_num_def(long inst, int key, float def);

    public static native void destroy(long inst);

    public static native double get_progress_percent(long inst);

    /**
     * Native handle. It is 0 once destroy() has run on an owning wrapper.
     */
    private long instance;

    /**
     * True for wrappers made by createWrapper or createWrapperFromOwnedInstance. Only then does
     * destroy() free the native instance.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Use this method to create a wrapper for an instance that your object owns
     *
     * @param instance the instance to wrap
     * @return a wrapper that owns the given instance
     */
    public static CruxWorkoutFitImporter createWrapperFromOwnedInstance(long instance) {
        CruxWorkoutFitImporter object = new CruxWorkoutFitImporter();
        object.instance = instance;
        object.instance_is_owned = true;
        return object;
    }

    /**
     * Use this method to create a wrapper for an instance that your object does not own
     *
     * @param instance the instance to wrap
     * @return a wrapper that does not owns the given instance
     */
    public static CruxWorkoutFitImporter createWrapperFromBorrowedInstance(long instance) {
        CruxWorkoutFitImporter object = new CruxWorkoutFitImporter();
        object.instance = instance;
        object.instance_is_owned = false;
        return object;
    }

    private CruxWorkoutFitImporter() {
    }

    /**
     * Null bytes from native code and any decoding exception both give "", so an empty path also
     * means failure. The three path helpers below behave the same way.
     */
    public static String clone_dst_fit_path(long inst){
        try {
            byte[] b = clone_dst_fit_path_as_bytes(inst);
            if(b == null){
                return "";
            }else{
                return new String(b, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_dst_fit_path(long inst){
        try {
            byte[] b = get_dst_fit_path_as_bytes(inst);
            if(b == null){
                return "";
            }else{
                return new String(b, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String clone_src_fit_path(long inst){
        try {
            byte[] b = clone_src_fit_path_as_bytes(inst);
            if(b == null){
                return "";
            }else{
                return new String(b, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_src_fit_path(long inst){
        try {
            byte[] b = get_src_fit_path_as_bytes(inst);
            if(b == null){
                return "";
            }else{
                return new String(b, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The returned wrapper owns the native instance. Call destroy() when done, since the timing of
     * finalization is not guaranteed.
     */
    public static CruxWorkoutFitImporter createWrapper(String src_fit_path_android, long primary_plan_id, long primary_plan_workout_cloud_id) {
        CruxWorkoutFitImporter object = new CruxWorkoutFitImporter();
        object.instance = create(src_fit_path_android, primary_plan_id,primary_plan_workout_cloud_id);
        object.instance_is_owned = true;
        return object;
    }

    /**
     * The clone calibration run call
     *
     */
    public long cloneCalibrationRun(){
        return clone_calibration_run(instance);
    }

    /**
     * The clone destination fit path
     *
     */
    public String cloneDstFitPath(){
        return clone_dst_fit_path(instance);
    }

    /**
     * The clone primary plan id
     *
     */
    public long clonePrimaryPlanId(){
        return clone_primary_plan_id(instance);
    }

    /**
     * The clone source fit path
     *
     */
    public String cloneSrcFitPath(){
        return clone_src_fit_path(instance);
    }

    /**
     * Performs the import work
     *
     */
    public boolean doWork(){
        return do_work(instance);
    }

    /**
     * callback_id is passed to native code as the key argument, along with the default value def.
     */
    public float getCfgValueNumDef(int callback_id,float def){
        return get_cfg_value_num_def(instance,callback_id,def);
    }

    /**
     * The get destination fit path
     *
     */
    public String getDstFitPath(){
        return get_dst_fit_path(instance);
    }

    public long getEditJobWorkoutNum(){
        return get_edit_job_workout_num(instance);
    }

    /**
     * start_end and search_type are passed in that order as the native period and type arguments.
     */
    public long getPeriod(int start_end,int search_type){
        return get_period(instance,start_end,search_type);
    }

    /**
     * Gets the primary plans progress percent
     *
     */
    public int getPrimaryPlanProgressPercent(){
        return get_primary_plan_progress_percent(instance);
    }

    /**
     * Gets the primary plan workout cloud id
     *
     */
    public long getPrimaryPlanWorkoutCloudId(){
        return get_primary_plan_workout_cloud_id(instance);
    }

    public double getProgressPercent(){
        return get_progress_percent(instance);
    }

    /**
     * Gets the result, see CruxWorkoutFitImporterResultType
     *
     */
    public int getResult() {
        // FAILED_SRC_DST_SAME is reported separately from the generic FAILED.
        return get_result(instance);
    }

    /**
     * Gets the source fit path
     *
     */
    public String getSrcFitPath(){
        return get_src_fit_path(instance);
    }

    /**
     * Gets the workout type
     *
     */
    public int getWorkoutTypeWorkout(){
        return get_workout_type_workout(instance);
    }

    /**
     * Has edits
     *
     */
    public boolean hasEdits(){
        return has_edits(instance);
    }

    /**
     * Import
     *
     */
    public void _Import(){
        _import(instance);
    }

    /**
     * Imports the workout using the given app domain
     *
     */
    public void importV2(long crux_app_domain_inst){
        import_v2(instance,crux_app_domain_inst);
    }

    /**
     * Tests whether the source fit file is valid
     *
     */
    public boolean isSrcFitValid(){
        return is_src_fit_valid(instance);
    }

    /**
     * Registers edit job add app token
     *
     */
    public boolean registerEditJobAppToken(String app_token){
        return register_edit_job_app_token(instance,app_token);
    }

    /**
     * Registers edit job auto lap distance
     *
     */
    public boolean registerEditJobAutoLap(int type,float distance,int duration_sec){
        // distance and duration_sec are passed as the native distance_m and speed_mps_dur_s
        // arguments, so they are in metres and seconds. type is passed as the native auto lap type
        // enum.
        return register_edit_job_auto_lap(instance,type,distance,duration_sec);
    }

    /**
     * Registers edit job, changes period type to active
     *
     */
    public boolean registerEditJobConvertPauseToActive(){
        return register_edit_job_convert_pause_to_active(instance);
    }

    /**
     * Registers a period editor edit job
     *
    */
    public boolean registerEditJobPeriodEditor(long period_editor){
        return register_edit_job_period_editor(instance,period_editor);
    }

    /**
     * Registers edit job on the pool length in meters
     *
     */
    public boolean registerEditJobPoolLengthM(float pool_length_m){
        return register_edit_job_pool_length_m(instance,pool_length_m);
    }

    /**
     * Registers edit job add a product name
     *
     */
    public boolean registerEditJobProductName(String product_name){
        return register_edit_job_product_name(instance,product_name);
    }

    /**
     * Registers edit job that removes all location data
     *
     */
    public boolean registerEditJobRemoveLocations(){
        return register_edit_job_remove_locations(instance);
    }

    /**
     * Registers edit job, scale factor edit for speed and distance
     *
     */
    public boolean registerEditJobScaleSpeedDistance(float scale_factor){
        return register_edit_job_scale_speed_distance(instance,scale_factor);
    }

    /**
     * Registers edit job, track correction edit
     *
     */
    public boolean registerEditJobTrackCalib(long crux_tracker_cal){
        return register_edit_job_track_calib(instance,crux_tracker_cal);
    }

    /**
     * Registers edit job, for trimming the workouts period
     *
     */
    public boolean registerEditJobTrimWorkout(long new_workout_start_time_ms,long new_workout_end_time_ms){
        // Both times are in milliseconds, matching the native parameter names.
        return register_edit_job_trim_workout(instance,new_workout_start_time_ms,new_workout_end_time_ms);
    }

    /**
     * Registers edit job to change the workouts name
     *
     */
    public boolean registerEditJobWorkoutName(String workout_name){
        return register_edit_job_workout_name(instance,workout_name);
    }

    /**
     * Registers edit job to change the workouts type
     *
     */
    public void registerEditJobWorkoutType(int workout_type){
        register_edit_job_workout_type(instance,workout_type);
    }

    /**
     * Sets fit write mode
     *
     */
    public void setFitWriteMode(int fit_write_mode_enum){
        set_fit_write_mode(instance,fit_write_mode_enum);
    }

    /**
     * Sets post processing
     *
     */
    public void setPostProcessing(){
        set_post_processing(instance);
    }

    /**
     * Sets working folder path
     *
     */
    public void setWorkingFolderPath(String working_folder_path){
        set_working_folder_path(instance,working_folder_path);
    }

    /**
     * Starts the import
     *
     */
    public void start(){
        start(instance);
    }

    /**
     * Java finalize method
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // destroy() runs after super.finalize(). Its 0 check makes this a no-op after an explicit
        // destroy().
        super.finalize();
        destroy();
    }
}
