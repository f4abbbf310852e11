/*
 * Builds a fully filled PlayrProps, including its nested user, power and athlete profiles, harness
 * info and workout config, and writes it through Java object serialization. The test passes if no
 * exception is thrown.
 */
package com.ralrevio.playr.model

import com.ralrevio.playr.model.user.PlayrAthleteProfile
import com.ralrevio.playr.model.user.PlayrDisplayPreferences
import com.ralrevio.playr.model.user.PlayrPowerProfile
import com.ralrevio.playr.model.user.PlayrUser
import com.ralrevio.playr.model.workout.PlayrAutoLapConfig
import com.ralrevio.playr.model.workout.PlayrWorkoutConfig
import com.ralrevio.playr.model.workout.PlayrWorkoutProfile
import com.ralrevio.playr.model.workout.PlayrWorkoutTypeInfo
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

class PlayrPropsTest {

    /** The props go into an Intent as a Serializable extra: the user and the harness info go with them. */
    @Test
    fun propsWriteAsASerializableExtra() {
        // Every nested object is set, so serialization walks the whole object graph. Any reachable
        // type that is not Serializable makes writeObject throw NotSerializableException and fails
        // the test.
        val props = PlayrProps(
            playrUser = PlayrUser(
                userId = 7,
                userToken = "token",
                cloudServerType = 0,
                userProfileType = 0,
                userPowerProfile = PlayrPowerProfile(nm = 1, ac = 2, map = 3, ftp = 250),
                userAthleteProfile = PlayrAthleteProfile(PlayrDisplayPreferences(0, 0, 0, 0)),
                weightKg = 70.0,
            ),
            cloudDomain = "cloud.example",
            loggrServerURL = "",
            loggrServerKey = "",
            harnessInfo = PlayrHarnessInfo(
                "model", "maker", "android", "15", "uuid", "android", "1.0", "1", "app.id", "App", false,
            ),
            workoutConfig = PlayrWorkoutConfig(
                selectedWorkoutProfile = PlayrWorkoutProfile(
                    displayName = "Ride",
                    workoutTypeInfo = PlayrWorkoutTypeInfo(0, 0, 0),
                    autoLapConfig = PlayrAutoLapConfig(0, 0, 0, 0.0),
                ),
            ),
            isDebug = false,
        )
        // Writes into an in-memory stream that is then discarded. Only the absence of an exception
        // is checked, not the bytes and not a read back.
        ObjectOutputStream(ByteArrayOutputStream()).use { it.writeObject(props) }
    }
}
