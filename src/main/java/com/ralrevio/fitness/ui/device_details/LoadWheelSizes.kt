/*
 * Reads the bundled wheel_sizes.json asset off the main thread and turns each entry of its
 * "wheels" array into a StandardWheelSizeItem. Once the IO block ends, it publishes the list
 * through the given Compose state. If the asset fails to load or a key is missing, it logs,
 * navigates back on the main thread and still publishes whatever was collected.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.ralrevio.common.log.Log
import com.ralrevio.support.util.StdJSONUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONException

internal suspend fun loadWheelSizes(
    activity: ComponentActivity,
    navController: NavHostController,
    wheelSizes: MutableState<List<StandardWheelSizeItem>>
) {
    val wheelSizesList = ArrayList<StandardWheelSizeItem>()

    withContext(Dispatchers.IO) {
        // The pause happens on the IO dispatcher, so it holds back only the list's arrival and not
        // the main thread.
        delay(400L)
        try {
            val json = StdJSONUtils.loadJSONFromAsset(
                activity,
                "wheel_sizes.json"
            )
            if (json == null) {
                Log.e("WFWheelCircumferenceView", "generateStandardWheelSizeArray loadJSONFromAsset FAILED")

                withContext(Dispatchers.Main) {
                    navController.navigateUp()
                }
                // This exits only the IO block, so the state assignment below still runs and
                // receives an empty list.
                return@withContext
            }

            val wheelsArray = json.getJSONArray("wheels")

            for (i in 0 until wheelsArray.length()) {
                val wheelObject = wheelsArray.getJSONObject(i)
                val circumference = wheelObject.getDouble("circumference")
                val description = wheelObject.getString("description")
                val description_iso = wheelObject.getString("description_iso")

                val wheelItem = StandardWheelSizeItem(
                    circumference,
                    description,
                    description_iso
                )

                wheelSizesList.add(wheelItem)
            }
        } catch (e: JSONException) {
            Log.e("WFWheelCircumferenceView", "refreshView JSONException", e)

            withContext(Dispatchers.Main) {
                // Navigation must run on the main thread, hence the switch from IO.
                navController.navigateUp()
            }
        }
    }

    // After a JSONException the list holds the entries parsed before the failing one.
    wheelSizes.value = wheelSizesList
}
