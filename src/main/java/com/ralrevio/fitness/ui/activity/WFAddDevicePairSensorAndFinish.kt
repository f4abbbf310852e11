/*
 * Waits briefly, optionally opens a setup flow chosen by the sensor's product type, then returns
 * the sensor id as the result of the add-device screen if it still exists, and finally pairs the
 * sensor.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.delay

suspend fun WFAddDevicePairSensorAndFinish(
    goToSetup: Boolean,
    sensor: StdSensor,
    activity: Activity,
    wfActivity: WFAddDeviceActivity
) {
    delay(200)

    if (goToSetup) {
        if (sensor.productType.isElemnt) {
            // setup flow is different when selecting an ELEMNT
            WFIntentLauncher.launchBACA(activity)
        } else {
            // Products that map to no setup-guide type fall back to type 1.
            WFSetUpGuideActivity.launch(
                activity,
                CruxWahooProductTypeUtils.fromProductType(sensor.productType) ?: 1
            )
        }

        delay(200)
    }

    // The result is skipped if the screen is already destroyed, but pairing below runs in both
    // cases.
    if (!wfActivity.isDestroyed) {
        val intent = Intent()
        intent.putExtra("sensorId", sensor.sensorId)
        wfActivity.setResult(3, intent)
        wfActivity.finish()
    }

    StdSensorProfileManager.get()
        .pair(sensor, 65535, "WFAddDeviceActivity")
}
