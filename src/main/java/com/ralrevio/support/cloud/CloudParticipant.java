/*
 * Wraps the cloud's JSON for a workout participant and pushes a local participant record to the
 * cloud. send looks up the participant's local workout and needs its cloud id. It then either
 * updates the existing cloud participant, when the local record already has a cloud id, or creates
 * one for the current user under that workout. It waits for the request's result and wraps the
 * response JSON; any missing workout, failed request or empty response gives null.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;

import org.json.JSONObject;

public class CloudParticipant extends CloudObject implements StdCloudSyncable {
    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "CloudParticipant";

    protected CloudParticipant(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        super(cloudId, json);
    }

    public int getWorkoutCloudId() {
        return getInteger("workout_id", 0);
    }

    @Override
    public String toString() {
        return "CloudParticipant[clId=" + getClIdInt() + "]";
    }

    /**
     * Missing plan ids read as -1, while a missing workout id reads as 0.
     */
    public int getPlanGroupCloudId() {
        return getInteger("plan_group_id", -1);
    }

    public int getPlanCloudId() {
        return getInteger("plan_id", -1);
    }

    // STATICS

    @Nullable
    public static CloudParticipant send(@NonNull CloudId cloudId,
                                        @NonNull CloudParticipantDao localParticipant) {
        final CloudWorkoutDao localWorkout = CloudWorkoutDao.query(
                localParticipant.getWorkoutDbId()
        );
        if (localWorkout == null) {
            Log.e(TAG, "send no localWorkout", localParticipant);
            return null;
        }

        final int participantCloudId = localParticipant.getClIdInt();

        final int workoutCloudId = localWorkout.getClIdInt();
        // A workout not yet in the cloud has cloud id 0 and cannot be used in the participant
        // URLs.
        if (workoutCloudId == 0) {
            Log.e(TAG, "send no workoutCloudId", localParticipant, localWorkout);
            return null;
        }

        final CloudRequest req;
        final JsonObject participantJson = new JsonObject();

        // A positive cloud id means the participant exists, so it is addressed by both ids and
        // sent opt_out false under the "participant" key.
        if (participantCloudId > 0) {
            final CloudUrl url = CloudServerType.getWorkoutParticipantUrl(workoutCloudId,
                    participantCloudId, cloudId.getCloudServerType());

            req = new CloudRequest(url,
                    0, cloudId.getAccessToken(), TAG);

            participantJson.put("opt_out", false);

            req.set("participant", participantJson.getRaw());
        } else {
            final CloudUrl url = CloudServerType.getWorkoutParticipantsUrl(workoutCloudId,
                    cloudId.getCloudServerType());

            req = new CloudRequest(url,
                    1, cloudId.getAccessToken(), TAG);

            // A new participant is sent only the user's cloud id, at the top level of the body.
            participantJson.put("user_id", cloudId.getUserClIdInt());

            req.set(participantJson.getRaw());
        }

        final NetResult res = req.executeSync();
        if (!res.success()) {
            Log.e(TAG, "send sync FAILED", res);
            return null;
        }

        // A successful result without a JSON body still counts as a failure.
        final JSONObject rspJson = res.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "send no rspJson");
            return null;
        }

        return new CloudParticipant(cloudId, rspJson);
    }
}
