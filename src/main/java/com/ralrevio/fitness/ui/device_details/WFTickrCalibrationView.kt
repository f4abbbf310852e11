package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

private const val TAG = "WFTickrCalibrationView"

// Looks up the sensor by id; nothing is shown when no such sensor is known.
@Composable
fun WFTickrCalibrationView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    val sensor = StdSensorManager.get().getSensor(sensorId)
    if (sensor != null) {
        WFTickrCalibrationView(modifier, navController, isActive, isTabBarVisible, sensor)
    }
}

/**
 * Overload for callers that already hold the sensor, so no id lookup happens.
 */
@Composable
fun WFTickrCalibrationView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    // The fourth argument is always false from this entry point, and the trailing lambda leaves
    // the view by popping the back stack.
    WFTickrCalibrationView(modifier, isActive, isTabBarVisible, false, sensor) {
        navController.navigateUp()
    }
}
