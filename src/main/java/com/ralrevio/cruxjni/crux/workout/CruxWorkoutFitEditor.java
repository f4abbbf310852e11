package com.ralrevio.cruxjni.crux.workout;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Main methods for editing a fit file
 *
 */

public class CruxWorkoutFitEditor implements CruxJniObject {

    /**
     * Each native call takes the handle returned by create as inst. The wrapper methods below pass
     * the stored instance field.
     */
    public static native long create(long app_domain, String working_folder_path, String src_fit_path);

    public static native byte[] clone_current_fit_path_as_bytes(long inst);

    public static native boolean can_undo(long inst);

    public static native boolean can_redo(long inst);

    public static native boolean edit(long inst);

    public static native int get_undo_queue_position(long inst);

    public static native int get_undo_queue_len(long inst);

    public static native boolean redo(long inst);

    public static native boolean undo(long inst);

    public static native boolean set_undo_queue_position(long inst, int position);

    public static native boolean register_edit_job_period_editor(long inst, long period_editor);

    public static native boolean register_edit_job_pool_length_m(long inst, float pool_length_m);

    public static native boolean register_edit_job_remove_locations(long inst);

    public static native boolean register_edit_job_trim_workout(long inst, long new_workout_start_time_ms, long new_workout_end_time_ms);

    public static native void register_edit_job_workout_name(long inst, String workout_name);

    public static native void register_edit_job_workout_type(long inst, int workout_type);

    public static native void destroy(long inst);

    /**
     * Native handle. It is 0 when the wrapper has none, either because it was never set or because
     * destroy() has already freed it.
     */
    private long instance;

    /**
     * Only an owning wrapper frees the native instance in destroy(). A borrowed wrapper leaves
     * that to the owner.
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
    public static CruxWorkoutFitEditor createWrapperFromOwnedInstance(long instance) {
        CruxWorkoutFitEditor object = new CruxWorkoutFitEditor();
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
    public static CruxWorkoutFitEditor createWrapperFromBorrowedInstance(long instance) {
        CruxWorkoutFitEditor object = new CruxWorkoutFitEditor();
        object.instance = instance;
        object.instance_is_owned = false;
        return object;
    }

    private CruxWorkoutFitEditor() {
    }

    /**
     * Null bytes from native code and any decoding exception both give "" instead of throwing, so
     * an empty path also means failure.
     */
    public static String clone_current_fit_path(long inst){
        try {
            byte[] b = clone_current_fit_path_as_bytes(inst);
            if (b == null) {
                return "";
            }
            return new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * The wrapper owns the instance returned by create, so destroy() or finalization frees it.
     */
    public static CruxWorkoutFitEditor createWrapper(long app_domain, String working_folder_path, String src_fit_path) {
        CruxWorkoutFitEditor object = new CruxWorkoutFitEditor();
        object.instance = create(app_domain, working_folder_path, src_fit_path);
        object.instance_is_owned = true;

        return object;
    }

    /**
     * Frees the native instance at most once: instance is reset to 0 after the first call, so a
     * second call, or the later call from finalize, does nothing. Borrowed wrappers never free it.
     * Methods called after this pass 0 to native code.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Method to query whether re-do is available
     *
     */
    public boolean canRedo(){
        return can_redo(instance);
    }

    /**
     * Method to query whether undo is available
     *
     */
    public boolean canUndo(){
        return can_undo(instance);
    }

    /**
     * Method to clone the current fit file path
     *
     */
    public String cloneCurrentFitPath(){
        return clone_current_fit_path(instance);
    }

    /**
     * Method to execute edit jobs
     *
     */
    public boolean edit(){
        // Applies the jobs registered earlier through the registerEditJob methods, so register the
        // jobs before calling this.
        return edit(instance);
    }

    /**
     * Method to query the undo queue length
     *
     */
    public int getUndoQueueLen(){
        return get_undo_queue_len(instance);
    }

    /**
     * Method to query the undo queue position
     *
     */
    public int getUndoQueuePosition(){
        return get_undo_queue_position(instance);
    }

    /**
     * Method to redo last undo
     *
     */
    public boolean redo(){
        return redo(instance);
    }

    /**
     * Method to register a period editor edit job
     *
     */
    public boolean registerEditJobPeriodEditor(long period_editor){
        return register_edit_job_period_editor(instance,period_editor);
    }

    /**
     * Method to register an edit job on the pool length in meters
     *
     */
    public boolean registerEditJobPoolLengthM(float pool_length_m){
        return register_edit_job_pool_length_m(instance,pool_length_m);
    }

    /**
     * Method to register an edit job that will remove all location data
     *
     */
    public boolean registerEditJobRemoveLocations(){
        return register_edit_job_remove_locations(instance);
    }

    /**
     * Method to register an edit job, for trimming the workouts period
     *
     */
    public boolean registerEditJobTrimWorkout(long new_workout_start_time_ms,long new_workout_end_time_ms){
        // Both times are in milliseconds, matching the native parameter names.
        return register_edit_job_trim_workout(instance,new_workout_start_time_ms,new_workout_end_time_ms);
    }

    /**
     * Method to register an edit job to change the workouts name
     *
     */
    public void registerEditJobWorkoutName(String workout_name){
        register_edit_job_workout_name(instance,workout_name);
    }

    /**
     * Method to register an edit job to change the workouts type
     *
     */
    public void registerEditJobWorkoutType(int workout_type){
        register_edit_job_workout_type(instance,workout_type);
    }

    /**
     * Method to change the undo queues position
     *
     */
    public boolean setUndoQueuePosition(int position){
        return set_undo_queue_position(instance,position);
    }

    /**
     * Method to undo last edit
     *
     */
    public boolean undo(){
        return undo(instance);
    }

    /**
     * Java finalize method
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // destroy() runs after super.finalize(). Its 0 check makes this a no-op if destroy() was
        // already called explicitly.
        super.finalize();
        destroy();
    }
}
