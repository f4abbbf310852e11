package com.ralrevio.kotlin_common.cloud.manager

internal class RegWorkoutInfoLambda(
    var workoutInfo: KCloudLiveTrackManager.WorkoutInfo?,
    private val manager: KCloudLiveTrackManager,
    private val appToken: String,
    private val workoutNum: Int,
) : () -> Unit {

    /**
     * This finds or creates the entry by appToken and workoutNum, so repeated registration returns
     * the same WorkoutInfo and never adds a duplicate.
     */
    override fun invoke() {
        // find the first WorkoutInfo matching appToken and workoutNum, null if it isn't found
        workoutInfo = manager.ML.workoutInfos.find {
            it.appToken == appToken && it.workoutNum == workoutNum
        }
        if (workoutInfo == null) {
            val newInfo =
                KCloudLiveTrackManager.WorkoutInfo(appToken, workoutNum) // create new workoutInfo
            workoutInfo = newInfo
            // not registered yet, add it to the WorkoutInfos list
            manager.ML.workoutInfos.add(newInfo)
        }
    }
}
