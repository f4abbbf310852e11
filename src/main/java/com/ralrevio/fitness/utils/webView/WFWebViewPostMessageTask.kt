/*
 * Maps the "task" string of a posted message to a constant. fromTask compares exactly and
 * case-sensitively, so "Close" yields null rather than CLOSE. A null result makes the message
 * handler treat the whole message as unhandled, so a new task needs an entry here before it can be
 * dispatched.
 */
package com.ralrevio.fitness.utils.webView

enum class WFWebViewPostMessageTask(val task: String) {
    AUTHORIZE_SHARE_SERVICE("authorizeShareService"),
    CHANGE_AVATAR("changeAvatar"),
    CLOSE("close"),
    CREATE_ROUTE_FROM_ACTIVITY("createRouteFromActivity"),
    DEAUTHORIZE_SHARE_SERVICE("deauthorizeShareService"),
    LOG_OUT("logOut"),
    REQUEST_SHARE_SERVICE_STATUS("requestShareServiceStatus"),
    REQUEST_WORKOUT_SHARE_STATUS("requestWorkoutShareStatus"),
    ROUTE("route"),
    SHARE_WORKOUT("shareWorkout"),
    START_PLAN("startPlan"),
    UPLOAD_FIT_FILE("uploadFitFile"),
    ;

    companion object {
        fun fromTask(task: String): WFWebViewPostMessageTask? {
            entries.forEach {
                if (task == it.task) { return it }
            }
            return null
        }
    }

}
