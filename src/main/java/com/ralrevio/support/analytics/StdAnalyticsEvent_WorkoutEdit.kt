/*
 * Builds a WorkoutEdit analytics event. The no-argument constructor adds no properties. The
 * two-argument one first delegates to it, then adds the app name and the edit type.
 */
package com.ralrevio.support.analytics

class StdAnalyticsEvent_WorkoutEdit : StdAnalyticsEvent {
    constructor() : super("WorkoutEdit")

    constructor(
        appName: String,
        workoutEditType: WorkoutEditType
    ) : this(
    ) {
        putProperty("ProductTypeApp", appName)
        // The enum's toString gives the constant name, for example TrimWorkout.
        putProperty("EditType", workoutEditType.toString())
    }

    enum class WorkoutEditType {
        DeleteRest,
        InsertRest,
        SplitLength,
        SplitLap,
        MergeLengths,
        MergeLaps,
        ShiftSessionBoundaryRight,
        ShiftSessionBoundaryLeft,
        TrimWorkout,
        ChangePoolLength,
        UndoInlineEdits
    }
}
